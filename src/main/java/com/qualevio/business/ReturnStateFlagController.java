/*
 * Parses one server reply in the constructor, so malformed JSON throws JSONException there.
 * isReturnTrue then reads "success", and getWrongCode reads "message" as an int.
 */
package com.qualevio.business;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnStateFlagController {

	private String getURLdata = "";
	JSONObject jsonObject = null;

	public ReturnStateFlagController(String dataFromServices)
			throws JSONException {
		getURLdata = dataFromServices;
		jsonObject = new JSONObject(getURLdata);
	}

	// 服务器通信状态控制方法，判断服务器返回是否成功

	public Boolean isReturnTrue() throws JSONException {

		if (getURLdata != "") {

			return jsonObject.getBoolean("success");

		} else {

			return false;

		}

	}

	// 如果服务器返回false，则通过getWrongCode()方法可以得到服务器返回的ErrorCode

	public int getWrongCode() throws JSONException {
		return jsonObject.getInt("message");

	}
}
