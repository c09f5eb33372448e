/*
 * Shows the swipe deck of recommended profiles and turns each swipe into a like or pass request.
 * startLoading fetches profiles, loadData turns them into card items (with an upload-photo card
 * first when the user has no main photo), and the adapter feeds them to the StackCardsView. The
 * view's callbacks drive onCardScrolled for the like and dislike icons and onCardDismiss for the
 * requests. Bus events for photo uploads, likes and blocks act only on the top card, index 0 of
 * the adapter. The host supplies the listeners and a FragmentManager for dialogs, and calls
 * onDestroyView to unregister from the bus.
 */
package com.ixrovio.dating.swipe.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.swipe.R;
import com.ixrovio.dating.swipe.adaper.CardAdapter;
import com.ixrovio.dating.swipe.dialog.ContactsMatchDialog;
import com.ixrovio.dating.swipe.http.HttpApiClient;
import com.ixrovio.dating.swipe.listener.OnStatusChangeListener;
import com.ixrovio.dating.swipe.model.SwipeResBean;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.MatchResBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.stackcards.StackCardConfig;
import com.ixrovio.library.stackcards.StackCardsView;
import com.ixrovio.library.stackcards.model.BaseCardItem;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Serves as both the swipe listener of mCardsView and the click listener of the adapter; initUI
 * registers both.
 */
public class CardLayout extends FrameLayout implements StackCardsView.OnCardSwipedListener, CardAdapter.OnItemClickListener {

    @BindView
    private StackCardsView mCardsView;
    @BindView
    private ViewGroup mEmptyLayout;
    @BindRes
    private int layoutSwipeCard;
    @BindView
    private View btnRefresh;
    @BindView
    private TextView tvLabel;

    private CardAdapter mAdapter;
    private OnStatusChangeListener mListener;
    private OnLoadDataListener dataListener;
    /**
     * Reused buffer for the cards built by the latest load; it is cleared and refilled on each
     * successful load before being appended to the adapter.
     */
    private List<BaseCardItem> cardItemList = new ArrayList<>();
    /**
     * Last upload-photo card built by loadData; it is only set when the user had no main photo.
     */
    private ProfileCardItem mProfileCardItem;
    /**
     * Copy of the last non-empty profile list; loadData reads it to build the cards.
     */
    public List<ProfileBean> dataList = new ArrayList<>();
    private Context mContext;

    private FragmentManager fragmentManager;

    /**
     * Whether the signed-in user has a main photo. It decides whether cards can be dismissed and
     * whether loadData puts the upload card first. onPhotoUploaded turns it true and nothing here
     * sets it back to false.
     */
    private boolean hasPhoto = false;

    public void setListener(OnStatusChangeListener listener) {
        mListener = listener;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setDataListener(OnLoadDataListener listener) {
        dataListener = listener;
    }

    public CardLayout(@NonNull Context context) {
        this(context, null);
    }

    public CardLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CardLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        // RInject must run before inflate, because inflate reads layoutSwipeCard, the field
        // annotated @BindRes. XInject runs after inflation so the annotated views exist before
        // initUI uses mCardsView.
        RInject.getInstance().inject(this);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(mContext).inflate(layoutSwipeCard, this);
        XInject.getInstance().inject(this, this);

        initUI();
    }

