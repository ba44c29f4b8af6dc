/*
 * Holds one listed item that a user follows, and builds its JSON text by hand, including the image
 * list and the follow record ID.
 */
package com.qualevio.entities;

import java.util.List;

public class CollectInformation {
	public int informationID; // 信息ID
	public String username; // 发表人用户名
	public String createdtime; // 创建时间
	public String text; // 详细介绍
	public int price; // 价格
	public boolean isClosed; // 是否失效
	public List<InformationImage> informationImageList;
	public String community; // 位置
	public int userConcernInformationID;// 用户关注信息ID
	public int userID;

	/**
	 * Values are concatenated as they are and only newlines in text become \n; a null
	 * informationImageList or text throws a NullPointerException.
	 */
	public String toJSON() {

		String imgs = "[";

		for (int i = 0; i < informationImageList.size(); i++) {
			InformationImage img = informationImageList.get(i);
			imgs += "{\"middlePic\":\"" + img.middlePic + "\"";
			imgs += ",\"originalPic\":\"" + img.originalPic + "\"";
			imgs += ",\"thumbnailPic\":\"" + img.thumbnailPic + "\"}";
			// A comma goes between image objects but not after the last, so two images give
			// "[{...},{...}]" and none gives "[]".
			if (i != informationImageList.size() - 1) {
				imgs += ",";
			}
		}
		imgs += "]";
		return "{\"informationId\":" + informationID + ",\"userName\":\""
				+ username + "\",\"createdTime\":\"" + createdtime
				+ "\",\"text\":\"" + text.replace("\n", "\\n") + "\",\"price\":"+price
				+ ",\"isClosed\":" + isClosed + ",\"image\":" + imgs
				+ ",\"userConcernInformationID\":" + userConcernInformationID
				+ ",\"community\":\"" + community + "\"}";
	}
}
