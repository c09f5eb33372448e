/*
 * Lets a user who has just signed in or registered choose a main photo. Taps on the photo area
 * open UploadPhotoDialog with upload type 1 and a circle crop; the activity listens on the bus for
 * PhotoUploadSuccessEvent and keeps the first picture's URL in photoImageUrl. Continue requires
 * that URL: it stores the URL as the profile's main photo, connects messaging and opens the main
 * screen. Skip instead records a per-user flag that SignInActivity checks. Bus registration made
 * in initUI is undone in onDestroy, and the back key is swallowed.
 */
package com.ixrovio.dating.basic.sign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.utils.ViewUtils;

/**
 * 上传照片
 */
@Layout(layout = "activity_upload_photo", hasToolBar = false)
public class SignPhotoActivity extends PluginManagerActivity {

    @BindView
    protected TextView tvPrompt;
    @BindView
    protected SimpleDraweeView ivAvatar;
    @BindView
    protected ImageView ivPhotoHolder;

    protected String photoImageUrl;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // After the first layout pass, ivAvatar is made square with the holder's measured width.
        // The listener removes itself first, so later layouts do not resize it again.
        ivPhotoHolder.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ivPhotoHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int mPhotoHolderWidthPx = ivPhotoHolder.getWidth();
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivAvatar.getLayoutParams();
                        params.height = mPhotoHolderWidthPx;
                        params.width = mPhotoHolderWidthPx;
                        ivAvatar.setLayoutParams(params);
                    }
                });
        // The registration is guarded so that a second initUI does not register the same
        // subscriber twice.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    @OnClick(ids = {"mPhotoLayout", "ivPhotoHolder", "ivAvatar"})
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        pickPhoto();
    }

    protected void pickPhoto() {
        Bundle args = new Bundle();
        // Upload type 1 matches the check in onPhotoUploaded, which ignores events of any other
        // type.
        args.putInt("upload_type", 1);
        args.putSerializable("arg_crop_mode", CropImageView.CropMode.CIRCLE_SQUARE);

        UploadPhotoDialog fragment = UploadPhotoDialog.newInstance(args);
        fragment.show(getSupportFragmentManager(), "UploadPhotoDialog");
    }

    @OnClick(ids = {"btnContinue"})
    public void onJoinClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        // With no uploaded photo yet, the prompt asks for an avatar and the picker reopens instead
        // of moving on.
        if (TextUtils.isEmpty(photoImageUrl)) {
            tvPrompt.setVisibility(View.VISIBLE);
            tvPrompt.setText(ViewUtils.getString(R.string.tips_param_request, R.string.label_avatar));
            pickPhoto();
            return;
        }

        // Stores the URL as the profile's "main_photo" and connects messaging if a manager is
        // routed, then hands the URL to MainActivity.
        BaseApp.getInstance().cacheMyProfile("main_photo", photoImageUrl);
        IMessageManager mgr = (IMessageManager) RouteM.get("MessageManagerImp");
        if (mgr != null) {
            mgr.connectServer();
        }

        Bundle bundle = new Bundle();
        bundle.putString("extra_user_photo", photoImageUrl);
        RouteX.getInstance().make(this).build("MainActivity").with(bundle).navigation();
        finish();
    }

    @OnClick(ids = {"btnSkip"})
    public void onSkipClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
        // The file name becomes "<id>_skip_cache", the same file SignInActivity reads; with no
        // cached profile it stays "_skip_cache". Writing "1" makes later sign-ins bypass this
        // screen.
        String fileName = "_skip_cache";
        if (myProfile != null) {
            fileName = myProfile.getId() + fileName;
        }

        ACache acache = ACache.get(BaseApp.getInstance(), fileName);
        acache.put("cache_key_skip_photo", "1");

        Bundle bundle = new Bundle();
        // photoImageUrl may still be null here when the user skips before any upload.
        bundle.putString("extra_user_photo", photoImageUrl);
        RouteX.getInstance().make(this).build("MainActivity").with(bundle).navigation();
        finish();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // The prompt is hidden for every event, including the ones ignored below.
        tvPrompt.setVisibility(View.INVISIBLE);
        if (event == null || event.pictures == null || event.pictures.isEmpty()) {
            return;
        }

        if (event.uploadType != 1) {
            return;
        }

        // Only the first uploaded picture is used as the photo.
        photoImageUrl = event.pictures.get(0).getImageUrl();
        ivAvatar.setImageURI(photoImageUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so this screen is left only through continue or skip.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

}
