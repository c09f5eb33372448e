/*
 * Shows a paged list of profile visitors in a pull-to-refresh RecyclerView, and decides when to
 * show an upgrade banner and a Continue button. onViewCreated builds the list and starts the first
 * refresh. onRefresh and onLoadMore set pageNum and isRefresh, then httpGetProfiles asks for 15
 * entries, and its callback either replaces or extends profilesList, the one list the adapter
 * reads. The loading layout switches between loading, content, empty and network-error views
 * according to the result. Bus events can reshow the banner or restart the refresh, and the
 * pending call is cancelled and the bus unregistered on detach or destroy.
 */
package com.ixrovio.dating.contacts.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.R;
import com.ixrovio.dating.contacts.adapter.VisitorsAdapter;
import com.ixrovio.dating.contacts.http.HttpApiClient;
import com.ixrovio.dating.contacts.model.VisitorResBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.route.UpgradePageM;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ComingNewEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The protected methods let a subclass change the layout manager, the adapter, where the refresh
 * button leads and what happens with each response, without touching the paging logic.
 */
@Layout(layout = "fragment_viewed_me")
public class ViewedMeFragment extends BaseFragment implements DataRefreshLayout.OnRefreshListener {

    @BindView
    protected DataLoadingLayout mDataLoadLayout;
    @BindView
    protected DataRefreshLayout mRefreshLayout;
    @BindView
    protected RecyclerView mRecyclerView;
    @BindView
    protected ViewGroup mUpgradeLayout;
    @BindView
    private TextView btnContinue;

    /**
     * Holds only the latest request, because each httpGetProfiles overwrites it, so the cancel in
     * onDetach and onDestroy reaches just the most recent call.
     */
    private Call<VisitorResBean> getDataCall;

    /**
     * One-based page index sent as page_num. It is reset to 1 on refresh, raised on load more, and
     * lowered again when a load more fails.
     */
    private int pageNum = 1;
    private boolean isRefresh;

    protected VisitorsAdapter adapter;
    /**
     * The adapter gets this same list object, so it must be changed in place and never reassigned,
     * and changes appear only after notifyDataSetChanged.
     */
    protected List<VisitorResBean.VisitorBean> profilesList = new ArrayList<>();

    private boolean isProfileNeedCompleted = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        setLayoutManager();

        makeAdapter();

        mRecyclerView.setAdapter(adapter);

        mRefreshLayout.setRefreshListener(this);

        // The loading view stays until the first callback replaces it with content, the empty view
        // or the error view.
        mDataLoadLayout.showLoading();

        // Called directly, so the first page loads behind the loading view rather than through a
        // pull gesture.
        onRefresh();

