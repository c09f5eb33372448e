/*
 * Lists the blocked users page by page, with pull to refresh and load more. Both gestures go
 * through httpGetBlockList, which requests the current pageNum and either replaces or extends
 * profilesList, then switches the loading layout between content, empty and network error states.
 * Unblock events from the bus remove matching rows from the same list. initUI starts the first
 * load and registers on the bus; onDestroy cancels the last request and unregisters.
 */
package com.ixrovio.dating.basic.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.model.BlockUsersResBean;
import com.ixrovio.dating.basic.settings.adapter.BlockUsersAdapter;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

/**
 * 被屏蔽的人界面
 *
 */

@Layout(layout = "activity_blocked_members")
public class BlockUsersActivity extends PluginManagerActivity implements DataRefreshLayout.OnRefreshListener {
    @BindView
    private DataRefreshLayout mRefreshLayout;
    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private DataLoadingLayout mDataLoadLayout;

    /**
     * Rows shown by the adapter, changed in place on refresh, load more and unblock; each change
     * is followed by notifyDataSetChanged.
     */
    protected List<BlockUsersResBean.BlockUserBean> profilesList = new ArrayList<>();
    protected BlockUsersAdapter adapter;
    /**
     * Page index starting at 1; each request asks for 15 rows.
     */
    private int pageNum = 1;
    private boolean isRefresh;

    /**
     * Only the latest request is kept, and that is the one cancelled in onDestroy.
     */
    private Call<BlockUsersResBean> getDataCall;


    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_block_users);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        // makeAdapter must assign adapter, since the listener and the RecyclerView are attached to
        // it right after; an override has to keep that.
        makeAdapter();
        adapter.setListener(new BlockUsersAdapter.OnItemOperateListener() {
            @Override
            public void onItemUnblock(int position) {
                // Only an unblock reported at position 0 switches to the empty view, whose retry
                // reloads from page 1.
                if(position == 0){

                    mDataLoadLayout.showEmpty(ViewUtils.getString(R.string.tips_blocked_users_empty),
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

        mRecyclerView.setAdapter(adapter);

        mRefreshLayout.setRefreshListener(this);
        mDataLoadLayout.showLoading();
        // The first load is a refresh, so the loading state is replaced by content, empty or error
        // once it ends.
        onRefresh();

        // The check keeps a repeated initUI from registering the same subscriber twice.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    protected void makeAdapter(){
        adapter = new BlockUsersAdapter(mContext, profilesList);
    }


    @Override
    public void onRefresh() {
        // Starts over at page 1; the response clears the old rows before adding new ones.
        pageNum = 1;
        isRefresh = true;
        httpGetBlockList();
    }


    @Override
    public void onLoadMore() {
        // Example: with pages 1 and 2 shown, a pull asks for page 3.
        pageNum++;
        isRefresh = false;
        httpGetBlockList();
    }

    private void httpGetBlockList() {
        getDataCall = HttpApiClient.getBlockList(pageNum, 15);
        // Copied because a later refresh or load more can change isRefresh while this request is
        // pending.
        final boolean refresh = isRefresh;
        getDataCall.enqueue(new OKHttpCallBack<BlockUsersResBean>() {
            @Override
            public void onSuccess(Call<BlockUsersResBean> call, BlockUsersResBean res) {
                // The flag taken when the request was sent decides whether the response replaces
                // the list or is appended to it.
                if (refresh) {
                    profilesList.clear();
                    mRefreshLayout.finishRefreshing();

                } else {
                    mRefreshLayout.finishLoadmore();
                }

                mDataLoadLayout.showContent();

                // A null response or an empty page adds nothing; after a refresh that cleared the
                // list, this leads to the empty view below.
                if(res != null && res.getBlocks() != null && !res.getBlocks().isEmpty())
                profilesList.addAll(res.getBlocks());
                adapter.notifyDataSetChanged();


                if(profilesList.isEmpty()){

                    mDataLoadLayout.showEmpty(ViewUtils.getString(R.string.tips_blocked_users_empty),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDataLoadLayout.showLoading();
                                    onRefresh();
                                }
                            });

                }else{

                    mDataLoadLayout.showContent();
                }
            }

            @Override
            public void onError(BaseRes res, Call<BlockUsersResBean> call) {
                // Example: a load more for page 3 fails, pageNum falls back to 2, and the next
                // pull requests page 3 again.
                if (refresh) {
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                    // the page that failed is asked for again by the next pull
                    pageNum--;
                }
                // Loaded rows stay on screen; the error view is only for an empty list.
                if (!profilesList.isEmpty()) {
                    return;
                }

                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rapid repeated taps are ignored so one retry is sent.
                        if (ViewUtils.isFastClick()) {
                            return;
                        }

                        // Cancels the failed call before a fresh page 1 request is made.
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


    /**
     * Runs on the main thread. Block events are ignored; an unblock removes every row whose id
     * equals the event's user id.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onBlockChangedEvent(BlockChangedEvent event) {
        if (!event.isBlocked()) {
            //取消了屏蔽
            if(profilesList == null || profilesList.isEmpty())
                return;
            // Rows are dropped through the iterator so the list can shrink during the walk without
            // a ConcurrentModificationException.
            Iterator<BlockUsersResBean.BlockUserBean> iterator = profilesList.iterator();
            while (iterator.hasNext()){
                ProfileBean item  = iterator.next();
                if(item.getId() == event.getUserID()){
                    iterator.remove();
                }
            }

            adapter.notifyDataSetChanged();
            if (profilesList.isEmpty()) {
                // When the last row is removed, the loading layout's custom state replaces the
                // list.
                mDataLoadLayout.showCustom();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the last request if one was made.
        if(getDataCall != null){
            getDataCall.cancel();
        }

        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }
}
