package com.ixrovio.dating.contacts.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.contacts.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.MatchResBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.UpgradePageM;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.slidelayout.SlideLayout;
import com.ixrovio.library.slidelayout.SlideManager;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

import retrofit2.Call;

/**
 * The constructor stores the caller's list reference as it is, and successful delete and unmatch
 * responses remove beans from it, so the caller sees those removals in its own list.
 */
public class LikesListAdapter extends RecyclerView.Adapter {

    /**
     * Values accepted for type. They decide the delete button label, whether the like button is
     * visible, which request the delete button sends, and whether blurred mode can apply.
     */
    public static final int LIST_TYPE_LIKE_ME = 1;
    public static final int LIST_TYPE_MY_LIKE = 2;
    public static final int LIST_TYPE_MATCHED = 3;

    protected Context mContext;
    protected int type;
    protected int photoSize;
    private List<ProfileBean> profilesList;
    private LayoutInflater mLayoutInflater;
    /**
     * Applied once to each holder when it is created. For LIKE_ME rows the bind step replaces it
     * per row with a value based on the bean's status.
     */
    private boolean isSwipeEnable;
    /**
     * Every row's state listener forwards its open and close changes to this single manager.
     */
    private SlideManager mSlideManager;

    /**
     * These stay 0 until RInject.inject runs at the end of the constructor.
     */
    @BindRes(type = "drawable")
    protected int icListMsg;
    @BindRes(type = "drawable")
    protected int icListMsgBlur;
    /**
     * Layout id inflated for every row. It is injected too, so creating holders depends on the
     * constructor having finished.
     */
    @BindRes
    private int itemContactsLikes;

    /**
     * True only in LIKE_ME mode, when the user's gold value is 0 and the upgrade page is shown for
     * LikesMeFragment. In that case rows show blurred avatars, filtered text and blur icons.
     */
    private boolean isStand = false;
    protected OnLikedListener likedListener;
    private ProfileBean myProfileBean;
    protected OnItemOperateListener operateListener;
    /**
     * A single dialog shared by all rows. It is shown when delete is tapped and dismissed by
     * whichever delete or unmatch callback arrives.
     */
    private CustomProgressDialog progressDialog;

    public LikesListAdapter(Context mContext, List<ProfileBean> profileBeans, boolean isSwipeEnable, int type) {
        this.mContext = mContext;
        this.profilesList = profileBeans;
        this.isSwipeEnable = isSwipeEnable;
        this.type = type;
        mLayoutInflater = LayoutInflater.from(mContext);
        mSlideManager = new SlideManager();
        progressDialog = new CustomProgressDialog(mContext);
        myProfileBean = BaseApp.getInstance().getMyProfile();

        // Computed once here, so later changes to the profile's gold value do not affect this
        // adapter's rows. Example: gold 0, type 1 and upgrade shown gives true; gold 1 gives false
        // whatever the other values are.
        isStand = (myProfileBean.getGold() == 0 && type == LIST_TYPE_LIKE_ME) && UpgradePageM.getInstance().isShowUpgrade("LikesMeFragment");

        this.photoSize = ViewUtils.getDimensionPixelSize(R.dimen.list_item_photo_size);
        // Runs last. Until it runs, itemContactsLikes and both message drawable ids are 0.
        RInject.getInstance().inject(this);
    }

    public void setOperateListener(OnItemOperateListener listener) {
        this.operateListener = listener;
    }