    private void initUI() {
        ProfileBean mProfileBean = BaseApp.getInstance().getMyProfile();
        hasPhoto = (mProfileBean != null && !TextUtils.isEmpty(mProfileBean.getMainPhoto()));
        // Without a main photo the deck refuses dismissal, so the user cannot swipe past the
        // upload card until onPhotoUploaded enables it.
        mCardsView.setAllowDismiss(hasPhoto);

        mCardsView.addOnCardSwipedListener(this);
        mAdapter = new CardAdapter();
        mAdapter.setOnItemClickListener(this);
        mCardsView.setAdapter(mAdapter);

        // The guard prevents a second registration of the same instance; onDestroyView undoes it.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    /**
     * Set when the last load failed; only then does a tap on the empty layout report the status
     * change 257 to 256.
     */
    private boolean isDataLoadError = false;

    /**
     * Fetches matched profiles asynchronously and renders the result in the callback. Each call
     * appends new cards to the adapter rather than clearing the ones already there.
     */
    public void startLoading() {
        isDataLoadError = false;
        HttpApiClient.getMatched().enqueue(new OKHttpCallBack<SwipeResBean>() {

            @Override
            public void onSuccess(Call<SwipeResBean> call, SwipeResBean res) {
                isDataLoadError = false;
                // The listener is told about the load before the list is checked, so it gets 256
                // to 257 even for an empty result.
                if (mListener != null) {
                    mListener.onDataLoaded(res.getIndex());
                    mListener.onStatusChange(256, 257);
                }
                // A data listener that returns false takes over the result, and the empty view and
                // cards below are then left untouched.
                if (dataListener != null) {
                    if (!dataListener.onDataLoaded(res.getRes())) {
                        return;
                    }
                }

                // An empty or missing list shows the empty view with the refresh button, which
                // posts a tab switch rather than reloading.
                if (res == null || res.getRes() == null || res.getRes().isEmpty()) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mCardsView.setVisibility(View.GONE);
                    tvLabel.setText(R.string.tips_swipe_list_empty);
                    btnRefresh.setVisibility(View.VISIBLE);
                } else {
                    dataList.clear();
                    dataList.addAll(res.getRes());
                    loadData();

                    // cardItemList is cleared first so only the cards from this load are handed to
                    // appendItems.
                    cardItemList.clear();
                    cardItemList.addAll(loadData());
                    mAdapter.appendItems(cardItemList);
                    mEmptyLayout.setVisibility(View.GONE);
                    mCardsView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(BaseRes baseRes) {
                // After a failure the refresh button is hidden, and the flag makes the empty
                // layout itself the retry target in onClick.
                isDataLoadError = true;
                mEmptyLayout.setVisibility(View.VISIBLE);
                mCardsView.setVisibility(View.GONE);
                tvLabel.setText(R.string.Oops_Loading_failed);
                btnRefresh.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds one card per entry in dataList, indexed from 0 in display order. Example: with three
     * profiles and no main photo it returns four items, the upload card at 0 and photo cards at 1,
     * 2 and 3; with a photo the photo cards use 0, 1 and 2.
     */
    private List<BaseCardItem> loadData() {
        // Capacity matches the final size, with one extra slot for the upload card.
        List<BaseCardItem> cardItemList = new ArrayList<>(hasPhoto ? dataList.size() : dataList.size() + 1);

        // without a main photo, the first card asks the user to upload one
        if (!hasPhoto) {
            mProfileCardItem = new ProfileCardItem(mContext, 0);
            cardItemList.add(mProfileCardItem);
        }

        for (int i = 0; i < dataList.size(); i++) {
            // The photo card is obtained by route name and then initialised; init has to run
            // before the adapter asks the card for a view.
            PhotoCardItem cardItem = (PhotoCardItem) RouteM.get("PhotoCardItem");
            cardItem.init(mContext, hasPhoto ? i : i + 1, dataList.get(i));
            cardItem.dismissDir = 15;
            cardItem.fastDismissAllowed = true;
            cardItemList.add(cardItem);
        }

        return cardItemList;
    }

    @Override
    public void onItemClick(BaseCardItem baseCardItem, View view) {
        // The upload card opens the upload dialog with upload_type 1, the same type
        // onPhotoUploaded requires before it unlocks the deck.
        if (baseCardItem instanceof ProfileCardItem) {
            Bundle bundle = new Bundle();
            bundle.putInt("upload_type", 1);
            bundle.putSerializable("arg_crop_mode", CropImageView.CropMode.CIRCLE_SQUARE);
            UploadPhotoDialog dialog = UploadPhotoDialog.newInstance(bundle);
            dialog.show(fragmentManager, "UploadPhotoDialog");
        } else if (baseCardItem instanceof PhotoCardItem) {
            PhotoCardItem cardItem = (PhotoCardItem) baseCardItem;
            AppUtils.toUserProfile(mContext, cardItem.getProfileBean());
        }
    }

    @Override
    public void onCardDismiss(int swipeDirection) {

        // Takes the top card off the adapter at index 0 before inspecting its type.
        BaseCardItem baseCardItem = mAdapter.remove(0);
        if (baseCardItem instanceof ProfileCardItem) {
            // The upload card sends no request and skips the empty-deck check below.
            return;
        } else if (baseCardItem instanceof PhotoCardItem) {
            PhotoCardItem cardItem = (PhotoCardItem) baseCardItem;


            // Directions 1 and 8 count as a pass and 2 and 4 as a like, the same grouping
            // onCardScrolled uses for the icons; any other value sends nothing.
            switch (swipeDirection) {
                case 1:
                case 8:
                    doPass(cardItem.getProfileBean());
                    break;
                case 2:
                case 4:
                    doMatch(cardItem.getProfileBean());
                    break;
            }
        }

        // Once the last card is gone, the listener gets the status change 257 to 258.
        if (mAdapter.getCount() == 0 && mListener != null) {
            mListener.onStatusChange(257, 258);
        }
    }

    /**
     * Sends a like. On success a mutual match opens the match dialog, and every successful like is
     * then recorded by doRateUs.
     */
    private void doMatch(final ProfileBean profileBean) {
        RestClient.likeProfile(profileBean.getId()).enqueue(new OKHttpCallBack<MatchResBean>() {

            @Override
            public void onSuccess(Call<MatchResBean> call, MatchResBean matchResBean) {

                if (matchResBean.isMatched == 1) {
                    ContactsMatchDialog.newInstance(profileBean).show(fragmentManager, "ContactsMatchDialog");
                }
                doRateUs(profileBean.getId(), matchResBean.isMatched == 1);
            }
        });
    }

    /**
     * Keeps a per-user list of liked ids in ACache as a comma-separated string. It shows the rate
     * prompt once the list reaches app_rate_max_likes entries, or on any match.
     */
    protected void doRateUs(long userId, boolean isMatched) {
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        ACache aCache = ACache.get(BaseApp.getInstance(), "cache_key_likes_" + profileBean.getId());
        String likes = aCache.getAsString("cache_key_likes");
        if (TextUtils.isEmpty(likes)) {
            likes = String.valueOf(userId);
        } else {
            // Wrapping both sides in commas matches whole ids only. With likes "12,345" and userId
            // 34, ",12,345," does not contain ",34,", so 34 is appended and the string becomes
            // "12,345,34".
            if (-1 == ("," + likes + ",").indexOf("," + userId + ",")) {
                likes += "," + userId;
            }
        }
        aCache.put("cache_key_likes", likes);

        // The count is the number of stored ids, so with a limit of 5 the prompt first appears on
        // the fifth distinct like and again on every later one.
        if (likes.split(",").length >= ViewUtils.getInteger(R.integer.app_rate_max_likes) || isMatched) {
            AppUtils.doRateUs(fragmentManager);
        }
    }

    /**
     * Sends a dislike; success is only logged.
     */
    private void doPass(ProfileBean profileBean) {

        HttpApiClient.dislikeProfile(profileBean.getId()).enqueue(new OKHttpCallBack<BaseRes>() {

            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes baseRes) {
                Log.i("CardLayout Test", "========doPass: onSuccess");
            }
        });

    }

    /**
     * Runs while a card is dragged. Only photo cards carry the ViewHolder tag set in
     * PhotoCardItem.getView, so other cards are left alone.
     */
    @Override
    public void onCardScrolled(View itemView, float progress, int swipingDirection) {
        Object object = itemView.getTag();
        if (object instanceof PhotoCardItem.ViewHolder) {
            PhotoCardItem.ViewHolder viewHolder = (PhotoCardItem.ViewHolder) object;

            FrameLayout.LayoutParams likeLp = (FrameLayout.LayoutParams) viewHolder.ivLike.getLayoutParams();
            FrameLayout.LayoutParams stampLp = (FrameLayout.LayoutParams) viewHolder.ivDislike.getLayoutParams();

            int maxWidth = StackCardConfig.getInstance().getOperateIconMaxSize();

            if (progress > 0) {
                // Both icons share one size that grows with the drag. With a maximum of 200 px and
                // progress 0.5 the side is (int)(200 * 0.75) = 150 px, and at progress 1 it
                // reaches 250 px, past the maximum.
                likeLp.width = likeLp.height = stampLp.width = stampLp.height = (int) (maxWidth * (progress + 0.25));

                // Only the icon for the current direction is resized and faded in by progress; the
                // other is hidden so the two never show together.
                switch (swipingDirection) {
                    case 1:
                        viewHolder.ivDislike.setAlpha(progress);
                        viewHolder.ivDislike.setLayoutParams(stampLp);
                        viewHolder.ivLike.setAlpha(0f);
                        break;
                    case 8:
                        viewHolder.ivDislike.setAlpha(progress);
                        viewHolder.ivDislike.setLayoutParams(stampLp);
                        viewHolder.ivLike.setAlpha(0f);
                        break;
                    case 2:
                        viewHolder.ivLike.setAlpha(progress);
                        viewHolder.ivLike.setLayoutParams(likeLp);
                        viewHolder.ivDislike.setAlpha(0f);
                        break;
                    case 4:
                        viewHolder.ivLike.setAlpha(progress);
                        viewHolder.ivLike.setLayoutParams(likeLp);
                        viewHolder.ivDislike.setAlpha(0f);
                        break;
                }
            } else {
                // Zero or negative progress hides both icons.
                viewHolder.ivLike.setAlpha(0f);
                viewHolder.ivDislike.setAlpha(0f);
            }
        }
    }


    @OnClick(ids = {"mEmptyLayout", "btnRefresh"})
    public void onClick(View view) {
        // Repeated fast taps are dropped.
        if (ViewUtils.isFastClick()) return;

        int id = view.getId();
        if (id == R.id.mEmptyLayout) {
            // The empty layout reacts only after a failed load; after an empty result it does
            // nothing.
            if (isDataLoadError && mListener != null) {
                mListener.onStatusChange(257, 256);
            }
        } else if (id == R.id.btnRefresh) {
            BusProvider.getInstance().post(new TabSwitchEvent(1));
        }
    }


    /**
     * Unlocks the deck once the user's main photo is uploaded. Only upload type 1 counts, matching
     * the bundle built in onItemClick.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {

        if (event == null || TextUtils.isEmpty(event.pictureUrl) || event.uploadType != 1) return;

        // hasPhoto and the cached profile are updated even if the upload card is no longer on top,
        // so later loads leave the upload card out.
        hasPhoto = true;
        String pictureUrl = event.pictureUrl;

        BaseApp.getInstance().cacheMyProfile("main_photo", pictureUrl);

        BaseCardItem baseCardItem = mAdapter.get(0);
        if (baseCardItem == null || !(baseCardItem instanceof ProfileCardItem)) return;

        // 2 is the value swipeCard passes for a like; dismissal is enabled only in this branch,
        // when the upload card was on top.
        mCardsView.removeCover(2);
        mCardsView.setAllowDismiss(true);
    }

    /**
     * Keeps the top card in sync with a like or unlike reported on the bus: the bean is updated
     * and the card removed with 2 for a like or 1 otherwise. Events for another user, or when the
     * top card is not a photo card, are ignored.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onEventLikeProfile(LikeProfileEvent event) {
        if (event == null || mAdapter == null) return;

        BaseCardItem baseCardItem = mAdapter.get(0);
        if (baseCardItem == null || !(baseCardItem instanceof PhotoCardItem)) return;

        if (((PhotoCardItem) baseCardItem).getProfileBean().getId() != event.getUserID()) return;

        ((PhotoCardItem) baseCardItem).getProfileBean().setLikedByMe(event.isLiked() ? 1 : 0);
        mCardsView.removeCover(event.isLiked() ? 2 : 1);
    }

    /**
     * Only a block of the user on the top photo card acts. It marks the bean and removes the card
     * with 1, the pass value of swipeCard; unblock events are ignored.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onEventBlock(BlockChangedEvent event) {
        if (event == null || mAdapter == null || !event.isBlocked()) return;

        BaseCardItem baseCardItem = mAdapter.get(0);
        if (baseCardItem == null || !(baseCardItem instanceof PhotoCardItem)) return;

        if (((PhotoCardItem) baseCardItem).getProfileBean().getId() != event.getUserID()) return;

        ((PhotoCardItem) baseCardItem).getProfileBean().setBlockedMe(1);
        mCardsView.removeCover(1);
    }

    /**
     * Must be called when the host view goes away. Without it the bus keeps a reference to this
     * layout and keeps delivering events to it.
     */
    public void onDestroyView() {
        mCardsView.removeOnCardSwipedListener(this);
        if (mListener != null) {
            mListener = null;
        }

        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * Swipes the top card from code, with 2 for a like and 1 for a pass.
     */
    public void swipeCard(boolean isLike) {
        mCardsView.removeCover(isLike ? 2 : 1);
    }

    /**
     * Opens a chat with the profile on the top card. It does nothing for the upload card or when
     * get(0) returns null.
     */
    public void openChat() {
        BaseCardItem baseCardItem = mAdapter.get(0);
        if (baseCardItem instanceof ProfileCardItem) {
            return;
        } else if (baseCardItem instanceof PhotoCardItem) {
            ProfileBean profileBean = ((PhotoCardItem) baseCardItem).getProfileBean();
            if (profileBean != null) {
                AppUtils.toChat(mContext, profileBean);
            }
        }
    }

    /**
     * Lets the host see each loaded list first; returning false stops CardLayout from rendering
     * it.
     */
    public interface OnLoadDataListener {
        boolean onDataLoaded(List<ProfileBean> profiles);
    }

}
