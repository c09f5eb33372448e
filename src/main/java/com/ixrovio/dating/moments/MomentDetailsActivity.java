/*
 * Shows one moment with a tabbed, paged list of its comments or votes beneath it, and lets the
 * user like, unlike, comment, reply by mention, or delete their own moment. The extras choose how
 * it starts: either a serialized moment bean is drawn at once, or only an id is given and the
 * moment is fetched first, after which the same refresh runs. Comments and votes are paged into
 * two separate backing lists, and the adapter's single shown list is refilled from whichever tab
 * is current, so each tab's loaded rows survive switching. Successful like, unlike, comment and
 * delete calls update lists and counts locally and post bus events carrying the moment id.
 */
package com.ixrovio.dating.moments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.moments.adapter.DetailsAdapter;
import com.ixrovio.dating.moments.event.MomentCommentsEvent;
import com.ixrovio.dating.moments.event.MomentDelEvent;
import com.ixrovio.dating.moments.event.MomentVoteEvent;
import com.ixrovio.dating.moments.http.HttpApiClient;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.dating.moments.model.MomentResBean;
import com.ixrovio.dating.moments.model.MomentsOperBean;
import com.ixrovio.dating.moments.res.MomentsOperRes;
import com.ixrovio.dating.moments.view.MomentView;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.utils.InputMethodUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;
import com.ixrovio.library.widget.DetectDelEventEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

