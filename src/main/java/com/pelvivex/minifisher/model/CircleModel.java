/*
 * A read-only record of one footprint post as Gson fills it. Every scalar is kept as a String,
 * including the coordinates Lat and Lon and PublishTime, so callers parse numbers or dates
 * themselves.
 */
package com.pelvivex.minifisher.model;

import java.util.List;

/**
 * 一条朋友圈（足迹），由 Gson 按字段名从服务器 JSON 转来。
 */
public class CircleModel {
	private String Id;
	private String Content;
	private String Lat;
	private String Lon;
	private String LocalAdd;
	private String PublishTime;
	/** 图片的绝对地址 */
	private List<String> Photoes;
	/** 详情页地址，已带 "?" */
	private String FCDetailUrl;

	public String getId() {
		return Id;
	}

	public String getContent() {
		return Content;
	}

	public String getLat() {
		return Lat;
	}

	public String getLon() {
		return Lon;
	}

	public String getLocalAdd() {
		return LocalAdd;
	}

	public String getPublishTime() {
		return PublishTime;
	}

	public List<String> getPhotoes() {
		return Photoes;
	}

	public String getFCDetailUrl() {
		return FCDetailUrl;
	}
}
