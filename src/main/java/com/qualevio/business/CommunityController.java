/*
 * Handles communities for the device and the user. It posts the device location to get nearby
 * communities and fetches hot ones. The concerned-community list is kept in one local JSON file,
 * FILE_NAME, which getConcernCommunityList reads first and refills from the server when it is
 * empty or unreadable. setCurrentCommunity rewrites that file with generateJsonString after
 * flagging one community as current, and postCommunity overwrites it with the raw server reply.
 * parseJsonList turns any of the three list reply types into Community objects inside an
 * HttpResult.
 */
package com.qualevio.business;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.qualevio.entities.Community;
import com.qualevio.entities.HttpResult;
import com.qualevio.tools.FileOperateTool;
import com.qualevio.tools.HttpHelper;
import com.qualevio.weilin.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityController {
	private Context context;
	/*
	 * 记录发送的地理位置信息的URL --> paramters = latitude(double)  longitude(double)
	 */
	static String postLocationURL = "http://api.example/location/postLocation/";
	static String postCommunityURL = "http://api.example/location/postCommunity/";
	static String getConcernCommunityURL = "http://api.example/concern/getConcernCommunity/";
	static String getHotCommunityCommunityURL = "http://api.example/location/getHotCommunity/";
	/**
	 * The cache file shared by setCurrentCommunity, postCommunity and getConcernCommunityList.
	 */
	static String FILE_NAME = "concerncommunity.txt";
	
	public CommunityController(Context applicationContext)
	{
		this.context = applicationContext;
	}
	/*
	 * 提交收集到的地理位置信息
	 */
	public HttpResult postLocation() {
		HttpResult result = new HttpResult();
		System.out.println("---------------->In CommunityController postLocation communityList;");
		// May take up to ten attempts inside getLocation before the request is built.
		Location loc = getLocation();
		if (loc != null)
			System.out.println("---------------->loc= lat:" + loc.getLatitude()+"; lon:"+ loc.getLongitude());
		if (loc != null) {
			// For example latitude 31.2 and longitude 121.5 give "&latitude=31.2&longitude=121.5".
			String postData = "&latitude=" + loc.getLatitude()
					+ "&longitude=" + loc.getLongitude();//参数
			HttpHelper httphelper = new HttpHelper(context);
			String jsonData = httphelper.GetData(postLocationURL,postData); // 获得OK
			// The reply is parsed as a community list, so only the known list types fill
			// result.object.
			result = parseJsonList(jsonData);
			System.out.println("----------------> postLocation result.isSuccess:"+result.isSuccess);
			if(result.isSuccess)
			     if(result.object!=null&&result.object.size()!=0)
			     {
			    	 System.out.println("----------------> postLocation communityList:" + result.object.toString());
			     }
		} else {
			// No request is sent without a location; the message comes from the app's string
			// resources.
			result.isSuccess = false;
			result.message = context.getString(R.string.cannotGetLocation);
		}
		return result;

	}
	/*
	 * 从微邻获得热门社区
	 */
public HttpResult getHotCommunity() {
		
		HttpResult result = new HttpResult();
		System.out.println("---------------->In CommunityController postLocation communityList;");
		// The hot-community request carries no parameters.
		String postData ="" ;//参数
			HttpHelper httphelper = new HttpHelper(context);
			String jsonData = httphelper.GetData(getHotCommunityCommunityURL,postData); // 获得OK
			Log.e("q", "@@"+jsonData);
			result = parseJsonList(jsonData);
			System.out.println("----------------> postLocation result.isSuccess:"+result.isSuccess);
			if(result.isSuccess)
			     if(result.object!=null&&result.object.size()!=0)
			     {
			    	 System.out.println("----------------> postLocation communityList:" + result.object.toString());
			     }
		

		return result;

	}
	/*
	 * 获得位置信息，只迭代10次，如果没有得到，则返回null
	 * 参数loc:Location
	 */
	public Location getLocation() {
		Location loc = null;
		if (loc == null || loc.getLatitude() == 0
				|| loc.getLongitude() == 0) {
			// Each attempt builds a new LocationController and calls callGear. The first fix with
			// accuracy of 1000 or less (Location.getAccuracy, in metres) is returned.
			for (int i = 0; i < 10; i++) {
				loc = new LocationController(context).callGear();
				if (loc == null) {
					continue;
				}
				if (loc.getAccuracy() > 1000) {
					continue;
				}
				return loc;
			}
			// After ten misses the last attempt is returned, which may be null or have accuracy
			// over 1000.
			return loc;
		} else {
			return loc;
		}

	}
	/*
	 * 更改当前的社区信息 将某个社区置为当前社区
	 */
	public void setCurrentCommunity(int communityId){
		// May fetch from the server and rewrite the cache when the file is empty or unreadable.
		HttpResult result =  getConcernCommunityList();
		if(result.isSuccess){
			List<Community> communityList = (List<Community>) result.object;
			// Exactly the matching community is marked current and all others cleared; if no id
			// matches, none is current.
			for(int i = 0; i<communityList.size();i++){
				if(communityList.get(i).communityID==communityId)
				    {communityList.get(i).isCurrent=true;
				}
				else
				{communityList.get(i).isCurrent=false;}
			}
		  // The file is rewritten only when the list loaded successfully.
		  String jsonStr = generateJsonString(communityList);		  
		  FileOperateTool foTool = new FileOperateTool();
		  foTool.writeFile(FILE_NAME, jsonStr);
		}
		
	}
	
	/*
	 * 根据社区生成json 字符串
	 */
	public static String  generateJsonString(List<Community> list)
	{
		// Uses type "concernCommunityList" so parseJsonList reads each entry's isCurrent flag
		// back.
		String json = "{\"success\":true,\"message\":\"RequestSuccess\",\"type\":\"concernCommunityList\",\"data\":[";
		for(int i = 0;i<list.size();i++)
		{
			
			json+=list.get(i).toJSON();
			if(i!=list.size()-1)
				{
					json+=",";
				}
		}
		json+="]}";
		return json;
	}
	/*
	 * 添加关注社区
	 */
	public HttpResult postCommunity(String communityString){
		// The caller supplies the full parameter string, which is sent as is.
		String postData = communityString;
		HttpHelper httphelper=new HttpHelper(context);
		String jsonData = httphelper.GetData(postCommunityURL, postData);
		FileOperateTool foTool = new FileOperateTool();
		// The raw reply replaces the cache before it is read back. If that reply isn't a usable
		// list, getConcernCommunityList fetches from the server again.
		foTool.writeFile(FILE_NAME, jsonData);
		HttpResult result=getConcernCommunityList();
		return result;
	}
	
	/*
	 * 获得关注的社区列表  refreshConcernCommunity
	 */
	public HttpResult getConcernCommunityList(){
		HttpResult result;
		FileOperateTool foTool = new FileOperateTool();
		String localJsonString = foTool.readFile(FILE_NAME);
		result=parseJsonList(localJsonString);
		// A failed, empty or missing cache falls back to the server list.
		if(!result.isSuccess||result.object==null||result.object.size()==0)
		{
		HttpHelper httphelper=new HttpHelper(context);
		String jsonData = httphelper.GetData(getConcernCommunityURL, "");
		result=parseJsonList(jsonData);
		// The reply is cached even when it failed to parse, so the next call retries the server.
		foTool.writeFile(FILE_NAME, jsonData);
		}
		return result;
	}
		public HttpResult parseJsonList(String jsonString) {
			HttpResult result = new HttpResult();
			List<Community> communityList = new ArrayList<Community>();
			try {
				if (jsonString == null || jsonString == ""||jsonString.length() == 0) {
					result.isSuccess = false;
					result.message = "JsonStringEmpty";
				} else {
					JSONObject jsonObject = new JSONObject(jsonString);
					result.isSuccess = jsonObject.getBoolean("success");
					result.message = jsonObject.getString("message");
					String type = jsonObject.getString("type");
					// Other types give an empty list, while isSuccess and message still come from
					// the reply.
					if (type .equals("concernCommunityList")||type.equals("nearbyCommunityList")||type .equals("hotCommunityList")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							Community community = new Community();
							
							JSONObject jsonObjectTemp = (JSONObject) jsonArray
									.opt(i);
							community.communityID = jsonObjectTemp .getInt("communityID");
							System.out.println(community.communityID);
							community.community = jsonObjectTemp .getString("community");
							System.out.println(community.community);
							community.city = jsonObjectTemp .getString("city");
							community.district = jsonObjectTemp .getString("district");
							community.description=jsonObjectTemp .getString("description");
							if(type .equals("concernCommunityList"))
							{
							// isCurrent is read only for concerned lists; nearby and hot
							// communities keep Community's initial value.
							community.isCurrent = jsonObjectTemp .getBoolean("isCurrent");
							}
							System.out.println(community.toString());
							communityList.add(community);
						}

					}
					result.object = communityList;
				}
			} catch (JSONException e) {
				// A missing key in any entry fails the whole parse, and object is left unset.
				result.isSuccess = false;
				e.printStackTrace();
			}
			return result;
		}

		public Community parseJson(String jsonString) {
			Community community = new Community();
			
			
			return community;
		}
		/**
		 * 获取结果
		 */
		 

		public  boolean   getJsonResult(String jsonString){
			// Returns false for null input, for text that isn't JSON, or when "success" is
			// missing, because every Exception is caught.
			Boolean isSuccess=false;

			if (jsonString!=null)
				try {
					JSONObject jsonObject=new JSONObject(jsonString);
					isSuccess=jsonObject.getBoolean("success");
					System.out.println(""+isSuccess);

				} catch (Exception e) {
					e.printStackTrace();

				}
			return isSuccess;

		}
		
}
