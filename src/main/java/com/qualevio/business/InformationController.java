/*
 * Fetches community timelines, the user's own published items and followed ("concern") items from
 * the server, and keeps each list in a local JSON cache file. Requests go through
 * HttpHelper.GetData with query-style strings that begin with "&". Every response and every cache
 * file is read by parseJsonList into an HttpResult whose object is a list of Information. The init
 * and get methods read the cache first and fall back to a refresh when it yields nothing. Refresh
 * methods write the cache back: a full refresh stores the raw response, while an incremental
 * refresh stores the new entries topped up with cached ones through generateJsonString.
 */
package com.qualevio.business;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.qualevio.entities.HttpResult;
import com.qualevio.entities.Information;
import com.qualevio.entities.InformationImage;
import com.qualevio.tools.FileOperateTool;
import com.qualevio.tools.HttpHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationController {
	/**
	 * Every request appends a postData string to one of these endpoints, for example
	 * "&informationId=5".
	 */
	static String timelineURL = "http://api.example/information/timeline/";
	static String getDetailURL = "http://api.example/information/getDetail/";
	static String isCloseURL = "http://api.example/information/isclosed";
	static String userTimelineURL = "http://api.example/information/userTimeline/";
	static String closeInformationURL = "http://api.example/information/closePublish/";
	
	static String getConcernInformationURL = "http://api.example/concern/getConcernInformation/";
	static String addConcernInformationURL = "http://api.example/concern/addConcernInformation/";
	static String removeConcernInformationURL = "http://api.example/concern/removeConcernInformation/";
	static String updateUserNameURL = "http://api2.example/user/updateUserName";
	//本地缓存文件名
	static String FILE_NAME = "information.txt";
	/**
	 * Community timeline caches are named PRE_FILE_NAME + communityID + ".txt", so community 7
	 * uses "information_7.txt".
	 */
	static String PRE_FILE_NAME = "information_";
	static String COMMUNITY_FILE_NAME = "concerncommunity.txt";
	/**
	 * Followed items are cached under this prefix plus a user id of 0, which gives
	 * "concerninformation_0.txt".
	 */
	static String INFORMATION_FILE_NAME = "concerninformation_";

	private Context context;
	public InformationController(Context context) {
		this.context = context;
	}
	
	//获取我的发布（全部获取本地的数据）
	public HttpResult getMyInformationList(int maxId,int sinceId){
		HttpResult result = new HttpResult();
		List<Information> informationList = new ArrayList<Information>();

		// A count of 0 loads every cached entry, and the server is asked only when the cache fails
		// to parse or holds no entries.
		result = getMyLocalInformation(informationList, 0);
		if (!result.isSuccess|| result.object==null ||result.object.size()==0) {	
			result = refreshMyInformationList(0);
		}
		return result;
	}

	//获取用户本地的数据
	private HttpResult getMyLocalInformation(List<Information> informationList, int count) {
		int communityID=0;
		HttpResult result = new HttpResult();
		// The id is always 0 here, so the name is "userinformation0.txt", the same file that
		// refreshMyInformationList and closeInformation write.
		String filename = PRE_USER_INFORMATION_FILE + communityID + ".txt";// userID
		FileOperateTool fileOperateTool = new FileOperateTool();
		String localJsonString = fileOperateTool.readFile(filename);
		Log.e("zzz","local"+localJsonString);
		if (localJsonString != "") {
			result = parseJsonList(localJsonString);
			if (result.isSuccess) {
				List<Information> localInfoList = result.object;
				
				// Cached entries are appended to the caller's list, which becomes result.object;
				// with 30 cached entries and count 5, only the first 5 are added.
				if (count == 0) {
					count = localInfoList.size();
				}
				
				for (int i = 0; i < count && i < localInfoList.size(); i++) {
					informationList.add(localInfoList.get(i));
				}
				result.object = informationList;
			}
		}
		return result;
	}

	//下拉刷新
	public HttpResult refreshMyInformationList(int sinceId){
		
		List<Information> informationList = new ArrayList<Information>();
		int userID=0;
		int count=20;
		// A sinceId of 0 asks for the newest page, and a nonzero sinceId asks only for entries
		// newer than that id.
		String postData = "&userId=" + userID + "&count=" + count + "&sinceId="+ sinceId;
		String jsonData = new HttpHelper(context).GetData(userTimelineURL,postData);
		Log.e("zzz","not  local"+jsonData);
		HttpResult result = parseJsonList(jsonData);
		informationList = result.object;
		String filename = PRE_USER_INFORMATION_FILE + userID + ".txt";
		if (informationList != null && informationList.size() != 0) {
			result.refreshCount = informationList.size();
		}
		// An incremental refresh that returns fewer than 20 entries is topped up from the cache.
		// With 3 new entries, up to 17 cached ones are appended after them, and the combined list
		// is written back, so the file keeps at most 20 entries.
		if (sinceId != 0 && result.refreshCount < count) {
			//本地数据加载刷新不够的数据。
			HttpResult localResult = getMyLocalInformation(informationList,count- result.refreshCount);
			if (localResult.isSuccess) {
				result.object = localResult.object;
				informationList = result.object;
			}
			String jsonStr = generateJsonString(informationList);
			FileOperateTool fileOperateTool = new FileOperateTool();
			fileOperateTool.writeFile(filename, jsonStr);
		}else {
			FileOperateTool fileOperateTool = new FileOperateTool();
			// The raw server JSON is stored unchanged so that parseJsonList can read the cache the
			// same way as a response; a failed request leaves the cache as it was.
			if (result.isSuccess)
				fileOperateTool.writeFile(filename, jsonData);
		}	
		return result;
	}
	//根据当前页数获取接下来的20条数据
	public HttpResult getMoreMyInformation(int maxId){
		int userID=0;
		// Older pages, selected by maxId, are returned as they are and never written to the cache.
		String postData = "&userId=" + userID + "&count=" + requestCount + "&maxId="+ maxId;
		String jsonData = new HttpHelper(context).GetData(userTimelineURL,postData);
		HttpResult result = parseJsonList(jsonData);
		return result;
	}
	
	//关闭信息
	public HttpResult closeInformation(int informationId) {
		String url = closeInformationURL;
		String postData = "&informationId=" + informationId;
		String jsonData = new HttpHelper(context).GetData(url, postData);
		// Only success and message matter here, since entries are read only when the reply's type
		// is "informationList".
		HttpResult result = parseJsonList(jsonData);
		if(result.isSuccess){
			List<Information> InfoList = new ArrayList<Information>();
			// After the server confirms the close, the cached own list is updated too, so a later
			// cache read shows the item as closed without another request.
			HttpResult localResult = getMyLocalInformation(InfoList,0);
			if(localResult.isSuccess){
				InfoList = localResult.object;
				for(int i=0; i<InfoList.size(); i++){
					// Only the first entry with a matching id is marked, because the loop breaks
					// there.
					if(InfoList.get(i).informationID == informationId){
						InfoList.get(i).isClosed = true;
						break;
					}
				}
				String jsonStr = generateJsonString(InfoList);
				int userId=0;
				String filename = PRE_USER_INFORMATION_FILE + userId + ".txt";
				FileOperateTool fileOperateTool = new FileOperateTool();
				fileOperateTool.writeFile(filename, jsonStr);
			}
		}
		return result;	
	}
	
	public HttpResult getMoreInformation(int communityID,int maxId){
		// Loads the page older than maxId for a community. The result is not cached, so the cache
		// keeps only the newest page.
		String postData = "&communityId=" + communityID + "&count=" + requestCount + "&maxId="+ maxId;	
		String jsonData = new HttpHelper(context).GetData(timelineURL,postData);
		HttpResult result = parseJsonList(jsonData);
		return result;
	}
	
	//先从本地文件中加载数据，没有数据再从服务器上加载刷新
	public HttpResult initInformation(int communityID) {
		List<Information> informationList = new ArrayList<Information>();
		HttpResult result = new HttpResult();
		// A count of 0 loads the whole cached timeline. Unlike getMyInformationList, the fallback
		// depends only on whether the list is null or empty.
		result = getLocalInformation(informationList, 0, communityID);
		informationList = result.object;
		if (informationList == null || informationList.size() == 0) {
			result = refreshInformation(communityID, 0);
			return result;
		}
		return result;
	}
	//获取热门社区
	public HttpResult getHotCommunity(int communityID){
		// Sends the same request as a full refresh with sinceId 0, but leaves the community cache
		// file untouched.
		String postData = "&communityId=" + communityID + "&count=" + requestCount + "&sinceId="+ 0;	
		String jsonData = new HttpHelper(context).GetData(timelineURL,postData);
		HttpResult result = parseJsonList(jsonData);
		return result;
	}
	
	//下拉刷新：
	public HttpResult refreshInformation(int communityID, int sinceId) {
		List<Information> informationList = new ArrayList<Information>();
		String postData = "&communityId=" + communityID + "&count=" + requestCount
				+ "&sinceId=" + sinceId;
		String jsonData = new HttpHelper(context).GetData(timelineURL,
				postData);
		HttpResult result =  parseJsonList(jsonData);
		informationList = result.object;
		if(informationList!=null)
		{
		result.refreshCount = informationList.size();
		}
		String filename = PRE_FILE_NAME + communityID + ".txt";
		// Works like refreshMyInformationList, using requestCount for both the page size and the
		// top-up. If the cache cannot be read, the raw response is stored instead of a merged
		// list.
		if (sinceId != 0 && result.refreshCount < requestCount) {
			HttpResult localResult = getLocalInformation(informationList, requestCount - result.refreshCount, communityID);	
			if(localResult.isSuccess){
				result.object = localResult.object;
				String jsonStr = generateJsonString(result.object);
				FileOperateTool fileOperateTool = new FileOperateTool();
				fileOperateTool.writeFile(filename, jsonStr);
			}else{
				FileOperateTool fileOperateTool = new FileOperateTool();
				fileOperateTool.writeFile(filename, jsonData);
			}
		}else if (result.isSuccess) { // a failed request leaves the cache as it was
			FileOperateTool fileOperateTool = new FileOperateTool();
			fileOperateTool.writeFile(filename, jsonData);
		}
		return  result;	
	}
	
	//从本地文件读取数据的方法
	//count是加载多少条，0表示全部
	public HttpResult getLocalInformation(List<Information> informationList, int count, int communityID) {
		// An empty or missing cache needs no check here, because parseJsonList then reports
		// isSuccess false and nothing is appended.
		String fileName = PRE_FILE_NAME + communityID + ".txt";
		FileOperateTool fileOperateTool = new FileOperateTool();
		String localJsonString = fileOperateTool.readFile(fileName);
		HttpResult result = parseJsonList(localJsonString);
		if (result.isSuccess) {
			List<Information> localInfoList = result.object;
			
			// A count of 0 means every cached entry. Otherwise at most count entries are appended
			// to the caller's list, which is then returned as result.object.
			if (count == 0) {
				count = localInfoList.size();
			}
			
			for (int i = 0; i < count && i < localInfoList.size(); i++) {
				informationList.add(localInfoList.get(i));
			}
			result.object = informationList;
		}
		return result;
	}

	public HttpResult getMyConcernInformationList(int maxId,int sinceId) {
		HttpResult result = new HttpResult();
		List<Information> informationList = new ArrayList<Information>();
		// Follows the same cache-first pattern as getMyInformationList, using the followed-items
		// file "concerninformation_0.txt".
		result = getMyLocalConcernInformation(informationList, 0);
		if(!result.isSuccess|| result.object==null ||result.object.size()==0){
			result = refreshMyConcernInformationList(0);
		}
		return result ;	
	}

	private HttpResult getMyLocalConcernInformation(List<Information> informationList, int count) {
		int userId=0;
		HttpResult result = new HttpResult();
		String filename = INFORMATION_FILE_NAME + userId + ".txt";
		FileOperateTool fileOperateTool = new FileOperateTool();
		String localJsonString = fileOperateTool.readFile(filename);
		if (localJsonString != "") {
			result = parseJsonList(localJsonString);
			if (result.isSuccess) {
				List<Information> localInfoList = result.object;
				// A count of 0 loads everything. A positive count limits how many cached entries
				// are appended to the caller's list.
				if(count == 0){
					count = localInfoList.size();
				}			
				for (int i = 0; i < count && i < localInfoList.size(); i++) {
					informationList.add(localInfoList.get(i));
				}
				result.object = informationList;
			}
		}
		return result;
	}
	
	/**
	 * 从本地缓存中删除某条信息
	 */
	public boolean refreshMyLocalInformation(int communityID, int InformationID) {
		boolean isQuery = false;
		try {
		String filename = PRE_FILE_NAME +communityID + ".txt";
		Log.e("fz","1filename"+filename);
		FileOperateTool fileOperateTool = new FileOperateTool();
		String localJsonString = fileOperateTool.readFile(filename);
		// The catch below covers everything from reading to writing, so any exception in the read,
		// parse, removal or rewrite makes the method return false.
		HttpResult httpResult = parseJsonList(localJsonString);
		List<Information> liist = httpResult.object;
		// Removal goes through the iterator to avoid ConcurrentModificationException, and there is
		// no break, so every entry with the id is removed.
		for(Iterator<Information> i = liist.iterator();i.hasNext();) {
		    Information e = i.next();
		    if(e.informationID==InformationID)
			{i.remove();
		Log.e("fz","从文件中删除了删除了");
			}
		 }
		
		String  s=generateJsonString(liist);
		fileOperateTool.writeFile(filename, s);
		isQuery =true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isQuery;
	}
	

	public HttpResult refreshMyConcernInformationList(int sinceId) {
		int userId=0;
		List<Information> informationList = new ArrayList<Information>();
		String postData =  "&count=" + requestCount + "&sinceId=" + sinceId;
		String jsonData = new HttpHelper(context).GetData(getConcernInformationURL, postData);
		HttpResult result = parseJsonList(jsonData);
		informationList = result.object;
		if(informationList!=null)
		{
		result.refreshCount = informationList.size();
		}
		String filename = INFORMATION_FILE_NAME + userId + ".txt";
		// Same top-up rule as refreshInformation: fewer than 20 new entries on an incremental
		// refresh are filled with cached followed entries, and the merged list replaces the file.
		if (sinceId != 0 && result.refreshCount < requestCount) {
			HttpResult localResult = getMyLocalConcernInformation(informationList, requestCount - result.refreshCount);		
			if(localResult.isSuccess){
				result.object = localResult.object;
				String jsonStr = generateJsonString(result.object);
				FileOperateTool fileOperateTool = new FileOperateTool();
				fileOperateTool.writeFile(filename, jsonStr);
			}else{
				FileOperateTool fileOperateTool = new FileOperateTool();
				fileOperateTool.writeFile(filename, jsonData);
			}
		}else if (result.isSuccess) { // a failed request leaves the cache as it was
			FileOperateTool fileOperateTool = new FileOperateTool();
			fileOperateTool.writeFile(filename, jsonData);
		}
		return  result;	
	}
	
	public HttpResult getMoreMyConcerInformation(int maxId) {
		int userID=0;
		// Loads followed items older than maxId. These are not cached.
		String postData = "&userId=" + userID + "&count=" + requestCount + "&maxId="+ maxId;		
		String jsonData = new HttpHelper(context).GetData(getConcernInformationURL,postData);
		HttpResult result = parseJsonList(jsonData) ;
		return result;
	}

	public HttpResult addConcernInformation(int InformationId) {
		String postData = "&informationId=" + InformationId;
		String jsonData = new HttpHelper(context).GetData(addConcernInformationURL, postData);
		// Only success and message are meaningful in the result.
		HttpResult result = parseJsonList(jsonData);
		return result;
	}

	public HttpResult removeConcernInformation(int InformationId) {
		String postData = "&informationId=" + InformationId;
		String jsonData = new HttpHelper(context).GetData(removeConcernInformationURL, postData);
		HttpResult result = parseJsonList(jsonData);
		return result;
	}

	// 生成json数据
	/**
	 * @param informationList
	 *            信息列表
	 * @return 所有信息的json数据
	 */
	public static String generateJsonString(List<Information> informationList) {
		// The envelope copies a successful server reply with type "informationList", so
		// parseJsonList reads a written cache the same way as a response. Two entries give
		// "data":[a,b], and an empty list gives "data":[], which later parses as a successful
		// empty list.
		String jsonString = "{\"success\":true,\"message\":\"RequestSuccess\",\"type\":\"informationList\",\"data\":[";

		for (int i = 0; i < informationList.size(); i++) {
			jsonString += informationList.get(i).toJSON();
			if (i != informationList.size() - 1) {
				jsonString += ",";
			}
		}
		jsonString += "]}";
		return jsonString;
	}
	
	/**
	 * Null or empty input gives isSuccess false and "jsonStringEmpty". Entries are read only when
	 * success is true and type is "informationList". Otherwise object is an empty list. A
	 * JSONException is swallowed: isSuccess is then false and object stays empty.
	 */
	public HttpResult parseJsonList(String jsonString) {
		HttpResult result = new HttpResult();
		int index = 0;
		List<Information> informationList = new ArrayList<Information>();

		try {
			if (jsonString != null && jsonString != ""
					&& jsonString.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsonString);
				result.isSuccess = jsonObject.getBoolean("success");
				result.message = jsonObject.getString("message");

				// Every field read below uses a get method that throws when a key is missing. One
				// bad entry therefore aborts the whole parse before object is assigned, and
				// entries already read are discarded.
				if (result.isSuccess
						&& jsonObject.getString("type").equals(
								"informationList")) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						Information info = new Information();
						info.informationImageList = new ArrayList<InformationImage>(); // 一个信息所有图片列表
						JSONObject jsonObjectTemp = (JSONObject) jsonArray
								.opt(i);

						info.informationID = jsonObjectTemp
								.getInt("informationId");
						info.userID = jsonObjectTemp.getInt("userID");
						info.username = jsonObjectTemp.getString("userName");
						info.createdtime = jsonObjectTemp
								.getString("createdTime");
						info.text = jsonObjectTemp.getString("text");
						info.price = jsonObjectTemp.getInt("price");
						info.isClosed = jsonObjectTemp.getBoolean("isClosed");

						JSONArray jsonArrayImage = jsonObjectTemp
								.getJSONArray("image"); // 信息图片json数组
						// Each image object must carry all three picture keys, middlePic,
						// originalPic and thumbnailPic.
						for (int j = 0; j < jsonArrayImage.length(); j++) // 一个信息中所有图片
						{
							JSONObject jsonObjectTempImage = (JSONObject) jsonArrayImage
									.opt(j); // 图片信息json（中，大，小）
							InformationImage infoImag = new InformationImage();
							infoImag.middlePic = jsonObjectTempImage
									.getString("middlePic");
							infoImag.originalPic = jsonObjectTempImage
									.getString("originalPic");
							infoImag.thumbnailPic = jsonObjectTempImage
									.getString("thumbnailPic");
							info.informationImageList.add(infoImag);
						}
						info.community = jsonObjectTemp.getString("community");

						// index grows by one per entry, so entries keep their order in the JSON
						// array.
						informationList.add(index++, info);
						System.out.println("info" + info.toString());
					}
				}
				result.object = informationList;
			} else {
				result.isSuccess = false;
				result.message = "jsonStringEmpty";
			}
		} catch (JSONException e) {
			result.isSuccess = false;
			e.printStackTrace();
		}
		return result;
	}

	public HttpResult parseJsonFromPublish(String jsonString) {
		HttpResult result = new HttpResult();
		try {
			if (jsonString != null && jsonString != ""
					&& jsonString.length() != 0) {
				// Only the success flag and message are read. Unlike parseJsonList, a
				// JSONException does not set isSuccess to false, so it stays as it was before the
				// exception.
				JSONObject jsonObject = new JSONObject(jsonString);
				result.isSuccess = jsonObject.getBoolean("success");
				result.message = jsonObject.getString("message");
			} else {
				result.isSuccess = false;
				result.message = "jsonStringEmpty";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

//修改用户名
	public Boolean updateUserName(String username) {
		// Uri.encode keeps characters such as spaces or "&" in the name from splitting the query
		// string.
		String data="&username="+Uri.encode(username);
		Log.e("q", "dongde"+data);
		String JsData = new HttpHelper(context).GetData(updateUserNameURL, data);
		try{
			JSONObject jObject = new JSONObject(JsData);
			// getString coerces a JSON boolean to text, so both true and "true" count as success.
			// Anything else, or a JSON error, returns false.
			if("true".equals(jObject.getString("success"))){
				Log.e("q", "11111111成功");
				return true;
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return false;
	}
	

	public HttpResult getDetail(int informationId) {
		String postData = "&informationId=" + informationId;
		String jsonData = new HttpHelper(context).GetData(getDetailURL, postData);
		HttpResult result = parseJsonList(jsonData);
		return result;
	}
	
	//获取信息的状态
	public boolean isClosed(int informationId) {
		boolean flag = false;
		String postData = "&informationId=" + informationId;
		String jsonData = new HttpHelper(context).GetData(isCloseURL, postData);
		Log.i("gzf", "BACK:" + jsonData);
		JSONObject j = null;
		try {
			j = new JSONObject(jsonData);
			String success = j.getString("success");
			// Returns true only when both success and isClosed read as "true". Any other reply or
			// a JSON error leaves the result false.
			if ("true".equals(success)) {
				String result = j.getString("isClosed");
				if ("true".equals(result)) {
					Log.i("gzf", "成功");
					flag = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}
	public int refreshCount = 0;
	
	/**
	 * Sets the page size of each timeline request and the most entries an incremental refresh
	 * keeps after it tops up from the cache.
	 */
	public final int requestCount = 20;
	
	/**
	 * Combined with an id of 0 and ".txt", this prefix names the cache file for the user's own
	 * published items.
	 */
	String PRE_USER_INFORMATION_FILE = "userinformation";//本地缓存文件名前缀
}
