/*
 * Builds the request parameters for registration, account, feedback, block-list and private-photo
 * calls and hands them to one lazily created Retrofit service. Each static method copies only
 * non-empty strings, positive numbers or non-negative page values into a map, so a missing value
 * leaves its key out of the request instead of sending it blank. It then returns the Call from
 * getClient() without running it, and the caller chooses to execute or enqueue it. register() is
 * the exception on empty input: it returns null when no registration data exists.
 */
package com.ixrovio.dating.basic.http;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixrovio.dating.basic.model.BlockUsersResBean;
import com.ixrovio.dating.basic.model.FeedbackBean;
import com.ixrovio.dating.basic.profiles.respanse.PrivateAccessRes;
import com.ixrovio.dating.basic.response.CanVerifyRes;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;

public class HttpApiClient {

    /**
     * Double-checked locking: the first null test lets later calls return without taking the lock,
     * and the second test inside the lock stops two threads that both saw null from each building
     * a service.
     */
    public static HttpApiService getClient() {
        if (httpApiService == null) {
            synchronized (HttpApiService.class) {
                if (httpApiService == null) {
                    // Whatever settings the shared RestClient.builder carries apply to every call
                    // made through this class, because this is the only place the service is
                    // created.
                    httpApiService = RestClient.createHttpService(HttpApiService.class, RestClient.builder);
                }
            }
        }
        return httpApiService;
    }

    /**
     * volatile makes a fully built service visible to other threads as soon as it is assigned,
     * which the lock-free first check in getClient() depends on.
     */
    private static volatile HttpApiService httpApiService;

