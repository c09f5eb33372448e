/*
 * Helpers for showing and editing profiles. makeBasicInfo joins age, short gender text and a
 * region, and the region's detail depends on how the other user's location compares with the
 * viewer's own profile. modifyField opens a selector dialog, shows the chosen value and sends it
 * through httpUpdateProfiles. On success that method copies the sent fields into the cached own
 * profile and, if one is given, the passed bean, then posts a ProfilesUpdateEvent. The remaining
 * methods size profile photos and load the avatar or a blurred image.
 */
package com.ixrovio.dating.basic.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.listener.OnDataPickedListener;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.trans.BlurTransformation;
import com.ixrovio.library.utils.DateUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

public class BasicUtils {
    /**
     * 组装基本信息
     * @param profileBean
     * @return
     */
    public static String makeBasicInfo(ProfileBean profileBean) {
        // A null profile gives an empty summary.
        if(profileBean == null){
            return "";
        }
        String info = "";

        info = makeAge(profileBean);

        // When age is empty, gender starts the string with no leading separator.
        if(!TextUtils.isEmpty(info)){
            info += " | " + SelectorManager.getInstance().getGenderShort().getData(profileBean.getGender());
        }else{
            info = SelectorManager.getInstance().getGenderShort().getData(profileBean.getGender());
        }

        // The region is always appended after " | ", so an empty region leaves the summary ending
        // in the separator.
        info += " | " + makeRegion(profileBean);

        return info;
    }
    public static String makeAge(ProfileBean profileBean){
        // Today's date as yyyy-MM-dd, used as the end date of the difference from the birthday.
        String date = DateUtils.timeStamp2Date(System.currentTimeMillis() + "", "yyyy-MM-dd");
        // Element 0 of the birthday difference is used when a birthday exists, and the stored age
        // otherwise.
        String age = ((!TextUtils.isEmpty(profileBean.getBirthday()))? DateUtils.getTimeDiff(profileBean.getBirthday(), date)[0] : profileBean.getAge()) + "";
        return age;
    }
    public static String makeRegion(ProfileBean profileBean){
        String city = profileBean.getCityName();
        String state = profileBean.getStateName();
        String country = profileBean.getCountryName();
        boolean hasCity = !TextUtils.isEmpty(city);
        boolean hasState = !TextUtils.isEmpty(state);
        boolean hasCountry = !TextUtils.isEmpty(country);
        String region = "";
        // Detail is cut down by comparing geo IDs with the viewer's own profile.
        ProfileBean myProfileBean = BaseApp.getInstance().getMyProfile();
        if(myProfileBean.getCountryGeoNameId() == profileBean.getCountryGeoNameId()){
            if(myProfileBean.getStateGeoNameId() == profileBean.getStateGeoNameId()){
                // In the same country and state, only the city is shown, or the state when there
                // is no city.
                region = (hasCity) ? city : state;
            }else{
                // In the same country but a different state, the result is "city, state", with the
                // comma only between parts that are present.
                region = (hasCity) ? city : "";
                region += (hasState) ? (((!TextUtils.isEmpty(region)) ? ", " + state: state)) : "";
            }
        }else{
            // In another country the result is "city, state, country", skipping empty parts, so no
            // city, state "Ontario" and country "Canada" gives "Ontario, Canada".
            region = (hasCity) ? city : "";
            region += (hasState) ? (((!TextUtils.isEmpty(region)) ? ", " + state: state)) : "";
            region += (hasCountry) ? (((!TextUtils.isEmpty(region)) ? ", " + country: country)) : "";
        }

        return region;
    }

    public static int getUserProfilePhotoSize(){
        // Screen width minus twice the margin minus 45 px, divided by 3.5. For example, a 1080 px
        // width with a 48 px margin gives (1080 - 96 - 45) / 3.5 = 268.
        double size = ViewUtils.getScreenWidth() - ViewUtils.getDimensionPixelSize(R.dimen.activity_margin_max) * 2 - 45;
        return (int) (size / 3.5f);
    }

    /**
     *  修改页面上的字段
     * @param tvField： 关联的页面上的控件
     * @param sField： 关联的字段
     * @param profileBean： 属于的用户，如果为null就是自己的，不为空就是指定人的
     *
     * @return ：                   不返回
     */
    public static void modifyField(FragmentManager activityManager, final SelectorBase selectorBase, final int selected, final TextView tvField, final String sField, final ProfileBean profileBean) {
        // The single-value form delegates with isMultiData false.
        modifyField(activityManager, selectorBase, selected, false, tvField, sField, profileBean);
    }

