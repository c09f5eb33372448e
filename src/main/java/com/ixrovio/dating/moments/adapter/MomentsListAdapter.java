/*
 * Binds a list of MomentBean cards, one card layout per row, and handles taps on each card.
 * Binding fills photos, text and like and comment counts. It shows either the delete button (own
 * moments, when isShowDel is on) or the report layout (other users' moments), decided by comparing
 * each author's id with ownId. The holder keeps the bound bean and position; its handlers open the
 * detail screen or a profile, confirm and send a delete, or send a like or revoke through
 * HttpApiClient. Success callbacks change the bean or dataList and then call notifyDataSetChanged,
 * which rebinds every row from the updated data.
 */
package com.ixrovio.dating.moments.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.moments.R;
import com.ixrovio.dating.moments.http.HttpApiClient;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;
import com.ixrovio.library.widget.ReportMoreLayout;

import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

public class MomentsListAdapter extends RecyclerView.Adapter {
    /**
     * Id of the signed-in profile, read once in the constructor and compared with each author's id
     * in displayOperate.
     */
    protected       long             ownId;
    /**
     * Card layout id filled by RInject.inject in the constructor.
     */
    @BindRes
    protected       int              itemMomentsCard;
    // View
    protected       Context          mContext;
    // Data
    protected       FragmentManager  fm;
    protected       LayoutInflater   mLayoutInflater;
    // Drawable
    protected       Drawable         voteNormal, voteActivity;
    protected       List<MomentBean> dataList;
    protected       int              photoSize;
    /**
     * Off by default, so even the user's own moments hide the delete button until
     * setShowDel(true).
     */
    protected       boolean          isShowDel         = false;
    private         OnOperateListener mListener;

    public MomentsListAdapter(Context mContext, List<MomentBean> dataList) {
        super();
        this.mContext = mContext;
        this.dataList = dataList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        photoSize = ViewUtils.getDimensionPixelSize(R.dimen.moment_list_item_photo_size);
        voteNormal = ViewUtils.getDrawable(R.drawable.ic_moments_card_like);
        // setCompoundDrawables draws each drawable with the bounds it already has, so both icons
        // get bounds from their minimum size here; without them the icons would have no size on
        // the button.
        voteNormal.setBounds(0, 0, voteNormal.getMinimumWidth(), voteNormal.getMinimumHeight());
        voteActivity = ViewUtils.getDrawable(R.drawable.ic_moments_card_liked);
        voteActivity.setBounds(0, 0, voteActivity.getMinimumWidth(), voteActivity.getMinimumHeight());
        // Runs before any holder is created, so itemMomentsCard is set by the time
        // onCreateViewHolder inflates it.
        RInject.getInstance().inject(this);
        // Needs a loaded profile in BaseApp at construction time; the id is not read again later.
        ownId = BaseApp.getInstance().getMyProfile().getId();
    }

    public void setListener(OnOperateListener listener) {
        mListener = listener;
    }

