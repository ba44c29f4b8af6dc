/*
 * Wraps the chat endpoints and local storage for conversations with one other user. Messages are
 * fetched as JSON through HttpHelper and parsed by getJsonResult into a list of MyMessageEntity
 * inside an HttpResult, then merged into a per-partner file by updateLocalFile. Other methods read
 * and write messages and read flags through DataBaseHelper. getUserMessage must run before
 * updateLocalFile, because it stores the partner id that names the file. getJsonResult reverses
 * the array order and updateLocalFile reverses again before writing, so stored files keep the
 * server's order.
 */
package com.qualevio.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.qualevio.entities.HttpResult;
import com.qualevio.entities.MyMessageEntity;
import com.qualevio.tools.DataBaseHelper;
import com.qualevio.tools.FileOperateTool;
import com.qualevio.tools.HttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatController {
	
	/**
	 * Used to build every HttpHelper and DataBaseHelper this class creates.
	 */
	private Context context;
	private String url = "http://api.example/message/getUserMessage/";
	private String sendUrl = "http://api.example/message/postmessage/";
	private String setReadURL = "http://api.example/message/setRead";
	/**
	 * Stays 0 until getUserMessage sets it; updateLocalFile builds its file name from it.
	 */
	private int anotherUserId;
	private List<MyMessageEntity> newMessageEntities; //获取与某个人的聊天信息
	private SharedPreferences preferences;
	public ChatController(Context context)
	{
		this.context = context;
		System.out.println("create ---  chatController");
		
	}
	/*
	 * 获得新发的消息的 ID
	 */
	public int getMessageIdForPost(String jsData)
	{
		  // Stays 0 when the reply can't be parsed or has no messageId, since getInt throws
		  // JSONException and the catch only logs.
		  int meessageid = 0;
		try {
			JSONObject JsObject = new JSONObject(jsData);
			meessageid = JsObject.getInt("messageId");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return meessageid;
	}
	
	/*
	 * json 转化为 HttpResult
	 */
	public  HttpResult getJsonResult(String jsData)
	{
		Log.e("f","开始解析字符串");
		System.out.println("解析字符串：" + jsData);
		HttpResult result = new HttpResult();
		try {
			Log.e("f", "" + jsData);
			JSONObject JsObject = new JSONObject(jsData); // 整个json

			// getBoolean throws when "success" is missing, which lands in the catch and marks the
			// result failed.
			result.isSuccess = JsObject.getBoolean("success");
			result.message = JsObject.getString("message"); // message

			if(JsObject.getString("data")==null)
			      Log.e("f","data中的信息为空！！！！！！");
			// If "data" is missing or not an array this throws, so the result is marked failed
			// even when "success" was true.
			JSONArray jsonArray = JsObject.getJSONArray("data"); // 获取MyMessageEntity对象数组
			Log.e("f", "!#%@#^@&^@$#&#%*&$^*(^(^( " + jsonArray.length());
			// 解析消息MyMessage对象数组。
			List<MyMessageEntity> list = new ArrayList<MyMessageEntity>();
			// Walks the array from last to first, so the list is reversed: server order [m1, m2,
			// m3] becomes [m3, m2, m1].
			for (int i = jsonArray.length() - 1; i > -1; i--) {
				Log.e("f", "!#%@#^@&^@$#&#%*&$^*(^(^( " + i);
				MyMessageEntity mmEntity = new MyMessageEntity();
				JSONObject jso = jsonArray.getJSONObject(i);
				mmEntity.anotherUserId = jso.getInt("anotherUserId");
				mmEntity.anotherUserName = jso.getString("anotherUserName");
				// createdTime is read with getInt here, while getMessageFormDataBase reads it with
				// getLong.
				mmEntity.createdTime = jso.getInt("createdTime");
				mmEntity.messageId = jso.getInt("messageId");
				mmEntity.myUserId = jso.getInt("myUserId");
				mmEntity.myUserName = jso.getString("myUserName");
				mmEntity.orientation = jso.getString("orientation");
				mmEntity.text = jso.getString("text");
				list.add(mmEntity);
			}
			// Only reached when every element parsed; one element missing any key aborts the whole
			// list.
			result.object = list;
			Log.e("f", "!#%@#^@&^@$#&#%*&$^*(^(^( " + list);
		} catch (JSONException e1) {
			result.isSuccess = false;
			e1.printStackTrace();
		}
		return result;
	}
	/*
	 * 获得跟某个person之间的消息   返回 json字符串
	 */

	public String getUserMessage(int anotherUserId)
	{
		Log.e("f"," 向服务器请求摸个User的信息");
		this.anotherUserId = anotherUserId; // updateLocalFile keeps this conversation's file
		String postData = "&sinceId=0&count=0&toUserId=" + anotherUserId;
		HttpHelper httphelper=new HttpHelper(context);
		String JsData = httphelper.GetData(url, postData);
		Log.e("f", "getUserMessage返回字符串为==" + JsData);
		return JsData;
	}
    //更新本地信息文件
	public List<MyMessageEntity> updateLocalFile(HttpResult addResult,String addString)
	{
		List<MyMessageEntity> oldList = null;
		Log.e("f","//取出本地文件oldString");
		FileOperateTool foTool = new FileOperateTool();
		// One file per conversation partner, e.g. partner 7 gives "chatmessage7.txt".
		String filename = "chatmessage" + anotherUserId+".txt";

		// Created before reading so readFile has a file to open on a first conversation.
		foTool.createFile(filename);
		
		String oldString = foTool.readFile(filename);
		Log.e("f","oldString=" + oldString);
		if(oldString!= "" && oldString!=null)  //本地旧文件有数据，处理后更新文件
		{
			Log.e("f","更新本地文件-解析");
			// The old list comes back reversed by getJsonResult, and the new messages are appended
			// after it in the same reversed order.
			HttpResult oldResult = getJsonResult(oldString);   //解析本地文件
			oldList = oldResult.object;
			List<MyMessageEntity> addList = addResult.object;
			//添加新消息到lis尾部，生成新的json字符串
			Iterator<MyMessageEntity> iter = addList.iterator();
			while(iter.hasNext())
			{
			    oldList.add(iter.next());
			}
			//更新本地文件：解析时倒序读出，写回时也倒序，文件保持服务器的顺序
			List<MyMessageEntity> fileList = new ArrayList<MyMessageEntity>(oldList);
			Collections.reverse(fileList);
			String newStr = generateJsonString(fileList); //生成新的json 字符串
			
			foTool.writeFile(filename, newStr);
		}
		else                          //本地旧文件没有数据，直接存入
		{
			// The raw server string is stored unchanged, so it already has server order.
			foTool.writeFile(filename, addString);
		}
		// Null when the file held no data, so callers must handle a null list.
		return oldList;
	}
	
	
	/*
	 * 自己生成json 字符串
	 */
	public static String  generateJsonString(List<MyMessageEntity> list)
	{
		// Builds the same envelope getJsonResult reads ("success", "message", "data"), with each
		// element from MyMessageEntity.toJSON. An empty list gives "data":[]; two entities give
		// [a,b].
		String json = "{\"success\":true,\"message\":\"RequestSuccess\",\"type\":\"informationList\",\"data\":[";
		for(int i = 0;i<list.size();i++)
		{
			
			json+=list.get(i).toJSON();
			if(i!=list.size()-1){
				json+=",";
			}
		}
		json+="]}";
		return json;
	}
	public HttpResult getResultFromFile(int userId)
	{
		HttpResult result;
		// Same naming as setResultToFile, e.g. userId 5 gives "user5chat.txt".
		String filename="user"+userId+"chat.txt";
		FileOperateTool foTool = new FileOperateTool();
		String oldString = foTool.readFile(filename);
		// Returns null instead of an HttpResult when readFile gives null, so callers must check
		// for null.
		if(oldString==null)
		{
			Log.e("f", "本地文件"+filename+"中没有 数据");
			result=null;
		}else{
			Log.e("f", "本地文件"+filename+"中的 数据oldString");
			Log.e("f", "本地文件"+filename+"中的 数据oldString");
			Log.e("f","oldString=" + oldString);
			result= getJsonResult(oldString);
		}
		return result ;
	}
	private void setResultToFile(String jsonData,int userId)
	{
		//本地文件名
		String filename="user"+userId+"chat.txt";
		FileOperateTool foTool = new FileOperateTool();
		foTool.writeFile(filename, jsonData);
		Log.e("f", "str"+jsonData);
		
	}
	/*
	 *  GetData获取加用户名及密码返回httpResult 对象
	 */
	public HttpResult getAllMessage(int userId)
	{
		String postData = "&sinceId=0&count=0&toUserId=" + userId;
		HttpHelper httphelper=new HttpHelper(context);
		String str =  httphelper.GetData(url, postData);
		HttpResult result = getJsonResult(str);
		//获取的结果存入本地文件
		Log.e("f", "str="+str);
		// The raw reply is saved even when parsing failed, so getResultFromFile may later read
		// back a failed result.
		setResultToFile(str, userId);
		return result;
	}
	public List<MyMessageEntity> getMessageFormDataBase()
	{
	    return null;
	}
	/*
	 * 根据id 查数据库信息
	 */
	public List<MyMessageEntity> getMessageFormDataBase(int anotherUserId)
	{		DataBaseHelper dbHelper = new DataBaseHelper(context);
	        // Columns are read by position 1 to 8, so their order must match the query in
	        // DataBaseHelper.findMessageById. Column 0 is not read.
	        Cursor cursor = dbHelper.findMessageById(anotherUserId);
	        List <MyMessageEntity> lists = new ArrayList<MyMessageEntity>();
		//查询放在集合
		while(cursor.moveToNext())
		{
			MyMessageEntity m = new MyMessageEntity();
			m.myUserId = cursor.getInt(1);
			m.messageId = cursor.getInt(2);
			m.anotherUserId = cursor.getInt(3);
			m.anotherUserName = cursor.getString(4);
			m.orientation = cursor.getString(5);
			m.createdTime = cursor.getLong(6);
			m.text = cursor.getString(7);
			m.informationImage = cursor.getString(8);
			lists.add(m);
		}
		cursor.close();
		dbHelper.close();
		return lists;
	}
	
	//获取聊天对象最大的messageId
	public int getMaxMessageId(int anotherUserId)
	{
          Log.e("f", anotherUserId+"");
          int maxId = 0;
          //从数据库中删选聊天对象最大的messageId
          DataBaseHelper dbHelper = new DataBaseHelper(context);
          Cursor cursor = dbHelper.getMaxMessageId(anotherUserId);
          cursor.moveToFirst();
          // Takes column 0 of the first row as the highest message id for this partner.
          maxId = cursor.getInt(0);
          cursor.close();
          dbHelper.close();
          return maxId;
	}
	//将未读置为已读
	public void setRead(int maxId,int anotherId)
	{
		// The partner's messages up to maxId are sent to the server. The reply is only logged.
		String postData = "&maxMessageId="+maxId+"&anotherUserId="+anotherId;
		HttpHelper httphelper=new HttpHelper(context);
		String JsData = httphelper.GetData(setReadURL, postData);
		Log.e("f", "fffffffffffffffffff"+JsData);
		
	}
	//将数据插入数据库
	public void insertOneItem(MyMessageEntity m)
	{
		DataBaseHelper dbHelper = new DataBaseHelper(context);
		// The argument order matches the column order that getMessageFormDataBase reads back.
		dbHelper.insertMyMessage(m.myUserId,m.messageId, m.anotherUserId,m.anotherUserName,m.orientation,m.createdTime,m.text,m.informationImage);
		dbHelper.close();
	}
	public boolean setReadTrue(int maxId,int anotherUserId)
	{
		DataBaseHelper dbHelper = new DataBaseHelper(context);
		int changed = dbHelper.setReadTrue(maxId, anotherUserId);
		dbHelper.close();
		// True when the database helper reports at least one row changed, e.g. 0 changed rows
		// gives false.
		return changed > 0;
	}
	}
