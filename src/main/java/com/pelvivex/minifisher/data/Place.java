/*
 * A read-only record of one fishing spot. The fields are filled only by reflection, so renaming a
 * field breaks its link to the JSON key. Any key missing from the JSON leaves its field at the
 * Java default, such as 0 for Lat and Lng.
 */
package com.pelvivex.minifisher.data;

/**
 * 钓点，由 Gson 按字段名从 CMS/News/GetFishingPointList 的 Items 填入。
 */
public class Place {
	private int Id;
	private String Name;
	private String TopImageUrl;
	private String DetailUrl;
	private int CommentCount;
	private String Distance;
	private float Level;
	private double Lat;
	private double Lng;

	public int getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getTopImageUrl() {
		return TopImageUrl;
	}

	public String getDetailUrl() {
		return DetailUrl;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public String getDistance() {
		return Distance;
	}

	public float getLevel() {
		return Level;
	}

	public double getLat() {
		return Lat;
	}

	public double getLng() {
		return Lng;
	}
}
