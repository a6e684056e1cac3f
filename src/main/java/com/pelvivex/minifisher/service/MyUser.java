/*
 * Static store for the signed-in user's session data, kept in preferences through PreferenceUtils
 * under keys that start with "user.". Most getters read preferences on every call and fall back to
 * a fixed default. The user object and the user id are also cached in static fields, which
 * saveUser, setUserId and logout update. The isLogin flag lives only in memory and is independent
 * of the stored token, while hasTokenAndUser checks the stored data instead. logout removes a
 * chosen subset of keys and resets both caches.
 */
package com.pelvivex.minifisher.service;

import com.google.gson.Gson;
import com.pelvivex.minifisher.api.UserHX;
import com.pelvivex.minifisher.http.ApiHttpClient;
import com.pelvivex.minifisher.util.PreferenceUtils;

/**
 * 登录用户的Model
 */
public class MyUser {

    /**
     * 用户信息存储用到的Preference文件的名字
     */
    public static final String PREFERENCE_NAME = "user";

    /**
     * This flag lives only in memory, is set by login() and cleared by logout(), so it reads false
     * after a process restart even when a token is still stored.
     */
    public static boolean isLogin = false;

    /**
     * Lazy cache filled by getUser, replaced by saveUser and cleared by logout.
     */
    private static UserHX user = null;
    /**
     * "0" means no id has been set in this process since it started or since logout.
     */
    private static String userId = "0";

    /**
     * 是否登陆了
     */
    public static boolean hasTokenAndUser() {
        // The check passes when a token is stored and a user object is either cached or can be
        // parsed from the stored JSON.
        return getToken() != null && getUser() != null;
    }

    /**
     * 获取保存在本地的用户信息
     */
    public static UserHX getUser() {
        if (user == null) {
            // If no JSON is stored, user stays null and the next call reads preferences again.
            String json = PreferenceUtils.getString(PREFERENCE_NAME + ".user", null);
            if (json != null) {
                Gson gson = new Gson();
                user = gson.fromJson(json, UserHX.class);
            }
        }
        return user;
    }

    /**
     * 保存环信账号
     */
    public static void setHXAccount(String HXAccount) {
        PreferenceUtils.set(PREFERENCE_NAME + ".hxaccount", HXAccount);
    }

    /**
     * 获取环信账号
     */
    public static String getHXAccount() {
        // The value is "0" when no account has been saved.
        return PreferenceUtils.getString(PREFERENCE_NAME + ".hxaccount", "0");
    }

    /**
     * 保存用户id
     */
    public static void setUserId(String userId) {
        // Setting the static field too lets getUserId return this id without reading preferences.
        MyUser.userId = userId;
        PreferenceUtils.set(PREFERENCE_NAME + ".userid", MyUser.userId);
    }

    /**
     * 保存用户昵称
     */
    public static void setUserNickName(String NickName) {
        PreferenceUtils.set(PREFERENCE_NAME + ".usernickname", NickName);
    }

    /**
     * 获取用户昵称
     */
    public static String getUserNickName() {
        return PreferenceUtils.getString(PREFERENCE_NAME + ".usernickname", "无名称");
    }

    /**
     * 保存手机号
     */
    public static void setUserMobilePhone(String MobilePhone) {
        PreferenceUtils.set(PREFERENCE_NAME + ".usermobilephone", MobilePhone);
    }

    /**
     * 获取用户id
     */
    public static String getUserId() {
        // An id set in this process is returned without reading preferences. A cached user's id
        // wins next. The stored id is read only when the in-memory id is "0" and no user is
        // cached.
        if (!MyUser.userId.equals("0")) {
            return MyUser.userId;
        } else {
            if (user != null) {
                return user.getUserId();
            }
        }
        // The stored id is cached here; when nothing is stored this gives "0", so a later call
        // checks preferences again.
        MyUser.userId = PreferenceUtils.getString(PREFERENCE_NAME + ".userid", "0");
        return MyUser.userId;
    }

