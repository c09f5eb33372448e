/*
 * Static helpers shared by the app's screens. They open profile and chat screens through RouteX
 * with Bundle extras, and they show the report, block, and rate-us dialogs. They also call
 * RestClient for settings, block, unblock, and re-login, and they format age, region, height, and
 * blurred text or avatars. Block and unblock results are written to the local profile store
 * through ProfileBeanDBService, then announced on BusProvider so other screens can refresh.
 * Rate-us prompting state lives in ACache under two keys, which isShowRateUs reads and the dialog
 * listener from getRateUsListener writes.
 */
package com.ixrovio.library.utils;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.MaskFilterSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.ixrovio.library.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.RateUsDialog;
import com.ixrovio.library.dialog.ReportDialog;
import com.ixrovio.library.dialog.ReportMoreDialog;
import com.ixrovio.library.greendao.service.ProfileBeanDBService;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.GetSystemSettingsRes;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.UserBlockEvent;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.trans.BlurTransformation;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;

public class AppUtils {

    /**
     * Days the "not rated yet" marker lives in the cache. getRateUsListener multiplies it by 86400
     * seconds, so 3 gives a lifetime of 259200.
     */
    private static final int MAX_DAY_FOR_TOAST_RATE = 3;

    /**
     * Empty or expired under this key means the user has not answered the rate dialog recently.
     * "1" means they declined within the last few days, and "0" means they rated.
     */
    private static final String CACHE_KEY_FOR_TOAST_RATE = "cache_key_for_toast_rate";
    /**
     * Holds "VC_" plus the version code last seen by isShowRateUs, so the first check after an
     * update can show the prompt.
     */
    private static final String CACHE_KEY_FOR_VERSION = "cache_key_for_version";

