/*
 * Shows a paged list of the private-access requests returned by
 * HttpApiClient.getMyRequestedAccessList, with pull-to-refresh and load-more. onViewCreated ties
 * the adapter to accessBeanList, shows the loading state and calls onRefresh. onRefresh and
 * onLoadMore set pageNum and isRefresh and then call httpGetAccessList. Its callback clears or
 * appends to the list, stops the refresh indicator, and switches DataLoadingLayout between
 * content, empty and network-error states. The latest request is kept in dataCall so that
 * detaching or destroying the fragment can cancel it.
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
public class MyRequestedAccessFragment extends BaseFragment implements DataRefreshLayout.OnRefreshListener {

    @BindView
    private DataLoadingLayout mDataLoadLayout;
    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private DataRefreshLayout mRefreshLayout;

    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged. Replacing the reference would leave the adapter showing the old list.
     */
    private List<PrivateAccessBean> accessBeanList = new ArrayList<>();
    private RequestedAccessAdapter accessAdapter;

    /**
     * Page numbers start at 1. A failed load-more takes the increment back, so a failed page 3
     * leaves this at 2 and the next scroll asks for page 3 again.
     */
    private int pageNum = 1;
    /**
     * Read only when a request starts, where it is copied into a final local.
     */
    private boolean isRefresh;

    /**
     * Each new request overwrites this, so only the most recent call can be cancelled later.
     */
    private Call<PrivateAccessRes> dataCall;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // init list view
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        accessAdapter = new RequestedAccessAdapter(mContext, accessBeanList);
        // If the adapter reports a size of 0 after an item action, the screen switches to the
        // empty state, and tapping it reloads from page 1.
        accessAdapter.setListener(new RequestedAccessAdapter.OnItemOperateListener() {
            @Override
            public void onItemUnblock(int size) {
                if (size == 0) {
                    mDataLoadLayout.showEmpty(ViewUtils.getString(R.string.tips_my_requested_access_empty), new View.OnClickListener() {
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

        // The first load uses the same path as a pull-to-refresh, behind a full-screen loading
        // state.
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
        dataCall = HttpApiClient.getMyRequestedAccessList(pageNum, 15);
        // The mode is copied at send time because isRefresh can change before the response
        // arrives. For example, a refresh followed at once by a load-more would otherwise make the
        // refresh response append rows instead of replacing them.
        final boolean refresh = isRefresh;
        dataCall.enqueue(new OKHttpCallBack<PrivateAccessRes>() {
            @Override
            public void onSuccess(Call<PrivateAccessRes> call, PrivateAccessRes res) {
                if (refresh) {
                    // Only a refresh clears the list. The clear happens on success, so the old
                    // rows stay visible until new data arrives.
                    accessBeanList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }

                mDataLoadLayout.showContent();

                // A null or empty page adds nothing. After a refresh the list is then empty and
                // the empty state shows; after a load-more the existing rows stay.
                if (res != null && res.getRes() != null && !res.getRes().isEmpty()) {
                    accessBeanList.addAll(res.getRes());
                }
                accessAdapter.notifyDataSetChanged();
                // The check runs on the merged list, so an empty page after earlier pages still
                // shows content.
                if (accessBeanList.isEmpty()) {
                    mDataLoadLayout.showEmpty(ViewUtils.getString(R.string.tips_my_requested_access_empty), new View.OnClickListener() {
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
                // A failed load-more only closes the footer and rolls back the page number. The
                // rows already shown stay and no error view appears.
                if (refresh) {
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                    pageNum--;
                    return;
                }
                // A failed refresh replaces the whole view with a network-error state whose tap
                // restarts from page 1.
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeated quick taps are ignored so that one click starts only one
                        // reload.
                        if (ViewUtils.isFastClick()) return;

                        // A retry starts again from page 1.
                        if (retryCall != null) {
                            // The failed call handed to the callback is cancelled before a new
                            // request is started.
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
        // Repeats the cancel in case the fragment is destroyed without onDetach having cancelled a
        // newer request.
        if (dataCall != null) {
            dataCall.cancel();
        }
        super.onDestroy();
    }
}
