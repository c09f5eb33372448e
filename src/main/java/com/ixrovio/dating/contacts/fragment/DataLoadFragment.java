/*
 * Shows a paged, pull-to-refresh list of profiles, switching between loading, content, empty and
 * network-error views through the loading layout. Subclasses supply the list type, adapter,
 * per-page request and empty text, and onViewCreated wires these up and starts the first refresh.
 * onRefresh and onLoadMore set the page and the refresh flag, then httpGetProfileList runs the
 * request. Its callback either replaces or appends to profilesList, which is the list the adapter
 * is built on. Bus events for likes and upgrades later edit that same list or reload it, and
 * teardown cancels the request and drops the bus registration.
 */
package com.ixrovio.dating.contacts.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.R;
import com.ixrovio.dating.contacts.adapter.LikesListAdapter;
import com.ixrovio.dating.contacts.model.LikesResBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.route.UpgradePageM;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

public abstract class DataLoadFragment extends BaseFragment implements DataRefreshLayout.OnRefreshListener {
    @BindView
    private DataLoadingLayout mDataLoadLayout;
    @BindView
    protected RecyclerView mRecyclerView;
    @BindView
    protected DataRefreshLayout mRefreshLayout;
    @BindView
    private TextView emptyStateTitleTextView;   //列表空状态文案
    @BindView
    protected TextView btnSearch;     //搜索按钮
    @BindView
    private TextView btnSwipe;      //Swipe按钮
    @BindView
    protected TextView btnRefresh;  //列表空状态时页面按钮
    @BindView
    private TextView btnSubscribe;  //列表空状态内订阅按钮
    @BindView
    protected TextView tvOr;
    @BindView
    private ViewGroup mUpgradeLayout;
    /**
     * Created by the subclass in makeAdapter, and it must exist before onViewCreated attaches a
     * listener to it.
     */
    public LikesListAdapter adapter;
    /**
     * Backing list handed to the adapter, so rows change through this list followed by a notify
     * call.
     */
    public List<ProfileBean> profilesList = new ArrayList<>();
    /**
     * 1-based index of the last page requested; onRefresh resets it to 1 and onLoadMore advances
     * it.
     */
    private int pageNum = 1;
    /**
     * Copied from getListType once the view is built; in the subclasses here 1 is likes-me, 2 is
     * my likes and 3 is matches, and it picks button texts, click targets, the banner and event
     * handling.
     */
    private int listType;
    /**
     * Read when the response arrives, so it reflects the latest request; earlier requests are
     * cancelled before they can be read against it.
     */
    private boolean isRefresh;
    /**
     * Latest request, kept so that a new request or view teardown can cancel it.
     */
    private Call<LikesResBean> getDataCall;

    /**
     * 获取Fragment 列表
     *
     * @return 列表样式
     */
    protected abstract int getListType();

    protected abstract void makeAdapter();

    /**
     * 加载前分页数据使用的Call
     *
     * @param pageNo 当前页
     * @return 数据加载请求
     */
    protected abstract Call<LikesResBean> getDataLoadCall(int pageNo);

    /**
     * 空状态提示文案的资源id
     *
     * @return 空状态提示文案
     */
    protected abstract int getTempTipsRes();

    protected abstract boolean canSwipe();

    protected void displayOperateBtn() {
    }