@Layout(layout = "activity_moment_details")
public class MomentDetailsActivity extends PluginManagerActivity implements DataRefreshLayout.OnRefreshListener,
        MomentView.OnItemClickListener, MomentView.OnTabClickListener, OnReportUserListener,
        DetectDelEventEditText.OnDelKeyEventListener, DetailsAdapter.OnItemClickListener {

    @BindView
    protected DataLoadingLayout mDataLoadLayout;
    @BindView
    protected RecyclerView mRecyclerView;
    @BindView
    protected DataRefreshLayout mRefreshLayout;
    @BindView
    private DetectDelEventEditText etContent;
    @BindView
    private View btnPost;
    /**
     * Null in pull mode until the fetch by id succeeds; the like, comment and delete paths
     * dereference it without a check.
     */
    protected MomentBean mMomentBean;
    /**
     * Built over dataList; the code only clears, refills or inserts into that list and never
     * reassigns it, following each change with notifyDataSetChanged.
     */
    protected DetailsAdapter adapter;
    /**
     * Set by onRefresh or onLoadMore just before a request and copied into that request's
     * callback, so a later call cannot change how an earlier response is handled.
     */
    protected boolean isRefresh;
    /**
     * The rows currently shown, always a copy of one tab's backing list, or that list plus rows
     * inserted at the top.
     */
    protected List<MomentsOperBean> dataList = new ArrayList<>();
    protected List<MomentsOperBean> votesList = new ArrayList<>();
    protected List<MomentsOperBean> commentsList = new ArrayList<>();
    /**
     * Latest list request for either tab; the per-tab fields below keep each tab's last call as
     * well, so onDestroy can cancel all of them.
     */
    protected Call<MomentsOperRes> dataGetCall;
    protected Call<MomentResBean> momentGetCall;
    // 1 = comments tab, 2 = votes tab
    private int currentDataType = 2;
    /**
     * Mention prefix, "@" plus the tapped row's name, without the trailing space; compared with
     * the input by the delete-key handler and by the empty-comment check.
     */
    private String replyStart = "";
    protected String momentId;
    /**
     * Starts at 1, while votesPageNum starts at 0 and only becomes valid once onRefresh sets it to
     * 1.
     */
    protected int commentPageNum = 1;
    private int votesPageNum;
    /**
     * Read at the end of initUI and compared with row ids to find the user's own vote or comment
     * rows.
     */
    private long ownId;
    private Call<MomentsOperRes> commentsGetCall;
    private Call<MomentsOperRes> votesGetCall;
    protected MomentView mMomentView;
    /**
     * True when the extras carry only a target id, so the moment must be downloaded before
     * anything is drawn.
     */
    protected boolean isPullData;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_moment_details, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The delete action is shown only when the moment's profile id string equals the own
        // profile id; with no bean yet, as in pull mode before the fetch, the item keeps its
        // inflated state.
        MenuItem item = menu.findItem(R.id.action_delete);
        if (mMomentBean != null) {
            final ProfileBean ownProfile = BaseApp.getInstance().getMyProfile();
            item.setVisible(mMomentBean.getProfileId().equals("" + ownProfile.getId()));
            // The item uses an action view, so clicks are wired on that view and routed to the
            // same dialog as the moment view's delete button.
            item.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteClick(v);
                }
            });
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void getExtraData() {
        final Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            final Bundle bundle = intent.getExtras();
            isPullData = bundle.getBoolean("extra_is_pull_data", false);
            // In non-pull mode this id is replaced just below by the bean's own id, so the bean
            // decides which moment the requests target.
            momentId = bundle.getString("extra_target_id");
            if (!isPullData) {
                mMomentBean = (MomentBean) bundle.getSerializable("extra_moment_bean");
                momentId = mMomentBean.getId();
            }
        }

        if (!isPullData) {
            // Re-runs onPrepareOptionsMenu now that the bean is known; pull mode does the same
            // after its fetch succeeds.
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_moments_details_title);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // With neither a bean nor pull mode there is nothing to show, so no view, adapter or
        // request is set up.
        if (mMomentBean == null && !isPullData) {
            return;
        }
        this.initMomentView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        this.initDetailsAdapter();
        this.initInputLayout();
        mRefreshLayout.setRefreshListener(this);
        // Pull mode shows the loading state and loads the moment first, then its success handler
        // calls onRefresh; otherwise the list loads at once.
        if (isPullData) {
            mDataLoadLayout.showLoading();
            this.httpGetMoment();
        } else {
            mDataLoadLayout.showContent();
            this.onRefresh();
        }
        ownId = BaseApp.getInstance().getMyProfile().getId();
    }

    protected void initMomentView() {
        mMomentView = new MomentView(mContext);
        mMomentView.setFragmentManager(getSupportFragmentManager());
        mMomentView.setListener(this);
        mMomentView.setReportUserListener(this);
        mMomentView.setTabClickListener(this);
        if (!isPullData) {
            mMomentView.initUI(mMomentBean);
        }
    }

    protected void initDetailsAdapter() {
        adapter = new DetailsAdapter(mContext, dataList);
        adapter.setMomentView(mMomentView);
        adapter.setItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    private void initInputLayout() {
        etContent.setDelKeyEventListener(this);
    }

    private void httpGetMoment() {

        // Stored so onDestroy can cancel it while it is still pending.
        momentGetCall = HttpApiClient.getMomentById(momentId);
        momentGetCall.enqueue(new OKHttpCallBack<MomentResBean>() {
            @Override
            public void onSuccess(Call<MomentResBean> call, MomentResBean res) {
                mMomentBean = res.getRes();
                mMomentView.initUI(mMomentBean);
                invalidateOptionsMenu();
                mDataLoadLayout.showContent();
                onRefresh();
            }

            @Override
            public void onError(BaseRes e, final Call<MomentResBean> retryCall) {
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Debounces quick repeat taps on the retry view.
                        if (ViewUtils.isFastClick()) {
                            return;
                        }
                        // The failed call is cancelled and a fresh one is built by calling
                        // httpGetMoment again.
                        if (retryCall != null) {
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        httpGetMoment();
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        // Only the current tab's page resets: refreshing on comments after three pages sets
        // commentPageNum to 1 and leaves votesPageNum alone.
        if (currentDataType == 1) {
            commentPageNum = 1;
        } else if (currentDataType == 2) {
            votesPageNum = 1;
        }
        httpGetDataList();
    }

    @Override
    public void onLoadMore() {
        isRefresh = false;
        if (currentDataType == 1) {
            // The page is bumped before the request, so the first load more after a refresh asks
            // for page 2.
            commentPageNum++;
        } else if (currentDataType == 2) {
            votesPageNum++;
        }
        httpGetDataList();
    }

    protected void httpGetDataList() {
        if (currentDataType == 1) {
            // Both tabs request pages of 15 rows.
            dataGetCall = HttpApiClient.getCommentsList(momentId, commentPageNum, 15);
            commentsGetCall = dataGetCall;
        } else if (currentDataType == 2) {
            dataGetCall = HttpApiClient.getVoteList(momentId, votesPageNum, 15);
            votesGetCall = dataGetCall;
        }
        // Snapshots of the tab and mode; the tab may change through onTabClick before the response
        // arrives, and the checks below rely on these copies.
        final int dataType = currentDataType;
        final boolean refresh = isRefresh;
        dataGetCall.enqueue(new OKHttpCallBack<MomentsOperRes>() {
            @Override
            public void onSuccess(Call<MomentsOperRes> call, MomentsOperRes res) {
                // The shown list is rebuilt from the request's tab backing list when that tab is
                // still current. A refresh also clears that backing list, while a load
                // more appends to it. For example, a first page of 15 and a second page of 7 leave
                // 22 rows.
                if (refresh) {
                    // The tab is the one the request was sent for.
                    // Any type other than 1 is treated as votes.
                    if (dataType == 1) {
                        commentsList.clear();
                    } else {
                        votesList.clear();
                    }
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
                if (res != null && res.getRes() != null && !res.getRes().isEmpty()) {
                    if (dataType == 1) {
                        commentsList.addAll(res.getRes());
                    } else {
                        votesList.addAll(res.getRes());
                    }
                }
                if (dataType == currentDataType) {
                    dataList.clear();
                    if (dataType == 1) {
                        dataList.addAll(commentsList);
                    } else {
                        dataList.addAll(votesList);
                    }
                }
                // The tab badge shows the number of loaded rows in the backing list, e.g. 22 after
                // pages of 15 and 7, not a server total.
                mMomentView.updateTabTipsCnt(dataType, dataType == 1 ? commentsList.size() : votesList.size());
                mDataLoadLayout.showContent();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(BaseRes e, final Call<MomentsOperRes> retryCall) {
                // The refresh or load-more indicator is stopped on failure too, matching the
                // success path.
                if (refresh) {
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ViewUtils.isFastClick()) {
                            return;
                        }
                        if (retryCall != null) {
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        // Retry restarts the current tab from page 1 rather than repeating the
                        // failed page.
                        onRefresh();
                    }
                });
            }
        });
    }

    @Override
    public void onDeleteClick(View v) {
        final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
        confirmDialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.delete_moment_dialog_title)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                }).setPositiveButton(R.string.label_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete is sent before the dialog is dismissed; the result arrives in
                // doHttpDelete's callback.
                doHttpDelete();
                confirmDialog.dismiss();
            }
        }).show();
    }

    private void doHttpDelete() {
        HttpApiClient.deleteMoment(mMomentBean.getId()).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                // Other screens get the deleted id through the bus, then this screen closes.
                BusProvider.getInstance().post(new MomentDelEvent(mMomentBean.getId()));
                finish();
            }

            @Override
            public void onError(BaseRes e) {
                // A null error is ignored, and an error whose code equals REQUIRED_SUCCESSFUL
                // shows no toast.
                if (e == null) {
                    return;
                }
                if (e.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL) {
                    ToastUtils.textToast(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onCommentClick(View v) {
        // Tapping comment moves to the comments tab and puts focus and the keyboard on the input
        // field.
        mMomentView.switchTab(1);
        etContent.requestFocus();
        InputMethodUtils.showSoftKeyboard(MomentDetailsActivity.this);
    }

    @Override
    public void onLikeClick(View v) {
        mMomentView.switchTab(2);
        // The bean's voted flag picks the request: above zero revokes the vote, otherwise a vote
        // is sent.
        if (mMomentBean.getVoted() > 0) {
            doHttpRevote();
        } else {
            doHttpLike();
        }
    }

    private void doHttpRevote() {
        HttpApiClient.revokeMoment(mMomentBean.getId()).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                mMomentBean.setVoted(0);
                // The count is derived from the bean's total at call time: 10 votes gives 9, and
                // updateTabTipsCnt writes it back to the bean.
                int voteCnt = mMomentBean.getTotalVotes();
                voteCnt--;
                boolean isDelLikes = false;
                // Every row whose id equals ownId is removed, not only the first, and isDelLikes
                // records whether any was found.
                if (!votesList.isEmpty()) {
                    Iterator<MomentsOperBean> iter = votesList.iterator();
                    while (iter.hasNext()) {
                        MomentsOperBean item = iter.next();
                        if (item.getId() == ownId) {
                            iter.remove();
                            isDelLikes = true;
                        }
                    }
                }

                // un-like
                mMomentView.updateTabTipsCnt(2, voteCnt);
                mMomentView.updateLikeButton(false);
                if (isDelLikes) {
                    // The shown list is only rebuilt when the own row was found in the loaded
                    // votes list.
                    dataList.clear();
                    dataList.addAll(votesList);
                    adapter.notifyDataSetChanged();
                }
                BusProvider.getInstance().post(new MomentVoteEvent(mMomentBean.getId(), false));
            }

            @Override
            public void onError(BaseRes e) {
                if (e == null) {
                    return;
                }
                if (e.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL) {
                    ToastUtils.textToast(e.getMessage());
                }
            }
        });
    }

    protected void doHttpLike() {
        // The vote call takes both the moment id and the moment owner's profile id.
        HttpApiClient.voteMoment(mMomentBean.getId(), mMomentBean.getProfileId()).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                mMomentBean.setVoted(1);
                int voteCnt = mMomentBean.getTotalVotes();
                // Derived the same way: 10 votes gives 11.
                voteCnt++;
                // The user's own row is built locally from the cached profile instead of reloading
                // the list, then put at the top of votesList and of the shown list.
                MomentsOperBean item = new MomentsOperBean();
                ProfileBean ownProfile = BaseApp.getInstance().getMyProfile();
                item.setId(ownProfile.getId());
                item.setName(ownProfile.getName());
                item.setMainPhoto(ownProfile.getMainPhoto());
                votesList.add(0, item);
                dataList.add(0, item);
                adapter.notifyDataSetChanged();
                mMomentView.updateTabTipsCnt(2, voteCnt);

                mMomentView.updateLikeButton(true);
                adapter.notifyDataSetChanged();
                BusProvider.getInstance().post(new MomentVoteEvent(mMomentBean.getId(), true));
            }

            @Override
            public void onError(BaseRes e) {
                if (e == null) {
                    return;
                }
                if (e.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL) {
                    ToastUtils.textToast(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onDeleteClick() {
        // Called by the input's delete-key listener; empty text needs no handling.
        final String content = etContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // When the text equals the bare mention with no trailing space, the whole mention is
        // cleared at once.
        if (content.equals(replyStart)) {
            etContent.setText("");
            return;
        }
    }

    @Override
    public void onItemClick(@NotNull MomentsOperBean bean) {
        // Tapping the user's own row starts no reply.
        if (bean.getId() == ownId) {
            return;
        }

        // For a three-letter name the field becomes "@", the name and a space, five characters,
        // and the cursor is placed at 5, after the space.
        replyStart = "@" + bean.getName();
        etContent.setText(replyStart + " ");
        etContent.requestFocus();
        etContent.setSelection(replyStart.length() + 1);
        InputMethodUtils.showSoftKeyboard(MomentDetailsActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The keyboard opened by comment or reply taps is hidden whenever the screen pauses.
        InputMethodUtils.hideSoftKeyboard(etContent);
    }

    @OnClick(ids = "btnPost")
    public void onPostClick(View v) {
        // Debounced like the retry views; the id check keeps the handler limited to the post
        // button.
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.btnPost) {
            doHttpComment();
        }
    }

    private void doHttpComment() {
        final String comment = etContent.getText().toString();
        // Rejects empty input and input that is only the mention plus its trailing space, with
        // nothing typed after it.
        if (TextUtils.isEmpty(comment) || comment.equals(replyStart + " ")) {
            ToastUtils.textToast(R.string.tips_moment_comment_requested);
            return;
        }

        // The comment call also sends the moment owner's profile id.
        HttpApiClient.commentMoment(mMomentBean.getId(), comment, mMomentBean.getProfileId())
                .enqueue(new OKHttpCallBack<BaseRes>() {
                    @Override
                    public void onSuccess(Call<BaseRes> call, BaseRes res) {
                        mMomentView.switchTab(1);

                        MomentsOperBean item = new MomentsOperBean();
                        ProfileBean ownProfile = BaseApp.getInstance().getMyProfile();
                        item.setId(ownProfile.getId());
                        item.setName(ownProfile.getName());
                        item.setMainPhoto(ownProfile.getMainPhoto());
                        item.setComments(comment);
                        // The new comment is added locally at the top of commentsList and of the
                        // shown list, with the text that was sent.
                        commentsList.add(0, item);
                        dataList.add(0, item);
                        adapter.notifyDataSetChanged();
                        // The input is cleared after success, while replyStart keeps the last
                        // mention.
                        etContent.setText("");
                        InputMethodUtils.hideSoftKeyboardIfShow(MomentDetailsActivity.this);

                        // Count is the bean's comment total plus one, e.g. 4 gives 5; switchTab(1)
                        // made the comments tab current, so the bean takes the new total.
                        int commentCnt = mMomentBean.getTotalComments();
                        commentCnt++;
                        mMomentView.updateTabTipsCnt(currentDataType, commentCnt);
                        BusProvider.getInstance().post(new MomentCommentsEvent(mMomentBean.getId()));
                    }

                    @Override
                    public void onError(BaseRes e) {
                        if (e == null) {
                            return;
                        }
                        if (e.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL) {
                            ToastUtils.textToast(e.getMessage());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every pending request, the shared list call, both per-tab calls and the moment fetch, is
        // cancelled when the screen is destroyed.
        if (dataGetCall != null) {
            dataGetCall.cancel();
        }
        if (commentsGetCall != null) {
            commentsGetCall.cancel();
        }
        if (votesGetCall != null) {
            votesGetCall.cancel();
        }
        if (momentGetCall != null) {
            momentGetCall.cancel();
        }
    }

    @Override
    public void beginBlockUser() {

    }

    @Override
    public void blockUserSuccessful() {
        // Once blocking the moment's author succeeds, the screen closes.
        finish();
    }

    @Override
    public void blockUserFailed() {

    }

    @Override
    public void onTabClick(int type) {
        // Tapping the tab that is already current does nothing, so its list and page state are
        // kept.
        if (currentDataType == type) {
            return;
        }
        // Set before the branches, so an onRefresh below loads the new tab rather than the old
        // one.
        currentDataType = type;

        if (currentDataType == 1) {
            // A tab with no cached rows is fetched from page 1; otherwise the shown list is
            // refilled from its cache with no request.
            if (commentsList.isEmpty()) {
                this.onRefresh();
            } else {
                dataList.clear();
                dataList.addAll(commentsList);
            }
        } else {
            if (votesList.isEmpty()) {
                this.onRefresh();
            } else {
                dataList.clear();
                dataList.addAll(votesList);
            }
        }
        // The adapter is told the tab type before the rows are redrawn.
        adapter.setCurrentDataType(currentDataType);
        adapter.notifyDataSetChanged();
    }
}
