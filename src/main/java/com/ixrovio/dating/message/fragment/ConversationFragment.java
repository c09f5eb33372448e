package com.ixrovio.dating.message.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.message.R;
import com.ixrovio.dating.message.adapter.ConversationAdapter;
import com.ixrovio.dating.message.event.EventDBMessageBeanAdd;
import com.ixrovio.dating.message.http.HttpApiClient;
import com.ixrovio.dating.message.model.ConversationBean;
import com.ixrovio.dating.message.model.ConversationResBean;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.MsgUpdateEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Messages tab: my conversations from the server, latest first, 15 a page (pull down reloads,
 * pull up loads more). A tap opens the chat, a long press offers to delete the conversation. The
 * first page is reloaded whenever the screen resumes (a chat just read) and when a chat message
 * arrives; each reload tells the main screen that the unread count may have changed. The layout
 * comes from the subclass's @Layout.
 */
public class ConversationFragment extends BaseFragment implements DataRefreshLayout.OnRefreshListener,
        ConversationAdapter.OnItemOperateListener {
    private static final int PAGE_SIZE = 15;

    @BindView
    private DataLoadingLayout mDataLoadLayout;
    @BindView
    protected DataRefreshLayout mRefreshLayout;
    @BindView
    protected RecyclerView mRecyclerView;

    private List<ConversationBean> conversationList = new ArrayList<>();
    private ConversationAdapter adapter;
    private int pageNum = 1;
    private boolean isRefresh;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new ConversationAdapter(mContext, conversationList, this);
        mRecyclerView.setAdapter(adapter);
        mRefreshLayout.setRefreshListener(this);
        mDataLoadLayout.showLoading();
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        isRefresh = true;
        httpGetConversationList();
    }

    @Override
    public void onLoadMore() {
        pageNum = pageNum + 1;
        isRefresh = false;
        httpGetConversationList();
    }

    private void httpGetConversationList() {
        final boolean refresh = isRefresh;
        HttpApiClient.getConversationList(pageNum, PAGE_SIZE).enqueue(new OKHttpCallBack<ConversationResBean>() {
            @Override
            public void onSuccess(Call<ConversationResBean> call, ConversationResBean res) {
                if (refresh) {
                    conversationList.clear();
                    mRefreshLayout.finishRefreshing();
                    BusProvider.getInstance().post(new MsgUpdateEvent());
                } else {
                    mRefreshLayout.finishLoadmore();
                }
                if (res != null && res.getRes() != null) {
                    conversationList.addAll(res.getRes());
                }
                adapter.notifyDataSetChanged();
                showListState();
            }

            @Override
            public void onError(BaseRes res) {
                mRefreshLayout.finishRefreshing();
                if (!refresh) {
                    mRefreshLayout.finishLoadmore();
                    // the page that failed is asked for again by the next pull
                    pageNum--;
                }
                if (conversationList.isEmpty()) {
                    mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ViewUtils.isFastClick()) {
                                return;
                            }
                            mDataLoadLayout.showLoading();
                            onRefresh();
                        }
                    });
                }
            }
        });
    }

    private void showListState() {
        if (conversationList.isEmpty()) {
            mDataLoadLayout.showEmpty(ViewUtils.getString(R.string.tips_conversation_empty), null);
        } else {
            mDataLoadLayout.showContent();
        }
    }

    @Override
    public void onItemClick(ConversationBean bean) {
        ProfileBean profileBean = new ProfileBean();
        profileBean.setId(bean.getId());
        profileBean.setName(bean.getName());
        profileBean.setMainPhoto(bean.getMainPhoto());
        profileBean.setGender(bean.getGender());
        profileBean.setStatus(bean.getStatus());
        AppUtils.toChat(mContext, profileBean);
    }

    @Override
    public void onItemLongClick(final ConversationBean bean) {
        final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
        confirmDialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.tips_delete_conversion)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                    }
                }).setPositiveButton(R.string.label_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteConversation(bean);
                confirmDialog.dismiss();
            }
        }).show();
    }

    private void deleteConversation(final ConversationBean bean) {
        HttpApiClient.deleteConversation("" + bean.getId()).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                // by id: the list may have been reloaded since the long press
                for (int i = conversationList.size() - 1; i >= 0; i--) {
                    if (conversationList.get(i).getId() == bean.getId()) {
                        conversationList.remove(i);
                    }
                }
                adapter.notifyDataSetChanged();
                showListState();
                BusProvider.getInstance().post(new MsgUpdateEvent());
            }

            @Override
            public void onError(BaseRes res) {
                if (res != null && res.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL) {
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }

    /**
     * A chat message arrived: the server has stored it, so the first page shows it.
     */
    @Subscribe
    public void onEventMessageBeanAdd(EventDBMessageBeanAdd event) {
        if (event == null || event.getMessageBean() == null) {
            return;
        }
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }
}
