/*
 * Sends feedback through HttpHelper and turns the JSON reply into an HttpResult that holds only
 * the success flag and message; PostFeedBack leaves all parsing to getJsonResult.
 */
package com.qualevio.business;

import android.content.Context;

import com.qualevio.entities.HttpResult;
import com.qualevio.tools.HttpHelper;

import org.json.JSONObject;

public class FeedBackController {
	private Context context;

	public FeedBackController(Context context) {
		this.context = context;
	}
	String postFeedbackURL = "http://api.example/feedback/postFeedback/";

	public HttpResult PostFeedBack(String postData) {
		String jsonData = new HttpHelper(context).GetData(postFeedbackURL,
				postData);
		HttpResult result = getJsonResult(jsonData);
		return result;
	}

	/**
	 * Any parse failure, such as malformed JSON or a missing success or message key, is caught, so
	 * the caller still gets a result whose message is the exception text.
	 */
	public HttpResult getJsonResult(String jsonString) {
		HttpResult result = new HttpResult();
		if (jsonString == null) {
			result.isSuccess = false;
			result.message = "JsonStringEmpty";
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				result.isSuccess = jsonObject.getBoolean("success");
				result.message = jsonObject.getString("message");
			} catch (Exception e) {
				result.isSuccess = false;
				result.message = e.getMessage();
				e.printStackTrace();
			}
		}
		return result;
	}

}