    /**
     * Fire-and-forget request. Only onSuccess writes, serializing res.getRes() to JSON under
     * "cache_system_settings" in the ACache named by the package. A failed request therefore
     * leaves whatever was cached before.
     */
    public static void getSystemSettings(){
        RestClient.getSystemSettings().enqueue(new OKHttpCallBack<GetSystemSettingsRes>() {
            @Override
            public void onSuccess(Call<GetSystemSettingsRes> call, GetSystemSettingsRes res) {
                ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName()).put("cache_system_settings", new Gson().toJson(res.getRes()));
            }
        });
    }

    /**
     * The signed-in profile from BaseApp is dereferenced without a null check. Matching ids open
     * MainActivity with menu item 3 selected. Other users open UserProfilesActivity with their id,
     * name, photo, age, gender, and status as extras.
     */
    public static void toUserProfile(@NotNull Context context, @NotNull ProfileBean bean){
        ProfileBean userProfile = BaseApp.getInstance().getMyProfile();
        if (userProfile.getId() == bean.getId()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_target_menu_item", 3);
            RouteX.getInstance().make(context)
                    .build("MainActivity")
                    .with(bundle).navigation();
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong        ("extra_user_id",        bean.getId());
            bundle.putString      ("extra_username",       bean.getName());
            bundle.putString      ("extra_image_url",      bean.getMainPhoto());
            // Age and gender are sent as strings by appending "", so the receiving screen must
            // read them with getString.
            bundle.putString      ("extra_age",            bean.getAge() + "");
            bundle.putString      ("extra_gender",         bean.getGender() + "");
            bundle.putInt         ("extra_account_status", bean.getStatus());

            RouteX.getInstance().make(context)
                    .build("UserProfilesActivity")
                    .with(bundle).navigation();
        }
    }

    /**
     * The three checks run in order, and each match overwrites the previous result. If gender
     * satisfied several predicates, couple would win over female and female over male. When none
     * match, the result is "".
     */
    public static String getMatchGender(String gender){
        SelectorManager manager = SelectorManager.getInstance();
        String matchGender = manager.getGender().isMale(gender) ? manager.getMatchGender().matchGender4Male : "";
        matchGender = manager.getGender().isFemale(gender) ? manager.getMatchGender().matchGender4Female : matchGender;
        matchGender = manager.getGender().isCouple(gender) ? manager.getMatchGender().matchGender4Couple : matchGender;
        return matchGender;
    }

    /**
     * 显示举报对话框
     */
    public static final void showReportPanel(final FragmentManager fm, final long userID, final Context context, final OnReportUserListener listener) {
        // The more-actions dialog only dispatches. Block goes through the confirmation in
        // doBlockUser, report opens ReportDialog on the same FragmentManager, and cancel does
        // nothing.
        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", userID);
        ReportMoreDialog reportMoreDialog = ReportMoreDialog.newInstance(bundle);
        reportMoreDialog.setCallback(new ReportMoreDialog.ReportCallback() {
            @Override
            public void onBlockClick() {
                doBlockUser(context, userID, listener);
            }
            @Override
            public void onReportClick() {
                doReportUser(fm, userID);
            }
            @Override
            public void onCancelClick() {
            }
        });
        reportMoreDialog.show(fm, "ReportMoreDialog");
    }

    /**
     * 拉黑指定用户
     */
    public static void doBlockUser(Context context, final long userID, final OnReportUserListener listener) {
        // No request is sent until the positive button is pressed. That button dismisses the
        // dialog first and then starts doHttpBlock, while the negative button only dismisses.
        final CustomAlertDialog confirmDialog = new CustomAlertDialog(context);
        confirmDialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.tips_block_user_confirm)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.label_block, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        doHttpBlock(userID, listener);
                    }
                }).show();
    }

    /**
     * 拉黑指定用户
     * @param userID
     * @param listener
     */
    public static void doHttpBlock(final long userID, final OnReportUserListener listener) {
        // beginBlockUser fires before the request so the caller can show progress. Afterwards
        // onSuccess calls blockUserSuccessful and onError calls blockUserFailed. A null listener
        // just skips these notifications.
        if (listener != null) {
            listener.beginBlockUser();
        }
        RestClient.blockUser(userID).enqueue(new OKHttpCallBack<BaseRes>() {

            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                //拉黑成功
                UserBlockEvent event = new UserBlockEvent(userID);
                BusProvider.getInstance().post(event);

                // The local update has two steps. It sets blockedByMe on the stored profile when
                // one exists, and it calls updateBlockStatus by user id even when no stored
                // profile was found.
                ProfileBean profileBean = ProfileBeanDBService.getProfilesById(userID);
                if (profileBean != null) {
                    profileBean.setBlockedByMe(1);
                    ProfileBeanDBService.insertOrUpdate(profileBean);
                }
                ProfileBeanDBService.updateBlockStatus(userID, 1);
                // BlockChangedEvent is posted after the database writes, so subscribers that
                // re-read the store see the new blocked state.
                BusProvider.getInstance().post(new BlockChangedEvent(userID, true));

                if (listener != null) {
                    listener.blockUserSuccessful();
                }
            }

            @Override
            public void onError(BaseRes res) {
                // The server message is toasted only when present and non-empty. The listener is
                // told of the failure either way.
                if (res != null && !TextUtils.isEmpty(res.getMessage())) {
                    ToastUtils.textToast(res.getMessage());
                }
                if (listener != null) {
                    listener.blockUserFailed();
                }
            }

        });
    }

    /**
     * 取消拉黑指定用户
     */
    public static void doUnblockUser(Context context, final long userID, final OnReportUserListener listener) {
        // Unblocking sends immediately, with no confirmation dialog. It reuses the listener's
        // block callbacks (beginBlockUser, blockUserSuccessful, blockUserFailed), so callers
        // cannot tell block from unblock through the listener.
        if (listener != null) {
            listener.beginBlockUser();
        }
        RestClient.unblock(userID).enqueue(new OKHttpCallBack<BaseRes>() {

            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                //取消拉黑成功
                UserBlockEvent event = new UserBlockEvent(userID);
                BusProvider.getInstance().post(event);

                // This mirrors doHttpBlock with flag 0. The stored profile is updated if present,
                // the status is updated by id, and then BlockChangedEvent carries false.
                ProfileBean profileBean = ProfileBeanDBService.getProfilesById(userID);
                if (profileBean != null) {
                    profileBean.setBlockedByMe(0);
                    ProfileBeanDBService.insertOrUpdate(profileBean);
                }
                ProfileBeanDBService.updateBlockStatus(userID, 0);

                //通知私聊界面
                BusProvider.getInstance().post(new BlockChangedEvent(userID, false));

                if (listener != null) {
                    listener.blockUserSuccessful();
                }
            }

            @Override
            public void onError(BaseRes res) {
                if (res != null && !TextUtils.isEmpty(res.getMessage())) {
                    ToastUtils.textToast(res.getMessage());
                }
                if (listener != null) {
                    listener.blockUserFailed();
                }
            }
        });
    }

    public static void doReportUser(FragmentManager fm, long userID) {
        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", userID);
        // The dialog reference is final so its own listener can dismiss it. isAdded guards against
        // dismissing a dialog that is no longer attached. dismissAllowingStateLoss lets the
        // callback dismiss even after the host has saved its state.
        final ReportDialog reportDialog = ReportDialog.newInstance(bundle);
        reportDialog.setListener(new ReportDialog.OnReportListener() {
            @Override
            public void onStartReport() {

            }

            @Override
            public void onReportSuccessful() {
                // The dialog is closed before the success toast. On failure it only closes,
                // without a message from this method.
                if (reportDialog.isAdded()) reportDialog.dismissAllowingStateLoss();
                ToastUtils.textToast(R.string.tips_report_user_successful);
            }

            @Override
            public void onReportFailed() {
                if (reportDialog.isAdded()) reportDialog.dismissAllowingStateLoss();
            }
        });
        reportDialog.show(fm, "ReportDialog");
    }

    /**
     * Re-login without retrying any request. The clone that the two-argument form returns is
     * discarded here, and it is null anyway.
     */
    public static void doLogin(){
        doLogin(null, null);
    }

    /**
     * Re-logs in with the cached email and random string. When both retryCall and callback are
     * given, the call is cloned up front, because a Retrofit Call runs once and only a clone can
     * be sent again. The clone is returned at once, before login finishes. It is null if either
     * argument is missing, and it is returned even when there is no cached profile and no request
     * is made.
     */
    public static Call doLogin(Call retryCall, Callback callback){
        Call cloneCall = null;
        if(null != retryCall && null != callback){
            cloneCall = retryCall.clone();
        }
        final ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        if(null != profileBean){
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("email", profileBean.getEmail());
            maps.put("password", profileBean.getRandomStr());
            final Call finalCloneCall = cloneCall;
            RestClient.login(maps).enqueue(new OKHttpCallBack<LoginResBean>() {
                @Override
                public void onSuccess(Call<LoginResBean> call, LoginResBean bean) {
                    // The password and random string from the previous profile are copied onto the
                    // new one before caching, so a later doLogin can build the same credentials
                    // from getMyProfile.
                    bean.getRes().setIsAndroidSignWithGold(bean.getConfigDefaultAndroidGold());
                    bean.getRes().setPassword(profileBean.getPassword());
                    bean.getRes().setRandomStr(profileBean.getRandomStr());
                    BaseApp.getInstance().cacheMyProfile(bean.getRes());
                    //重新连接服务器
                    IMessageManager messageManager = (IMessageManager) RouteM.get("MessageManagerImp");
                    if(null != messageManager){
                        messageManager.disconnectServer();
                        messageManager.connectServer();
                    }

                    // The original call is cancelled and only the clone is sent to the callback.
                    // If login fails, onError reports the failure to the callback.
                    if(null != retryCall){
                        retryCall.cancel();
                        if(null != finalCloneCall){
                            finalCloneCall.enqueue(callback);
                        }
                    }

                    // Records the moment of this login under a key that includes the user id. It
                    // is written after the retry is enqueued and after the profile is cached.
                    ACache.get(BaseApp.getInstance()).put("local_token_expiration_time" + bean.getRes().getId(), System.currentTimeMillis());
                }

                @Override
                public void onError(BaseRes res) {
                    // The failure is routed to the caller's callback against the original
                    // retryCall. If the response is null, the message falls back to "login
                    // failed". Without both arguments, errors are silent here.
                    if(null != retryCall && null != callback){
                        callback.onFailure(retryCall, new Exception(res != null ? res.getMessage() : "login failed"));
                    }
                }
            });
        }
        return cloneCall;
    }

    public static final void toChat(@NotNull Context context, @NotNull ProfileBean bean) {
        // bean is checked for null despite the annotation, so a null just returns without
        // navigating.
        if(null == bean){
            return;
        }
        Bundle bundle = new Bundle();
        // Only id, name, photo, gender, and status are copied into a fresh ProfileBean. The chat
        // screen therefore receives a small serializable bean rather than the full profile.
        ProfileBean profileBean = new ProfileBean();
        profileBean.setId(bean.getId());
        profileBean.setName(bean.getName());
        profileBean.setMainPhoto(bean.getMainPhoto());
        profileBean.setGender(bean.getGender());
        profileBean.setStatus(bean.getStatus());
        bundle.putSerializable("extra_profile_bean", profileBean);
        RouteX.getInstance().make(context)
                .build("ChatActivity")
                .with(bundle).navigation();
    }

    /**
     * Disabling also makes the view non-clickable.
     */
    public static final void setEnable(@NotNull View view, boolean enable) {
        view.setEnabled(enable);
        view.setClickable(enable);
    }

    /**
     * The stored age wins when it is positive; for example, age 25 returns "25" without reading
     * the birthday. Otherwise the first element of DateUtils.getTimeDiff between birthday and
     * today is used. With no birthday, the non-positive stored age is returned as text, such as
     * "0".
     */
    public static String makeAge(ProfileBean bean) {
        int age = bean.getAge();
        if (age <= 0) {
            String dateStr = DateUtils.timeStamp2Date(System.currentTimeMillis() + "", "yyyy-MM-dd");
            if (!TextUtils.isEmpty(bean.getBirthday())) {
                int[] timeInterval = DateUtils.getTimeDiff(bean.getBirthday(), dateStr);
                age = timeInterval[0];
            }
        }
        return "" + age;
    }

    /**
     * With needBirthday set, the priority is reversed. The age is computed from the birthday
     * first, and the stored age is used only when that result is not positive or the birthday is
     * empty.
     */
    public static String makeAge(ProfileBean bean, boolean needBirthday) {
        if(needBirthday){
            String dateStr = DateUtils.timeStamp2Date(System.currentTimeMillis() + "", "yyyy-MM-dd");
            int age = 0;
            if (!TextUtils.isEmpty(bean.getBirthday())) {
                int[] timeInterval = DateUtils.getTimeDiff(bean.getBirthday(), dateStr);
                age = timeInterval[0];
            }
            return "" + ((age <= 0) ? bean.getAge() : age);
        }else{
            return makeAge(bean);
        }
    }

    /**
     * Dereferences the signed-in profile and compares geo ids, dropping parts the viewer shares.
     * Same country and state gives the city alone. Same country with a different state gives
     * "City, State". A different country gives "City, State, Country". Empty parts are skipped
     * without stray commas; for example, an empty city with state "A" and country "B" gives "A,
     * B".
     */
    public static String makeSimpleRegion(ProfileBean otherProfile) {
        String cityName    = otherProfile.getCityName();
        String stateName   = otherProfile.getStateName();
        String countryName = otherProfile.getCountryName();
        boolean enableCityName    = !TextUtils.isEmpty(cityName);
        boolean enableStateName   = !TextUtils.isEmpty(stateName);
        boolean enableCountryName = !TextUtils.isEmpty(countryName);

        String region = "";
        ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
        if(myProfile.getCountryGeoNameId() == otherProfile.getCountryGeoNameId()){
            if(myProfile.getStateGeoNameId() == otherProfile.getStateGeoNameId()){
                // When the city is empty, stateName is returned as it is, so the result may be
                // empty or null.
                region = enableCityName ? cityName : stateName;
            } else {
                region = enableCityName ? region + cityName : region;
                region = enableStateName ? region + (TextUtils.isEmpty(region) ? stateName : (", " + stateName)) : region;
            }
        } else {
            region = enableCityName ? region + cityName : region;
            region = enableStateName ? region + (TextUtils.isEmpty(region) ? stateName : (", " + stateName)) : region;
            region = enableCountryName ? region + (TextUtils.isEmpty(region) ? countryName : (", " + countryName)) : region;
        }
        return region;
    }

    /**
     * True only for ConnectionResult.SUCCESS. Any other status, such as missing or outdated Play
     * services, gives false.
     */
    public static boolean isGoogleApiSupport() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        if(googleApiAvailability.isGooglePlayServicesAvailable(BaseApp.getInstance()) == ConnectionResult.SUCCESS){
            return true;
        }
        return false;
    }

    /**
     * 检查指定的gold值是否是富婆
     */
    public static boolean isGold(int gold) {
        // Only the value 1 counts; 0, 2, or any other value is false.
        return gold == 1;
    }

    /**
     * 检查是否显示热辣图标
     */
    public static boolean isShowGold(int gold) {
        // Same test as isGold, kept separate so the icon rule can change on its own.
        return gold == 1;
    }

    /**
     * Reads gold from the profile, so a null targetUserBean throws here.
     */
    public static void setGoldIconVisibility(View v, ProfileBean targetUserBean) {
        setGoldIconVisibility(v, targetUserBean.getGold());
    }

    /**
     * Uses GONE rather than INVISIBLE, so the layout closes the gap when the icon is hidden.
     */
    public static void setGoldIconVisibility(View v, int gold) {
        v.setVisibility(AppUtils.isShowGold(gold) ? View.VISIBLE : View.GONE);
    }

    public static void setUpgradeBtnVisibility(View v, ProfileBean targetUserBean) {
        setUpgradeBtnVisibility(v, targetUserBean.getGold());
    }

    // 判断隐藏升级富婆按钮
    public static void setUpgradeBtnVisibility(View v, int gold) {
        // The inverse of the gold icon: the button is hidden only for 1 and shown for every other
        // value.
        v.setVisibility((gold == 1) ? View.GONE : View.VISIBLE);
    }

    /**
     * Uses a corner value of 8 for the blur transformation.
     */
    public static void makeBlurAvatar(SimpleDraweeView avatarIv, int width, String gender, String url) {
        makeBlurAvatar(avatarIv, width, gender, url, 8);
    }

    /**
     * Loads a square blurred avatar. The request is resized to width by width and center-cropped,
     * with a gender-based placeholder. When url is empty, the placeholder resource itself is
     * loaded through the same blur, so the view always shows a blurred image.
     */
    public static void makeBlurAvatar(SimpleDraweeView avatarIv, int width, String gender, String url, int avatarRoundCornerDp) {
        avatarIv.setScaleType(ImageView.ScaleType.FIT_XY);

        RequestOptions options = new RequestOptions();
        options.override(width, width);
        options.centerCrop();
        int placeholder = PhotoLoaderUtils.getBlurPlaceholder(gender);
        options.placeholder(placeholder);

        // Blur strength is 20. The corner value is passed to setRoundPx unchanged here, with no
        // dp-to-pixel conversion in this method.
        BlurTransformation blurTransformation = new BlurTransformation(20);
        blurTransformation.setRoundPx(avatarRoundCornerDp);

        if (!TextUtils.isEmpty(url)) {
            Glide.with(BaseApp.getInstance())
                    .load(url)
                    .apply(options)
                    .apply(RequestOptions.bitmapTransform(blurTransformation)).into(avatarIv);
        } else {
            Glide.with(BaseApp.getInstance())
                    .load(placeholder)
                    .apply(options)
                    .apply(RequestOptions.bitmapTransform(blurTransformation)).into(avatarIv);
        }
    }

    /**
     * make text blurred
     */
    public static SpannableString makeInfoFilterSpan(String nameStr) {
        // The whole string is covered with a blur of radius 10. SPAN_INCLUSIVE_INCLUSIVE means
        // text later inserted at either edge is blurred too.
        SpannableString spanStr = new SpannableString(nameStr);
        BlurMaskFilter filter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
        MaskFilterSpan maskFilterSpan = new MaskFilterSpan(filter);
        spanStr.setSpan(maskFilterSpan, 0, nameStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spanStr;
    }

    public static SpannableString makeLabelFilterSpan(String nameStr) {
        SpannableString spanStr = null;
        spanStr = new SpannableString(nameStr);
        // Same as makeInfoFilterSpan but with a lighter radius of 7.
        BlurMaskFilter filter = new BlurMaskFilter(7, BlurMaskFilter.Blur.NORMAL);
        MaskFilterSpan maskFilterSpan = new MaskFilterSpan(filter);
        spanStr.setSpan(maskFilterSpan, 0, nameStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spanStr;
    }

    /**
     * 显示好评对话框
     * @param fm
     */
    public static void doRateUs(FragmentManager fm) {
        // isShowRateUs runs first, and it also records the current version. The dialog is skipped
        // when the FragmentManager is destroyed or has saved state, because showing a
        // DialogFragment then would fail.
        if(isShowRateUs()){
            if(!fm.isDestroyed() && !fm.isStateSaved()) {
                RateUsDialog rateUsDialog = new RateUsDialog();
                rateUsDialog.setListener(getRateUsListener());
                rateUsDialog.show(fm, "RateUsDialog");
            }
        }
    }

    /**
     * 获取好评界面事件监听器
     * @return
     */
    public static RateUsDialog.OnClickListener getRateUsListener(){
        // A negative rating means the user declined. "1" is stored with a three-day lifetime, so
        // after it expires the key is empty and isShowRateUs allows the prompt again. A rating of
        // zero or more stores "0" with no lifetime, which keeps the key non-empty.
        final ACache aCache = ACache.get(BaseApp.getInstance());
        return new RateUsDialog.OnClickListener() {
            @Override
            public void onStartClick(int rating) {
                if(rating < 0){
                    //未好评
                    aCache.put(CACHE_KEY_FOR_TOAST_RATE, "1", 86400 * MAX_DAY_FOR_TOAST_RATE);
                }else{
                    //已好评
                    aCache.put(CACHE_KEY_FOR_TOAST_RATE, "0");
                }
            }
        };
    }

    /**
     * 是否显示好评
     * @return
     */
    public static boolean isShowRateUs(){
        // This check has a side effect. The first call after a version change returns true and
        // stores the new version, so later calls within that version depend only on the rate key.
        // Calling it just to test visibility still uses up the new-version prompt.
        boolean isNewVersion = true, isInterval = false;
        ACache aCache = ACache.get(BaseApp.getInstance());
        String versionStr = aCache.getAsString(CACHE_KEY_FOR_VERSION);
        // "VC_" plus the version code is compared with the stored value. A missing value or a
        // different code counts as a new version.
        if(!TextUtils.isEmpty(versionStr) && versionStr.equals("VC_" + PackageUtils.getVersionCode())){
            isNewVersion = false;
        }
        if(isNewVersion){
            aCache.put(CACHE_KEY_FOR_VERSION, "VC_" + PackageUtils.getVersionCode());
        }

        //没有评价并且过了三天弹框才能弹
        if(TextUtils.isEmpty(aCache.getAsString(CACHE_KEY_FOR_TOAST_RATE))){
            isInterval = true;
        }

        return isNewVersion || isInterval;
    }

    /**
     * 删除小数点后末尾的零
     * 例如：12.1000 -> 12.1
     * @param str
     * @return
     */
    public static String moveZero(String str){
        // An empty or null input gives "". A non-numeric input makes the BigDecimal constructor
        // throw NumberFormatException.
        if(TextUtils.isEmpty(str)){
            return "";
        }

        BigDecimal decimal = new BigDecimal(str);
        String value = decimal.toString();
        // Only values with a decimal point are trimmed, so "100" keeps its zeros. "12.1000"
        // becomes "12.1", and "5.000" becomes "5." and then "5" after the trailing point is
        // removed.
        if (value.indexOf(".") > 0){
            value = value.replaceAll("0+?$", "");
            value = value.replaceAll("[.]$", "");
        }
        return value;
    }

    public static String cm2in(String str){
        String value = "";
        if(!TextUtils.isEmpty(str)){
            // Empty or non-numeric input returns "", so decimal strings such as "170.5" give no
            // conversion.
            if(StringUtils.isNumeric(str)) {
                double cm = Integer.parseInt(str);
                // Worked example for 170: 170 / 2.54 = 66.9 rounds to 67 inches, giving 5' 7"; 182
                // gives 72 inches, 6' 0". A digit string beyond int range makes parseInt throw.
                //四舍五入
                long inches = Math.round(cm / 2.54);
                value = inches / 12 + "' " + inches % 12 + "\"";
            }
        }
        return value;
    }

    /**
     * Token, password, and random string are taken from the cached profile before the stored
     * profiles are cleared. The server-side bean then keeps the credentials that doLogin needs.
     */
    public static void updateProfileCache(ProfileBean cacheBean ,ProfileBean bean){
        bean.setToken(cacheBean.getToken());
        bean.setPassword(cacheBean.getPassword());
        bean.setRandomStr(cacheBean.getRandomStr());
        BaseApp.getInstance().clearMyProfiles();

        BaseApp.getInstance().cacheMyProfile(bean);
    }
}
