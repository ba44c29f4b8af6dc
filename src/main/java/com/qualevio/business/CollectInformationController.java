/*
 * Manages the user's collected information items. Pages of items are fetched from the server
 * through HttpHelper and parsed by parseJsonList into lists of CollectInformation held in
 * HttpResult. The list is cached as one JSON file built from INFORMATION_FILE_NAME with user id 0.
 * getMyConcernInformationList serves the cache first and falls back to
 * refreshMyConcernInformationList. A refresh either replaces the cache or, for a short page after
 * the first, tops it up with cached entries. removeConcernInformation also deletes from the cache
 * once the server agrees. Cached lists are written by generateJsonString with type
 * "informationList", so parseJsonList accepts them again.
 */
package com.qualevio.business;

import android.content.Context;
import android.util.Log;

import com.qualevio.entities.CollectInformation;
import com.qualevio.entities.HttpResult;
import com.qualevio.entities.InformationImage;
import com.qualevio.tools.FileOperateTool;
import com.qualevio.tools.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectInformationController {

	private Context context;
	static String getConcernInformationURL = "http://api.example/concern/getConcernInformation/";
	static String addConcernInformationURL = "http://api.example/concern/addConcernInformation/";
	static String removeConcernInformationURL = "http://api.example/concern/removeConcernInformation/";
	static String PRE_FILE_NAME = "information_";   
    /**
     * Joined with user id 0 and ".txt", giving "concerninformation_0.txt" everywhere in this
     * class.
     */
    static String INFORMATION_FILE_NAME = "concerninformation_";   
	/**
	 * Page size sent to the server, and also the target total when a short page is topped up from
	 * the cache.
	 */
	public final  int requestCount = 20;   //一次请求20条数据
	public  int refreshCount = 0;
	
	public CollectInformationController(Context applicationContext)
	{
		this.context = applicationContext;
	}
	
	/*
	 * 	获得所有关注的信息List<CollectInformation> 集合
	 */
	public HttpResult getMyConcernInformationList(int maxId,int sinceId){
		HttpResult result = new HttpResult();
		List<CollectInformation> informationList=new ArrayList<CollectInformation>();
		//先获得本地文件中的信息
		result=getMyLocalConcernInformation(informationList, 0);
		//如果本地文件中没有数据，则从服务器端获取数据
		if(!result.isSuccess||result.object==null||result.object.size()==0)
		{

		  result = refreshMyConcernInformationList(0);
		}
		return result;
	}
	
	
	/**
	 * 从本地文件得到无名id 为 userId的 关注信息的列表
	 * @param informationList 读出的记录追加到此集合
	 * @param count 需要的记录数，0 表示全部
	 * @return 解析结果
	 */

	private HttpResult getMyLocalConcernInformation(List<CollectInformation> informationList, int count)
	{
		HttpResult result = new HttpResult();
		//从数据库中将userId为of = 0 的关注信息（虽然不存在）
		int userId = 0;
		//本地文件名
		String filename = INFORMATION_FILE_NAME + userId+".txt";
		FileOperateTool foTool = new FileOperateTool();
		String localJsonString = foTool.readFile(filename);
		
		if(localJsonString!="")   
		{
			//将本地文件字符串转化为集合
			result = parseJsonList(localJsonString);
			//从本地文件中读出想要的一定记录数的关注信息
			if(result.isSuccess)  
			{
				List<CollectInformation> localInfoList = (List<CollectInformation>) result.object;
				// A count of 0 is turned into the full cache size, so every cached entry is
				// copied.
				if(count==0) //需要全部本地数据
				{
					//localInfoList全部为需要的数据
					count = localInfoList.size();
				}
				// Copies at most count entries from the start of the cache, e.g. count 5 with 3
				// cached appends 3.
				for (int i = 0; i < count; i++) 
				{
					if(i >= localInfoList.size())
						break;
					informationList.add(localInfoList.get(i));
				}
				// Points the result at the caller's list, so entries already in it stay ahead of
				// the cached ones.
				result.object = informationList;
			}
		}
		return result;
	}
	
	/*
	 *  从服务器获取userName的关注信息列表 方法：getConcernInformationList(String postData)
	 *  又如果返回数据条数少与20条，则用本地数据填充
	 */
	public HttpResult refreshMyConcernInformationList(int sinceId)
	{
		
		int userId = 0;
		Log.i("=======>result.object","1 refreshMyConcerInformation");
		List<CollectInformation> informationList = new ArrayList<CollectInformation>();

		// For example sinceId 0 sends "&count=20&sinceId=0".
		String postData = "&count=" + requestCount +"&sinceId=" + sinceId;
		Log.i("=======>result.object","2 postData" + postData);
		HttpHelper httphelper = new HttpHelper(context);
		String jsonData =httphelper.GetData(getConcernInformationURL, postData);
		Log.i("=======>result.object","2 jsonData" + jsonData);
		HttpResult result = parseJsonList(jsonData);
		informationList = (List<CollectInformation>) result.object;
		if(informationList!=null)
		{
			Log.i("=======>result.object","3 informationList is not null");
			// Holds the number of items parsed from this reply, and is compared against
			// requestCount below.
			result.refreshCount = informationList.size();
		}
		//本地文件名
		String filename = INFORMATION_FILE_NAME + userId+".txt";
		// A first load (sinceId 0) or a full page replaces the cache with the raw reply. A shorter
		// later page is topped up from the cache instead.
		if(sinceId==0||result.refreshCount>=requestCount)
		{
			Log.i("=======>result.object","4 refreshCount 》 requestCount");
			if(result.isSuccess) // a failed request leaves the cache as it was
				new FileOperateTool().writeFile(filename, jsonData);
		}
		else
		{
			Log.i("=======>result.object","4 refreshCount < requestCount");
			//需要数量的本地记录
			HttpResult localResult = getMyLocalConcernInformation(informationList, requestCount-result.refreshCount);
			//将本地数据与网络上的数据合并
			if(localResult.isSuccess)
			{
				Log.i("=======>result.object","5localResult.isSuccess");
				// localResult.object is the same informationList, now holding the new items
				// followed by the cached ones.
				result.object = localResult.object;
				// Rewrites the cache with the merged list, so it keeps at most requestCount
				// entries.
				new FileOperateTool().writeFile(filename, generateJsonString(result.object));
			}
			else
			{
				// When the cache can't be read the result keeps only the server items and the file
				// is left as it was.
				Log.i("=======>result.object","6 localResult.isSuccess");
			}
		}
		return result;
	}
	/*
	 * 获取更多的关注用户 （你分页的情况下）
	 */
	public HttpResult getMoreMyConcerInformation(int maxId)
	{
		List<CollectInformation> informationList = new ArrayList<CollectInformation>();
		HttpHelper httphelper = new HttpHelper(context);
	    int userId = 0;
		// Pages back from maxId with userId 0. The reply is not written to the cache.
		String postData = "&userId="+userId+"&count="+requestCount+"&maxId="+maxId ;
		String jsonData =httphelper.GetData(getConcernInformationURL, postData);
		HttpResult result = parseJsonList(jsonData);
		return result;
	}	
	/*
	 * 让用户收藏信息
	 */
	public HttpResult addConcernInformation(int informationId){
		String postData = "&informationId="+informationId;
		HttpHelper httphelper= new HttpHelper(context);
		String jsonData =httphelper.GetData(addConcernInformationURL, postData);
		// A reply whose type isn't "informationList" yields an empty list, but isSuccess and
		// message still come from the server.
		HttpResult result =parseJsonList(jsonData);
		return result;
	}
	/*
	 * 让用户取消收藏信息
	 */
	public Boolean removeConcernInformation(int informationId){
		String postData = "&informationId="+informationId;
		HttpHelper httphelper= new HttpHelper(context);
		String jsonData =httphelper.GetData(removeConcernInformationURL, postData);
		JSONObject JsObject;
		try {
			JsObject = new JSONObject(jsonData);
			String success = JsObject.getString("success");
			// "success" is read as a string and compared with "true", so a JSON boolean true
			// matches here.
			if ("true".equals(success))
			{
				//取消成功后，也从本地文件中删除该信息
				HttpResult localResult = getMyLocalConcernInformation(new ArrayList<CollectInformation>(), 0);
				if(localResult.isSuccess)
				{
					List<CollectInformation> localInfoList = (List<CollectInformation>) localResult.object;
					// Goes backwards so each removal doesn't shift entries not yet checked; every
					// entry with this id is removed.
					for (int i = localInfoList.size() - 1; i >= 0; i--)
					{
						if(localInfoList.get(i).informationID == informationId)
							localInfoList.remove(i);
					}
					int userId = 0;
					new FileOperateTool().writeFile(INFORMATION_FILE_NAME + userId + ".txt", generateJsonString(localInfoList));
				}
				// Returns true once the server agrees, even if the cache couldn't be loaded or
				// rewritten.
				return true;
			}
		} catch (JSONException e) {
			// A reply that isn't JSON or lacks "success" returns false and leaves the cache
			// unchanged.
			e.printStackTrace();
		}
		return false;
	}
	public static String  generateJsonString(List<CollectInformation> informationList)
	{
		// Uses type "informationList", the only type parseJsonList reads items from.
		String json = "{\"success\":true,\"message\":\"RequestSuccess\",\"type\":\"informationList\",\"data\":[";
		for(int i = 0 ; i < informationList.size(); i++)
		{
			
			json += informationList.get(i).toJSON();
			if(i != informationList.size() - 1)
				{
					json += ",";
				}
		}
		json += "]}";
		return json;
		
	}
	public HttpResult parseJsonList(String jsonString) {
		HttpResult result = new HttpResult();
		int index=0;
		List<CollectInformation> informationList=new ArrayList<CollectInformation>();
		try {
			// A null or empty input fails with message "jsonStringEmpty" and leaves object unset.
			if (jsonString == null || jsonString == ""||jsonString.length() == 0) {
				result.isSuccess = false;
				result.message = "jsonStringEmpty";
			} else {
				JSONObject jsonObject = new JSONObject(jsonString);
				result.isSuccess = jsonObject.getBoolean("success");
				result.message = jsonObject.getString("message");
				// Items are read only when the reply succeeded and has this type; otherwise object
				// is an empty list.
				if (result.isSuccess&&jsonObject.getString("type").equals("informationList")){
					JSONArray jsonArray = jsonObject.getJSONArray("data");

					for(int i=0;i < jsonArray.length();i++)
					{
						CollectInformation info = new CollectInformation();
						info.informationImageList= new ArrayList<InformationImage>();
						JSONObject jsonObjectTemp = (JSONObject) jsonArray.opt(i);
						info.userConcernInformationID = jsonObjectTemp .getInt("userConcernInformationID");
						info.informationID = jsonObjectTemp .getInt("informationId");
						info.username=jsonObjectTemp .getString("userName");
						info.createdtime = jsonObjectTemp .getString("createdTime");
						info.text=jsonObjectTemp .getString("text");
						info.price = jsonObjectTemp .getInt("price");
						info.isClosed=jsonObjectTemp .getBoolean("isClosed");
						// Every item must have an "image" array, and every image needs all three
						// picture keys, or the whole parse fails.
						JSONArray jsonArrayImage = jsonObjectTemp.getJSONArray("image");
						for(int j=0;j<jsonArrayImage.length();j++)
						{
							JSONObject jsonObjectTempImage = (JSONObject) jsonArrayImage.opt(j);
							InformationImage infoImag  =  new InformationImage();
							infoImag.middlePic = jsonObjectTempImage.getString("middlePic");
							infoImag.originalPic = jsonObjectTempImage.getString("originalPic");
							infoImag.thumbnailPic = jsonObjectTempImage.getString("thumbnailPic");
							info.informationImageList.add(infoImag);
							}
					
						info.community = jsonObjectTemp.getString("community");
						// index always equals i, so items are appended in server order.
						informationList.add(index, info);
						index=index+1;
						System.out.println("info"+info.toString());
					}
				}
				result.object = informationList;
			}
		} catch (JSONException e) {
			// Any missing key in any item makes the whole result a failure, and object is not set.
			result.isSuccess = false;
			e.printStackTrace();

		}
		return result;
	}
	/*
	 * 信息发布成功后，解析服务器返回的字符串信息
	 */
	public HttpResult parseJsonFromPublish(String jsonString) {
		HttpResult result = new HttpResult();
		try {
			if (jsonString == null || jsonString == ""||jsonString.length() == 0) {
				result.isSuccess = false;
				result.message = "jsonStringEmpty";
			} else {
				JSONObject jsonObject = new JSONObject(jsonString);
				result.isSuccess = jsonObject.getBoolean("success");
				result.message = jsonObject.getString("message");
			}
		} catch (JSONException e) {
			// Unlike parseJsonList, a JSON error here leaves isSuccess at HttpResult's initial
			// value.
			e.printStackTrace();

		}
		
		return result;
	}
}
