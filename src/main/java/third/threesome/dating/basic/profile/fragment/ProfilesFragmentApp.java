/*
 * Shows the signed-in user's own profile page: name, age, gender, region, avatar, membership
 * banner, visitor and like badges, and photo-verification state, with buttons that open related
 * screens. Cached profile data is drawn first, then replaced by the profile and notice network
 * responses. Later changes arrive as bus events: upload, upgrade, verification, notice and profile
 * updates. The fragment registers with the bus when its view is created and unregisters on detach
 * and destroy. The last notice is kept in a field so that clicks can check the verification status
 * without another request.
 */
package third.threesome.dating.basic.profile.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.response.CanVerifyRes;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.app.ExitApplication;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.GetProfileRes;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.rxbus.event.VerifyStatusChangedEvent;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import third.threesome.dating.R;

@Layout(layout = "fragment_profiles")
public class ProfilesFragmentApp extends BaseFragment {

    @BindView
    protected SimpleDraweeView ivAvatar;
    @BindView
    private TextView tvUsername;
    @BindView
    private TextView tvDetails;
    @BindView
    private TextView tvRegion;
    @BindView
    private TextView tvViewedMe;
    @BindView
    private TextView tvLikesMe;
    @BindView
    private TextView tvTitle;
    @BindView
    private TextView tvSubtitle;
    @BindView
    private ImageView ivTips;
    @BindView
    private View ivGold;
    @BindView
    private TextView vPending;
    @BindView
    private View vVerified;

    /**
     * Last notice received, whether from the network or the bus; it stays null until the first one
     * arrives, and while null the verify button always goes to the server check.
     */
    protected NoticeBean noticeBean;
    /**
     * Simple class names of screens that depend on notice data, rebuilt by makeNoticeRelated
     * before every check.
     */
    protected List<String> noticeRelatedPages = new ArrayList<>();
    /**
     * Holds the pending can-verify request so that onDetach and onDestroy can cancel it.
     */
    private Call<CanVerifyRes> testCall;


    @Override
    public void onViewCreated(@NonNull  View view, @Nullable Bundle savedInstanceState) {
        // Cached data is drawn right away so the page isn't blank while the two requests below are
        // in flight.
        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        if(profile != null){
            setAvatar(profile.getGender() , profile.getMainPhoto());
            setBasicInfo(profile);
        }
        httpGetProfilesDetails();
        httpGetNotice();

        // The view can be created more than once over the fragment's life, so registration is
        // guarded to avoid subscribing this instance twice.
        if(!BusProvider.getInstance().isRegistered(this)){
            BusProvider.getInstance().register(this);
        }
    }

    private void setBasicInfo(ProfileBean profile){
        tvUsername.setText(profile.getName());
        tvDetails.setText(AppUtils.makeAge(profile , true)+", "+SelectorManager.getInstance().getGender().getData(profile.getGender()));
        tvRegion.setText(AppUtils.makeSimpleRegion(profile));
    }