    /**
     *  修改页面上的字段
     * @param tvField： 关联的页面上的控件
     * @param sField： 关联的字段
     * @param profileBean： 属于的用户，如果为null就是自己的，不为空就是指定人的
     *
     * @return ：                   不返回
     */
    public static void modifyField(FragmentManager activityManager, final SelectorBase selectorBase, final int selected, boolean isMultiData, final TextView tvField, final String sField, final ProfileBean profileBean) {
        selectorBase.showDataPickDialog(activityManager, selected, isMultiData, new OnDataPickedListener() {
            @Override
            public void onDataPicked(Set<Map.Entry<String, String>> dataSet, String item, String display, int position) {
                // In multi-data mode the position index is stored and sent as a string, and
                // otherwise the item key is used.
                if(isMultiData) {
                    selectorBase.selected = position + "";
                }else{
                    selectorBase.selected = item;
                }
                // The label changes before the server answers, and nothing here reverts it if the
                // request fails.
                tvField.setText(display);
                httpUpdateProfiles(sField, isMultiData ? (position + "") : item, profileBean);
            }

            @Override
            public void clear() {
            }

            @Override
            public void back() {
            }
        });
    }

    public static void httpUpdateProfiles(Map<String, Object> fields, final ProfileBean profileBean) {
        // Kept so the success callback can copy exactly the fields that were sent.
        final Map<String, Object> params = fields;
        RestClient.updateProfiles(fields).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes response) {
                // Each sent field is cached into the own profile and, when profileBean is
                // non-null, into that bean, with every value stored through toString().
                Set set = params.entrySet();
                for (Object aSet : set) {
                    Map.Entry entry = (Map.Entry) aSet;
                    BaseApp.getInstance().cacheMyProfile((String) entry.getKey(), entry.getValue().toString());
                    if (null != profileBean)
                        profileBean.update((String) entry.getKey(), entry.getValue().toString());
                }
                // Posted once, after all fields are applied, so listeners see a complete update.
                BusProvider.getInstance().post(new ProfilesUpdateEvent());
            }
            @Override
            public void onError(BaseRes response) {
                // An error whose code equals REQUIRED_SUCCESSFUL is ignored silently, and any
                // other code shows its message as a toast.
                if (OKHttpCallBack.REQUIRED_SUCCESSFUL == response.getCode()) {
                    return;
                }
                ToastUtils.textToast(response.getMessage());
            }
        });
    }
    public static void httpUpdateProfiles(String sField, String sValue, final ProfileBean profileBean) {
        // Wraps a single field into a one-entry map for the map-based overload.
        Map<String, Object> params = new HashMap<>();
        params.put(sField, sValue);
        httpUpdateProfiles(params, profileBean);
    }

    public static void updateAvatar(SimpleDraweeView ivImg){
        ProfileBean myProfileBean = BaseApp.getInstance().getMyProfile();
        // Without a cached own profile the view is left unchanged.
        if(null != myProfileBean) {
            PhotoLoaderUtils.setPlaceholder(ivImg, myProfileBean.getGender());
            // The placeholder is chosen by gender first, then the main photo is loaded at 100x100.
            PhotoLoaderUtils.setAvatar(ivImg, myProfileBean.getMainPhoto(), 100, 100);
        }
    }

    /**
     *  显示模糊图片
     * @param simpleDraweeView：       控件
     * @param iRequestSize：            请求图的大小
     * @param sImageUrl：               图片地址
     * @param iRadius：                模糊半径
     * @param iSampling：               圆角尺寸
     */
    public static void makeBlurPicture(SimpleDraweeView simpleDraweeView, int iRequestSize, String sImageUrl, int iRadius, int iSampling) {

        simpleDraweeView.setScaleType(ImageView.ScaleType.FIT_XY);
        RequestOptions imgOptions = new RequestOptions();
        // Glide loads a square of iRequestSize, centre-cropped.
        imgOptions.override(iRequestSize, iRequestSize);
        imgOptions.centerCrop();

        BlurTransformation blurTransformation = new BlurTransformation(iRadius);
        // iSampling is passed to the blur as its corner rounding in pixels.
        blurTransformation.setRoundPx(iSampling);

        // An empty URL leaves the view untouched, so any earlier image stays.
        if (!TextUtils.isEmpty(sImageUrl)) {
            // The MultiTransformation crops the bitmap to the centre before blurring it.
            Glide
                    .with(BaseApp.getInstance())
                    .load(sImageUrl)
                    .apply(imgOptions)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<Bitmap>(new CenterCrop(), blurTransformation)))
                    .into(simpleDraweeView);
        }
    }
}
