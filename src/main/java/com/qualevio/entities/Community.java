/*
 * Holds one residential area's location and description, with a debug string and a hand-built JSON
 * form.
 */
package com.qualevio.entities;

public class Community {
	public String city ;
	public String community ;
	public int communityID ;
	public String description ;
	public String district ;
	public float latitude ;
	public float longitude ;
	public boolean isCurrent ;

	@Override
	public String toString() {
		return "Community [city=" + city + ", community=" + community
				+ ", communityID=" + communityID + ", description="
				+ description + ", district=" + district + ", latitude="
				+ latitude + ", longitude=" + longitude + ", isCurrent="
				+ isCurrent + "]";
	}
	
	
	/**
	 * Latitude and longitude are left out of the JSON, and string fields are inserted unescaped,
	 * so a null shows as "null" inside quotes.
	 */
	public String toJSON(){
		return "{\"communityID\":" + communityID+",\"community\":\""
				+ community+"\",\"city\":\""+city+"\",\"district\":\""+district
				+"\",\"description\":\""+description+"\",\"isCurrent\":" + isCurrent + "}";
	}
}
