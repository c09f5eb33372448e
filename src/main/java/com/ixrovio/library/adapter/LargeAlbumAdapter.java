/*
 * Shows a list of PhotoBean entries as swipeable full-screen pages, choosing each page's view from
 * the photo's type. Types "1" and "3" become zoomable Fresco images. Type "6" is a private photo:
 * it is shown normally when access status is 11 or the photo belongs to the current profile, and
 * otherwise as a blurred page with a request button. The button either posts an access request or
 * opens the payment screen. Any other type gets an empty page. Because getItemPosition returns
 * POSITION_NONE, notifyDataSetChanged rebuilds every page, which is how state changes such as
 * privatePhotoSize reach pages already on screen.
 */
package com.ixrovio.library.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.trans.BlurTransformation;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ScreenUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.view.frescoView.ZoomableDraweeView;

import java.util.List;

import retrofit2.Call;

public class LargeAlbumAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<PhotoBean> listPictures;

    /**
     * Optional single-tap action for normal photo pages; when null, no tap listener is attached to
     * the zoomable view.
     */
    @Nullable
    private Runnable runnable;

    /**
     * Only read when a locked private page is built, so pages already created keep the old count
     * until they are rebuilt.
     */
    public void setPrivatePhotoSize(int privatePhotoSize) {
        this.privatePhotoSize = privatePhotoSize;
    }

    private int privatePhotoSize;

    public LargeAlbumAdapter(Context context, List<PhotoBean> listPictures, @Nullable Runnable runnable) {
        this.mContext = context;
        this.runnable = runnable;
        this.listPictures = listPictures;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of failing.
        return listPictures != null ? listPictures.size() : 0;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page View returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the View itself, which makes this a plain identity check.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view;
        PhotoBean photo = listPictures.get(position);
        if (photo.getType().equals("3") || photo.getType().equals("1")) {
            view = getItemView(position, photo);
        } else if (photo.getType().equals("6")) {
            ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
            // The profile id is turned into a string by concatenation (id 42 gives "42") so it can
            // be compared with the photo's string profile id; owners always see their own private
            // photos.
            if (photo.getPrivatePhotoAccessStatus() == 11
                    || photo.getProfileId().equals(myProfile.getId() + "")) {
                view = getItemView(position, photo);
            } else {
                // Locked private page: a blurred copy of the image plus a title with the private
                // photo count and a request button.
                view = mLayoutInflater.inflate(R.layout.item_gallery_private_access, null, false);
                makeBlurPicture(ViewUtils.findViewById(view, R.id.ivPhoto), photo.getImageUrl());
                TextView tvTitle = ViewUtils.findViewById(view, R.id.tvTitle);
                tvTitle.setText(ViewUtils.getString(R.string.tips_private_photos_size, privatePhotoSize));

                TextView tvSubtitle = ViewUtils.findViewById(view, R.id.tvSubtitle);
                TextView btnRequest = ViewUtils.findViewById(view, R.id.btnRequest);

                // Status 0 means not yet requested, and the label depends on gold membership;
                // status 10 means already requested. Any other status keeps the layout's default
                // texts and button state.
                if (photo.getPrivatePhotoAccessStatus() == 0) {
                    btnRequest.setText(AppUtils.isGold(myProfile.getGold()) ? R.string.btn_request_access : R.string.btn_subscribe_to_request_access);
                    AppUtils.setEnable(btnRequest, true);
                    tvSubtitle.setText(R.string.tips_private_photos_request);
                } else if (photo.getPrivatePhotoAccessStatus() == 10) {
                    tvSubtitle.setText(R.string.tips_private_photos_requested);
                    btnRequest.setText(R.string.btn_request_sent);
                    AppUtils.setEnable(btnRequest, false);
                }

                btnRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The status is read from the bean at click time, so once a request has
                        // succeeded (status 10) further taps do nothing.
                        if (!ViewUtils.isFastClick() && (photo.getPrivatePhotoAccessStatus() == 0)) {
                            if (AppUtils.isGold(myProfile.getGold())) {
                                RestClient.postPrivatePhotoRequest(photo.getProfileId()).enqueue(new OKHttpCallBack<BaseRes>() {
                                    @Override
                                    public void onSuccess(Call<BaseRes> call, BaseRes res) {
                                        // The shared bean in listPictures is updated so a rebuilt
                                        // page also shows the sent state, not only the views
                                        // captured here.
                                        photo.setPrivatePhotoAccessStatus(10);
                                        tvSubtitle.setText(R.string.tips_private_photos_requested);
                                        btnRequest.setText(R.string.btn_request_sent);
                                        AppUtils.setEnable(btnRequest, false);
                                    }

                                    @Override
                                    public void onError(BaseRes res) {
                                        // A toast appears only when an error response exists and
                                        // its code differs from REQUIRED_SUCCESSFUL.
                                        if (res != null && res.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL) {
                                            ToastUtils.textToast(res.getMessage());
                                        }
                                    }
                                });
                            } else {
                                // Users without gold are routed by name to the payment screen
                                // instead of sending a request.
                                RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
                            }
                        }
                    }
                });
            }
        } else {
            // Unknown types still get a blank View, so every position has a page to add and later
            // remove.
            view = new View(mContext);
        }
        // The page has to be added to the container before it is returned as its own key.
        container.addView(view);
        return view;
    }

    /**
     * Builds a normal photo page: inflates the gallery item, starts a Fresco request for the URL
     * with tap-to-retry enabled, tags the view with the URL, and attaches the optional tap action.
     */
    private View getItemView(int position, PhotoBean photo) {
        View view = mLayoutInflater.inflate(R.layout.item_gallery, null, false);
        ZoomableDraweeView ivPhoto = ViewUtils.findViewById(view, R.id.ivPhoto);
        if (ivPhoto != null) {
            // This reads the same entry as photo, because the caller passes the matching position.
            String url = listPictures.get(position).getImageUrl();
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setTapToRetryEnabled(true)
                    .setOldController(ivPhoto.getController())
                    .build();
            ivPhoto.setController(controller);
            // The URL tag lets code holding only the page View know which image it shows.
            view.setTag(url);
            if (runnable != null) {
                ivPhoto.setTapListener(new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent motionEvent) {
                        runnable.run();
                        // Returning false means the tap is not reported as handled by this
                        // listener.
                        return false;
                    }
                });
            }
        }
        return view;
    }

    /**
     * Loads url into the ImageView through Glide, sized to the screen, center-cropped and passed
     * through BlurTransformation with 100 and round corners of 0. A null or empty URL sets the
     * scale type and loads nothing. Glide is bound to the application context, so the load is not
     * tied to an activity's lifecycle.
     */
    public static void makeBlurPicture(ImageView photoLand, String url) {
        photoLand.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RequestOptions options = new RequestOptions();
        //缩放范围有效宽、高
        options.override(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        //居中裁剪显示
        options.centerCrop();
        BlurTransformation transformation = new BlurTransformation(100);
        transformation.setRoundPx(0);

        if(!TextUtils.isEmpty(url)) {
            Glide.with(BaseApp.getInstance()).load(url).apply(options).apply(RequestOptions.bitmapTransform(transformation)).into(photoLand);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and recreate each page on notifyDataSetChanged, so
        // status and count changes are redrawn.
        return POSITION_NONE;
    }

}
