/*
 * Shows profile visitors in a RecyclerView, inflating one row per visitor bean. The constructor
 * decides once, from the signed-in user's profile and the upgrade page setting, whether rows show
 * the real avatar, name and visit count or blurred, filtered versions. onBindViewHolder hands off
 * to the overridable onViewHolderBind. Each holder keeps its bean so that row and message taps can
 * open the profile or a chat.
 */
package com.ixrovio.dating.contacts.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.contacts.R;
import com.ixrovio.dating.contacts.model.VisitorResBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.UpgradePageM;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

/**
 * <pre>
 * desc     : Visitors adapter
 * </pre>
 */
public class VisitorsAdapter extends RecyclerView.Adapter {

    protected List<VisitorResBean.VisitorBean> dataList;
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected int photoSize;

    @BindRes
    protected int itemVisitor;
    @BindRes(type = "drawable")
    private int icListMsg;
    @BindRes(type = "drawable")
    private int icListMsgBlur;

    protected ProfileBean myProfileBean;
    /**
     * Decided once in the constructor, so later changes to the user's gold value do not affect
     * this adapter.
     */
    protected boolean isGold;

    public VisitorsAdapter(Context mContext, List<VisitorResBean.VisitorBean> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
        mLayoutInflater = LayoutInflater.from(mContext);
        photoSize = ViewUtils.getDimensionPixelSize(R.dimen.list_item_photo_size);
        myProfileBean = BaseApp.getInstance().getMyProfile();
        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        // Blurred mode is possible only when the profile's Android gold sign-in flag is 0 and the
        // upgrade page is shown for ViewedMeActivity.
        boolean isStand = profile.getIsAndroidSignWithGold() == 0 && UpgradePageM.getInstance().isShowUpgrade("ViewedMeActivity");
        // A gold value of exactly 1 overrides blurred mode. Example: flag 0, upgrade shown and
        // gold 0 gives isGold false; the same with gold 1 gives true.
        isGold = !isStand || profile.getGold() == 1;
        // Until this runs, itemVisitor and both drawable ids are 0.
        RInject.getInstance().inject(this);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(itemVisitor, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Casts here and delegates, so subclasses override the typed onViewHolderBind.
        onViewHolderBind((ItemViewHolder) holder, position);
    }

    protected void onViewHolderBind(ItemViewHolder holder, int position) {
        VisitorResBean.VisitorBean visitorBean = dataList.get(position);
        // A null entry returns early, so the holder keeps its previous bean and content.
        if (visitorBean == null) {
            return;
        }

        // Stored so that both click handlers use the bean this row last showed.
        holder.profileBean = visitorBean;

        PhotoLoaderUtils.setPlaceholder(holder.ivAvatar, visitorBean.getGender());

        if (isGold) {
            PhotoLoaderUtils.setAvatar(holder.ivAvatar, visitorBean.getMainPhoto(), photoSize, photoSize, null);
            holder.tvUsername.setText(visitorBean.getName() + ", " + AppUtils.makeAge(visitorBean));

            // Counts above 99 are shown as "99+", but the plural form is still picked from the
            // real count. For example, 150 visits picks the plural for 150 and displays 99+.
            String visitedCnt = visitorBean.getVisitedCount() > 99 ? "99+" : visitorBean.getVisitedCount() + "";
            String visitedCntFormat = ViewUtils.getQuantityString(R.plurals.label_visited_cnt, visitorBean.getVisitedCount(), visitedCnt);
            SpannableString spannableString = new SpannableString(visitedCntFormat);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ViewUtils.getColor(R.color.colorPrimary));
            // Finds the count inside the localized text, so only that part is tinted with
            // colorPrimary. For example, a count of 3 tints the single character 3.
            int start = visitedCntFormat.indexOf(visitedCnt);
            spannableString.setSpan(foregroundColorSpan, start, start + visitedCnt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.tvCnt.setText(spannableString);
            // The icon is set only when the injected id is above 0x7F000000; the blurred branch
            // applies the same check to its own id.
            if (holder.btnMessage != null && icListMsg > 0x7F000000) {
                holder.btnMessage.setImageResource(icListMsg);
            }
        } else {
            // In blurred mode the count text gets a filter span instead of the primary-color tint.
            makeBlurAvatar(holder.ivAvatar, photoSize, visitorBean.getGender(), visitorBean.getMainPhoto());
            SpannableString nameSpan = AppUtils.makeInfoFilterSpan(visitorBean.getName() + ", " + AppUtils.makeAge(visitorBean));
            holder.tvUsername.setText(nameSpan);
            String visitedCnt = visitorBean.getVisitedCount() > 99 ? "99+" : visitorBean.getVisitedCount() + "";
            SpannableString infoSpan = AppUtils.makeLabelFilterSpan(ViewUtils.getQuantityString(R.plurals.label_visited_cnt, visitorBean.getVisitedCount(), visitedCnt));
            holder.tvCnt.setText(infoSpan);
            if (holder.btnMessage != null && icListMsgBlur > 0x7F000000) {
                holder.btnMessage.setImageResource(icListMsgBlur);
            }
        }
    }

    protected void makeBlurAvatar(SimpleDraweeView ivAvatar, int vectorSize, String gender, String avatar) {
        AppUtils.makeBlurAvatar(ivAvatar, vectorSize, gender, avatar);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (dataList == null) ? 0 : dataList.size();
    }

    protected void toChat(ProfileBean profileBean) {
        AppUtils.toChat(mContext, profileBean);
    }

    public class ItemViewHolder extends RecycleBaseViewHolder {

        public ProfileBean profileBean;
        @BindView
        private SimpleDraweeView ivAvatar;
        @BindView
        private TextView tvUsername;
        @BindView
        private TextView tvCnt;
        @BindView
        private ImageView btnMessage;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(ids = "mRootViewLayout")
        public void onClick(View view) {
            // Taps that come too close together are ignored.
            if (ViewUtils.isFastClick()) return;
            AppUtils.toUserProfile(mContext, profileBean);
        }

        /**
         * Goes through the adapter's toChat, so subclasses can change how the chat opens.
         */
        @OnClick(ids = "btnMessage")
        public void onMsgClick(View view) {
            if (ViewUtils.isFastClick()) return;
            toChat(profileBean);
        }
    }
}
