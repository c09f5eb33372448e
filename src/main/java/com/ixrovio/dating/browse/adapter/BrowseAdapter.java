/*
 * Renders profile cards for a two-column grid. The constructor sizes each photo from the screen
 * width and injects the card layout id. onCreateViewHolder inflates that layout and forces the
 * avatar and bottom bar to the photo width, and onBindViewHolder fills the card from the list. The
 * list is held by reference, so items the caller adds or removes show once the caller notifies the
 * adapter. Each holder remembers the profile it was last bound to, and its click handler opens
 * that profile or a chat with it.
 */
package com.ixrovio.dating.browse.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.browse.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

public class BrowseAdapter extends RecyclerView.Adapter {

    protected Context mContext;

    /**
     * The same list object the caller passed in, not a copy; the caller mutates it and then
     * notifies, and this adapter only reads it.
     */
    protected List<ProfileBean> profilesList;

    protected LayoutInflater mLayoutInflater;

    /**
     * Pixel size of every card photo, fixed at construction; it is also passed to the photo loader
     * as the target size.
     */
    protected int photoWidth;
    protected int photoHeight;

    /**
     * Card layout id, filled by RInject in the constructor; onCreateViewHolder relies on it being
     * set.
     */
    @BindRes
    protected int itemBrowse;

    public BrowseAdapter(Context context, List<ProfileBean> listProfiles) {
        mContext = context;
        profilesList = listProfiles;
        mLayoutInflater = LayoutInflater.from(context);
        // Three margins are removed (left, middle, right) and the rest is split in two columns;
        // e.g. width 1080 and margin 12 give (1080 - 36) / 2 = 522, and the next line gives 522 *
        // 1.14 = 595.08, cast down to 595.
        photoWidth = (ViewUtils.getScreenWidth() - ViewUtils.getDimensionPixelSize(R.dimen.browse_item_margin) * 3) / 2;
        photoHeight = (int) (photoWidth * 1.14);
        // Runs after the sizes are computed and before any holder is created, since
        // onCreateViewHolder inflates itemBrowse.
        RInject.getInstance().inject(this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(itemBrowse, parent, false);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(photoWidth, photoHeight);
        params.gravity = Gravity.TOP;
        itemView.findViewById(R.id.ivAvatar).setLayoutParams(params);
        initOtherLayoutParams(itemView);

        return makeViewHolder(itemView);
    }

    /**
     * Override point for subclasses, but onBindViewHolder casts every holder to ItemViewHolder, so
     * any override must return that type or a subclass.
     */
    protected RecyclerView.ViewHolder makeViewHolder(View itemView){
        return new ItemViewHolder(itemView);
    }

    /**
     * Keeps the text bar exactly as wide as the photo; the LinearLayout params mean mBottomLayout
     * must sit inside a LinearLayout.
     */
    protected void initOtherLayoutParams(View itemView) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(photoWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.findViewById(R.id.mBottomLayout).setLayoutParams(param);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        ProfileBean profileBean = profilesList.get(position);
        // A null entry returns early, so the recycled holder keeps the views and profileBean from
        // its previous binding.
        if (profileBean == null) {
            return;
        }
        itemHolder.profileBean = profileBean;
        // The gender placeholder is set first so it shows while setAvatar loads the main photo.
        PhotoLoaderUtils.setPlaceholder(itemHolder.ivAvatar, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(itemHolder.ivAvatar, profileBean.getMainPhoto(), photoWidth, photoHeight);
        itemHolder.tvUsername.setText(profileBean.getName());
        itemHolder.tvAge.setText(ViewUtils.getString(R.string.lable_years, profileBean.getAge()));

        AppUtils.setGoldIconVisibility(itemHolder.ivGold, profileBean);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return profilesList == null ? 0 : profilesList.size();
    }

    public class ItemViewHolder extends RecycleBaseViewHolder {

        @BindView
        public TextView tvUsername;

        @BindView
        public TextView tvAge;

        @BindView
        public SimpleDraweeView ivAvatar;

        @BindView
        public View ivGold;

        /**
         * Set on each bind and read by onClick; it stays null until the holder is first bound, so
         * clicks before that are ignored.
         */
        public ProfileBean profileBean;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(ids = {"lnlRootView", "ivAvatar", "btnMessage"})
        public void onClick(@NonNull View view) {
            // isFastClick debounces repeated taps so one tap opens one screen.
            if (ViewUtils.isFastClick() || profileBean == null) {
                return;
            }
            int id = view.getId();
            // The card body and the avatar both open the profile; only btnMessage opens the chat.
            if (id == R.id.lnlRootView || id == R.id.ivAvatar) {
                AppUtils.toUserProfile(mContext, profileBean);
            } else if (id == R.id.btnMessage) {
                AppUtils.toChat(mContext, profileBean);
            }
        }
    }
}
