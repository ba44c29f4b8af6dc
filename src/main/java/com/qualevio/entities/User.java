/*
 * Holds a user's profile, login fields and device IMEI as public fields, with no behavior.
 */
package com.qualevio.entities;

public class User {
	public int userID ;
	public String userName ;
	public String phone ;
	public String email ;
	public String city ;
	public String district ;
	public String description ;
	public int publishCount ;
	public String Sex ;
	public String photoImage;
	public String IMEI ;
	public String password;
}