        // The guard stops a recreated view from registering the same instance twice.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    protected void setLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    protected void makeAdapter() {
        adapter = new VisitorsAdapter(mContext, profilesList);
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        isRefresh = true;
        httpGetProfiles();
    }

    @Override
    public void onLoadMore() {
        // Example: after a refresh pageNum is 1, so the first load more asks for page 2 and the
        // next asks for page 3.
        pageNum += 1;
        isRefresh = false;
        httpGetProfiles();
    }


    private void httpGetProfiles() {

        // Page size is fixed at 15. pageNum is read here, so later changes to it do not alter this
        // request.
        getDataCall = HttpApiClient.getVisitorList(pageNum, 15);
        // Copied because isRefresh is a field that a later onRefresh or onLoadMore may flip before
        // this response arrives, and the callback must finish the gesture that started it.
        final boolean refresh = isRefresh;

        getDataCall.enqueue(new OKHttpCallBack<VisitorResBean>() {

            @Override
            public void onSuccess(Call<VisitorResBean> call, VisitorResBean bean) {

                // The list is cleared only on success, so a failed refresh leaves the old entries
                // visible.
                if (refresh) {
                    profilesList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }

                mDataLoadLayout.showContent();

                // A null body, a null list or an empty page adds nothing, so a load more past the
                // last page leaves the list unchanged.
                if (bean != null && bean.getRes() != null && !bean.getRes().isEmpty()) {
                    profilesList.addAll(bean.getRes());
                }

                // The hook runs after the new items are in profilesList but before the adapter is
                // notified.
                onVisitorsGot(bean);

                adapter.notifyDataSetChanged();

                changeContinueBtnVisibility();

                // An empty result shows the custom empty view and always hides the banner.
                if (profilesList.isEmpty()) {
                    mDataLoadLayout.showCustom();
                    mUpgradeLayout.setVisibility(View.GONE);
                } else {
                    mDataLoadLayout.showContent();

                    // The banner needs a gold value of exactly 0 on the stored profile and
                    // UpgradePageM allowing it under the key ViewedMeActivity.
                    if (BaseApp.getInstance().getMyProfile().getGold() == 0 && UpgradePageM.getInstance().isShowUpgrade("ViewedMeActivity")) {
                        mUpgradeLayout.setVisibility(View.VISIBLE);
                    } else {
                        mUpgradeLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(BaseRes res, final Call<VisitorResBean> retryCall) {
                if (refresh) {
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                    // the page that failed is asked for again by the next pull
                    pageNum--;
                }

                // Entries already on screen stay visible. The error view is only for an empty list.
                if (!profilesList.isEmpty()) {
                    return;
                }

                // Retry restarts from page 1 instead of repeating the failed call. The passed
                // retryCall is cancelled so it cannot deliver a late result.
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (ViewUtils.isFastClick()) {
                            return;
                        }

                        if (retryCall != null) {
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        onRefresh();
                    }
                });
            }
        });
    }


    // 列表非空、资料需完善且为付费用户时显示 Continue 按钮
    private void changeContinueBtnVisibility() {
        // Visibility is set only inside the outer condition. When the list is empty or the flag is
        // false, the button keeps whatever visibility it already had.
        boolean isGold = AppUtils.isGold(BaseApp.getInstance().getMyProfile().getGold());
        if (!profilesList.isEmpty() && isProfileNeedCompleted) {
            btnContinue.setVisibility(!profilesList.isEmpty() && isProfileNeedCompleted && isGold
                    ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both ids are routed to this method. The fast-click check drops repeated taps.
     */
    @OnClick(ids = {"btnRefresh", "btnContinue"})
    @Override
    public void onClick(View v) {

        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = v.getId();

        if (id == R.id.btnRefresh) {

            onRefreshClick();

        } else if (id == R.id.btnContinue) {

            RouteX.getInstance().make(mContext).build("EditProfilesActivity").navigation();

        }
    }

    /**
     * Opens MainActivity with extra_target_menu_item set to 1. A subclass may override this to
     * send the user elsewhere.
     */
    protected void onRefreshClick() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_target_menu_item", 1);
        RouteX.getInstance().make(mContext).build("MainActivity").with(bundle).navigation();
    }

    /**
     * Both the banner itself and the subscribe button open the payment screen.
     */
    @OnClick(ids = {"mUpgradeLayout", "btnSubscribe"})
    public void onUpgradeClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
    }

    /**
     * Same restart as the network-error retry, except that no call is cancelled first.
     */
    @OnClick(ids = "btnRetry")
    public void onRetryClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        mDataLoadLayout.showLoading();
        onRefresh();
    }


    /**
     * Delivered on the main thread, so views can be changed here. The banner follows the event's
     * gold value, and the adapter rebinds every row.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent e) {
        if (e != null) {
            mUpgradeLayout.setVisibility(e.gold == 0 ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only an event whose tab is 2 has an effect. The list jumps to the top and the refresh layout
     * starts a refresh.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onComingNew(ComingNewEvent e) {
        if (e != null && e.getTab() == 2) {
            mRecyclerView.scrollToPosition(0);
            mRefreshLayout.startRefresh();
        }
    }

    /**
     * Both onDetach and onDestroy unregister and cancel. The isRegistered guard and the repeated
     * cancel make the second pass harmless, whichever runs first.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
        if (getDataCall != null) {
            getDataCall.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
        if (getDataCall != null) {
            getDataCall.cancel();
        }
    }

    /**
     * Empty hook for subclasses. bean may be null here, since the success path passes it on
     * without checking.
     */
    protected void onVisitorsGot(VisitorResBean bean) {
    }
}
