/*
 * Wraps HttpURLConnection calls for the app. It offers a plain GET returning the body and two form
 * POSTs that prepend the user data stored by UserController: one returns the raw body, the other
 * parses a numeric result code. An image upload appends a Base64 field and delegates to the
 * code-returning POST, and getImage downloads a bitmap. Every request method except getImage first
 * calls CheckNetwork, which returns false and prompts the user when no network is available, and
 * the request is then skipped.
 */
package com.qualevio.tools;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qualevio.business.UserController;
import net.iharder.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class HttpHelper {

	private Context context = null;

	public final static String DEFAULT_ENCODING = "utf-8";
	public final static String CHECK_SUCCESS = "result=1";
	/**
	 * Holds the result of the last CheckNetwork call made by a request method; CheckNetwork itself
	 * uses a separate local of the same name.
	 */
	boolean flag;

	public HttpHelper(Context context) {
		this.context = context;
	}

	// 返回某个url的字符串形式，必须是该 http url为纯后台接口
	public String getData(String httpUrl) {
		// Without network this stays empty; each line read gets a trailing newline, so a non-empty
		// body ends with one.
		String resultData = "";
		try {
			flag = CheckNetwork();
			if (flag) {
				URL url = new URL(httpUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				// 取得输入流，并使用Reader读取
				InputStreamReader in = new InputStreamReader(
						conn.getInputStream());
				BufferedReader buff = new BufferedReader(in);
				String line = "";
				// 循环读取，取到每次的行
				while ((line = buff.readLine()) != null) {
					resultData += line + "\n";
				}
				System.out.println(resultData);
				in.close();
				conn.disconnect();
			}
		} catch (MalformedURLException e) {
			// On failure the exception message is returned in place of a body, so the caller
			// receives error text as if it were the response.
			resultData = e.getMessage();
		} catch (IOException e) {
			resultData = e.getMessage();
		}
		return resultData;
	}

	// 获得服务器返回的json
	public String GetData(String httpUrl, String data) {
		String resultData = "";
		try {
			String LocalData;
			flag = CheckNetwork();
			if (flag) {
				UserController uc = new UserController(context);
				LocalData = uc.getLocalUserData();
				// The stored user data is prepended as is, with no separator added: for example
				// "a=1" plus "&b=2" sends "a=1&b=2".
				data = LocalData + data;
				Log.e("q", "data========0.0===========" + data);
				URL url = new URL(httpUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true); // 允许输入
				conn.setDoOutput(true); // 允许输出
				conn.setRequestMethod("POST"); // 使用POST方式
				conn.setUseCaches(false); // POST方式不能使用缓存
				conn.setInstanceFollowRedirects(true); // 自动处理重定向
				conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("User-Agent", "android");
				conn.setRequestProperty("Content-Language", "zh-cn");
				// 建立连接
				conn.connect();
				OutputStream os = conn.getOutputStream();
				// 使用utf-8编码输出数据
				os.write(new String(data.getBytes(), "utf-8").getBytes());
				// 取得HttpURLConnection输入流
				InputStreamReader in = new InputStreamReader(conn.getInputStream());
				BufferedReader buff = new BufferedReader(in);
				String line = "";
				// 循环读取，取到每次的行
				while ((line = buff.readLine()) != null) {
					resultData += line + "\n";
					Log.e("f", "0" + line);
				}
				System.out.println(resultData);
				Log.e("f", "1" + resultData);
				os.flush();
				os.close();
				in.close();
				conn.disconnect();

				if (resultData.length() != 0) {
					Log.e("f", "2" + resultData);
				}

			}
		} catch (MalformedURLException e) {
			// A malformed URL or an IO failure yields an empty string, the same result as having
			// no network.
			resultData = "";
		} catch (IOException e) {
			resultData = "";
		}
		return resultData;
	}

	// 获取某个http 图片
	public static Bitmap getImage(String httpUrl) throws Exception {
		URL url = new URL(httpUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		Bitmap bm = BitmapFactory.decodeStream(conn.getInputStream());
		conn.disconnect();
		return bm;
	}

	// 发送信息到服务器，返回一种状态码
	public int sendData(String httpUrl, String data) {
		String resultData = "";
		// Stays -1 when there is no network, the request fails, or the response lacks "result=".
		int statusCode = -1;
		try {
			String LocalData;
			flag = CheckNetwork();
			if (flag) {
				UserController uc = new UserController(context);
				LocalData = uc.getLocalUserData();
				data = LocalData + data;
				URL url = new URL(httpUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true); // 允许输入
				conn.setDoOutput(true); // 允许输出
				conn.setRequestMethod("POST"); // 使用POST方式
				conn.setUseCaches(false); // POST方式不能使用缓存
				conn.setInstanceFollowRedirects(true); // 自动处理重定向
				conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("User-Agent", "android");
				conn.setRequestProperty("Content-Language", "zh-cn");
				// 建立连接
				conn.connect();
				OutputStream os = conn.getOutputStream();
				// 使用utf-8编码输出数据
				os.write(new String(data.getBytes(), "utf-8").getBytes());
				// 取得HttpURLConnection输入流
				InputStreamReader in = new InputStreamReader(conn.getInputStream());
				BufferedReader buff = new BufferedReader(in);
				String line = "";
				// 循环读取，取到每次的行
				while ((line = buff.readLine()) != null) {
					resultData += line + "\n";
				}
				System.out.println("---------->" + resultData);
				os.flush();
				os.close();
				in.close();
				conn.disconnect();

				if (resultData.length() != 0) {
					resultData = resultData.trim();
					if (resultData.contains("result=")) {
						// The code is the text after the first "=" of the trimmed body:
						// "result=1\n" trims to "result=1" and parses to 1. A non-numeric tail
						// throws NumberFormatException out of this method, since only URL and IO
						// exceptions are caught.
						statusCode = Integer.parseInt(resultData.substring(resultData.indexOf("=") + 1));
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return statusCode;
	}

	public int sendData(String httpUrl, String data, File img) throws IOException {
		flag = CheckNetwork();
		int state = -1;
		if (flag) {
			// The whole image is read into memory before sending; an IO error here propagates to
			// the caller.
			byte[] b = new byte[(int) img.length()];
			FileInputStream fi = new FileInputStream(img);
			fi.read(b);
			fi.close();
			// The bytes are Base64-encoded and then URL-encoded, because a form body would read
			// the + in Base64 as a space; the delegate repeats the network check.
			data += "&img=";
			String str = Base64.encodeBytes(b);
			data += URLEncoder.encode(str, DEFAULT_ENCODING);
			int state1 = sendData(httpUrl, data);
			return state1;
		}
		// Without network, -1 is returned without reading the file.
		return state;
	}
	
	// 网络状态检查
	public boolean CheckNetwork() {
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active network that is not available also counts as offline.
		if (cwjManager.getActiveNetworkInfo() != null)
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		if (!flag && Looper.myLooper() != Looper.getMainLooper()) {
			// Workers reach this through GetData; the dialog is shown from the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					CheckNetwork();
				}
			});
		} else if (!flag) {
			// On the main thread an offline result shows this dialog, and the method returns false
			// without waiting for the user's choice.
			AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle("没有可用的网络")
			.setMessage("请开启GPRS或WIFI网络连接");
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Opens the system wireless settings screen by explicit component name.
					Intent mIntent = new Intent("/");
					ComponentName comp = new ComponentName(
							"com.android.settings",
					"com.android.settings.WirelessSettings");
					mIntent.setComponent(comp);
					mIntent.setAction(Intent.ACTION_VIEW);
					context.startActivity(mIntent);
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).create();
			b.show();
		} 
		return flag;
	}



}
