/*
 * Holds three size variants of one image's address, plus the IDs that link it to its item.
 */
package com.qualevio.entities;

public class InformationImage {
	public String originalPic ;
	public String thumbnailPic;
	public String middlePic;
	public int informationID ;
	public int informationImageID ;
}
