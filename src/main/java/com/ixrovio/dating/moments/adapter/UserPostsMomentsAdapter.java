/*
 * Shows one user's moments as a grid of square thumbnails, each being the first image of a moment.
 * When the total count is above three, the third cell becomes a "more" tile. getItemViewType picks
 * the cell kind from total and position, and onCreateViewHolder inflates the matching layout and
 * sizes its views with one square LayoutParams computed in the constructor. onBindViewHolder fills
 * the thumbnail and, for the more tile, the count label. Tapping a normal cell opens that moment's
 * details, while tapping the more tile opens the full post list for profileId, so setTotal must
 * run before binding for the tile and its count to be right.
 */
package com.ixrovio.dating.moments.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.moments.R;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ScreenUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

public class UserPostsMomentsAdapter extends RecyclerView.Adapter {
    private Context mContext;
    protected LayoutInflater mLayoutInflater;
    private List<MomentBean> dataList;
    private static final int ITEM_TYPE_NORMAL = 2;
    private static final int ITEM_TYPE_MORE = 1;
    /**
     * Sent to the all-posts screen when the more tile is tapped.
     */
    private long profileId;
    /**
     * A single instance shared by every cell's image and count views, so all cells get the same
     * square size.
     */
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Can be larger than dataList.size(); both getItemViewType and the more label read it.
     */
    private int total;// 动态总数

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public UserPostsMomentsAdapter(Context context, List<MomentBean> list, long profileId) {
        this.mContext = context;
        this.dataList = list;
        this.profileId = profileId;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        int gapWidth = ViewUtils.getDimensionPixelSize(R.dimen.activity_margin_max);
        // Screen width minus three gaps, split into three columns; e.g. width 1080 and gap 30 give
        // (1080 - 90) / 3 = 330 px per side, with integer division dropping any remainder.
        int itemWidth = (ScreenUtils.getScreenWidth() - gapWidth * 3) / 3;
        layoutParams = new FrameLayout.LayoutParams(itemWidth, itemWidth);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This type only arises for index 2 when total is above three, as decided in
        // getItemViewType.
        if (viewType == ITEM_TYPE_MORE) {
            View view = mLayoutInflater.inflate(R.layout.item_user_post_moment_more, parent, false);
            view.findViewById(R.id.ivPhoto).setLayoutParams(layoutParams);
            // The count view gets the same square params so it matches the photo's size.
            view.findViewById(R.id.tvCnt).setLayoutParams(layoutParams);
            return new ItemMoreViewHolder(view);
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_user_post_moment, parent, false);
            view.findViewById(R.id.ivPhoto).setLayoutParams(layoutParams);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SimpleDraweeView photoView = null;
        // The more tile still binds a real moment from dataList, so its thumbnail is that moment's
        // first image.
        MomentBean momentBean = dataList.get(position);
        // Stays empty when the moment has no images, and the empty URL is passed to the loader
        // unchanged.
        String photoUrl = "";

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            photoView = itemViewHolder.ivPhoto;
            itemViewHolder.momentBean = momentBean;
        } else if (holder instanceof ItemMoreViewHolder) {
            ItemMoreViewHolder itemViewHolder = (ItemMoreViewHolder) holder;
            photoView = itemViewHolder.ivPhoto;
            itemViewHolder.momentBean = momentBean;
            // Number of moments beyond the three cells, shown as "99+" above 99; e.g. total 50
            // gives "47", and total 103 gives 100, which is shown as "99+".
            String cntStr = (total - 3 > 99 ? "99+" : "" + (total - 3));
            itemViewHolder.tvCnt.setText(ViewUtils.getString(R.string.label_moments_more, cntStr));
        }

        if (momentBean.getImagesList() != null && !momentBean.getImagesList().isEmpty()) {
            photoUrl = ((PhotoBean) momentBean.getImagesList().get(0)).getImageUrl();// 预览首张图片
        }
        // Always requested at 300x300, whatever the computed cell size.
        PhotoLoaderUtils.setAvatar(photoView, photoUrl, 300, 300);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only index 2 is replaced, and only when more than three moments exist; with total
        // exactly 3, all three cells are normal.
        if (total > 3 && position == 2) {// 第三个动态，显示更多
            return ITEM_TYPE_MORE;
        } else {
            return ITEM_TYPE_NORMAL;
        }
    }

    /**
     * momentBean is reset on every bind, so a click always uses the moment currently shown in the
     * recycled view.
     */
    class ItemViewHolder extends RecycleBaseViewHolder {
        public MomentBean momentBean;
        @BindView
        private SimpleDraweeView ivPhoto;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(ids = {"mRootViewLayout", "ivPhoto"})
        public void onClick(View view) {
            // Ignores rapid repeat taps, so one tap opens one screen.
            if (ViewUtils.isFastClick()) {
                return;
            }
            // 进入动态
            Bundle bundle = new Bundle();
            // The whole moment travels as a Serializable extra, so MomentBean has to stay
            // Serializable.
            bundle.putSerializable("extra_moment_bean", momentBean);
            RouteX.getInstance().make(mContext).build("MomentDetailsActivity").with(bundle).navigation();
        }
    }

    /**
     * Its click leads to the full list for profileId rather than to the bound moment.
     */
    class ItemMoreViewHolder extends RecycleBaseViewHolder {
        public MomentBean momentBean;
        @BindView
        private SimpleDraweeView ivPhoto;
        @BindView
        private TextView tvCnt;

        public ItemMoreViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(ids = {"mRootViewLayout", "ivPhoto", "tvCnt"})
        public void onClick(View view) {
            if (ViewUtils.isFastClick()) {
                return;
            }
            // 跳转全部动态
            Bundle bundle = new Bundle();
            bundle.putLong("extra_target_id", profileId);
            // The title uses the bound moment's author name, so moments in this list must carry a
            // profile.
            bundle.putString("extra_page_title", ViewUtils.getString(R.string.label_moments_user_posts_title, momentBean.getProfile().getName()));
            RouteX.getInstance().make(mContext).build("UserPostsActivity").with(bundle).navigation();
        }
    }
}
