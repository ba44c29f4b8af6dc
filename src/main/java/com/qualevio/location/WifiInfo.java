package com.qualevio.location;

/**
 * Holds a single access point's MAC address as given, unvalidated.
 */
public class WifiInfo {
	public String mac;  //mac 号
}
