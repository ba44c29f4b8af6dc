/*
 * Holds the summary of one conversation between the current user and another user, with a
 * hand-built JSON form.
 */
package com.qualevio.entities;

public class MyMessageEntity {

	public int messageId;
	public int myUserId;
	public String myUserName;
	public int anotherUserId;
	public String anotherUserName;
	public String orientation;
	public String informationImage;
	public long createdTime;
	public int newCount;
	public String text;
	public int sum;

	/**
	 * anotherUserId and sum are written as quoted strings while the other numbers are bare, and a
	 * null text throws.
	 */
	public String toJSON() {
		return "{\"messageId\":" + messageId + ",\"myUserId\":" + myUserId
				+ ",\"myUserName\":\"" + myUserName + "\",\"anotherUserId\":\""
				+ anotherUserId + "\",\"anotherUserName\":\"" + anotherUserName
				+ "\",\"orientation\":\"" + orientation + "\",\"createdTime\":"
				+ createdTime + ",\"newCount\":" + newCount + ",\"text\":\""
				+ text.replace("\n", "\\n") + "\",\"sum\":\""
				+ sum + "\"}";
	}
}
