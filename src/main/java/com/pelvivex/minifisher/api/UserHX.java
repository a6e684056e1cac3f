/*
 * A Hyphenate chat contact extended with the app's profile data, held through plain getters and
 * setters. The fields include nickname, note name, gender, region, wallpaper, a friend flag and
 * counts kept as strings. Identity comes only from the inherited username: equals and hashCode
 * both use it. Two objects with the same username therefore match in sets and maps whatever their
 * profile fields hold. toString shows the inherited nick when it is set.
 */
package com.pelvivex.minifisher.api;

import com.hyphenate.chat.EMContact;

/****
 * 环信用户基类
 * 
 */
public class UserHX extends EMContact {

	private int unreadMsgCount = 0;

	private String Header = "";
	private String Head = "";
	private String HXAccount = "";
	/**
	 * Defaults to "0" rather than an empty string, so a user never given an id reads as "0".
	 */
	private String UserId = "0";
	private String NickName = "";
	private String NoteName = "";
	private int Gender = 0;
	private String Region = "";
	private String MobilePhone = "";
	private String Rank = "";
	private String WallPaper = "";
	/**
	 * A boxed Boolean. setIsFriend accepts null, getIsFriend then returns null, and unboxing that
	 * value into a boolean throws a NullPointerException.
	 */
	private Boolean IsFriend = false;
	private String Dinstince = "";
	private String Signature = "";// 用户签名
	private String UserEmailVer = "";
	private String UserEmail = "";
	/**
	 * Score, FriendCircles and Friends hold counts as strings, so callers must parse them before
	 * doing any arithmetic.
	 */
	private String Score = "";//鱼乐币
	private String FriendCircles = "";//动态数
	private String Friends = "";//粉丝数


	public String getUserEmailVer() {
		return UserEmailVer;
	}
	public void setUserEmailVer(String userEmailVer) {
		UserEmailVer = userEmailVer;
	}
	public String getScore() {
		return Score;
	}
	public void setScore(String score) {
		Score = score;
	}
	public String getFriendCircles() {
		return FriendCircles;
	}

	public void setFriendCircles(String friendCircles) {
		FriendCircles = friendCircles;
	}

	public String getFriends() {
		return Friends;
	}

	public void setFriends(String friends) {
		Friends = friends;
	}

	public String getUserEmail() {
		return UserEmail;
	}

	public void setUserEmail(String UserEmail) {
		this.UserEmail = UserEmail;
	}

	public String getSignature() {
		return Signature;
	}
	public void setSignature(String Signature) {
		this.Signature = Signature;
	}
	public String getHeader() {
		return Header;
	}
	/**
	 * Writes Header, a field separate from the Head used by setHead and getHead.
	 */
	public void setHeader(String head) {
		Header = head;
	}
	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}
	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
	/**
	 * Multiplying by 17 keeps equal usernames on equal hashes, which matches equals. Both methods
	 * require getUsername() to be non-null.
	 */
	@Override public int hashCode() {
		return 17 * getUsername().hashCode();
	}

	@Override public boolean equals(Object o) {
		// An object of another type, or null, is never equal. For UserHX objects only the
		// usernames are compared, so differing nicknames or ids are ignored.
		return o == null
				? false
				: o instanceof UserHX && (getUsername().equals(((UserHX) o).getUsername()));
	}

	@Override public String toString() {
		// Falls back to the inherited username field only when nick is null; an empty nick is
		// still returned as is.
		return nick == null ? username : nick;
	}

	public static String NOTIFICATION = "notification";
	public static String GROUP = "group";
	public static String NEAR = "near";

	public void setHead(String Head) {
		this.Head = Head;
	}
	public String getHead() {
		// Turns a null passed to setHead into an empty string. The other getters return whatever
		// was stored, null included.
		return Head == null ? "":Head;
	}
	public String getHXAccount() {
		return HXAccount;
	}
	public void setHXAccount(String HXAccount) {
		this.HXAccount = HXAccount;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public int getGender() {
		return Gender;
	}
	public void setGender(int gender) {
		Gender = gender;
	}
	public String getRegion() {
		return Region;
	}
	public void setRegion(String region) {
		Region = region;
	}
	public String getMobilePhone() {
		return MobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}
	public String getRank() {
		return Rank;
	}
	public void setRank(String rank) {
		Rank = rank;
	}
	public String getWallPaper() {
		return WallPaper;
	}
	public void setWallPaper(String wallPaper) {
		WallPaper = wallPaper;
	}
	public Boolean getIsFriend() {
		return IsFriend;
	}
	public void setIsFriend(Boolean isFriend) {
		IsFriend = isFriend;
	}

	public String getNoteName() {
		return NoteName;
	}

	public void setNoteName(String noteName) {
		NoteName = noteName;
	}

	public String getDinstince() {
		return Dinstince;
	}

	public void setDinstince(String dinstince) {
		Dinstince = dinstince;
	}
}