    public void setLikedListener(OnLikedListener l){
        this.likedListener = l;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(itemContactsLikes, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        ProfileBean profileBean = profilesList.get(position);
        // A null entry returns early, so a recycled holder keeps the bean, position and content it
        // last showed.
        if (profileBean == null) {
            return;
        }

        // The click handlers read these fields, so they must be
        // refreshed on every bind.
        itemHolder.position = position;
        itemHolder.profileBean = profileBean;

        // Restores the stored open state without animation, because the holder may previously have
        // shown another row that was open.
        itemHolder.mSlideLayout.setOpen(profileBean.isOpen, false);
        // A fresh listener is built on each bind, so it writes the open state back to this row's
        // bean.
        itemHolder.mSlideLayout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout mSlideLayout, boolean isOpen) {
                profileBean.isOpen = isOpen;
                mSlideManager.onChange(mSlideLayout, isOpen);
            }

            @Override
            public boolean closeAll(SlideLayout mSlideLayout) {
                return mSlideManager.closeAll(mSlideLayout);
            }
        });

        if (type == LIST_TYPE_LIKE_ME) {
            // Only LIKE_ME rows override the swipe setting chosen at creation. Status 1 disables
            // swiping, and any other status enables it, even if swiping was turned off in the
            // constructor.
            itemHolder.mSlideLayout.setEnable(profileBean.getStatus() != 1);
        }

        // Set in both branches before the avatar path runs, so a gender-based placeholder is
        // always in place first.
        PhotoLoaderUtils.setPlaceholder(itemHolder.ivAvatar, profileBean.getGender());
        if (!isStand) {
            PhotoLoaderUtils.setAvatar(itemHolder.ivAvatar, profileBean.getMainPhoto(), photoSize, photoSize, null);
            itemHolder.tvUsername.setText(profileBean.getName() + ", ");
            itemHolder.tvAge.setText(AppUtils.makeAge(profileBean));
            if (itemHolder.tvRegion != null){
                itemHolder.tvRegion.setText(AppUtils.makeSimpleRegion(profileBean));
            }
            // Any likedByMe value above 0 counts as liked. doLike sets it to 1 and doDislike sets
            // it to 0.
            itemHolder.btnLike.setImageResource(profileBean.getLikedByMe() > 0 ? R.drawable.ic_contacts_liked : R.drawable.ic_contacts_like);

            showMessageBtn(itemHolder.btnMessage, false);
        } else {
            makeBlurAvatar(itemHolder.ivAvatar, photoSize, profileBean.getGender(), profileBean.getMainPhoto());
            SpannableString nameSpan = AppUtils.makeInfoFilterSpan(profileBean.getName() + ", ");
            itemHolder.tvUsername.setText(nameSpan);

            SpannableString ageSpan = AppUtils.makeLabelFilterSpan(AppUtils.makeAge(profileBean));
            itemHolder.tvAge.setText(ageSpan);

            if (itemHolder.tvRegion != null){
                SpannableString regionSpan = AppUtils.makeLabelFilterSpan(AppUtils.makeSimpleRegion(profileBean));
                itemHolder.tvRegion.setText(regionSpan);
            }

            itemHolder.btnLike.setImageResource(profileBean.getLikedByMe() > 0 ? R.drawable.ic_contacts_liked_blur : R.drawable.ic_contacts_like_blur);
            showMessageBtn(itemHolder.btnMessage, true);
            // The blur icon is set first, and the visibility call below then decides whether
            // ivGold shows at all.
            itemHolder.ivGold.setImageResource(R.drawable.ic_gold_blur);
        }

        // Runs in both modes, after the blurred branch may have swapped the icon.
        AppUtils.setGoldIconVisibility(itemHolder.ivGold, profileBean);

    }


    /**
     * Picks the blurred or the normal injected message drawable. Subclasses can override it
     * because it is protected.
     */
    protected void showMessageBtn(ImageView btnMessage, boolean isViewBlur) {
        // only set when the resource id was resolved to an app resource
        if (btnMessage != null && icListMsg > 0x7F000000) {
            btnMessage.setImageResource(isViewBlur ? icListMsgBlur : icListMsg);
        }
    }

    /**
     * Public hook that delegates to AppUtils, so a subclass can change how blurred avatars are
     * drawn.
     */
    public void makeBlurAvatar(SimpleDraweeView view, int vectorSize, String gender, String avatar){
        AppUtils.makeBlurAvatar(view, vectorSize, gender, avatar);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return (profilesList == null) ? 0 : profilesList.size();
    }

    /**
     * A non-static inner class, so it reads the adapter's type, listeners, dialog and list
     * directly. Its constructor uses mSlideLayout and btnDelete right after super, so the BindView
     * fields must already be set by then.
     */
    class ItemViewHolder extends RecycleBaseViewHolder {

        @BindView
        private SlideLayout mSlideLayout;

        @BindView
        private SimpleDraweeView ivAvatar;
        @BindView
        private ImageView btnLike;
        @BindView
        private ImageView btnMessage;
        @BindView
        private ImageView ivGold;
        @BindView
        private TextView tvUsername;
        @BindView
        private TextView tvAge;
        @BindView
        private TextView tvRegion;
        @BindView
        private TextView btnDelete;

        /**
         * Refreshed on every bind. The delete and unmatch handlers copy profileBean into a local
         * target at click time; like and unlike read the field again when their response arrives.
         */
        private ProfileBean profileBean;
        private int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mSlideLayout.setEnable(isSwipeEnable);
            // The label follows the list type. Any other type keeps the layout's own text.
            if (type == LIST_TYPE_MATCHED) {
                btnDelete.setText(R.string.btn_unmatched);
            } else if (type == LIST_TYPE_MY_LIKE) {
                btnDelete.setText(R.string.label_unlike);
            } else if (type == LIST_TYPE_LIKE_ME) {
                btnDelete.setText(R.string.label_delete);
            }

            // The like button is shown only in the LIKE_ME list.
            btnLike.setVisibility(type == LIST_TYPE_LIKE_ME ? View.VISIBLE : View.GONE);
        }

        @OnClick(ids = {"mRootViewLayout", "btnLike", "btnMessage", "btnDelete"})
        public void onClick(View view) {
            // Ignores repeated taps that come too close together, so a double tap does not send
            // two requests.
            if (ViewUtils.isFastClick()) return;

            int i = view.getId();
            // A row tap looks up the profile by the stored position, and the other buttons use the
            // stored bean.
            if (i == R.id.mRootViewLayout) {
                AppUtils.toUserProfile(mContext, profilesList.get(position));
            } else if (i == R.id.btnLike) {
                // If the profile is already liked, a confirmation dialog is shown before unliking.
                // If it is not, the like is sent straight away with no dialog.
                if (profileBean.getLikedByMe() > 0) {
                    final CustomAlertDialog alertDialog = new CustomAlertDialog(mContext);
                    alertDialog.builder().setCanceledOnTouchOutside(true).setMsg(R.string.dislike_dialog_title)
                            .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.btn_dislike, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doDislike();
                                    alertDialog.dismiss();
                                }
                            }).show();
                } else {
                    doLike();
                }

            } else if (i == R.id.btnMessage) {
                toChat(profileBean);
            } else if (i == R.id.btnDelete) {
                // The success or error callback of the request sent below dismisses this dialog.
                if (progressDialog != null) {
                    progressDialog.show();
                }
                // The row is closed before the request, whatever the outcome turns out to be.
                mSlideLayout.close();
                if (type == LIST_TYPE_MATCHED) {
                    doUnmatched();
                } else if (type == LIST_TYPE_MY_LIKE || type == LIST_TYPE_LIKE_ME) {
                    doDeleteLike(type == LIST_TYPE_LIKE_ME);
                    // Only the MY_LIKE and LIKE_ME paths reset the label to their list's label,
                    // and they do so before the request completes.
                    btnDelete.setText(type == LIST_TYPE_MY_LIKE ? R.string.label_unlike : R.string.label_delete);
                }
            }
        }

        private void doLike(){
            // On success, marks the bean and the icon as liked, and reports a match when the
            // response's isMatched is above 0.
            RestClient.likeProfile(profileBean.getId()).enqueue(new OKHttpCallBack<MatchResBean>() {
                @Override
                public void onSuccess(Call<MatchResBean> call, MatchResBean bean) {
                    profileBean.setLikedByMe(1);
                    btnLike.setImageResource(R.drawable.ic_contacts_liked);
                    if (likedListener != null){
                        likedListener.onLiked(profileBean.getId(), true, bean.getIsMatched() > 0);
                    }

                    // Posted even when likedListener is null, so other bus subscribers still learn
                    // of the change.
                    BusProvider.getInstance().post(new LikeProfileEvent(profileBean.getId(), true, bean.getIsMatched() > 0));

                }

                @Override
                public void onError(BaseRes error) {
                    // A null error, or one whose code equals REQUIRED_SUCCESSFUL, shows no toast.
                    if (error != null && error.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL){
                        ToastUtils.textToast(error.getMessage());
                    }
                }
            });
        }

        /**
         * Runs only after the dialog is confirmed. On success it clears likedByMe and restores the
         * like icon, and the bean stays in the list.
         */
        private void doDislike() {
            RestClient.unlikeProfile(profileBean.getId()).enqueue(new OKHttpCallBack<BaseRes>() {
                @Override
                public void onSuccess(Call<BaseRes> call, BaseRes bean) {
                    profileBean.setLikedByMe(0);
                    btnLike.setImageResource(R.drawable.ic_contacts_like);
                    if (operateListener != null) {
                        operateListener.onItemOperate(profilesList.size());
                    }
                    if (likedListener != null){
                        likedListener.onLiked(profileBean.getId(), false, false);
                    }

                    BusProvider.getInstance().post(new LikeProfileEvent(profileBean.getId(), false, false));
                }

                @Override
                public void onError(BaseRes error) {
                    if (error != null && error.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL){
                        ToastUtils.textToast(error.getMessage());
                    }
                }
            });
        }


        private void doUnmatched() {
            // Taken at click time because the holder may be rebound to another row before the
            // response arrives.
            final ProfileBean target = profileBean;
            RestClient.unmatched(profileBean.getId()).enqueue(new OKHttpCallBack<BaseRes>() {
                @Override
                public void onSuccess(Call<BaseRes> call, BaseRes bean) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Removes the bean captured when the request was sent. notifyDataSetChanged
                    // then rebinds every row, which refreshes each holder's stored position.
                    profilesList.remove(target);
                    notifyDataSetChanged();
                    // Reports the size after removal; for example, 5 rows become 4.
                    if (operateListener != null){
                        operateListener.onItemOperate(profilesList.size());
                    }
                    // target still refers to the removed bean, so the event carries the
                    // removed user's id.
                    BusProvider.getInstance().post(new LikeProfileEvent(target.getId(), false, false));
                }

                @Override
                public void onError(BaseRes error) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (error != null && error.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL){
                        ToastUtils.textToast(error.getMessage());
                    }
                }
            });
        }

        /**
         * Follows the same flow as doUnmatched, but sends the unlike request with a flag that is
         * true only in the LIKE_ME list.
         */
        private void doDeleteLike(boolean isLikeMe) {
            final ProfileBean target = profileBean;
            RestClient.unlikeProfile(profileBean.getId(), isLikeMe).enqueue(new OKHttpCallBack<BaseRes>() {
                @Override
                public void onSuccess(Call<BaseRes> call, BaseRes bean) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Removing by object rather than by the stored position keeps the right bean
                    // even if rows have shifted since the click.
                    profilesList.remove(target);
                    notifyDataSetChanged();
                    if (operateListener != null){
                        operateListener.onItemOperate(profilesList.size());
                    }

                    // After a delete the event always reports not liked and not matched.
                    BusProvider.getInstance().post(new LikeProfileEvent(target.getId(), false, false));
                }

                @Override
                public void onError(BaseRes error) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (error != null && error.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL){
                        ToastUtils.textToast(error.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Overridable hook used by the message button to open a chat.
     */
    protected void toChat(ProfileBean profileBean) {
        AppUtils.toChat(mContext, profileBean);
    }

    /**
     * Called after an unlike, unmatch or delete with the list's size at that moment.
     */
    public interface OnItemOperateListener {
        void onItemOperate(int listSize);
    }

    /**
     * Receives the profile id, the new liked state and whether a match was reported.
     */
    public interface OnLikedListener{
        void onLiked(long userId, boolean isLiked, boolean isMatched);
    }
}
