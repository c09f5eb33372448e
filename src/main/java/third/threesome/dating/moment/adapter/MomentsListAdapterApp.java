/*
 * Binds moment cards through an extended holder that adds basic info, region, time and a more
 * button. Each bind fills the photo, description, avatar, membership icon, like and comment
 * counts, time and padding. Moments the current user owns show a delete button when isShowDel is
 * set. Other users' moments show the more button instead, which opens ReportMoreDialog. A
 * successful block removes every moment by that user from dataList and redraws the list.
 */
package third.threesome.dating.moment.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.moments.adapter.MomentsListAdapter;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.library.dialog.ReportMoreDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.TimeUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import third.threesome.dating.R;

/**
 * 动态列表的适配器
 */
public class MomentsListAdapterApp extends MomentsListAdapter {
    /**
     * Singleton used to turn a gender value into its display label.
     */
    private SelectorManager selectorManager = SelectorManager.getInstance();

    public MomentsListAdapterApp(Context context, List<MomentBean> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = mLayoutInflater.inflate(itemMomentsCard, parent, false);
        // Every holder is created as ItemViewHolderApp, which is what lets onBindViewHolder cast
        // without a check.
        return new ItemViewHolderApp(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        MomentBean momentBean = dataList.get(position);
        ItemViewHolderApp itemViewHolderApp = (ItemViewHolderApp) holder;
        itemViewHolderApp.momentBean = momentBean;
        itemViewHolderApp.position = position;
        // 数据处理
        ProfileBean user = momentBean.getProfile();
        List<PhotoBean> list = momentBean.getImagesList();
        // Takes the first image's URL, or "" when the list is null or empty. An empty path hides
        // ivPhoto below.
        String photoPath = list != null && !momentBean.getImagesList().isEmpty()
                ? momentBean.getImagesList().get(0).getImageUrl() : "";
        // 是否显示图片
        int visibility = TextUtils.isEmpty(photoPath) ? View.GONE : View.VISIBLE;
        itemViewHolderApp.ivPhoto.setVisibility(visibility);
        // 设置图片
        PhotoLoaderUtils.setAvatar(itemViewHolderApp.ivPhoto, photoPath, 500, 500);
        // 描述
        String desc = TextUtils.isEmpty(momentBean.getContent()) ? "" : momentBean.getContent();
        itemViewHolderApp.tvDesc.setText(desc);
        // 设置默认头像
        PhotoLoaderUtils.setPlaceholder(itemViewHolderApp.ivAvatar, user.getGender());
        PhotoLoaderUtils.setAvatar(itemViewHolderApp.ivAvatar, user.getMainPhoto(), photoSize, photoSize, null);
        // 付费会员身份
        AppUtils.setGoldIconVisibility(itemViewHolderApp.ivGold, user);
        itemViewHolderApp.tvUsername.setText(user.getName());
        // 基本信息
        itemViewHolderApp.tvBasic.setText(AppUtils.makeAge(user, true) + ", "
                + selectorManager.getGender().getData(user.getGender()));
        // 地区
        itemViewHolderApp.tvRegion.setText(AppUtils.makeSimpleRegion(user));
        // 功能
        displayOperate(user, itemViewHolderApp);
        // The listener is set again on every bind, so a recycled holder opens the dialog for the
        // moment it now shows.
        itemViewHolderApp.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClick(momentBean);
            }
        });
        // 是否已点赞
        boolean hasMomentLiked = momentBean.getVoted() > 0 ? true : false;
        // A zero count shows empty text rather than "0". For example, 3 votes shows "3".
        itemViewHolderApp.btnLike.setText(momentBean.getTotalVotes() > 0 ? "" + momentBean.getTotalVotes() : "");
        itemViewHolderApp.btnLike.setCompoundDrawables(
                hasMomentLiked ? voteActivity : voteNormal, null, null, null);
        itemViewHolderApp.btnComments.setText(momentBean.getTotalComments() > 0 ? "" + momentBean.getTotalComments() : "");
        // 时间
        itemViewHolderApp.tvTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(new Date(momentBean.getCreateAt()))));
        // 底部设置，最后一行与其他行不一样
        int px = ViewUtils.getDimensionPixelSize(R.dimen.activity_margin_max);
        int px2 = ViewUtils.getDimensionPixelSize(R.dimen.moment_padding_bottom);
        // Only the last row uses px2 as its bottom padding. With 5 items, position 4 gets px2 and
        // positions 0 to 3 get px on all sides.
        itemViewHolderApp.lnlRootView.setPadding(px, px, px, position < getItemCount() - 1 ? px : px2);
    }

    /**
     * 相应操作显示控制
     *
     * @param user
     * @param itemViewHolderApp
     */
    private void displayOperate(ProfileBean user, ItemViewHolderApp itemViewHolderApp) {
        // 是否是个人的动态
        if (this.ownId == user.getId()) {
            // 只能删除
            itemViewHolderApp.btnDelete.setVisibility(isShowDel ? View.VISIBLE : View.GONE);
            // The user's own moment never shows the report and block menu.
            itemViewHolderApp.ivMore.setVisibility(View.GONE);
        } else {
            // 只能屏蔽和举报
            itemViewHolderApp.btnDelete.setVisibility(View.GONE);
            itemViewHolderApp.ivMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 屏蔽和举报的弹窗点击
     *
     * @param momentBean
     */
    private void doMoreClick(MomentBean momentBean) {
        // 初始化弹窗
        Bundle bundle = new Bundle();
        // The block flag is always false here, so the dialog opens in its not-blocked state.
        bundle.putLong("extra_user_id", momentBean.getProfile().getId());
        // 资料中是否屏蔽
        bundle.putBoolean("extra_is_blocked_by_me", false);
        ReportMoreDialog moreDialog = ReportMoreDialog.newInstance(bundle);
        // 响应回调
        moreDialog.setCallback(new ReportMoreDialog.ReportCallback() {
            @Override
            public void onReportClick() {
                // 举报用户
                AppUtils.doReportUser(fm, momentBean.getProfile().getId());
            }

            @Override
            public void onBlockClick() {
                // 屏蔽用户
                AppUtils.doBlockUser(mContext, momentBean.getProfile().getId(), new OnReportUserListener() {
                    @Override
                    public void beginBlockUser() {
                    }

                    @Override
                    public void blockUserSuccessful() {
                        // Removal and refresh run only when there is data to filter.
                        if (dataList != null && !dataList.isEmpty()) {
                            // 屏蔽用户,移除相关操作数据
                            Iterator<MomentBean> it = dataList.iterator();
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException during the loop.
                            while (it.hasNext()) {
                                // Every moment whose author has the blocked id is dropped, not
                                // only the moment that was tapped.
                                if (it.next().getProfile().getId() == momentBean.getProfile().getId()) {
                                    // 移除屏蔽人的数据
                                    it.remove();
                                }
                            }
                            // A full refresh is used because removals can span many scattered
                            // positions.
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void blockUserFailed() {
                    }
                });
            }

            @Override
            public void onCancelClick() {
            }
        });
        moreDialog.show(fm, "ReportMoreDialog");
    }

    protected class ItemViewHolderApp extends ItemViewHolder {
        @BindView
        public TextView tvBasic;
        @BindView
        public TextView tvRegion;
        @BindView
        public TextView tvTime;
        // more
        @BindView
        public View ivMore;

        public ItemViewHolderApp(View itemView) {
            super(itemView);
        }
    }
}