    /**
     * A null or empty email leaves the form without an email field rather than sending an empty
     * value.
     */
    public static Call<BaseRes> validateEmail(String email) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(email)) {
            map.put("email", email);
        }
        return getClient().validateEmail(map);
    }

    /*
     * 注册
     * */
    public static Call<LoginResBean> register() {
        // Registration data is read from the RegisterBean singleton filled in earlier in the
        // sign-up flow; when there is none the method returns null instead of a Call, so callers
        // must check before executing.
        RegisterBean registerBean = RegisterBean.getInstance();
        if (registerBean == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(registerBean.getRandomStr())) {
            map.put("random_str", registerBean.getRandomStr());
        }
        if (!TextUtils.isEmpty(registerBean.getNickname())) {
            map.put("name", registerBean.getNickname());
        }
        // Numeric fields treat 0 or below as not set: age 0 is omitted, while age 25 is sent as
        // age=25. The same rule applies to gender, city id, GPS flag, role and occupation.
        if (registerBean.getAge() > 0) {
            map.put("age", registerBean.getAge());
        }
        if (!TextUtils.isEmpty(registerBean.getBirthday())) {
            map.put("birthday", registerBean.getBirthday());
        }
        if (registerBean.getGender() > 0) {
            map.put("gender", registerBean.getGender());
        }
        if (!TextUtils.isEmpty(registerBean.getFilterGender())) {
            map.put("filter_gender", registerBean.getFilterGender());
        }
        if (!TextUtils.isEmpty(registerBean.getCountryCode())) {
            map.put("country_geo_name_id", registerBean.getCountryCode());
        }
        if (!TextUtils.isEmpty(registerBean.getCountryName())) {
            map.put("country_name", registerBean.getCountryName());
        }
        if (!TextUtils.isEmpty(registerBean.getRegionCode())) {
            map.put("state_geo_name_id", registerBean.getRegionCode());
        }
        if (!TextUtils.isEmpty(registerBean.getRegionName())) {
            map.put("state_name", registerBean.getRegionName());
        }
        if (registerBean.getCityId() > 0) {
            map.put("city_geo_name_id", registerBean.getCityId());
        }
        if (!TextUtils.isEmpty(registerBean.getCityName())) {
            map.put("city_name", registerBean.getCityName());
        }
        if (!TextUtils.isEmpty(registerBean.getLatitude())) {
            map.put("latitude", registerBean.getLatitude());
        }
        if (!TextUtils.isEmpty(registerBean.getLongitude())) {
            map.put("longitude", registerBean.getLongitude());
        }
        if (registerBean.getIsLocationByGps() > 0) {
            map.put("is_location_from_gps", registerBean.getIsLocationByGps());
        }
        if (!TextUtils.isEmpty(registerBean.getSexuality())) {
            map.put("sexuality", registerBean.getSexuality());
        }
        if (registerBean.getRole() > 0) {
            map.put("role", registerBean.getRole());
        }
        if (!TextUtils.isEmpty(registerBean.getEmail())) {
            map.put("email", registerBean.getEmail());
        }
        if (!TextUtils.isEmpty(registerBean.getPassword())) {
            map.put("password", registerBean.getPassword());
        }
        if (!TextUtils.isEmpty(registerBean.getMusic())) {
            map.put("music", registerBean.getMusic());
        }
        if (!TextUtils.isEmpty(registerBean.getMovies())) {
            map.put("movies", registerBean.getMovies());
        }
        if (!TextUtils.isEmpty(registerBean.getSports())) {
            map.put("sports", registerBean.getSports());
        }
        if (!TextUtils.isEmpty(registerBean.getFoodAndDrink())) {
            map.put("food_and_drink", registerBean.getFoodAndDrink());
        }
        if (!TextUtils.isEmpty(registerBean.getPersonality())) {
            map.put("personality", registerBean.getPersonality());
        }
        if (!TextUtils.isEmpty(registerBean.getMainPhoto())) {
            map.put("main_photo", registerBean.getMainPhoto());
        }

        //religion
        if (!TextUtils.isEmpty(registerBean.getReligion())) {
            map.put("religion", registerBean.getReligion());
        }
        if (!TextUtils.isEmpty(registerBean.getReligionIntroduce())) {
            map.put("religion_introduce", registerBean.getReligionIntroduce());
        }
        if (!TextUtils.isEmpty(registerBean.getReligionServiceCycle())) {
            map.put("religion_service_cycle", registerBean.getReligionServiceCycle());
        }
        if (!TextUtils.isEmpty(registerBean.getReligionBranch())) {
            map.put("religion_branch", registerBean.getReligionBranch());
        }

        if (!TextUtils.isEmpty(registerBean.getIntroduce())) {
            map.put("introduce", registerBean.getIntroduce());
        }
        if (registerBean.getOccupation() > 0) {
            map.put("occupation", registerBean.getOccupation());
        }
        // Unlike the optional fields, use_proxy and time_zone are always sent. use_proxy is "1"
        // when NetworkUtil reports a VPN connection and "0" otherwise, and time_zone is the
        // device's default zone id, such as "Europe/Berlin".
        map.put("use_proxy", NetworkUtil.isVpnConnected() ? "1" : "0");
        map.put("time_zone", TimeZone.getDefault().getID());
        if (!TextUtils.isEmpty(registerBean.getGpsRegion())) {
            map.put("gps_region", registerBean.getGpsRegion());
        }
        // register_at holds the SIM's country ISO code from TelephonyManager, such as "de", and is
        // omitted when the SIM reports none.
        TelephonyManager teleManager = (TelephonyManager) BaseApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = teleManager.getSimCountryIso();
        if (!TextUtils.isEmpty(countryIso)) {
            map.put("register_at", countryIso);
        }
        return getClient().register(map);
    }

    //post feedback
    public static Call<BaseRes> postFeedback(String content, String images) {
        // content and images are each omitted when empty, and images travels as a single string
        // field.
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(content)) {
            map.put("content", content);
        }
        if (!TextUtils.isEmpty(images)) {
            map.put("images", images);
        }
        return getClient().postFeedback(map);
    }

    /*
     * 获取用户反馈的结果
     * */
    public static Call<FeedbackBean> getFeedback(String feedbackId) {

        // The feedback id is placed in the URL path rather than in a form or query field.
        return getClient().getFeedback(feedbackId);
    }


    //block list
    public static Call<BlockUsersResBean> getBlockList(int pageIndex, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        // Paging treats a value below 0 as "omit this parameter". getBlockList(0, 20) sends
        // page_num=0 and page_size=20, while getBlockList(-1, 20) sends only page_size=20.
        if (pageIndex > -1) {
            map.put("page_num", pageIndex);
        }
        if (pageSize > -1) {
            map.put("page_size", pageSize);
        }
        return getClient().getBlockList(map);
    }


    /**
     * Uses the same paging rule as getBlockList, here for the users asking to see this user's
     * private photos.
     */
    public static Call<PrivateAccessRes> getRequestMyAccessList(int pageIndex, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        if (pageIndex > -1) {
            map.put("page_num", pageIndex);
        }
        if (pageSize > -1) {
            map.put("page_size", pageSize);
        }
        return getClient().getRequestMyAccessList(map);
    }

    /**
     * Uses the same paging rule, here for the access requests this user has sent to others.
     */
    public static Call<PrivateAccessRes> getMyRequestedAccessList(int pageIndex, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        if (pageIndex > -1) {
            map.put("page_num", pageIndex);
        }
        if (pageSize > -1) {
            map.put("page_size", pageSize);
        }
        return getClient().getMyRequestedAccessList(map);
    }


    /*
     * 允许该用户可以查看你的私密图片
     * @param from_Id
     * */
    public static Call<BaseRes> sharePrivatePhoto(String from_Id) {
        // from_id is the user being granted access; an empty id sends the request with no from_id
        // field.
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(from_Id)) {
            map.put("from_id", from_Id);
        }
        return getClient().sharePrivatePhoto(map);
    }

    //delete private access request
    public static Call<BaseRes> deletePrivateAccess(String from_id) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(from_id)) {
            map.put("from_id", from_id);
        }
        // Sends the form to the service's deleteAccessRequest endpoint, which removes the access
        // request from that user.
        return getClient().deleteAccessRequest(map);
    }

    /*
     * 注销功能
     * */
    public static Call<BaseRes> deleteAccount(String reason) {
        Map<String, Object> map = new HashMap<>();
        // The password field is always filled from the logged-in profile's random string, not from
        // anything the user types; only the reason is optional.
        map.put("password", BaseApp.getInstance().getMyProfile().getRandomStr());
        if (!TextUtils.isEmpty(reason)) {
            map.put("reason", reason);
        }
        return getClient().deleteAccount(map);
    }

    /*
     * 忘记密码
     * */
    public static Call<BaseRes> forgetPassword(String email) {
        // An empty email sends the form with no email field, just as validateEmail does.
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(email)) {
            map.put("email", email);
        }
        return getClient().forgetPassword(map);
    }

    /*
     * 是否审核照片功能
     * */
    public static Call<CanVerifyRes> canVerify() {
        // Takes no parameters; the CanVerifyRes answer tells callers whether the photo
        // verification feature is available.
        return getClient().canVerify();
    }
}
