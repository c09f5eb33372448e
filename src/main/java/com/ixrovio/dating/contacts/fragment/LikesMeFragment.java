/*
 * Fills the shared list screen with profiles who liked the current user (list type 1), fetched 15
 * per page. After each successful page it fetches notices 1.5 seconds later and posts them on the
 * bus. The adapter reports likes back through onLiked, which records liked user ids in a
 * per-account cache and may open a rate prompt. Upgrade taps open payment, and a tab-4 event
 * scrolls to the top and refreshes.
 */
package com.ixrovio.dating.contacts.fragment;

import android.text.TextUtils;
import android.view.View;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.R;
import com.ixrovio.dating.contacts.adapter.LikesListAdapter;
import com.ixrovio.dating.contacts.http.HttpApiClient;
import com.ixrovio.dating.contacts.model.LikesResBean;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ComingNewEvent;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

@Layout(layout = "fragment_contacts_likes_list")
public class LikesMeFragment extends DataLoadFragment implements LikesListAdapter.OnLikedListener {
    private static final int MAX_CNT_FOR_RATE = 5;

    @Override
    protected void onDataLoaded() {
        // Posted on the app-wide handler, so the delay is not tied to this fragment's view.
        BaseApp.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                httpGetNotice();
            }
        }, 1500);
    }

    private void httpGetNotice() {
        RestClient.getNotice().enqueue(new OKHttpCallBack<NoticeResBean>() {
            @Override
            public void onSuccess(Call<NoticeResBean> call, NoticeResBean response) {
                // Nothing is posted when the response or its payload is null.
                if (response == null || response.getRes() == null)
                    return;
                BusProvider.getInstance().post(new NoticeUpdateEvent(response.getRes()));
            }
        });
    }

    @Override
    protected void makeAdapter() {
        adapter = new LikesListAdapter(mContext, profilesList, canSwipe(), 1);
        // Of the three list screens, only this one listens for likes from the adapter.
        adapter.setLikedListener(this);
    }

    @Override
    protected Call<LikesResBean> getDataLoadCall(int pageNo) {
        return HttpApiClient.getLikeMeList(pageNo, 15);
    }

    @Override
    protected int getTempTipsRes() {
        return R.string.tips_like_me_empty;
    }

    @OnClick(ids = {"mUpgradeLayout", "btnSubscribe"})
    public void onUpgradeClick(View view) {
        if (ViewUtils.isFastClick())
            return;
        RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
    }

    @Override
    public void onLiked(long userId, boolean isLiked, boolean isMatched) {
        doRateUs(userId, isLiked);
    }

    private void doRateUs(long userId, boolean isLiked) {
        // Returns before touching the cache or the fragment manager when detached or after state
        // is saved.
        if (isDetached() || isStateSaved()) {
            return;
        }
        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        // The cache name includes the user's own profile id, so each account keeps a separate
        // list.
        ACache mCache = ACache.get(BaseApp.getInstance(), "cache_key_likes_" + profile.getId());
        String mLikedCache = mCache.getAsString("cache_key_likes");
        if (TextUtils.isEmpty(mLikedCache)) {
            mLikedCache = String.valueOf(userId);
        } else {
            // The cache is a comma-separated id list, and wrapping both sides in commas stops
            // partial matches. Example: cache 12,34 and id 3 tests ",12,34," for ",3,", finds
            // nothing and becomes 12,34,3, while id 34 leaves it unchanged.
            mLikedCache = ("," + mLikedCache + ",").contains("," + userId + ",") ? mLikedCache : mLikedCache + "," + userId;
        }
        mCache.put("cache_key_likes", mLikedCache);
        String[] likes = mLikedCache.split(",");
        // The rate prompt runs on any like, or on an unlike once 5 distinct ids are stored.
        if (likes.length >= MAX_CNT_FOR_RATE || isLiked) {
            AppUtils.doRateUs(getFragmentManager());
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onComingNew(ComingNewEvent event) {
        // Tab 4 scrolls to the top and starts a refresh through the refresh layout.
        if (event != null && event.getTab() == 4) {
            mRecyclerView.scrollToPosition(0);
            mRefreshLayout.startRefresh();
        }
    }

    /**
     * Super Below
     */

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onUpgrade(UserUpgradeEvent event) {
        // Re-declared with @Subscribe on this class, and the body only delegates to the base
        // handler.
        super.onUpgrade(event);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onLikeProfileEvent(LikeProfileEvent event) {
        super.onLikeProfileEvent(event);
    }

    @Override
    protected boolean canSwipe() {
        return true;
    }

    @Override
    protected void displayOperateBtn() {
    }

    @Override
    protected int getListType() {
        return 1;
    }
}
