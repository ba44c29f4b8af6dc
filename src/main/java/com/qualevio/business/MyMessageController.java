/*
 * Fetches the user's private message lists from the message service through HttpHelper, turns each
 * JSON reply into an HttpResult whose object is a list of MyMessageEntity, and keeps copies in
 * text files through FileOperateTool. Reads go local first: getMyMessageList tries the file cache
 * and calls refreshMyMessageList only when the cache yields nothing. Refresh and paging requests
 * send count plus sinceId or maxId. getJsonResult and the private parseJsonList parse the same
 * reply shape in the same way. A separate path builds entities from DataBaseHelper rows and adds
 * per-partner counts.
 */
package com.qualevio.business;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.qualevio.entities.HttpResult;
import com.qualevio.entities.MyMessageEntity;
import com.qualevio.tools.DataBaseHelper;
import com.qualevio.tools.FileOperateTool;
import com.qualevio.tools.HttpHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageController {
	Context context;
	
	/**
	 * Page size sent as count in refresh and paging requests, and also the target length when a
	 * short refresh is padded from the local cache.
	 */
	public final int requestCount = 20;
	
	private int count = 0;
	private DataBaseHelper dbHelper ;
	public int refreshCount = 0;
	public MyMessageController(Context context){
		this.context = context;
	}
	
	//查看所有的私信
	public String getAllMyMessageList() {
		String urlStr = "http://service.example/message/getMessageList/";
		String postData = "";
		HttpHelper httpHelper = new HttpHelper(context);
		String jsData = httpHelper.GetData(urlStr, postData);
		return jsData;
	}
	/*
	 * JsonString to List
	 */
	public HttpResult getJsonResult(String jsdata){
		HttpResult result = new HttpResult();
		Log.e("f", "解析字符串");
		// A null or empty reply is not parsed: the result gets isSuccess false and message
		// "JsonStringEmpty".
		if (jsdata != null && jsdata != "") {	
			try {	
				Log.e("f", "解析字符串内容"+jsdata);
				JSONObject jsObject = new JSONObject(jsdata);	
				// Expects
				// {"success":..,"message":..,"data":[{messageId,myUserId,myUserName,anotherUserId,anotherUserName,orientation,createdTime,text},..]}.
				// Any missing key throws JSONException, which marks the result failed.
				result.isSuccess = jsObject.getBoolean("success");
				result.message = jsObject.getString("message");
				JSONArray jsAway = jsObject.getJSONArray("data");
				//实例化实体类集合对象 
					
				List<MyMessageEntity> mmEntityList=new ArrayList<MyMessageEntity>();
					
				//循环遍历JSONArray数组，在集合中依次添加对象
				for (int i = 0; i < jsAway.length(); i++) {
					JSONObject jso = jsAway.optJSONObject(i);

					MyMessageEntity mmEntity = new MyMessageEntity();
					
					mmEntity.messageId = jso.getInt("messageId");
					mmEntity.myUserId = jso.getInt("myUserId");
					mmEntity.myUserName = jso.getString("myUserName");
					mmEntity.anotherUserId = jso.getInt("anotherUserId");
					mmEntity.anotherUserName = jso.getString("anotherUserName");
					mmEntity.orientation = jso.getString("orientation");
					mmEntity.createdTime=jso.getInt("createdTime");
					mmEntity.text = jso.getString("text");
					
					mmEntityList.add(mmEntity);
					Log.e("f", "@@@@@@@@@@@@@@@@@@@"+mmEntityList.get(i).messageId);
					Log.e("f", "@@@@@@@@@@@@@@@@@@@"+mmEntityList.get(i).anotherUserName);
				}
				Log.e("f", "@@@@@@@@@@@@@@@@@@@"+mmEntityList);
				// The list is attached only after every element has parsed, so a reply that fails
				// partway never exposes a partial list.
				result.object=mmEntityList;
					
			}catch(JSONException e1) {		
				result.isSuccess = false;
				e1.printStackTrace();
			}	
			Log.e("f", "f" + result.message);
			Log.e("f", "f" + result.object);
			Log.e("f", "f" + result.isSuccess);
				
		} else {
			result.isSuccess=false;
			result.message = "JsonStringEmpty";
			Log.e("f", "从服务器获取jsdata  为空");
		}
		
		return result;
	}
	/*
	 * 合并本地项目消息
	 */
	public void updateLocalMessageList(HttpResult resultAdd, String jsData){
		// Merges newly fetched messages into mymessage.txt. Both the old and new content go
		// through getJsonResult and are written back in the envelope built by generateJsonString.
		FileOperateTool fotool = new FileOperateTool();
		String localOld = fotool.readFile("mymessage.txt");
		if(localOld != "" && localOld != null){
			HttpResult resultOld = getJsonResult(localOld);
			List<MyMessageEntity> oldList = resultOld.object;
			List<MyMessageEntity> addList = resultAdd.object;
			List<MyMessageEntity> newList ;
			// If the cached text did not parse into a list, the new list replaces the cache
			// instead of being merged with it.
			if (oldList == null) {
				newList = addList;
			}else{
				// The union drops duplicates only as far as MyMessageEntity's equals and hashCode
				// decide. HashSet keeps no order, so the rewritten file's order can differ from
				// both inputs.
				Set set =new HashSet(oldList);
				set.addAll(new HashSet(addList));
				newList = new ArrayList(set);
			}
			String resultNew = generateJsonString(newList);
			fotool.writeFile("mymessage.txt", resultNew);
		}else{
			// With no cached content, the raw server reply is stored as it came.
			fotool.writeFile("mymessage.txt", jsData);
		}
	}
	/*
	 * 将消息列表拼接成JSON字符串
	 */
	public static String generateJsonString(List<MyMessageEntity> list){
		// Uses the same success/message/data envelope that the parsers read, so the output can be
		// parsed again; the parsers ignore "type". Commas go only between items: two entities give
		// "data":[A,B]}, and an empty list gives "data":[]}.
		String json = "{\"success\":true,\"message\":\"RequestSuccess\",\"type\":\"informationList\",\"data\":[";//此处为data数组
		for (int i = 0; i < list.size(); i++) {
			json += list.get(i).toJSON();
			if (i != list.size() - 1) {
				json += ",";
			}
		}
		json += "]}";
		return json;
	}
	/*
	 * 获取新的消息
	 */
	public HttpResult getMyMessageList(int maxId, int sinceId){
		// maxId and sinceId are not used. The local cache is read with count 0, which means all
		// cached entries.
		HttpResult result = new HttpResult();
		List<MyMessageEntity> list = new ArrayList<MyMessageEntity>();
		//首先读取本地
		result = getMyLocalMessage(list , 0);
		// A successful, non-empty local read is returned as it is. Anything else falls back to a
		// server refresh with sinceId 0.
		if(result.isSuccess && result.object!=null && result.object.size()!=0){
			//本地有数据，直接返回
		}else{
			//本地为空，访问服务器
			result = refreshMyMessageList(0);
		}
		return result;
	}
	
	public HttpResult refreshMyMessageList(int sinceId) {
		HttpResult result;
		List<MyMessageEntity> list = new ArrayList<MyMessageEntity>();
		// For example, sinceId 37 gives "&count=20&sinceId=37".
		String postData = "&count="+requestCount+"&sinceId="+sinceId;
		HttpHelper httpHelper = new HttpHelper(context);
		String jsonData = httpHelper.GetData("http://service.example/message/getMessageList/", postData);
		result = parseJsonList(jsonData);
		list = result.object;
		if(list!=null){
			// refreshCount is set only when parsing produced a list. Otherwise it keeps
			// HttpResult's default.
			result.refreshCount = list.size();
		}
		String filename = "temp.txt";
		FileOperateTool fotool = new FileOperateTool();
		//如果刷新的条目太少，需要本地补全
		if (sinceId != 0 && result.refreshCount < requestCount) {
			HttpResult result2 = getMyLocalMessage(list,
					requestCount - result.refreshCount);
			if (result2.isSuccess) {
				result.object = result2.object;
				String jsonStr = generateJsonString(result.object);
				fotool.writeFile(filename, jsonStr);
			} else {
				// If the local read fails, the raw server reply is cached instead of the padded
				// list.
				fotool.writeFile(filename, jsonData);
			}
		} else if (result.isSuccess) { // a failed request leaves the cache as it was
			fotool.writeFile(filename, jsonData);
		}
		return result;
	}
	
	/*
	 * 获取本地的私信
	 */
	private HttpResult getMyLocalMessage(List<MyMessageEntity> list, int count){
		// Appends up to count entries from mymessagelist.txt to the caller's list, so it changes
		// that list, and returns a result whose object is that same list. count 0 means take every
		// cached entry. An empty file returns a fresh HttpResult.
		HttpResult result = new HttpResult();
		String filename = "mymessagelist.txt";
		FileOperateTool foTool = new FileOperateTool();
		String localJsonString = foTool.readFile(filename);
		if (localJsonString != "") {
			result = parseJsonList(localJsonString);
			if (result.isSuccess) {
				List<MyMessageEntity> localInfoList = result.object;
				if(count == 0){
					count = localInfoList.size();
				}
				// Bounded by both limits: count 15 with 8 cached entries copies 8.
				for(int i=0; i<count&&i<localInfoList.size(); i++){
					list.add(localInfoList.get(i));
				}
				result.object = list;
			}
		}
		return result;
	}
	public HttpResult getMoreMyMessage(int maxId){
		HttpResult result = new HttpResult();
		List<MyMessageEntity> list = new ArrayList<MyMessageEntity>();
		// Pages backwards with maxId. The reply is parsed but neither cached nor merged.
		String postData = "&count="+requestCount+"&maxId="+maxId;
		HttpHelper httpHelper = new HttpHelper(context);
		String jsonData = httpHelper.GetData("http://service.example/message/getMessageList/", postData);
		result = parseJsonList(jsonData);
		return result;
	}
	/*
	 * 将字符串解析成list
	 */
	private HttpResult parseJsonList(String jsdata){
		// Parses the same reply shape as getJsonResult, with the same failure results.
		HttpResult result = new HttpResult();
		Log.e("f", "解析字符串");
		if (jsdata != null && jsdata != "") {	
			try {	
				Log.e("f", "解析字符串内容"+jsdata);
				JSONObject jsObject = new JSONObject(jsdata);	
				result.isSuccess = jsObject.getBoolean("success");
				result.message = jsObject.getString("message");
				JSONArray jsAway = jsObject.getJSONArray("data");
				//实例化实体类集合对象 
				List<MyMessageEntity> mmEntityList=new ArrayList<MyMessageEntity>();
				//循环遍历JSONArray数组，在集合中依次添加对象
				for (int i = 0; i < jsAway.length(); i++) {
					JSONObject jso = jsAway.optJSONObject(i);

					MyMessageEntity mmEntity = new MyMessageEntity();
					mmEntity.messageId = jso.getInt("messageId");
					mmEntity.myUserId = jso.getInt("myUserId");
					mmEntity.myUserName = jso.getString("myUserName");
					mmEntity.anotherUserId = jso.getInt("anotherUserId");
					mmEntity.anotherUserName = jso.getString("anotherUserName");
					mmEntity.orientation = jso.getString("orientation");
					mmEntity.createdTime=jso.getInt("createdTime");
					mmEntity.text = jso.getString("text");
					mmEntityList.add(mmEntity);
					Log.e("f", "@@@@@@@@@@@@@@@@@@@"+mmEntityList.get(i).messageId);
					Log.e("f", "@@@@@@@@@@@@@@@@@@@"+mmEntityList.get(i).anotherUserName);
				}
				Log.e("f", "@@@@@@@@@@@@@@@@@@@"+mmEntityList);
				result.object=mmEntityList;
					
			}catch(JSONException e1) {		
				result.isSuccess = false;
				e1.printStackTrace();
			}	
			Log.e("f", "f" + result.message);
			Log.e("f", "f" + result.object);
			Log.e("f", "f" + result.isSuccess);
				
		} else {
			result.isSuccess=false;
			result.message = "JsonStringEmpty";
			Log.e("f", "从服务器获取jsdata  为空");
		}
		return result;
	}	
	
	public HttpResult getLocalMyMessageFromFile(){
		FileOperateTool foTool = new FileOperateTool();
		//TODO to fix the hard code in the future
		String fileName = "mymessageall.txt";
		// Reads the file that setResultToFile writes.
		String oldString = foTool.readFile(fileName);
		HttpResult oldResult = getJsonResult(oldString);
		return oldResult;
	}
	public void setResultToFile(String str){
		FileOperateTool foTool = new FileOperateTool();
		//TODO to fix the hard code in the future
		String fileName = "mymessageall.txt";
		// Creates the file before writing to it. The text returned by readFile is discarded.
		foTool.createFile(fileName);
		foTool.readFile(fileName);
		foTool.writeFile(fileName,str);
	}
/**
 * 从服务器获取我的私信，并且拼接成Result对象，同时写到本地
 * @return
 */
	public HttpResult getAllMessage(){
		// Requests with sinceId 0 and count 0.
		String postData = "&sinceId=0&count=0";
		String urlStr = "http://service.example/message/getMessageList/";
		HttpHelper httpHelper = new HttpHelper(context);
		String jsData = httpHelper.GetData(urlStr, postData);
		// The raw reply is saved before it is parsed, so a reply that fails to parse is still
		// written to the file.
		setResultToFile(jsData);
		HttpResult result = getJsonResult(jsData);
		return result;
	}
	public List<MyMessageEntity> getLocalMessageFromDataBase(){
		dbHelper= new DataBaseHelper(context);
		// Column indexes below follow the cursor's layout: 1 myUserId, 2 messageId, 3
		// anotherUserId, 4 anotherUserName, 5 orientation, 6 createdTime, 7 text. Column 0 is not
		// read, and myUserName is left unset.
		Cursor c = dbHelper.select_flag_false();
		List<MyMessageEntity> entities  = new ArrayList<MyMessageEntity>();
		MyMessageEntity m;
		c.moveToFirst();
		while(!c.isAfterLast()){
			m = new MyMessageEntity();
			m.myUserId = c.getInt(1);
			m.messageId = c.getInt(2);
			m.anotherUserId = c.getInt(3);
			m.anotherUserName = c.getString(4);
			m.orientation = c.getString(5);
			m.createdTime = c.getLong(6);
			m.text = c.getString(7);
			// Runs two more queries per row, giving that partner's newCount and sum.
			m.newCount = dbHelper.getNew(m.anotherUserId);
			m.sum = dbHelper.getSum(m.anotherUserId);
			
			entities.add(m);
			c.moveToNext();
		}
		// The cursor is closed before the helper that produced it.
		c.close();
		dbHelper.close();
		return entities;
	}
}