    /**
     * Read at bind time by initReportLayout, so rows bound before this call keep the earlier
     * value.
     */
    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    /**
     * Stores the flag only; visible rows change once they are rebound.
     */
    public void setShowDel(boolean isShowDel) {
        this.isShowDel = isShowDel;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(itemMomentsCard, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MomentBean momentBean = dataList.get(position);
        ItemViewHolder h = (ItemViewHolder) holder;
        // The holder keeps the bean and position so its click handlers and HTTP callbacks work on
        // this moment.
        h.momentBean = momentBean;
        h.position = position;
        ProfileBean profileBean = momentBean.getProfile();
        List<PhotoBean> list = momentBean.getImagesList();
        // The card photo is the first image's URL, or an empty string when the moment has no
        // images.
        String mainImage = (list == null || momentBean.getImagesList().isEmpty()) ? "" : momentBean.getImagesList().get(0).getImageUrl();
        PhotoLoaderUtils.setAvatar(h.ivPhoto, mainImage, 500, 500);
        // Setting "" for empty content clears text left over from a recycled row.
        if (!TextUtils.isEmpty(momentBean.getContent())) {
            h.tvDesc.setText(momentBean.getContent());
        } else {
            h.tvDesc.setText("");
        }
        PhotoLoaderUtils.setPlaceholder(h.ivAvatar, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(h.ivAvatar, profileBean.getMainPhoto(), photoSize, photoSize, null);
        AppUtils.setGoldIconVisibility(h.ivGold, profileBean);
        h.tvUsername.setText(profileBean.getName());
        displayOperate(profileBean, h);
        // Any voted value above 0 counts as liked. Counts of 0 or less show as empty text:
        // totalVotes 3 shows "3", 0 shows nothing.
        boolean isVoted = momentBean.getVoted() > 0;
        h.btnLike.setText(momentBean.getTotalVotes() > 0 ? "" + momentBean.getTotalVotes() : "");
        h.btnLike.setCompoundDrawables(isVoted ? voteActivity : voteNormal, null, null, null);
        h.btnComments.setText(momentBean.getTotalComments() > 0 ? "" + momentBean.getTotalComments() : "");
        initReportLayout(h, momentBean);
        int padding = ViewUtils.getDimensionPixelSize(R.dimen.activity_margin_max);
        int paddingB = ViewUtils.getDimensionPixelSize(R.dimen.moment_padding_bottom);
        // Only the last row gets the separate bottom padding. Example: with 5 moments, positions 0
        // to 3 use padding and position 4 uses paddingB; notifyDataSetChanged after a removal
        // recomputes this.
        h.lnlRootView.setPadding(padding, padding, padding, (position < getItemCount() - 1) ? padding : paddingB);
    }

    /**
     * Points the report layout at the moment's author and installs a listener. The listener closes
     * over momentBean, so it acts on the moment bound at that time.
     */
    protected void initReportLayout(ItemViewHolder holder, MomentBean momentBean) {
        holder.mReportMoreLayout.initUI(momentBean.getProfile().getId(), false);
        holder.mReportMoreLayout.setFragmentManager(fm);
        holder.mReportMoreLayout.setListener(new OnReportUserListener() {
            @Override
            public void beginBlockUser() {

            }

            @Override
            public void blockUserSuccessful() {
                // Removing through the iterator is how the list can be changed while walking it.
                // Every moment whose author id matches the blocked author is dropped, not only the
                // tapped one, and then all rows are rebound.
                if (dataList != null && !dataList.isEmpty()) {
                    Iterator<MomentBean> iterator = dataList.iterator();
                    while (iterator.hasNext()) {
                        MomentBean item = iterator.next();
                        if (item.getProfile().getId() == momentBean.getProfile().getId()) {
                            iterator.remove();
                        }
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void blockUserFailed() {

            }
        });
    }

    /**
     * 显示操作对象（删除、举报或拉黑）
     */
    protected void displayOperate(ProfileBean profileBean, ItemViewHolder holder) {
        // Own moment: the delete button follows isShowDel and reporting is hidden. Anyone else's
        // moment: delete is hidden and the report layout shown.
        if (ownId == profileBean.getId()) {
            holder.btnDelete.setVisibility(isShowDel ? View.VISIBLE : View.GONE);
            holder.mReportMoreLayout.setVisibility(View.GONE);
        } else {
            holder.btnDelete.setVisibility(View.GONE);
            holder.mReportMoreLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public interface OnOperateListener {
        void onMoreClick(MomentBean bean);
    }

    public class ItemViewHolder extends RecycleBaseViewHolder {
        @BindView
        public  ViewGroup            lnlRootView;
        @BindView
        public  ReportMoreLayout     mReportMoreLayout;
        @BindView
        public  SimpleDraweeView     ivAvatar, ivPhoto;
        @BindView
        public  TextView             tvUsername, tvDesc;
        @BindView
        public  TextView             btnLike, btnComments;
        @BindView
        public  View                 btnDelete, ivGold;
        public  int                  position;
        public  MomentBean           momentBean;
        /**
         * Set while a like request is in flight and cleared in both callbacks, so a second like
         * tap sends nothing until the first request answers.
         */
        private boolean              isDoingLike       = false;

        @OnClick(ids = { "lnlRootView", "btnComments" })
        public void onClick(View view) {
            // Both the card and the comment button open the detail screen, with the whole bean in
            // the bundle under "extra_moment_bean".
            if (ViewUtils.isFastClick() || momentBean == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_moment_bean", momentBean);
            RouteX.getInstance().make(mContext).build("MomentDetailsActivity").with(bundle).navigation();
        }

        /**
         * Each listed view opens the author's profile.
         */
        @OnClick(ids = { "ivAvatar", "tvUsername", "ivGold", "tvRegion" })
        public void onAvatarClick(View view) {
            if (ViewUtils.isFastClick() || momentBean == null) {
                return;
            }
            AppUtils.toUserProfile(mContext, momentBean.getProfile());
        }

        @OnClick(ids = { "btnDelete", "btnLike" })
        public void onOperateClick(View view) {
            if (ViewUtils.isFastClick() || momentBean == null) {
                return;
            }
            int id = view.getId();
            if (id == R.id.btnDelete) {
                doDelete();
            } else if (id == R.id.btnLike) {
                // A liked moment is revoked on tap; an unliked one is liked unless a like request
                // is still pending.
                if (momentBean.getVoted() > 0) {
                    doRevote();
                } else {
                    if (!isDoingLike) {
                        doLike();
                    }
                }
            }
        }

        /**
         * Asks for confirmation first: the positive button sends the delete request and then
         * dismisses, the negative button only dismisses.
         */
        private void doDelete() {
            CustomAlertDialog dialog = new CustomAlertDialog(mContext);
            dialog.builder().setCanceledOnTouchOutside(true).setMsg(R.string.delete_moment_dialog_title).setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).setPositiveButton(R.string.label_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doHttpDelete();
                    dialog.dismiss();
                }
            }).show();
        }

        private void doHttpDelete() {
            // Captured before the async call so the callback removes the moment that was tapped,
            // even if this holder has since been rebound to another row.
            final MomentBean bean = momentBean;
            HttpApiClient.deleteMoment(bean.getId()).enqueue(new OKHttpCallBack<BaseRes>() {
                @Override
                public void onSuccess(Call<BaseRes> call, BaseRes res) {
                    // Removes the moment the request was sent for, then rebinds all rows so
                    // positions and the last-row padding are recomputed.
                    dataList.remove(bean);
                    notifyDataSetChanged();
                }

                @Override
                public void onError(BaseRes res) {
                    // A toast is shown only for a non-null response whose code differs from
                    // REQUIRED_SUCCESSFUL.
                    if (res != null && res.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL) {
                        ToastUtils.textToast(res.getMessage());
                    }
                }
            });
        }

        /**
         * 撤销投票
         */
        private void doRevote() {
            // Captured so the callback updates the moment that was tapped.
            final MomentBean bean = momentBean;
            HttpApiClient.revokeMoment(bean.getId()).enqueue(new OKHttpCallBack<BaseRes>() {
                @Override
                public void onSuccess(Call<BaseRes> call, BaseRes res) {
                    // Example: totalVotes 3 becomes 2 and shows "2"; 1 becomes 0 and shows empty
                    // text. The bean is then marked unliked, so the rebind draws voteNormal.
                    int likeCount = bean.getTotalVotes() - 1;
                    btnLike.setText(likeCount > 0 ? "" + likeCount : "");
                    btnLike.setCompoundDrawables(voteNormal, null, null, null);
                    bean.setVoted(0);
                    bean.setTotalVotes(likeCount);
                    notifyDataSetChanged();
                }

                @Override
                public void onError(BaseRes res) {
                    if (res != null && res.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL) {
                        ToastUtils.textToast(res.getMessage());
                    }
                }
            });
        }

        /**
         * 点赞
         */
        protected void doLike() {
            // Set before sending so onOperateClick ignores further like taps until a callback
            // clears it.
            isDoingLike = true;
            final MomentBean bean = momentBean;
            HttpApiClient.voteMoment(bean.getId(), bean.getProfileId()).enqueue(new OKHttpCallBack<BaseRes>() {
                @Override
                public void onSuccess(Call<BaseRes> call, BaseRes res) {
                    isDoingLike = false;
                    // The new count is based on the moment captured when the request was sent.
                    // The button is updated directly and then the whole list is rebound.
                    int likeCount = bean.getTotalVotes() + 1;
                    btnLike.setText(likeCount > 0 ? "" + likeCount : "");
                    btnLike.setCompoundDrawables(voteActivity, null, null, null);
                    bean.setVoted(1);
                    bean.setTotalVotes(likeCount);
                    notifyDataSetChanged();
                }

                @Override
                public void onError(BaseRes res) {
                    // Cleared on failure too, so the user can tap like again.
                    isDoingLike = false;
                    if (res != null && res.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL) {
                        ToastUtils.textToast(res.getMessage());
                    }
                }
            });
        }

        public ItemViewHolder(View view) {
            super(view);
        }
    }
}