    /**
     * 保存用户对象
     */
    public static void saveUser(UserHX user) {
        // The object is written as JSON first and then cached, so getUser returns this same
        // instance without parsing.
        PreferenceUtils.set(PREFERENCE_NAME + ".user", new Gson().toJson(user));
        MyUser.user = user;
    }

    /**
     * 保存用户对象
     */
    public static void saveUser(MyUser user) {
        // This overload leaves the cached user as it is, so getUser keeps returning any object
        // already cached until saveUser(UserHX) or logout replaces it.
        PreferenceUtils.set(PREFERENCE_NAME + ".user", new Gson().toJson(user));
    }

    /**
     * 获取保存在本地的token
     */
    public static String getToken() {
        return PreferenceUtils.getString(PREFERENCE_NAME + ".token", null);
    }

    /**
     * 设置token
     */
    public static void setToken(String sessionToken) {
        PreferenceUtils.set(PREFERENCE_NAME + ".token", sessionToken);
        // The token also goes to ApiHttpClient, so requests made after this use it.
        ApiHttpClient.setToken(sessionToken);
    }

    public static boolean isLogin() {
        return isLogin;
    }

    public static void login() {
        isLogin = true;
    }

    /**
     * 退出登陆
     */
    public static void logout() {
        isLogin = false;

        // The keys .phonecontacts, .CurrentCityId, .CurrentCityName, .IsCircleSquare and .addtime,
        // and the per-account .sina, .tencent and .qq keys, are not removed here.
        PreferenceUtils.remove(PREFERENCE_NAME + ".userid");
        PreferenceUtils.remove(PREFERENCE_NAME + ".usernickname");
        PreferenceUtils.remove(PREFERENCE_NAME + ".user");

        PreferenceUtils.remove(PREFERENCE_NAME + ".token");
        PreferenceUtils.remove(PREFERENCE_NAME + ".hxaccount");
        PreferenceUtils.remove(PREFERENCE_NAME + ".password");
        PreferenceUtils.remove(PREFERENCE_NAME + ".CityId");
        PreferenceUtils.remove(PREFERENCE_NAME + ".CityName");
        PreferenceUtils.remove(PREFERENCE_NAME + ".ifGPS");

        // The ".user" and ".userid" keys were just removed, so the next getUser returns null and
        // getUserId "0".
        user = null;
        userId = "0";
    }

    /**
     * 保存密码
     */
    public static void setPassword(String password) {
        PreferenceUtils.set(PREFERENCE_NAME + ".password", password);
    }

    /**
     * 获取保存在本地的密码
     */
    public static String getPassword() {
        return PreferenceUtils.getString(PREFERENCE_NAME + ".password", null);
    }

    /**
     * 保存用户cityId
     */
    public static void setCityId(String CityId) {
        PreferenceUtils.set(PREFERENCE_NAME + ".CityId", CityId);
    }

    /**
     * 获取用户CityId
     */
    public static String getCityId() {
        return PreferenceUtils.getString(PREFERENCE_NAME + ".CityId", null);
    }

    /**
     * 保存用户CityName
     */
    public static void setCityName(String CityName) {
        PreferenceUtils.set(PREFERENCE_NAME + ".CityName", CityName);
    }

    /**
     * 获取用户CityName
     */
    public static String getCityName() {
        return PreferenceUtils.getString(PREFERENCE_NAME + ".CityName", null);
    }

    /**
     * 保存当前用户cityId
     */
    public static void setCurrentCityId(String CityId) {
        PreferenceUtils.set(PREFERENCE_NAME + ".CurrentCityId", CityId);
    }

    /**
     * 获取当前用户CityId
     */
    public static String getCurrentCityId() {
        return PreferenceUtils.getString(PREFERENCE_NAME + ".CurrentCityId", "115");
    }

