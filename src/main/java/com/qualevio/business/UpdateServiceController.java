/*
 * Works with the message-update endpoints and the local message table. checkUpdate asks whether
 * new messages exist, getNewMessage fetches them and inserts each one through DataBaseHelper, and
 * setUpdate reports a maximum message id to the server. getMaxMessageId and newMessage query the
 * table. The shared dbHelper field is replaced with a new helper on each database call and closed
 * before that method returns. getMyUserId and getMyUserInfo fetch the user's own id and profile.
 */
package com.qualevio.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.qualevio.entities.HttpResult;
import com.qualevio.entities.MyMessageEntity;
import com.qualevio.entities.User;
import com.qualevio.tools.DataBaseHelper;
import com.qualevio.tools.HttpHelper;
import com.qualevio.tools.IQAUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServiceController {

	private String checkUpdateURL = "http://service.example/message/checkUpdate";
	private String getNewMessagesURL = "http://service.example/message/getNewMessages";
	private String setUpdateURL = "http://service.example/message/setUpdate";
	private String getmyUserInfoURL = "http://account.example/user/getUserInfo";
	private DataBaseHelper dbHelper;
	private SharedPreferences preferences;
	Context context ;
	private List<MyMessageEntity> newMessageEntities;

	private int anotherUserId;

	public UpdateServiceController(Context c) {

		context = c;
		System.out.println("create ---  updateServiceController");
	}

	/**
	 * checkUpdate 向服务端查询是否有新消息更新
	 */
	public boolean checkUpdate() {
		Log.d("f", "checkUpdate");

		String JsData = new HttpHelper(context).GetData(checkUpdateURL,
				"");
		Log.e("f", "ff==========" + JsData);
		return getJsonResult_checkUpdate(JsData);

	}

	// 解析字符串
	public Boolean getJsonResult_checkUpdate(String jsonString) {
		// Returns true only when the reply parses and both "success" and "hasUpdate" are true. A
		// parse error or a missing key gives false.
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.getBoolean("success")
					&& jsonObject.getBoolean("hasUpdate")) {
				Log.e("f",
						"chengongle zhangsan qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqq");
				return true;

			} else {
				Log.e("f",
						"chengongle zhangsan qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqq2");
				Log.e("f",
						"chengongle zhangsan qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqq2");
				return false;
			}
		} catch (JSONException e) {

			e.printStackTrace();
			return false;

		}

	}

	/*
	 * 将服务器返回的新消息字符串解析成消息列表（倒序遍历data数组）
	 */
	public HttpResult getJsonResult(String jsData) {

		// Walks "data" from last to first, so the list reverses the server's order: [a,b,c]
		// becomes [c,b,a]. myUserId comes from the top-level object, and createdTime is converted
		// by IQAUtil from the "createTime" string.
		Log.e("f", "开始解析字符串");
		System.out.println("解析字符串：" + jsData);
		HttpResult result = new HttpResult();
		try {
			Log.e("f", "" + jsData);
			JSONObject JsObject = new JSONObject(jsData);

			result.isSuccess = JsObject.getBoolean("success");
			result.message = JsObject.getString("message");

			if (JsObject.getString("data") == null)
				Log.e("f", "data中的信息为空！！！！！！");
			JSONArray jsonArray = JsObject.getJSONArray("data");

			Log.e("f", "!#%@#^@&^@$#&#%*&$^*(^(^( " + jsonArray.length());

			List<MyMessageEntity> list = new ArrayList<MyMessageEntity>();

			for (int i = jsonArray.length() - 1; i > -1; i--) {
				// 实例化实体类集合对象
				Log.e("f", "!#%@#^@&^@$#&#%*&$^*(^(^( " + i);
				MyMessageEntity mmEntity = new MyMessageEntity();
				JSONObject jso = jsonArray.getJSONObject(i);
				mmEntity.anotherUserId = jso.getInt("anotherUserId");

				mmEntity.anotherUserName = jso.getString("anotherUserName");
				mmEntity.createdTime = IQAUtil.getSecondsFromDate(jso.getString("createTime"));
				mmEntity.messageId = jso.getInt("messageId");
				mmEntity.myUserId = Integer.parseInt(JsObject.getString("myUserId"));

				mmEntity.orientation = jso.getString("orientation");
				mmEntity.text = jso.getString("text");
				list.add(mmEntity);

			}
			// The list is attached only after every element has parsed. On JSONException,
			// isSuccess is false and object stays unset.
			result.object = list;
			Log.e("f", "!#%@#^@&^@$#&#%*&$^*(^(^( " + list);
		} catch (JSONException e1) {
			result.isSuccess = false;
			e1.printStackTrace();
		}

		return result;
	}

	/**
	 * @param s
	 * @return 返回一个长整数
	 */
	private long parseToInt(String s) {
		// Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns epoch milliseconds.
		// Text that does not parse returns 0.
		Long x = 0L;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d = sdf.parse(s);
			x = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return x;
	}

	/**
	 * getNewMessage 向服务端请求最新的私信息，如果有，则存入数据库；失败返回false
	 */

	public boolean getNewMessage() {
		// Returns true only when the reply is non-empty and the parsed reply reports success.
		boolean flag = false;
		Log.d("f", "getNewMessages");
		String JsData = new HttpHelper(context).GetData(getNewMessagesURL,
				"");
		Log.e("f", "ff123" + JsData);

		if (!(JsData == null || "".equals(JsData))) {

			if (putMessageIntoDataBase(JsData) == true) {
				Log.e("f", "ff+++++++" + JsData);
				flag = true;
			}
		}
		return flag;
	}

	// 将最新私信息插入到数据库中
	private boolean putMessageIntoDataBase(String jsData) {
		boolean flag = false;

		dbHelper = new DataBaseHelper(context);
		Log.e("f", "ff2222" + jsData);
		// Entities are inserted in the reversed order produced by getJsonResult.
		HttpResult result = getJsonResult(jsData);

		List<MyMessageEntity> mMEntities = result.object;
		for (MyMessageEntity m : mMEntities) { // 将消息分别分布到数据库里面
			dbHelper.insert(m.myUserId, m.messageId, m.anotherUserId,
					m.anotherUserName, m.orientation, m.createdTime, m.text,
					m.informationImage);
			dbHelper.close();
		}
		// The returned flag is the server's "success" value. It does not reflect how many rows
		// were inserted.
		flag = result.isSuccess;
		return flag;

	}

	public void insertNew(HttpResult httpResult) {
	}

	// 解析字符串
	public HttpResult getJsonResultForNew(String jsData) {
		// Also reverses the data order, but reads myUserId, myUserName and createdTime as ints
		// from each element. On JSONException, isSuccess keeps HttpResult's default.
		Log.e("f", "开始解析字符串");
		System.out.println("解析字符串：" + jsData);
		HttpResult result = new HttpResult();
		try {
			Log.e("f", "" + jsData);
			JSONObject JsObject = new JSONObject(jsData);

			result.isSuccess = JsObject.getBoolean("success");
			result.message = JsObject.getString("message");

			if (JsObject.getString("data") == null)
				Log.e("f", "data中的信息为空！！！！！！");
			JSONArray jsonArray = JsObject.getJSONArray("data");

			Log.e("f", "!#%@#^@&^@$#&#%*&$^*(^(^( " + jsonArray.length());

			List<MyMessageEntity> list = new ArrayList<MyMessageEntity>();

			for (int i = jsonArray.length() - 1; i > -1; i--) {
				Log.e("f", "!#%@#^@&^@$#&#%*&$^*(^(^( " + i);
				MyMessageEntity mmEntity = new MyMessageEntity();
				JSONObject jso = jsonArray.getJSONObject(i);
				mmEntity.anotherUserId = jso.getInt("anotherUserId");
				mmEntity.anotherUserName = jso.getString("anotherUserName");
				mmEntity.createdTime = jso.getInt("createdTime");
				mmEntity.messageId = jso.getInt("messageId");
				mmEntity.myUserId = jso.getInt("myUserId");
				mmEntity.myUserName = jso.getString("myUserName");
				mmEntity.orientation = jso.getString("orientation");
				mmEntity.text = jso.getString("text");
				list.add(mmEntity);
			}
			result.object = list;
			Log.e("f", "!#%@#^@&^@$#&#%*&$^*(^(^( " + list);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return result;
	}

	// 将已读的最大消息id上传服务器
	public void setUpdate(int maxMessageId) {
		// For example, 58 gives "&maxMessageId=58". The reply is only logged.
		String param = "&maxMessageId=" + maxMessageId;
		String str = new HttpHelper(context).GetData(setUpdateURL,
				param);
		Log.e("f", "setupdate message" + str);
	}

	public int getMaxMessageId() {
		dbHelper = new DataBaseHelper(context);
		// The id is read from the first column of the cursor's first row.
		Cursor cursor = dbHelper.getMaxMessageId();
		cursor.moveToFirst();
		Log.e("f", "cursor 的第一个值是.." + cursor.getInt(0));
		int x = cursor.getInt(0);
		cursor.close();
		dbHelper.close();
		return x;

	}

	public int newMessage() {
		dbHelper = new DataBaseHelper(context);
		int x = dbHelper.getNew();
		dbHelper.close();
		return x;

	}

	
	/**
	 * 获取自己的userID
	 */
	public int  getMyUserId(){
		// Reuses the checkUpdate endpoint and reads its top-level "myUserId" string. Returns 0
		// when the reply is empty or the key is missing.
		String myUserId = null;
		int myUserId2 = 0;
		String JsData = new HttpHelper(context).GetData(checkUpdateURL,
				"");
		if (!(JsData == null || "".equals(JsData))) {
			try {	
				myUserId = new JSONObject(JsData).getString("myUserId");
				myUserId2 = Integer.parseInt(myUserId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return myUserId2;
	}
	
	/**
	 * 获取用户自身信息
	 */
	public User getMyUserInfo(){
		// Reads the profile from the reply's "data" object. Returns null when the reply is empty
		// or any key is missing. communityID is stored in city.
		User u ;
		u = new User();
		String JsData = new HttpHelper(context).GetData(getmyUserInfoURL,
				"");
		Log.e("q", "获取我的信息===== ======" +JsData);
		if (!(JsData == null || "".equals(JsData))) {			
			try {	
				JSONObject j = new JSONObject(JsData).getJSONObject("data");
				u.city = j.getString("communityID");
				u.description = j.getString("description");
				u.password = j.getString("password");
				u.Sex = j.getString("sex");
				u.userID = j.getInt("userID");
				u.userName = j.getString("userName");
				u.email = j.getString("email");
				u.photoImage = j.getString("image");
				u.phone = j.getString("phone");
				Log.e("q", "######################################33"+u.userID);
				Log.e("q", "获取我的信息myuserid==========="+u.userID);
				Log.e("q", "获取我的信息myuserid==========="+u.phone);
				Log.e("q", "获取我的信息myuserid==========="+u.email);
				Log.e("q", "获取我的信息myuserid==========="+u.description);
				Log.e("q", "获取我的信息myusername==========="+u.userName);
				Log.e("q", "获取我的信息photoImage==========="+u.photoImage);
			} catch (JSONException e) {
				e.printStackTrace();
				u = null;
			}
		}else{
			Log.e("q", "获取我的信息===== ======" +JsData);
			u = null;
		}
		
		return u;
	}
}
