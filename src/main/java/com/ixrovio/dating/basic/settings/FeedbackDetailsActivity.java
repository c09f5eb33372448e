/*
 * Shows one submitted feedback entry, identified by the "extra_feedback_id" intent extra. initUI
 * reads the id, puts DataLoadingLayout into its loading state and starts httpFeedbackDetails. A
 * successful response is stored in feedbackBean and drawn by initView. On failure the layout shows
 * a network error whose retry tap cancels the failed call and sends the same request again.
 */
package com.ixrovio.dating.basic.settings;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.model.FeedbackBean;
import com.ixrovio.dating.basic.model.FeedbackPictureBean;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ScreenUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;

import java.util.List;

import retrofit2.Call;

/**
 * Feedback details
 */
@Layout(layout = "activity_feedback_details")
public class FeedbackDetailsActivity extends PluginManagerActivity {

    @BindView
    private TextView tvContent;
    @BindView
    private SimpleDraweeView ivAvatar;
    @BindView
    private DataLoadingLayout mDataLoadLayout;

    /**
     * Stays null when the activity starts without extras, and is passed to the request as it is.
     */
    private String feedbackID;
    private FeedbackBean feedbackBean;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_feedback_details_title);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            feedbackID = intent.getExtras().getString("extra_feedback_id");
        }
        mDataLoadLayout.showLoading();
        httpFeedbackDetails();
    }

    private void httpFeedbackDetails() {
        HttpApiClient.getFeedback(feedbackID).enqueue(new OKHttpCallBack<FeedbackBean>() {
            @Override
            public void onSuccess(Call<FeedbackBean> call, FeedbackBean response) {
                // The content state is shown even for a null response. In that case initView is
                // not called and the views keep their layout defaults.
                mDataLoadLayout.showContent();
                if (response != null) {
                    feedbackBean = response;
                    initView();
                }
            }

            @Override
            public void onError(BaseRes baseRes, final Call<FeedbackBean> call) {
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (ViewUtils.isFastClick()) {
                            return;
                        }
                        // The failed call is cancelled before a fresh request is sent, and each
                        // retry goes back through the loading state.
                        if (call != null) {
                            call.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        httpFeedbackDetails();
                    }

                });
            }
        });
    }

    private void initView() {
        if (feedbackBean != null) {
            tvContent.setText(feedbackBean.getContent());

            // Only the first picture in the list is shown. A null or empty list leaves ivAvatar as
            // it was laid out.
            List<FeedbackPictureBean> lists = feedbackBean.getPictures();
            if (lists != null && lists.size() > 0) {
                String url = lists.get(0).getPicture();
                PhotoLoaderUtils.setAvatar(ivAvatar, url, new ControllerListener<ImageInfo>() {

                    @Override
                    public void onSubmit(String id, Object callerContext) {
                    }

                    @Override
                    public void onFinalImageSet(String id,
                                                ImageInfo imageInfo,
                                                Animatable animatable) {
                        // Once the final image is set, ivAvatar is resized to the image's width
                        // and height, each passed through ScreenUtils.dip2px. It gets new
                        // LinearLayout params with zero margins.
                        int width = ScreenUtils.dip2px(imageInfo.getWidth());
                        int height = ScreenUtils.dip2px(imageInfo.getHeight());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                        lp.setMargins(0, 0, 0, 0);
                        ivAvatar.setLayoutParams(lp);
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                    }

                    @Override
                    public void onRelease(String id) {
                    }

                });
            }
        }
    }
}
