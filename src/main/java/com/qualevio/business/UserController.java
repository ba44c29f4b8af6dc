/*
 * Parses user-related JSON replies into User objects, checks replies for parse errors, and builds
 * the device query string from the IMEI.
 */
package com.qualevio.business;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qualevio.entities.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserController {
	private Context context;
	public UserController(Context context){
		this.context = context;
	}
	//转换成User对象集合
	public List<User> parseJsonToList(String json){
		List<User> userList = new ArrayList<User>();
		return userList;
	}
	
	/**
	 * Returns a User only when "type" is "myInformation". userName comes from the "data" object;
	 * city, sex, district, description and publishCount come from the top level. Any other type or
	 * any missing key returns null.
	 */
	public User parseJson(String json){
		String message = "";
		User user = new User();
		try {
			JSONObject jsObject = new JSONObject(json);
			message = jsObject.getString("message");
			String type = jsObject.getString("type");
			if (type.equals("myInformation")) {
				user.userName = jsObject.getJSONObject("data").getString("userName");
				user.city = jsObject.getString("city");
				user.Sex = jsObject.getString("sex");
				user.district = jsObject.getString("district");
				user.description = jsObject.getString("description");
				user.publishCount = jsObject.getInt("publishCount");
			}
			else {
				user = null;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			user = null;
		}
		return user;
	}
	
	// 仅在解析出错时返回true
	public boolean getJsonResult(String jsdata){
		boolean flag = false;
		// A null reply returns false, the same as a reply that parses.
		if(jsdata!=null){
			try {
				JSONObject jsObject = new JSONObject(jsdata);
				jsObject.getBoolean("success");
			} catch (Exception e) {
				e.printStackTrace();
				flag = true;
			}
		}
		
		return flag;
	}
	/*
	 * 返回拼接好的字符串
	 */
	public String getLocalUserData(){
		//IMEI code ;
		String imeicode = getIMEICode();
		Log.e("f", "imeicode"+ imeicode);
		// For example, IMEI 123 gives "imei=123&userName=&password=", with the name and password
		// left blank.
		String userData = "imei="+imeicode+"&userName=&password=";
		return userData;
	}
	public String getIMEICode(){
		 // getDeviceId needs the READ_PHONE_STATE permission.
		 TelephonyManager tm = (TelephonyManager) context
		             .getSystemService(Context.TELEPHONY_SERVICE);  
		             
		    return tm.getDeviceId(); 
	}
}
