/*
 * Renders one recommended profile as a swipe card: the photo at the deck's default card size, the
 * name, the region, the gold badge, and a tip when the profile likes the user. Instances are made
 * with the no-argument constructor and must get a context, index and profile through init before
 * getView runs, because getView reads all of them and the layout field init fills. getView tags
 * the view with a ViewHolder for the like and dislike icons, which CardLayout resizes while the
 * card is dragged. fillCardInfo, setPlaceholder and isShowLikeYou are protected hooks that
 * subclasses can override.
 */
package com.ixrovio.dating.swipe.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.swipe.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.stackcards.StackCardConfig;
import com.ixrovio.library.stackcards.model.BaseCardItem;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

public class PhotoCardItem extends BaseCardItem {

    protected ProfileBean profileBean;
    protected int photoWidth;
    protected int photoHeight;
    protected FrameLayout.LayoutParams photoLayoutParams;

    @BindRes
    private int itemSwipePhotoCard;

    public ProfileBean getProfileBean() {
        return profileBean;
    }

    public PhotoCardItem() {
        super();
    }

    public PhotoCardItem(Context context, int index) {
        super(context, index);
    }

    /**
     * Reads the card size from StackCardConfig once, so every view this item inflates shares the
     * same photoLayoutParams. RInject fills itemSwipePhotoCard; without it getView has no layout.
     */
    protected void init(Context mContext, int index, ProfileBean profileBean) {
        this.mContext = mContext;
        this.index = index;
        this.profileBean = profileBean;

        photoWidth = StackCardConfig.getInstance().getDefaultItemWidth();
        photoHeight = StackCardConfig.getInstance().getDefaultItemHeight();
        photoLayoutParams = new FrameLayout.LayoutParams(photoWidth, photoHeight);

        RInject.getInstance().inject(this);
    }

    @Override
    public View getView(View contentView, ViewGroup viewGroup) {
        // The recycled contentView passed in is ignored, and a new view is inflated on every call.
        contentView = View.inflate(mContext, itemSwipePhotoCard, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ivLike = (ImageView) ViewUtils.findViewById(contentView, R.id.btnLike);
        viewHolder.ivDislike = (ImageView) ViewUtils.findViewById(contentView, R.id.btnDislike);
        // CardLayout.onCardScrolled finds the icons through this tag.
        contentView.setTag(viewHolder);

        SimpleDraweeView sdvAvatar = (SimpleDraweeView) ViewUtils.findViewById(contentView, R.id.sdvAvatar);
        sdvAvatar.setLayoutParams(photoLayoutParams);

        setPlaceholder(sdvAvatar, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(sdvAvatar, profileBean.getMainPhoto(), photoWidth, photoHeight);

        if (isShowLikeYou()) {
            View mTipsLayout = (View) ViewUtils.findViewById(contentView, R.id.mTipsLayout);
            // The tip shows only when getLikedMe is 1.
            mTipsLayout.setVisibility(profileBean.getLikedMe() == 1 ? View.VISIBLE : View.GONE);
        }
        View ivGold = (View) ViewUtils.findViewById(contentView, R.id.ivGold);
        AppUtils.setGoldIconVisibility(ivGold, profileBean);

        fillCardInfo(contentView);

        return contentView;
    }

    protected void fillCardInfo(View rootView) {
        TextView tvTitle = (TextView) ViewUtils.findViewById(rootView, R.id.tvTitle);
        tvTitle.setText(profileBean.getName());

        TextView tvSubtitle = (TextView) ViewUtils.findViewById(rootView, R.id.tvSubtitle);
        tvSubtitle.setText(AppUtils.makeSimpleRegion(profileBean));
    }

    protected void setPlaceholder(SimpleDraweeView sdvAvatar, String gender) {
        PhotoLoaderUtils.setPlaceholder(sdvAvatar, gender);
    }

    protected boolean isShowLikeYou() {
        return true;
    }

    public static class ViewHolder {

        public ImageView ivLike;
        public ImageView ivDislike;

    }

}
