package com.qualevio.location;

/**
 * Plain holder for one cell tower reading; no field is validated or defaulted.
 */
public class CellIDInfo {
	public int cellId;  //cellID
	public int locationAreaCode;  //基站区域码
	public String mobileCountryCode;  //国家代码
	public String mobileNetworkCode;  //网络ID
	public String radioType;  //当前使用的网络类型
}
