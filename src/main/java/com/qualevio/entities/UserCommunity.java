/*
 * Links one user to one community of interest by their IDs, with its own record ID.
 */
package com.qualevio.entities;

public class UserCommunity {
	public int userCommunityID ; // 用户兴趣小区ID
	public int communityID ;
	public int userID ;
}
