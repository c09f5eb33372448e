/*
 * Shows the user's moment notices as a paged list with pull-to-refresh and load-more. onRefresh
 * resets to page 1 and onLoadMore moves to the next page; both set isRefresh and call
 * httpGetNoticesList, which requests 15 notices per page. The adapter shares noticesList with the
 * activity, so responses change that list and then notify the adapter. DataLoadingLayout switches
 * between loading, content, a custom empty view and a network error with a retry button.
 */
package com.ixrovio.dating.moments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.moments.adapter.NoticesAdapter;
import com.ixrovio.dating.moments.http.HttpApiClient;
import com.ixrovio.dating.moments.model.MomentsNoticeBean;
import com.ixrovio.dating.moments.model.NoticeResBean;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 消息通知管理
 */
@Layout(layout = "activity_moment_notices")
public class NoticesActivity extends PluginManagerActivity implements DataRefreshLayout.OnRefreshListener {

    @BindView private RecyclerView mRecyclerView;
    @BindView private DataLoadingLayout mDataLoadLayout;
    @BindView private DataRefreshLayout mRefreshLayout;
    @BindView private TextView emptyStateTitleTextView;
    //adapter
    private NoticesAdapter adapter;
    //datas
    private List<MomentsNoticeBean> noticesList = new ArrayList<>();
    /**
     * Read into a local copy when each request starts, so it only decides how that request's
     * response is handled.
     */
    private boolean isRefresh;
    /**
     * One-based page number: after a refresh and two load-mores it is 3.
     */
    private int pageNum = 1;//page num
    /**
     * Each request replaces it, so onDestroy cancels only the most recent one.
     */
    private Call<NoticeResBean> getDataCall;//呼叫

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_notices_title);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        //init the recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);//linearlayout manager
        // The adapter gets this same list instance, which is why clear and addAll below are
        // followed by notifyDataSetChanged.
        adapter = new NoticesAdapter(mContext,noticesList);
        mRecyclerView.setAdapter(adapter);//adapter set
        //set the refresh listener
        mRefreshLayout.setRefreshListener(this);
        emptyStateTitleTextView.setText(R.string.tips_empty_notice);
        // The loading view stays up until the first page answers.
        mDataLoadLayout.showLoading();
        onRefresh();//refresh the data
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        isRefresh = true;
        httpGetNoticesList();
    }

    @Override
    public void onLoadMore() {
        pageNum = pageNum + 1;
        isRefresh = false;
        httpGetNoticesList();
    }

    /**
     * 调用接口，获取数据
     */
    private void httpGetNoticesList() {
        getDataCall = HttpApiClient.getNoticeList(pageNum, 15);
        // A pull made while this request is pending can change isRefresh, so the value at request
        // time is kept.
        final boolean refresh = isRefresh;
        getDataCall.enqueue(new OKHttpCallBack<NoticeResBean>() {
            @Override
            public void onSuccess(Call<NoticeResBean> call, NoticeResBean mDocument) {
                if(refresh){
                    // A refresh replaces the whole list; a load-more only appends.
                    noticesList.clear();
                    mRefreshLayout.finishRefreshing();
                }else {
                    mRefreshLayout.finishLoadmore();//完成加载更多
                }
                mDataLoadLayout.showContent();
                // A null or empty page adds nothing, and pageNum keeps its advanced value after a
                // successful empty load-more.
                if(mDocument != null && mDocument.getRes() != null && !mDocument.getRes().isEmpty()){
                    noticesList.addAll(mDocument.getRes());
                }
                adapter.notifyDataSetChanged();

                // An empty list shows the custom view, whose title initUI sets to the empty-notice
                // text.
                if(noticesList.isEmpty()){
                    mDataLoadLayout.showCustom();
                }else {
                    mDataLoadLayout.showContent();
                }
            }

            @Override
            public void onError(BaseRes mBaseRes, final Call<NoticeResBean> retryCall) {
                // Only a failed refresh replaces the screen with the error view; a failed
                // load-more keeps what is shown.
                if(refresh){
                    mRefreshLayout.finishRefreshing();
                }else {
                    mRefreshLayout.finishLoadmore();
                    // the page that failed is asked for again by the next pull, and the loaded
                    // notices stay on screen
                    pageNum--;
                    return;
                }
                //show error ui
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(ViewUtils.isFastClick()){
                            return;
                        }
                        // The failed call is cancelled before page 1 is requested again.
                        if(retryCall != null){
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
    protected void onDestroy() {
        // Any pending request is cancelled as the screen goes away.
        if(getDataCall != null){
            getDataCall.cancel();
        }
        super.onDestroy();
    }

    //button refresh
    @OnClick(ids = "btnRefresh")
    public void onRefreshClick(View v){
        if(ViewUtils.isFastClick()){
            return;
        }
        // Like the retry button, this shows the loading view and starts again from page 1.
        mDataLoadLayout.showLoading();
        onRefresh();
    }
}
