/*
 * Lists the user's blocked profiles in a RecyclerView whose rows slide open to show action
 * buttons, and lifts a block through the server. The constructor resolves the row layout id and
 * builds helpers shared by all rows. onBindViewHolder fills a row and saves its adapter position
 * in the holder, and the holder's click handlers read that position back to open the profile or
 * send the unblock call. A successful unblock updates the local database, removes the row, reports
 * the new count to the listener and posts a bus event.
 */
package com.ixrovio.dating.basic.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.model.BlockUsersResBean;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.greendao.service.ProfileBeanDBService;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.slidelayout.SlideLayout;
import com.ixrovio.library.slidelayout.SlideManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

import retrofit2.Call;

public class BlockUsersAdapter extends RecyclerView.Adapter {
    /**
     * Layout id of one row. It stays unset until RInject.inject runs at the end of the
     * constructor, and onCreateViewHolder inflates with it, so injection must run before any view
     * is created.
     */
    @BindRes
    private int itemBlockUser;

    /**
     * Applied to each row's SlideLayout on every bind, so a change made through setCanSlide
     * reaches only rows bound afterwards.
     */
    private boolean canSlide = true;

    /**
     * One manager for all rows: each row's state listener passes its open changes and close-all
     * requests to it.
     */
    private SlideManager mSlideManager;
    private OnItemOperateListener mListener;
    private CustomProgressDialog progressDialog;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Used as passed in and shrunk in place when an unblock succeeds; a null list gives a count of
     * zero.
     */
    private List<BlockUsersResBean.BlockUserBean> profilesList;
    protected int photoSize;

    public BlockUsersAdapter(Context context, List<BlockUsersResBean.BlockUserBean> profileBeans) {
        mContext = context;
        profilesList = profileBeans;

        mLayoutInflater = LayoutInflater.from(context);
        mSlideManager = new SlideManager();
        progressDialog = new CustomProgressDialog(mContext);
        photoSize = ViewUtils.getDimensionPixelSize(R.dimen.list_item_photo_size);

        RInject.getInstance().inject(this);
    }

    public void setListener(OnItemOperateListener listener) {
        mListener = listener;
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(itemBlockUser, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final BlockUsersResBean.BlockUserBean profileBean = profilesList.get(position);
        if (profileBean == null) {
            return;
        }

        // The holder keeps its bound position because its click handlers look the bean up by index
        // later.
        itemHolder.position = position;
        itemHolder.mSlideLayout.setEnable(canSlide);
        // The open flag is stored on the bean, so a recycled holder redrawn for this row shows it
        // slid open or closed as it was last left.
        itemHolder.mSlideLayout.setOpen(profileBean.isOpen, false);
        itemHolder.mSlideLayout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout layout, boolean open) {
                profileBean.isOpen = open;
                mSlideManager.onChange(layout, open);
            }

            @Override
            public boolean closeAll(SlideLayout layout) {
                return mSlideManager.closeAll(layout);
            }
        });

        PhotoLoaderUtils.setPlaceholder(itemHolder.ivAvatar, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(itemHolder.ivAvatar, profileBean.getMainPhoto(), photoSize, photoSize, null);
        AppUtils.setGoldIconVisibility(itemHolder.ivGold, profileBean);

        // The trailing comma and space let the name and the age view read as one line, for example
        // "Name, 25".
        itemHolder.tvUsername.setText(profileBean.getName() + ", ");
        itemHolder.tvAge.setText(AppUtils.makeAge(profileBean));
    }

    @Override
    public int getItemCount() {
        return profilesList == null ? 0 : profilesList.size();
    }

    class ItemViewHolder extends RecycleBaseViewHolder {

        @BindView
        private SlideLayout mSlideLayout;
        @BindView
        private SimpleDraweeView ivAvatar;
        @BindView
        private ImageView ivGold;
        @BindView
        private TextView tvUsername;
        @BindView
        private TextView tvAge;
        private int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(ids = "mRootViewLayout")
        public void onRootViewClick(View view) {
            // Repeated taps inside the fast-click window are ignored, here and in the unblock
            // handler.
            if (ViewUtils.isFastClick()) {
                return;
            }

            AppUtils.toUserProfile(mContext, (ProfileBean) profilesList.get(position));
        }

        /**
         * The delete and unblock buttons both send the same unblock request for this row's user.
         */
        @OnClick(ids = {"btnDelete", "btnUnblock"})
        public void onClick(View view) {
            if (ViewUtils.isFastClick()) {
                return;
            }

            // The progress dialog is dismissed in both callbacks, and the row is closed at once so
            // it does not stay slid open while the request runs.
            if (progressDialog != null) {
                progressDialog.show();
            }
            mSlideLayout.close();

            // The bean and id are captured now because the holder may be bound to another row by
            // the time the callback runs.
            final BlockUsersResBean.BlockUserBean blockUser = profilesList.get(position);
            final long userId = blockUser.getId();
            Call<BaseRes> call = RestClient.unblock(userId);
            call.enqueue(new OKHttpCallBack<BaseRes>() {
                @Override
                public void onSuccess(Call<BaseRes> call, BaseRes response) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    ProfileBeanDBService.updateBlockStatus(userId, 0);

                    // The row is found again by identity rather than by the saved position,
                    // because rows may have moved while the request was pending; if the bean is
                    // already gone, nothing is removed.
                    int index = profilesList.indexOf(blockUser);
                    if (index >= 0) {
                        profilesList.remove(index);
                        notifyItemRemoved(index);
                        // Rebinds the rows after the removed one so each holder's saved position
                        // moves down by one; without this, a row that moved from index 4 to 3
                        // would still act on index 4.
                        notifyItemRangeChanged(index, profilesList.size());
                    }

                    if (mListener != null) {
                        // Gets the count left after removal, for example 2 after one of 3 rows is
                        // unblocked.
                        mListener.onItemUnblock(profilesList.size());
                    }

                    BusProvider.getInstance().post(new BlockChangedEvent(userId, false));
                }

                @Override
                public void onError(BaseRes response) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // A message is shown only when the response code differs from the success
                    // code.
                    if (OKHttpCallBack.REQUIRED_SUCCESSFUL != response.getCode()) {
                        ToastUtils.textToast(response.getMessage());
                    }
                }
            });
        }
    }

    public interface OnItemOperateListener {
        void onItemUnblock(int profileSize);
    }
}
