/*
 * Route strings for user management calls. They cover mobile and third-party login, the current
 * user and other profiles, and user searches by key, distance or phone number. They also cover
 * friends, remarks, blacklists, registration, changes of phone and password with verification
 * codes, location upload, wallpapers, score sharing and account binding. Each value is passed as
 * func to the static call methods inherited from BaseApi.
 */
package com.pelvivex.minifisher.api;

/**
 * Most values end in a space, while EditUserMobilePhone, GetUserListByMobile and ScoreAdd do not.
 * BaseApi passes func to ApiHttpClient unchanged, so any code that compares or joins these strings
 * sees that trailing space.
 */
public class UMS extends BaseApi {
	/*
	 * 登录login
	 */
	public static final String mLogin = "UMS/UM/mLogin ";
	/*
	 * 第三方登录 
	 */
	public static final String ThirdPartyLogin = "UMS/UM/ThirdPartyLogin ";


	/*
	 * 获取当前用户资料
	 */
	public static final String GetCurrentUser = "UMS/UM/GetCurrentUser ";
	/*
	 * 获取用列表 
	 */
	public static final String GetUserListByKey = "UMS/UM/GetUserListByKey ";
	/*
	 * 获取用列表 按距离
	 */
	public static final String GetUserListByDistince = "UMS/UM/GetUserListByDistince ";
	/*
	 * 获取用户资料
	 */
	public static final String GetUserInfo = "UMS/UM/GetUserInfo ";

	/*
	 * 获取好友 列表
	 */
	public static final String GetFriendList = "UMS/UM/GetFriendList ";

	/*
	 * 添加修改备注名
	 */
	public static final String ModifyRemarks = "UMS/UM/ModifyRemarks ";

	/*
	 * 删除好友 
	 */
	public static final String DeleteFriend = "UMS/UM/DeleteFriend ";

	/*
	 * 添加黑名单 
	 */
	public static final String AddFriendBlackList = "UMS/UM/AddFriendBlackList ";

	/*
	 * 获取用户(移动)黑名单 
	 */
	public static final String GetBlackList = "UMS/UM/GetBlackList ";

	/*
	 * 注册 
	 */
	public static final String ReigsterByMobile  = "UMS/UM/ReigsterByMobile ";
	/*
	 * 修改手机号 
	 */
	public static final String EditUserMobilePhone  = "UMS/UM/EditUserMobilePhone";
	/*
	 * 获用行程收藏 
	 */
	public static final String GetFootmarkList = "UMS/UM/GetFootmarkList ";

	/*
	 * 按电话号码获取列表 
	 */
	public static final String GetUserListByMobile = "UMS/UM/GetUserListByMobile";

	/*
	* 申请好友 
	*/
	public static final String ApplyFriend= "UMS/UM/ApplyFriend ";


	/***
	 * 处理好友请求
	 */
	public static final String TreatMentFriend = "UMS/UM/TreatMentFriend ";

	/**
	 *  获取用户最新地图壁纸
	 */
	public static final String GetLocalWallPaper="UMS/UM/GetLocalWallPaper ";
	/**
	 * 验证手机
	 */
	public static final String CreateVCodeByMobile = "UMS/UM/CreateVCodeByMobile ";
	/*
	 * 修改密码
	 */
	public static final String ChangePasswordByMobile = "UMS/UM/ChangePasswordByMobile ";
	/*
	 * 上传经纬度
	 */
	public static final String UploadUserCoordinate = "UMS/UM/UploadUserCoordinate ";
	/*
	* 修改用户地图壁纸
	*/
	public static final String EditUserWallPaper = "UMS/UM/EditUserWallPaper ";
	/*
	* 修改用户资料
	*/
	public static final String EditUserInfo = "UMS/UM/EditUserInfo ";
	/***
	 * 用户分享鱼乐币
	 */
	public static final String ScoreAdd = "UMS/UM/ScoreAdd";
	/***
	 * 绑定用户
	 */
	public static final String BindUser = "UMS/UM/BindUser ";

}
