/*
 * Lists private-photo access entries in a RecyclerView of slide-open rows, from which the user can
 * open the other profile, share private photos, unshare or delete an entry. The constructor reads
 * the user's own profile id, creates one SlideManager and one progress dialog shared by all rows,
 * and then runs RInject, which supplies the layout id that onCreateViewHolder inflates.
 * onBindViewHolder sets each row's state from its bean, and ItemViewHolder handles taps by calling
 * HttpApiClient. On success it updates the bean or the list and refreshes the rows, and a deletion
 * reports the remaining count through OnItemOperateListener.
 */
package com.ixrovio.dating.basic.profiles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.profiles.model.PrivateAccessBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.slidelayout.SlideLayout;
import com.ixrovio.library.slidelayout.SlideManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

import retrofit2.Call;

public class RequestedAccessAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<PrivateAccessBean> accessBeanList;
    private int photoSize;
    /**
     * Compared as a string with an entry's fromId to tell entries this user started from those
     * started by others.
     */
    private long ownProfileId;

    /**
     * Receives every row's open and close changes and its closeAll calls.
     */
    private SlideManager mSlideManager;

    /**
     * Read by onCreateViewHolder as a layout id; nothing in this class assigns it except the
     * RInject call in the constructor.
     */
    @BindRes
    private int itemPrivateAccess;

    private CustomProgressDialog progressDialog;

    private OnItemOperateListener mListener;

    public void setListener(OnItemOperateListener listener) {
        mListener = listener;
    }

    public RequestedAccessAdapter(Context context, List<PrivateAccessBean> accessBeanList) {
        this.mContext = context;
        this.accessBeanList = accessBeanList;
        this.mLayoutInflater = LayoutInflater.from(context);
        photoSize = ViewUtils.getDimensionPixelSize(R.dimen.list_item_photo_size);
        // Read once, so the adapter does not see later changes to the user's own profile.
        ownProfileId = BaseApp.getInstance().getMyProfile().getId();
        mSlideManager = new SlideManager();
        progressDialog = new CustomProgressDialog(context);
        // Runs last, after every field the constructor sets directly has been assigned.
        RInject.getInstance().inject(this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(itemPrivateAccess, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final PrivateAccessBean accessBean = accessBeanList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.accessBean = accessBean;
        // Index of this entry at bind time.
        itemViewHolder.position = position;

        // The gender-based placeholder is set before the avatar load starts.
        PhotoLoaderUtils.setPlaceholder(itemViewHolder.ivAvatar, accessBean.getGender());
        int photoWith = ViewUtils.getDimensionPixelSize(R.dimen.profile_avatar_size);
        PhotoLoaderUtils.setAvatar(itemViewHolder.ivAvatar, accessBean.getMainPhoto(), photoWith, photoWith, null);
        // The name is followed by a comma and a space so it reads before the age, e.g. "Name, "
        // then the age text.
        itemViewHolder.tvUsername.setText(accessBean.getName() + ", ");
        itemViewHolder.tvAge.setText(AppUtils.makeAge(accessBean));
        // Status 11 shows the unshare button and any other status shows share; the check below
        // then hides both for entries this user started.
        if (accessBean.getRequestStatus() == 11) {
            itemViewHolder.btnShare.setVisibility(View.GONE);
            itemViewHolder.btnUnshare.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.btnShare.setVisibility(View.VISIBLE);
            itemViewHolder.btnUnshare.setVisibility(View.GONE);
        }

        if (accessBean.getFromId().equals("" + ownProfileId)) {
            itemViewHolder.btnShare.setVisibility(View.GONE);
            itemViewHolder.btnUnshare.setVisibility(View.GONE);
        }

        // Restores the row's open state from the bean, so a recycled holder shows this entry's
        // state.
        itemViewHolder.mSlideLayout.setOpen(accessBean.isOpen, false);
        // The listener is replaced on every bind; its onChange writes the new state back to this
        // entry's bean so it survives scrolling.
        itemViewHolder.mSlideLayout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout v, boolean isOpen) {
                ((PrivateAccessBean) accessBean).isOpen = isOpen;
                mSlideManager.onChange(v, isOpen);
            }

            @Override
            public boolean closeAll(SlideLayout v) {
                return mSlideManager.closeAll(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return accessBeanList != null ? accessBeanList.size() : 0;
    }

    class ItemViewHolder extends RecycleBaseViewHolder {

        @BindView
        private SlideLayout mSlideLayout;
        @BindView
        private SimpleDraweeView ivAvatar;
        @BindView
        private TextView tvUsername;
        @BindView
        private TextView tvAge;
        @BindView
        private TextView btnShare;
        @BindView
        private TextView btnUnshare;

        private PrivateAccessBean accessBean;
        private int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The root and the avatar open the profile, and the three buttons act on the entry.
         */
        @OnClick(ids = {"mRootViewLayout", "ivAvatar", "btnShare", "btnUnshare", "btnDelete"})
        public void onClick(View view) {
            if (ViewUtils.isFastClick()) {
                return;
            }

            int id = view.getId();
            if (id == R.id.mRootViewLayout || id == R.id.ivAvatar) {
                // For an entry this user started, the other party is getRequestId, otherwise
                // getFromId. For example, with own id 42, fromId "42" and requestId "77", profile
                // 77 opens; the chosen id must parse as a long.
                String selectedProfileId = accessBean.getFromId().equals("" + ownProfileId)
                                           ? accessBean.getRequestId() : accessBean.getFromId();

                // The row's display fields are copied into a new ProfileBean, which is handed to
                // AppUtils.toUserProfile.
                ProfileBean profileBean = new ProfileBean();
                profileBean.setId(Long.parseLong(selectedProfileId));
                profileBean.setName(accessBean.getName());
                profileBean.setAge(accessBean.getAge());
                profileBean.setBirthday(accessBean.getBirthday());
                profileBean.setMainPhoto(accessBean.getMainPhoto());
                profileBean.setGender(accessBean.getGender());
                profileBean.setStatus(accessBean.getStatus());
                AppUtils.toUserProfile(mContext, profileBean);
            } else if (id == R.id.btnShare) {
                httpDoShare();
            } else if (id == R.id.btnUnshare) {
                // Unshare asks for confirmation first, while btnDelete deletes straight away.
                final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
                confirmDialog.builder()
                             .setCanceledOnTouchOutside(true)
                             .setMsg(com.ixrovio.library.R.string.tips_unshare_private_photo)
                             .setNegativeButton(com.ixrovio.library.R.string.label_cancel, new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     confirmDialog.dismiss();
                                 }
                             })
                             .setPositiveButton(com.ixrovio.library.R.string.label_unshare, new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     httpDeletePrivateAccess();
                                     confirmDialog.dismiss();
                                 }
                             })
                             .show();
            } else if (id == R.id.btnDelete) {
                httpDeletePrivateAccess();
            }
        }

        private void httpDoShare() {
            // The bean is captured now, so the callback updates the entry the request was made for
            // even if this holder is rebound meanwhile.
            final PrivateAccessBean sharedBean = accessBean;
            HttpApiClient.sharePrivatePhoto(accessBean.getFromId())
                         .enqueue(new OKHttpCallBack<BaseRes>() {
                             @Override
                             public void onSuccess(Call<BaseRes> call, BaseRes response) {
                                 // Status 11 makes the next bind show unshare instead of share.
                                 sharedBean.setRequestStatus(11);
                                 notifyDataSetChanged();
                             }

                             @Override
                             public void onError(BaseRes baseRes) {
                                 if (baseRes != null && baseRes.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL) {
                                     ToastUtils.textToast(baseRes.getMessage());
                                 }
                             }
                         });
        }

        private void httpDeletePrivateAccess() {
            // The progress dialog stays up until either callback dismisses it.
            if (progressDialog != null) progressDialog.show();
            // The row is closed before the request is sent.
            mSlideLayout.close();

            final PrivateAccessBean deletedBean = accessBean;
            // Both unshare and delete send the same request, keyed by fromId.
            HttpApiClient.deletePrivateAccess("" + accessBean.getFromId())
                         .enqueue(new OKHttpCallBack<BaseRes>() {
                             @Override
                             public void onSuccess(Call<BaseRes> call, BaseRes response) {
                                 if (progressDialog != null) progressDialog.dismiss();

                                 // Removes the entry the request was made for, then reports the remaining
                                 // count, which is 0 when the list becomes empty.
                                 accessBeanList.remove(deletedBean);
                                 notifyDataSetChanged();

                                 if (mListener != null) {
                                     mListener.onItemUnblock(accessBeanList.size());
                                 }
                             }

                             @Override
                             public void onError(BaseRes baseRes) {
                                 if (progressDialog != null) progressDialog.dismiss();

                                 // Failures leave the list unchanged; a toast appears only for a
                                 // non-null response whose code is not REQUIRED_SUCCESSFUL.
                                 if (baseRes != null && baseRes.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL) {
                                     ToastUtils.textToast(baseRes.getMessage());
                                 }
                             }
                         });
        }
    }

    /**
     * onItemUnblock receives the number of entries left after each successful deletion.
     */
    public interface OnItemOperateListener {

        void onItemUnblock(int size);
    }
}