    protected abstract void onDataLoaded();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        emptyStateTitleTextView.setText(getTempTipsRes());
        // Resolved before the button texts below, which depend on it.
        listType = getListType();
        if (listType == 1) {
            if (btnRefresh != null) {
                btnRefresh.setText(R.string.label_edit_profiles);
            }
            btnSubscribe.setText(R.string.label_unlock_likes);
        } else {
            if (btnRefresh != null)
                btnRefresh.setText(R.string.btn_discover_new);
        }
        displayOperateBtn();
        // Must assign adapter, since the next line dereferences it.
        makeAdapter();
        adapter.setOperateListener(new LikesListAdapter.OnItemOperateListener() {
            @Override
            public void onItemOperate(int position) {
                // When the adapter reports position 0, the empty-state view is shown.
                if (position == 0) {
                    mDataLoadLayout.showCustom();
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        mRefreshLayout.setRefreshListener(this);
        // The loading view stays until the first callback switches to content, empty or error.
        mDataLoadLayout.showLoading();
        onRefresh();
        // Guarded so a rebuilt view on the same fragment does not register twice; onDestroy and
        // onDetach undo it.
        if (!BusProvider.getInstance().isRegistered(this))
            BusProvider.getInstance().register(this);
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        isRefresh = true;
        httpGetProfileList();
    }

    @Override
    public void onLoadMore() {
        // Example: after a refresh pageNum is 1, so two pulls request pages 2 and 3; if page 3
        // fails, onError sets it back to 2, and the next pull asks for page 3 again.
        pageNum = pageNum + 1;
        isRefresh = false;
        httpGetProfileList();
    }

    private void httpGetProfileList() {
        // Only one request is live at a time: the previous one is cancelled, and its callback then
        // stops at the isCanceled check.
        if (getDataCall != null) {
            getDataCall.cancel();
        }
        getDataCall = getDataLoadCall(pageNum);
        // A subclass may return null to skip loading.
        if (getDataCall == null) return;
        getDataCall.enqueue(new OKHttpCallBack<LikesResBean>() {
            @Override
            public void onSuccess(Call<LikesResBean> call, LikesResBean response) {
                if (call != null && call.isCanceled()) return;
                // A refresh drops the old rows before adding page 1, while a load-more appends.
                if (isRefresh) {
                    profilesList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
                mDataLoadLayout.showContent();
                // A null or empty page adds nothing, so an empty first page ends in the empty
                // state below.
                if (response != null && response.getRes() != null && !response.getRes().isEmpty()) {
                    profilesList.addAll(response.getRes());
                }
                adapter.notifyDataSetChanged();
                if (profilesList.isEmpty()) {
                    mDataLoadLayout.showCustom();
                } else {
                    mDataLoadLayout.showContent();
                    // The upgrade banner shows only for list type 1, when the user's gold is 0 and
                    // UpgradePageM allows it for the likes-me page.
                    if (BaseApp.getInstance().getMyProfile().getGold() == 0 && listType == 1
                            && UpgradePageM.getInstance().isShowUpgrade("LikesMeFragment")) {
                        mUpgradeLayout.setVisibility(View.VISIBLE);
                    } else {
                        mUpgradeLayout.setVisibility(View.GONE);
                    }
                }
                // Runs after every successful page, refresh or load-more, once the list and views
                // are updated.
                onDataLoaded();
            }

            @Override
            public void onError(BaseRes res, final Call<LikesResBean> call) {
                if (call != null && call.isCanceled()) return;
                // A failed refresh finishes the spinner and falls through to the network-error
                // view.
                if (isRefresh) {
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                    // the page that failed is asked for again by the next pull, and the loaded
                    // rows stay on screen
                    pageNum--;
                    return;
                }
                // Retry restarts from page 1. The failed call is cancelled first.
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ViewUtils.isFastClick())
                            return;
                        if (call != null) {
                            call.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        onRefresh();
                    }
                });
            }
        });
    }

    @Override
    @OnClick(ids = {"btnRefresh"})
    public void onClick(View view) {
        // isFastClick drops rapid repeat taps, so one tap opens one screen.
        if (ViewUtils.isFastClick())
            return;
        // Type 1 opens profile editing; the other types open the main screen, passing 1 as
        // extra_target_menu_item.
        if (listType == 1) {
            RouteX.getInstance().make(mContext).build("EditProfilesActivity").navigation();
        } else {
            Bundle args = new Bundle();
            args.putSerializable("extra_target_menu_item", 1);
            RouteX.getInstance().make(mContext).build("MainActivity").with(args).navigation();
        }
    }

    @OnClick(ids = {"btnSearch", "btnSwipe"})
    public void onBtnClick(View view) {
        if (ViewUtils.isFastClick())
            return;
        // Both buttons share this handler and are told apart by view id, each posting a
        // TabSwitchEvent with its own tab number.
        int id = view.getId();
        if (id == R.id.btnSearch) {
            BusProvider.getInstance().post(new TabSwitchEvent(1));
        } else if (id == R.id.btnSwipe) {
            BusProvider.getInstance().post(new TabSwitchEvent(5));
        }
    }

    @OnClick(ids = {"btnRetry"})
    public void onRetryClick(View view) {
        if (ViewUtils.isFastClick())
            return;
        mDataLoadLayout.showLoading();
        onRefresh();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent event) {
        if (event == null) return;
        // Gold 0 shows the upgrade banner and any other value hides it, and the adapter is redrawn
        // as well.
        mUpgradeLayout.setVisibility(event.gold == 0 ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onLikeProfileEvent(LikeProfileEvent event) {
        // Type 3 reloads on a new match and drops the rows of an unliked user, and one event can
        // do both. Type 2 reloads on a like and drops rows otherwise. Type 1 keeps the rows and
        // only clears the liked-by-me flag on each row with that id.
        if (listType == 3) {
            if (event.isMatched()) {
                onRefresh();
            }
            if (!event.isLiked()) {
                doDislikeEvent(event.getUserID());
            }
        } else if (listType == 2) {
            if (event.isLiked()) {
                onRefresh();
            } else {
                doDislikeEvent(event.getUserID());
            }
        } else if (listType == 1) {
            if (!event.isLiked()) {
                if (profilesList.isEmpty())
                    return;
                for (ProfileBean item : profilesList) {
                    if (item.getId() == event.getUserID()) {
                        item.setLikedByMe(0);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void doDislikeEvent(long userId) {
        if (profilesList.isEmpty())
            return;
        // Removes through the iterator, which a for-each loop cannot do without
        // ConcurrentModificationException; every row with the id is removed, not just the first.
        for (Iterator<ProfileBean> iterator = profilesList.iterator(); iterator.hasNext(); ) {
            ProfileBean item = iterator.next();
            if (item.getId() == userId) {
                iterator.remove();
            }
        }
        adapter.notifyDataSetChanged();
        // When the last row goes, this switches to the empty state as an empty refresh would.
        if (profilesList.isEmpty())
            mDataLoadLayout.showCustom();
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps a late response from reaching views that are being torn down.
        if (getDataCall != null) {
            getDataCall.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Guarded because onDestroy and onDetach both try this, and only whichever runs first
        // finds it registered.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }
}
