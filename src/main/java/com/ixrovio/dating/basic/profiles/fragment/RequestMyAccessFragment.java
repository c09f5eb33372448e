/*
 * Shows a paged list of the private-access requests returned by
 * HttpApiClient.getRequestMyAccessList, with pull-to-refresh and load-more. onViewCreated ties the
 * adapter to accessBeanList, shows the loading state and starts onRefresh. onRefresh resets to
 * page 1 and onLoadMore moves to the next page; both then call httpGetAccessList. Its callback
 * replaces or extends the list and switches DataLoadingLayout between content, empty and
 * network-error states. dataCall keeps the latest request so that onDetach and onDestroy can
 * cancel it.
 */
package com.ixrovio.dating.basic.profiles.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.profiles.adapter.RequestedAccessAdapter;
import com.ixrovio.dating.basic.profiles.model.PrivateAccessBean;
import com.ixrovio.dating.basic.profiles.respanse.PrivateAccessRes;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@Layout(layout = "fragment_request_access")
public class RequestMyAccessFragment extends BaseFragment implements DataRefreshLayout.OnRefreshListener {

    @BindView
    private DataLoadingLayout mDataLoadLayout;
    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private DataRefreshLayout mRefreshLayout;

    /**
     * The adapter holds this same list, so the callbacks change it in place and call
     * notifyDataSetChanged instead of assigning a new list.
     */
    private List<PrivateAccessBean> accessBeanList = new ArrayList<>();
    private RequestedAccessAdapter accessAdapter;

    /**
     * Page numbers start at 1. If a load-more fails, the increment is undone: a failed page 4
     * leaves this at 3, and the next scroll requests page 4 again.
     */
    private int pageNum = 1;
    /**
     * Copied into a final local for each request, so later changes do not affect a response
     * already on its way.
     */
    private boolean isRefresh;

    /**
     * Overwritten by each new request; only the newest call can be cancelled.
     */
    private Call<PrivateAccessRes> dataCall;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // init list view
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        accessAdapter = new RequestedAccessAdapter(mContext, accessBeanList);
        // When the adapter reports a size of 0, the empty state is shown, and tapping it reloads
        // from page 1.
        accessAdapter.setListener(new RequestedAccessAdapter.OnItemOperateListener() {
            @Override
            public void onItemUnblock(int size) {
                if (size == 0) {
                    mDataLoadLayout.showEmpty(ViewUtils.getString(R.string.tips_request_my_access_empty),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDataLoadLayout.showLoading();
                                    onRefresh();
                                }
                            });
                }
            }
        });
        mRecyclerView.setAdapter(accessAdapter);
        mRefreshLayout.setRefreshListener(this);

        // The first load goes through the refresh path behind a full-screen loading state.
        mDataLoadLayout.showLoading();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        isRefresh = true;
        httpGetAccessList();
    }

    @Override
    public void onLoadMore() {
        pageNum++;
        isRefresh = false;
        httpGetAccessList();
    }

    private void httpGetAccessList() {
        dataCall = HttpApiClient.getRequestMyAccessList(pageNum, 15);
        // Copied at send time. Without the copy, a refresh followed by a quick load-more would
        // treat the refresh reply as an append.
        final boolean refresh = isRefresh;
        dataCall.enqueue(new OKHttpCallBack<PrivateAccessRes>() {
            @Override
            public void onSuccess(Call<PrivateAccessRes> call, PrivateAccessRes res) {
                if (refresh) {
                    // The list is cleared only when a refresh succeeds, so the old rows stay
                    // visible until the new page arrives.
                    accessBeanList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }

                mDataLoadLayout.showContent();

                // A null or empty reply adds nothing. After a refresh this leads to the empty
                // state; after a load-more the current rows stay.
                if (res != null && res.getRes() != null && !res.getRes().isEmpty()) {
                    accessBeanList.addAll(res.getRes());
                }
                accessAdapter.notifyDataSetChanged();
                // The check runs on the combined list, so an empty later page still leaves earlier
                // rows showing.
                if (accessBeanList.isEmpty()) {
                    mDataLoadLayout.showEmpty(ViewUtils.getString(R.string.tips_request_my_access_empty),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDataLoadLayout.showLoading();
                                    onRefresh();
                                }
                            });
                } else {
                    mDataLoadLayout.showContent();
                }
            }

            @Override
            public void onError(BaseRes res, final Call<PrivateAccessRes> retryCall) {
                // A failed load-more closes the footer, rolls back the page number and returns
                // without showing an error.
                if (refresh) {
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                    pageNum--;
                    return;
                }
                // A failed refresh shows the network-error state, and tapping it restarts from
                // page 1.
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Quick repeat taps are ignored so that one click starts only one reload.
                        if (ViewUtils.isFastClick()) return;

                        // A retry starts again from page 1.
                        if (retryCall != null) {
                            // The failed call given to the callback is cancelled before a new
                            // request begins.
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        onRefresh();
                    }
                });
            }
        });
    }

    @Override
    public void onDetach() {
        // Cancels the in-flight request when the fragment leaves its activity.
        if (dataCall != null) {
            dataCall.cancel();
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Repeats the cancel on destroy, covering a request started after onDetach or a destroy
        // without a detach.
        if (dataCall != null) {
            dataCall.cancel();
        }
        super.onDestroy();
    }
}
