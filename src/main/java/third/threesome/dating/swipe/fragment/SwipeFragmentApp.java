/*
 * Extends the swipe card screen. It fetches notice counts on resume and whenever the fragment is
 * visible after a hidden change, posts them on the event bus, and shows new likes plus new matches
 * as a badge on the like icon. Card status changes and loaded card lists show or hide the bottom
 * button bar. The buttons open the likes or filter screens, request a tab switch, or drive
 * mCardLayout. Notice events posted by any sender also redraw the badge, on the main thread.
 */
package third.threesome.dating.swipe.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.swipe.fragment.SwipeFragment;
import com.ixrovio.dating.swipe.http.HttpApiClient;
import com.ixrovio.dating.swipe.model.SwipeInfoResBean;
import com.ixrovio.dating.swipe.widget.CardLayout;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;

import retrofit2.Call;

import third.threesome.dating.R;

@Layout(layout = "fragment_swipe")
public class SwipeFragmentApp extends SwipeFragment {

    @BindView
    private View ivLike;
    @BindView
    private ViewGroup mBottomLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HttpApiClient.getInfo().enqueue(new OKHttpCallBack<SwipeInfoResBean>() {
            @Override
            public void onSuccess(Call<SwipeInfoResBean> call, SwipeInfoResBean response) {
                // ignore
            }
        });
    }

    /**
     * 当前页面隐藏被调用
     */
    @Override
    protected void onHiddenChanged() {
        // Only a visible fragment refreshes, so showing this tab fetches fresh counts while hiding
        // it does nothing.
        if (isVisible()) {
            httpGetNotice();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from another screen, such as the likes list
        // opened below, refetches the counts.
        httpGetNotice();
    }

    /**
     * 获取消息通知
     */
    private void httpGetNotice() {
        RestClient.getNotice().enqueue(new OKHttpCallBack<NoticeResBean>() {
            @Override
            public void onSuccess(Call<NoticeResBean> call, NoticeResBean response) {
                // A null body or null result is skipped and the badge stays as it was.
                if (response == null || response.getRes() == null) {
                    return;
                }

                // The post shares the counts with other subscribers, and the direct call updates
                // this fragment's badge.
                BusProvider.getInstance().post(new NoticeUpdateEvent(response.getRes()));
                onNoticeGot(response.getRes());
            }
        });
    }

    /**
     * 获取到消息通知
     *
     * @param noticeBean noticeBean
     */
    protected void onNoticeGot(NoticeBean noticeBean) {
        // For example, 3 new likes and 2 new matches give a badge of 5, placed at the top center
        // of ivLike.
        int count = noticeBean.getNewLikes() + noticeBean.getNewMatches();
        ViewUtils.makeBadgeView(mContext, ivLike, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -12f, count);
    }

    @Override
    public void onStatusChange(int fromStatus, int toStatus) {
        super.onStatusChange(fromStatus, toStatus);
        // Status 257 shows the bottom bar and 256 or 258 hides it. Any other status leaves the bar
        // as it was.
        if (toStatus == 257) {
            mBottomLayout.setVisibility(View.VISIBLE);
        } else if (toStatus == 258 || toStatus == 256) {
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setCardDataListener() {
        mCardLayout.setDataListener(new CardLayout.OnLoadDataListener() {
            @Override
            public boolean onDataLoaded(List<ProfileBean> list) {
                // The bar shows only when at least one profile was loaded; a null or empty list
                // hides it.
                mBottomLayout.setVisibility(list == null || list.isEmpty() ? View.GONE : View.VISIBLE);
                return true;
            }
        });
    }

    @OnClick(ids = "ivLike")
    public void onLikeClick(final View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        RouteX.getInstance()
                .make(mContext)
                .build("ContactsLikesActivity")
                .navigation();
    }

    @OnClick(ids = "btnRefresh")
    public void onBrowseClick(final View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        // This button does not reload cards here. It posts a request for tab index 1 and leaves
        // the switch to the bus subscribers.
        BusProvider.getInstance().post(new TabSwitchEvent(1));
    }

    @OnClick(ids = "btnFilter")
    public void onMenuClick(final View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        Bundle bundle = new Bundle();
        // The filter screen is opened with the advance flag set to false.
        bundle.putBoolean("extra_is_show_advance", false);
        RouteX.getInstance()
                .make(mContext)
                .build("FilterActivity")
                .with(bundle)
                .navigation();
    }

    @OnClick(ids = {"btnLike", "btnMessage", "btnDislike"})
    public void onOperateClick(final View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        // One handler serves three buttons, told apart by view id. Like swipes the card with true,
        // dislike with false, and message opens a chat.
        int viewId = view.getId();
        if (viewId == R.id.btnLike) {
            mCardLayout.swipeCard(true);
        } else if (viewId == R.id.btnMessage) {
            mCardLayout.openChat();
        } else if (viewId == R.id.btnDislike) {
            mCardLayout.swipeCard(false);
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onProfilesUpdate(ProfilesUpdateEvent event) {
        // Delegates fully to the base handler, and the annotation asks for delivery on the main
        // thread.
        super.onProfilesUpdate(event);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        // Counts posted by any sender, including httpGetNotice above, redraw the badge here.
        onNoticeGot(event.mNoticeBean);
    }

}
