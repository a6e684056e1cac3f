/*
 * Holds the server route strings for boat booking calls, such as booking, listing, rating, liking,
 * viewing a boat and listing a user's bookings. Each is passed as the func argument to the static
 * call methods that BKS inherits from BaseApi.
 */
package com.pelvivex.minifisher.api;

public class BKS extends BaseApi {
	public static final String BookBoat = "BKS/Boat/BookBoat";
	public static final String GetBoatList = "BKS/Boat/GetBoatList";
	/**
	 * 完成预定
	 */
	public static final String FinishBook = "BKS/Boat/FinishBook";

	/**
	 * 游艇评价
	 */
	public static final String BoatComment = "BKS/Boat/BoatComment";

	/**
	 * 游艇点赞
	 */
	public static final String BoatPraise = "BKS/Boat/BoatPraise";

	/**
	 * 获取游艇详细信息
	 */
	public static final String GetBoatView = "BKS/Boat/GetBoatView";

	/**
	 * 获取用户已预订
	 */
	public static final String GetBoatListByUser = "BKS/Boat/GetBoatListByUser";

}
