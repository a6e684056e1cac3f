/*
 * Route strings for content calls: news, comments and likes on several kinds of item, fishing
 * points, fishing gear, favourites, the guide page and activities. Most sit under CMS/News, while
 * the three favourite routes sit under CMS/Collection. Each is passed as func to the static call
 * methods of BaseApi.
 */
package com.pelvivex.minifisher.api;

/**
 * Constant names repeat across the route classes. BoatComment and BoatPraise here resolve to
 * CMS/News paths, while the same names in BKS resolve to BKS/Boat paths. Callers must therefore
 * qualify each constant with the class they mean, or a different server route is called.
 */
public class CMS extends BaseApi {
	/**
	 * 新闻头条列表
	 */
	public static final String NewsList = "CMS/News/NewsList";
	/**
	 * 新闻详情
	 */
	public static final String NewsDetail = "CMS/News/NewsDetail";
	/**
	 * 新闻评论
	 */
	public static final String NewsComment = "CMS/News/NewsComment";
	/***
	 * 游艇评论
	 */
	public static final String BoatComment = "CMS/News/BoatComment";
	/**
	 * 活动评论
	 */
	public static final String ActivitytComment = "CMS/News/ActivitytComment";
	/***
	 * 钓鱼点评论
	 */
	public static final String FishingPointComment = "CMS/News/FishingPointComment";
	/***
	 * 鱼具评论
	 */
	public static final String FishingGearComment = "CMS/News/FishingGearComment";
	/**
	 * 新闻点赞
	 */
	public static final String NewsPraise = "CMS/News/NewsPraise";
	/**
	 * 活动点赞
	 */
	public static final String ActivityPraise = "CMS/News/ActivityPraise";
	/**
	 * 游艇点赞
	 */
	public static final String BoatPraise = "CMS/News/BoatPraise";

	/**
	 * 获取钓鱼点列表
	 */
	public static final String GetFishingPointList = "CMS/News/GetFishingPointList";

	/**
	 * 获取钓鱼点详情
	 */
	public static final String FishingPointDetail = "CMS/News/FishingPointDetail";


	/**
	 * 创建钓鱼点
	 */
	public static final String CreateFishingPoint = "CMS/News/CreateFishingPoint";

	/**
	 * 精心挑选
	 */
	public static final String CarefullyChosen = "CMS/News/CarefullyChosen";
	/***
	 * 鱼具列表
	 */
	public static final String FishingGearList = "CMS/News/FishingGearList";

	/**
	 * 创建收藏
	 */
	public static final String CreateCollection = "CMS/Collection/CreateCollection";

	/***
	 * 获取收藏列表
	 */
	public static final String GetCollectionList = "CMS/Collection/GetCollectionList";
	/**
	 * 判断是否收藏
	 */
	public static final String IsCollection = "CMS/Collection/IsCollection";

	/**
	 * 获取新手指南
	 */
	public static final String GetGuidePage = "CMS/News/GetGuidePage";


	/***
	 * 获取我的活动列表
	 */
	public static final String GetMyActivityList = "CMS/News/GetMyActivityList";
	/**
	 * 参加活动
	 */
	public static final String JoinActivityAction = "CMS/News/JoinActivityAction";

	/**
	 * 活动详情
	 */
	public static final String ActivityDetail = "CMS/News/ActivityDetail";



}