    /**
     * Refreshes the profile from the server by the cached user's id; with no cached profile there
     * is no id, so nothing is requested. On success the cache is updated from the response before
     * the UI is redrawn with it, and errors are ignored, leaving the cached view in place.
     */
    protected void httpGetProfilesDetails(){
        ProfileBean profileX = BaseApp.getInstance().getMyProfile();
        if(profileX == null){
            return;
        }
        Call<GetProfileRes> call = RestClient.getProfilesDetails(profileX.getId());
        call.enqueue(new OKHttpCallBack<GetProfileRes>() {
            @Override
            public void onSuccess(Call<GetProfileRes> call, GetProfileRes res) {
                if(res != null && res.getRes()!=null){
                    AppUtils.updateProfileCache(profileX,res.getRes());
                    setBasicInfo(res.getRes());
                    displayGoldStyle(res.getRes().getGold());
                    setAvatar(res.getRes().getGender() , res.getRes().getMainPhoto());
                }
            }

            @Override
            public void onError(BaseRes res, Call<GetProfileRes> call){

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the cache on every resume so that changes made on other screens (avatar,
        // membership) show up here.
        updateProfileInfo();
    }

    @Override
    protected void onHiddenChanged() {
        if (isVisible){
            httpGetNotice();
        }
    }

    /**
     * Besides redrawing from the cache, closes any open notice-related screens and refetches the
     * notice only when at least one was found, since those screens may have changed the counts.
     */
    protected void updateProfileInfo(){
        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        if(profile != null){
            displayGoldStyle(profile.getGold());
            setAvatar(profile.getGender() , profile.getMainPhoto());
        }
        if(checkUpdateNotice()){
            httpGetNotice();
        }
    }


    /**
     * Members see the privileges banner; everyone else sees the upgrade banner, whose tap target
     * is btnSubscribe.
     */
    private void displayGoldStyle(int gold){
        if(AppUtils.isGold(gold)){
            ivTips.setImageResource(R.drawable.ic_membership_tips);
            tvTitle.setText(R.string.label_privileges_title);
            tvSubtitle.setText(R.string.label_privileges_subtitle);
        }else {
            ivTips.setImageResource(R.drawable.ic_upgrade_tips);
            tvTitle.setText(R.string.label_sub_title);
            tvSubtitle.setText(R.string.label_sub_subtitle);
        }
    }

    protected void setAvatar(String gender , String url){
        // The gender-based placeholder is set first so that an empty or failing URL still shows a
        // sensible image.
        PhotoLoaderUtils.setPlaceholder(ivAvatar , gender);

        // The same 88dp value, converted to pixels, is used for both width and height, giving a
        // square decode size.
        int w = ViewUtils.dip2px(88f);
        PhotoLoaderUtils.setAvatar(ivAvatar ,url  , w , w , null ,null);
    }

    /**
     * Returns true when any activity on the app's stack has a simple class name in
     * noticeRelatedPages; each match is removed from the stack and finished.
     */
    protected boolean checkUpdateNotice(){
        makeNoticeRelated();
        List<Activity> closeActivities = new ArrayList<>();
        boolean b = false;
        for (Activity activity : ExitApplication.activityStack) {
            String name = activity.getClass().getSimpleName();
            if(noticeRelatedPages.contains(name)){
                b = true;
                closeActivities.add(activity);
            }
        }

        // Matches are collected first and removed afterwards so the stack isn't changed while it
        // is being iterated.
        if(!closeActivities.isEmpty()){
            for (Activity activity : closeActivities) {
                if(activity != null){
                    ExitApplication.activityStack.remove(activity);
                    activity.finish();
                }
            }
        }

        return b;
    }

    protected void makeNoticeRelated(){
        // The list is cleared before refilling, so repeated calls don't pile up duplicate names.
        if(!noticeRelatedPages.isEmpty()){
            noticeRelatedPages.clear();
        }

        noticeRelatedPages.add("ViewedMeActivity");
        noticeRelatedPages.add("PhotoVerifyActivity");
        noticeRelatedPages.add("PrivatePhotoAccessActivity");
        noticeRelatedPages.add("ContactsLikesActivity");
    }

    /**
     * get the notice counts and photo verify status shown on this page
     */
    protected void httpGetNotice(){
        Call<NoticeResBean> call = RestClient.getNotice();
        call.enqueue(new OKHttpCallBack<NoticeResBean>() {
            @Override
            public void onSuccess(Call<NoticeResBean> call, NoticeResBean noticeResBean) {
                if(noticeResBean == null || noticeResBean.getRes() == null){
                    return;
                }

                // The fragment is itself subscribed to NoticeUpdateEvent, so the post below also
                // reaches onNoticeUpdateEvent here and onNoticeGot runs a second time with the
                // same data, along with any other subscribers.
                onNoticeGot(noticeResBean.getRes());
                BusProvider.getInstance().post(new NoticeUpdateEvent(noticeResBean.getRes()));
            }
        });
    }

    protected void onNoticeGot(NoticeBean notice){
        this.noticeBean = notice;
        // Badges sit at the top centre of each label, shifted by -12f.
        ViewUtils.makeBadgeView(mContext ,tvViewedMe ,Gravity.TOP | Gravity.CENTER_HORIZONTAL ,-12f, noticeBean.getNewVisitors());
        int like = noticeBean.getNewLikes();
        int match = noticeBean.getNewMatches();

        // The likes badge combines likes and matches; for example 3 new likes and 2 new matches
        // show 5.
        ViewUtils.makeBadgeView(mContext , tvLikesMe, Gravity.TOP | Gravity.CENTER_HORIZONTAL,-12f,like+match);

        setPhotoVerifyStatus(noticeBean.getPhotoVerifyStatus());
    }

    /**
     * Status 12 shows the pending label without the verified mark, status 1 shows the verified
     * label with the mark, and any other value hides both.
     */
    protected void setPhotoVerifyStatus(int status){
        if(status == 12){
            vPending.setVisibility(View.VISIBLE);
            vPending.setText(R.string.label_pending);
            vVerified.setVisibility(View.GONE);
        }else if(status == 1){
            vPending.setVisibility(View.VISIBLE);
            vPending.setText(R.string.label_verified);
            vVerified.setVisibility(View.VISIBLE);
        }else{
            vPending.setVisibility(View.GONE);
            vVerified.setVisibility(View.GONE);
        }
    }

    @Override
    @OnClick(ids = {"btnSubscribe","btnEditProfiles" ,"btnPhotoAlbums","btnVerifyPhoto", "btnMoments" , "tvViewedMe" , "tvLikesMe"})
    public void onClick(View v) {
        // All clicks in this handler are dropped when they follow another too quickly, which stops
        // double navigation.
        if(ViewUtils.isFastClick()){
            return;
        }

        int id = v.getId();
        if (id == R.id.btnSubscribe) {
            ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
            // Members get no action here; payment is offered only when the cached profile exists
            // and isn't gold.
            if(profileBean != null && !AppUtils.isGold(profileBean.getGold())){
                RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
            }
        } else if (id == R.id.btnEditProfiles) {
            RouteX.getInstance().make(mContext).build("EditProfilesActivity").navigation();
        } else if (id == R.id.btnPhotoAlbums) {
            RouteX.getInstance().make(mContext).build("PhotoAlbumsActivity").navigation();
        } else if (id == R.id.btnVerifyPhoto) {
            // When the last known status is pending (12) or verified (1) nothing happens;
            // otherwise, including when no notice has arrived yet, the server decides through
            // canVerify.
            if(noticeBean != null && (noticeBean.getPhotoVerifyStatus() == 12 || noticeBean.getPhotoVerifyStatus() == 1)){
                return;
            }
            canVerify();
        } else if (id == R.id.btnMoments) {
            ProfileBean rhs = BaseApp.getInstance().getMyProfile();
            if(rhs == null){
                return;
            }

            // The posts screen is opened for the user's own id, with its title passed in the
            // bundle.
            Bundle bundle = new Bundle();
            bundle.putLong("extra_target_id" , rhs.getId());
            bundle.putString("extra_page_title" , ViewUtils.getString(R.string.label_moments_posts_title));
            RouteX.getInstance().make(mContext).build("UserPostsActivity").with(bundle).navigation();
        } else if (id == R.id.tvViewedMe) {//who view me
            RouteX.getInstance().make(mContext).build("ViewedMeActivity").navigation();
        } else if (id == R.id.tvLikesMe) {//who likes me
            RouteX.getInstance().make(mContext).build("ContactsLikesActivity").navigation();
        }
    }


    /**
     * Settings has its own handler with the same fast-click guard.
     */
    @OnClick(ids = {"btnSettings"})
    public void onSettingsClick(View v){
        if(ViewUtils.isFastClick()){
            return;
        }

        if (v.getId() == R.id.btnSettings) {
            RouteX.getInstance().make(mContext).build("SettingsActivity").navigation();
        }
    }

    @OnClick(ids = {"ivChange" , "ivAvatar","vMask"})
    public void onButtonClick(View v){
        if(ViewUtils.isFastClick()){
            return;
        }

        // Upload type 1 marks an avatar upload and is checked again in onPhotoUploaded; a square
        // crop matches the square avatar view.
        Bundle bundle = new Bundle();
        bundle.putInt("upload_type" , 1);
        bundle.putSerializable("arg_crop_mode" , CropImageView.CropMode.SQUARE);
        UploadPhotoDialog.newInstance(bundle).show(getFragmentManager() , "UploadPhotoDialog");
    }

    /**
     * A positive result opens the verification screen; zero or a negative value shows a toast, and
     * an error shows the server message only when it isn't empty.
     */
    private void canVerify() {
        testCall = HttpApiClient.canVerify();
        testCall.enqueue(new OKHttpCallBack<CanVerifyRes>() {
            @Override
            public void onSuccess(Call<CanVerifyRes> call, CanVerifyRes res) {
                if(res == null){
                    return;
                }
                if(res.getRes()>0){
                    RouteX.getInstance().make(mContext).build("PhotoVerifyActivity").navigation();
                }else {
                    ToastUtils.textToast(R.string.tipa_can_not_verify);
                }
            }
            
            @Override
            public void onError(BaseRes res) {
                if(res!=null&&!TextUtils.isEmpty(res.getMessage()))
                    ToastUtils.textToast(res.getMessage());
            }
        });
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event){
        // Empty or missing picture lists are ignored, so get(0) below always has an element.
        if(event == null || event.pictures == null || event.pictures.isEmpty()){
            return;
        }

        // upload type 1 is the avatar
        if(event.uploadType == 1){
            // Only the first picture is used; the URL is shown at once and written to the cached
            // profile under main_photo so that later reads of the cache (onResume,
            // onProfilesUpdateEvent) keep it.
            String url = event.pictures.get(0).getImageUrl();
            ivAvatar.setImageURI(url);

            BaseApp.getInstance().cacheMyProfile("main_photo" , url);
        }
    }


    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent event){
        if(event == null){
            return;
        }
        // Redraws the banner from the gold value carried by the event instead of refetching the
        // profile.
        displayGoldStyle(event.gold);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onVerifyStatusChangedEvent(VerifyStatusChangedEvent event){
        if(event == null){
            return;
        }
        // The stored notice is updated as well, so the verify-button check in onClick sees the new
        // status.
        if(noticeBean != null){
            noticeBean.setPhotoVerifyStatus(event.status);
        }
        setPhotoVerifyStatus(event.status);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event){
        if(event == null || event.getNoticeBean() == null){
            return;
        }
        onNoticeGot(event.getNoticeBean());
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onProfilesUpdateEvent(ProfilesUpdateEvent event){
        // The event's contents aren't read; the avatar is redrawn from whatever the cache holds
        // now.
        final ProfileBean rhs = BaseApp.getInstance().getMyProfile();
        if(rhs == null){
            return;
        }

        setAvatar(rhs.getGender() , rhs.getMainPhoto());
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling the pending verify call stops its callback from navigating or showing a toast
        // after the fragment has gone.
        if (testCall != null)
            testCall.cancel();
        // Unregistering also runs in onDestroy, so it can happen twice; the catch keeps an
        // exception from unregister from leaving this method.
        try {
            BusProvider.getInstance().unregister(this);
        }catch (Exception E){
            E.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the cleanup in onDetach so that it also runs on this lifecycle path.
        if (testCall != null)
            testCall.cancel();
        try {
            BusProvider.getInstance().unregister(this);
        }catch (Exception E){
            E.printStackTrace();
        }
    }
}
