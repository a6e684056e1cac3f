/*
 * Route strings for the friend-circle feed: posting, replying, deleting, viewing details, listing
 * by filter or by user, liking and checking likes, and two group feed lists. Each value is passed
 * as func to the static call methods inherited from BaseApi.
 */
package com.pelvivex.minifisher.api;

/**
 * All paths share the FCS/FriendCircle prefix and differ only in their last segment, which must
 * match the server's action name exactly.
 */
public class FCS extends BaseApi {
	/**
	 * 发送供钓动态
	 */
	public static final String SendFriendCircle = "FCS/FriendCircle/SendFriendCircle";
	/**
	 * 回复供钓动态
	 */
	public static final String RepFriendCircle = "FCS/FriendCircle/RepFriendCircle";
	/**
	 * 删除供钓动态
	 */
	public static final String DeleteFriendCircle = "FCS/FriendCircle/DeleteFriendCircle";
	/**
	 * 获取供钓动态详情
	 */
	public static final String GetFriendCircleDetail = "FCS/FriendCircle/GetFriendCircleDetail";
	/**
	 * 按条件获取动态列表
	 */
	public static final String GetFriendCircleList = "FCS/FriendCircle/GetFriendCircleList";
	/**
	 * 获取用户的动态
	 */
	public static final String GetFriendCircleByUser = "FCS/FriendCircle/GetFriendCircleByUser";
	/**
	 * 点赞动态
	 */
	public static final String ClickPraise = "FCS/FriendCircle/ClickPraise";
	/**
	 * 取消默认
	 */
	public static final String ClickAllPraise = "FCS/FriendCircle/ClickAllPraise";
	/**
	 * 监听动态是否点赞
	 */
	public static final String IsPraiseAlready = "FCS/FriendCircle/IsPraiseAlready";
	/*
	获取朋友圈群组小动态列表
	 */
	public static final String GetMyFriendCircleList = "FCS/FriendCircle/GetMyFriendCircleList";
	/*
	获取朋友圈群组广角度动态列表
	 */
	public static final String GetMyFriendCircleListHasLon = "FCS/FriendCircle/GetMyFriendCircleListHasLon";
}
