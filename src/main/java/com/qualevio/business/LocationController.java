/*
 * Sends the serving GSM cell and the BSSIDs of the last Wi-Fi scan as one JSON request to gearURL,
 * then reads the reply's "location" object into an android Location. callGear drives the whole
 * path: it gathers input through getCellIDInfo and getWifiInfo, which read system services through
 * the context kept from construction, and then does the HTTP exchange on the calling thread. Any
 * failure along the way, from a missing service to a bad reply, ends in null, so callers test only
 * for null.
 */
package com.qualevio.business;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.qualevio.location.CellIDInfo;
import com.qualevio.location.WifiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Locates the phone from its cell tower and the Wi-Fi access points it sees, through the Gears
 * location service.
 */
public class LocationController {
	static String gearURL = "http://www.google.com/loc/json";
	private Context context;

	public LocationController(Context context) {
		this.context = context;
	}

	/** Returns latitude, longitude and accuracy, or null when nothing is known. */
	public Location callGear() {
		try {
			List<CellIDInfo> cells = getCellIDInfo();
			List<WifiInfo> wifis = getWifiInfo();
			// With neither a cell nor an access point there is nothing to locate from, so no
			// request is sent.
			if (cells.isEmpty() && wifis.isEmpty()) {
				return null;
			}
			JSONObject request = new JSONObject();
			request.put("version", "1.1.0");
			request.put("host", "maps.google.com");
			JSONArray towers = new JSONArray();
			for (CellIDInfo cell : cells) {
				// radio_type sits at the top level of the request, not inside the tower;
				// getCellIDInfo yields at most one cell, so the request carries that cell's type.
				request.put("radio_type", cell.radioType);
				JSONObject tower = new JSONObject();
				tower.put("cell_id", cell.cellId);
				tower.put("location_area_code", cell.locationAreaCode);
				tower.put("mobile_country_code", cell.mobileCountryCode);
				tower.put("mobile_network_code", cell.mobileNetworkCode);
				towers.put(tower);
			}
			request.put("cell_towers", towers);
			JSONArray wifiTowers = new JSONArray();
			for (WifiInfo wifi : wifis) {
				wifiTowers.put(new JSONObject().put("mac_address", wifi.mac));
			}
			request.put("wifi_towers", wifiTowers);

			HttpURLConnection conn = (HttpURLConnection) new URL(gearURL).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream os = conn.getOutputStream();
			os.write(request.toString().getBytes("UTF-8"));
			os.close();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder reply = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				reply.append(line);
			}
			in.close();
			conn.disconnect();

			// optJSONObject gives null when "location" is absent or is not an object, and that
			// becomes a null result instead of an exception.
			JSONObject result = new JSONObject(reply.toString()).optJSONObject("location");
			if (result == null) {
				return null;
			}
			Location loc = new Location("gears");
			loc.setLatitude(result.getDouble("latitude"));
			loc.setLongitude(result.getDouble("longitude"));
			// Latitude and longitude are required, since getDouble throws and the catch then
			// returns null, while a missing accuracy becomes 0.
			loc.setAccuracy((float) result.optDouble("accuracy", 0));
			return loc;
		} catch (Exception e) {
			Log.e("gzf", "callGear: " + e);
			return null;
		}
	}

	/** The serving GSM cell, read from the phone; empty when there is none. */
	private List<CellIDInfo> getCellIDInfo() {
		List<CellIDInfo> cells = new ArrayList<CellIDInfo>();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getNetworkOperator();
		CellLocation cellLocation = tm.getCellLocation();
		// Only a GSM location with an operator string longer than three characters is used; its
		// first three digits are the country code and the rest the network code, so "31026" gives
		// MCC "310" and MNC "26".
		if (cellLocation instanceof GsmCellLocation && operator != null && operator.length() > 3) {
			GsmCellLocation location = (GsmCellLocation) cellLocation;
			CellIDInfo cell = new CellIDInfo();
			cell.cellId = location.getCid();
			cell.locationAreaCode = location.getLac();
			cell.mobileCountryCode = operator.substring(0, 3);
			cell.mobileNetworkCode = operator.substring(3);
			cell.radioType = tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS ? "wcdma" : "gsm";
			cells.add(cell);
		}
		return cells;
	}

	/** The access points of the last Wi-Fi scan. */
	private List<WifiInfo> getWifiInfo() {
		List<WifiInfo> wifis = new ArrayList<WifiInfo>();
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// No scan is started here; the list is whatever the last scan left, and a null list gives
		// an empty result.
		List<ScanResult> results = wm.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				WifiInfo wifi = new WifiInfo();
				wifi.mac = result.BSSID;
				wifis.add(wifi);
			}
		}
		return wifis;
	}
}