    /**
     * 保存当前用户CityName
     */
    public static void setCurrentCityName(String CityName) {
        PreferenceUtils.set(PREFERENCE_NAME + ".CurrentCityName", CityName);
    }

    /**
     * 获取当前用户CityName
     */
    public static String getCurrentCityName() {
        return PreferenceUtils.getString(PREFERENCE_NAME + ".CurrentCityName", "\ufffd\ufffd\ufffd\ufffd");
    }

    /**
     * 保存当前是否正在加载圈子广场
     */
    public static void setIsCircleSquare(Boolean isCircleSquare) {
        // isCircleSquare must not be null, because unboxing a null Boolean throws.
        PreferenceUtils.set(PREFERENCE_NAME + ".IsCircleSquare", isCircleSquare.booleanValue());
    }

    /**
     * 获取当前是否正在加载圈子广场
     */
    public static Boolean getIsCircleSquare() {
        // This reads true until a value has been saved.
        return PreferenceUtils.getBoolean(PREFERENCE_NAME + ".IsCircleSquare", true);
    }

    /**
     * 是否显示位置信息
     */
    public static void setIfGPS(Boolean ifGPS) {
        // ifGPS must not be null, because unboxing a null Boolean throws. logout removes this key,
        // so it reads true again afterwards.
        PreferenceUtils.set(PREFERENCE_NAME + ".ifGPS", ifGPS.booleanValue());
    }

    /**
     * 获取是否显示位置信息
     */
    public static Boolean getIfGPS() {
        return PreferenceUtils.getBoolean(PREFERENCE_NAME + ".ifGPS", true);
    }

    /**
     * 保存通讯录
     */
    public static void setPhoneContacts(String contacts) {
        PreferenceUtils.set(PREFERENCE_NAME + ".phonecontacts", contacts);
    }

    /**
     * 获取通讯录
     */
    public static String getPhoneContacts() {
        return PreferenceUtils.getString(PREFERENCE_NAME + ".phonecontacts", "");
    }

    /**
     * 保存广告展示时间
     */
    public static void setAdTime(long time) {
        // The time is stored as a long, and getAdTime returns 0 until it is first set.
        PreferenceUtils.set(PREFERENCE_NAME + ".addtime", time);
    }

    /**
     * 获取广告展示时间
     */
    public static long getAdTime() {
        return PreferenceUtils.getLong(PREFERENCE_NAME + ".addtime", 0L);
    }

    /**
     * 保存新浪账号
     */
    public static void setSINA(String hxaccount, String name) {
        // The key includes the account, so the account "abc" stores under "user.sina.abc", and
        // each account keeps its own value.
        PreferenceUtils.set(PREFERENCE_NAME + ".sina." + hxaccount, name);
    }

    /**
     * 获取新浪账号
     */
    public static String getSINA(String hxaccount) {
        // This returns an empty string when nothing has been stored for that account.
        return PreferenceUtils.getString(PREFERENCE_NAME + ".sina." + hxaccount, "");
    }

    /**
     * 保存腾讯账号
     */
    public static void setTENCENT(String hxaccount, String name) {
        // The key is built the same way as setSINA's, with ".tencent." in place of ".sina.".
        PreferenceUtils.set(PREFERENCE_NAME + ".tencent." + hxaccount, name);
    }

    /**
     * 获取腾讯账号
     */
    public static String getTENCENT(String hxaccount) {
        return PreferenceUtils.getString(PREFERENCE_NAME + ".tencent." + hxaccount, "");
    }

    /**
     * 保存qq账号
     */
    public static void setQQ(String hxaccount, String name) {
        // The key is built the same way as setSINA's, with ".qq." in place of ".sina.".
        PreferenceUtils.set(PREFERENCE_NAME + ".qq." + hxaccount, name);
    }

    /**
     * 获取qq账号
     */
    public static String getQQ(String hxaccount) {
        return PreferenceUtils.getString(PREFERENCE_NAME + ".qq." + hxaccount, "");
    }
}
