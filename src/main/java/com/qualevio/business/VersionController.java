/*
 * Asks a server whether a newer build of the installed app exists, and returns the update address
 * or an empty string. getUpdateURL reads the installed version code, sends it through HttpHelper
 * and passes the reply text to parseVersionResult. Parsing also stores the server's success flag
 * and message in the public fields, so callers read isSuccess and message only after a parse.
 */
package com.qualevio.business;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.qualevio.tools.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionController {

	String getVersionURL = "https://app.example/version/getVersion/";
	/**
	 * Stays false until a reply is parsed, and afterwards holds the value from the last parsed
	 * reply.
	 */
	public boolean isSuccess;
	public String message;
	private Context context;

	public VersionController(Context context) {
		this.context = context;
	}

	
	public String getUpdateURL() {
		// 获取当前版本
		int versionCode = getPackageVersionCode();
		// Example: version code 12 gives "&version=12", and a failed lookup sends "&version=-1".
		String postData = "&version=" + versionCode;

		HttpHelper httpHelper = new HttpHelper(context);
		String result = httpHelper.GetData(getVersionURL, postData);

		String url = parseVersionResult(result);
		return url;
	}

	/**
	 * Returns the first non-empty updateURL among entries whose hasNew is true, but only when
	 * success is true and type is "newVersion"; a null input, any other reply or a parse exception
	 * yields "".
	 */
	public String parseVersionResult(String jsonData) {
		String url = "";
		String type = "";
		if (jsonData!=null){
			try {
				Log.e("f", "11111111111111111"+jsonData);
				JSONObject json = new JSONObject(jsonData);
				isSuccess = json.getBoolean("success");
				message = json.getString("message");
				if (isSuccess == false) {
					return url;
				} else {
					type = json.getString("type");
					if (type.equals("newVersion")) {
						JSONArray data = json.getJSONArray("data");
						JSONObject tempJson;
						for (int i = 0; i < data.length(); i++) {
							tempJson = (JSONObject) data.opt(i);
							boolean hasNew = tempJson.getBoolean("hasNew");
							if (hasNew) {
								url = tempJson.getString("updateURL");
								// An empty address keeps scanning later entries, while a non-empty
								// one ends the loop with that address.
								if (url == null || url.isEmpty()) {
									continue;
								} else {
									break;
								}
							} else {
								// An entry without a new build clears url, so a value from an
								// earlier entry is not returned.
								url = "";
								continue;
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * 获取包的版本
	 * 
	 * @return 版本号，获取失败时为-1
	 */
	public int getPackageVersionCode() {

		// 获得package的版本号
		int VersionCode = -1;

		// NameNotFoundException leaves -1 as the result.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			VersionCode = info.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			return VersionCode;
		}

		return VersionCode;
	}
}
