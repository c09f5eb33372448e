/*
 * Shows one row per MomentsNoticeBean: the other user's avatar, name and gold icon, a fixed tip
 * chosen by notice type, and the first image of the related moment. Layout injection happens in
 * onCreateViewHolder rather than in the constructor, so itemMomentNotice is set just before each
 * inflation. Each holder keeps its bound notice. Taps on the avatar, name or tip open that user's
 * profile, and a tap on the photo opens the moment detail screen by moment id with
 * extra_is_pull_data set to true.
 */
package com.ixrovio.dating.moments.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.moments.R;
import com.ixrovio.dating.moments.model.MomentsNoticeBean;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

public class NoticesAdapter extends RecyclerView.Adapter {
    private        Context              mContext;

    private        LayoutInflater       mLayoutInflater;
    private        List<MomentsNoticeBean> noticesList;
    @BindRes
    private        int                  itemMomentNotice;

    /**
     * Fixed request size used for both the avatar and the moment photo.
     */
    private        int                  photoSize   = 300;

    public NoticesAdapter(Context mContext, List<MomentsNoticeBean> noticesList) {
        this.mContext = mContext;
        this.noticesList = noticesList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Runs on every holder creation and fills itemMomentNotice before the next line inflates
        // it.
        RInject.getInstance().inject(this);
        View view = mLayoutInflater.inflate(itemMomentNotice, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MomentsNoticeBean noticeBean = noticesList.get(position);
        ItemViewHolder h = (ItemViewHolder) holder;
        // Stored so the click handlers act on this notice.
        h.noticeBean = noticeBean;
        ProfileBean profileBean = noticeBean.getProfile();
        if (noticeBean != null && profileBean != null) {
            PhotoLoaderUtils.setPlaceholder(h.ivAvatar, profileBean.getGender());
            PhotoLoaderUtils.setAvatar(h.ivAvatar, profileBean.getMainPhoto(), photoSize, photoSize);
            h.tvUsername.setText(profileBean.getName());
            AppUtils.setGoldIconVisibility(h.ivGold, profileBean);
        } else {
            // Without a profile the row is cleared, so a recycled holder does not keep the
            // previous user's avatar, name or gold icon.
            h.ivAvatar.setImageURI("");
            h.tvUsername.setText("");
            h.ivGold.setVisibility(View.GONE);
        }
        // Notice type 10 selects the comment tip; every other type gets the like tip.
        int source = noticeBean.getNoticeType() == 10 ? R.string.tips_somebody_comment_moment :
                R.string.tips_somebody_like_moment;
        h.tvDesc.setText(source);
        // Only the first moment image is shown. With none, the image is cleared for the same
        // recycling reason.
        if (noticeBean != null && noticeBean.getMomentImagesList() != null && !noticeBean.getMomentImagesList().isEmpty()) {
            String photo = noticeBean.getMomentImagesList().get(0).getImageUrl();
            PhotoLoaderUtils.setAvatar(h.ivPhoto, photo, photoSize, photoSize);
        } else {
            h.ivPhoto.setImageURI("");
        }
    }

    @Override
    public int getItemCount() {
        return noticesList == null ? 0 : noticesList.size();
    }

    class ItemViewHolder extends RecycleBaseViewHolder {
        @BindView
        private SimpleDraweeView ivAvatar, ivPhoto;
        @BindView
        private TextView         tvUsername, tvDesc;
        @BindView
        private View             ivGold;
        public MomentsNoticeBean noticeBean;

        @OnClick(ids = { "ivAvatar", "tvUsername", "tvDesc" })
        public void onAvatarClick(View view) {
            // A notice without a profile has no one to open, so the tap is ignored.
            if (ViewUtils.isFastClick() || noticeBean == null || noticeBean.getProfile() == null) {
                return;
            }
            AppUtils.toUserProfile(mContext, noticeBean.getProfile());
        }

        @OnClick(ids = { "ivPhoto" })
        public void onMomentsClick(View view) {
            if (ViewUtils.isFastClick() || noticeBean == null) {
                return;
            }
            // The detail screen gets only the moment id, with extra_is_pull_data true, rather than
            // a full bean.
            Bundle bundle = new Bundle();
            bundle.putString("extra_target_id", noticeBean.getMomentId());
            bundle.putBoolean("extra_is_pull_data", true);
            RouteX.getInstance().make(mContext).build("MomentDetailsActivity").with(bundle).navigation();
        }

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
