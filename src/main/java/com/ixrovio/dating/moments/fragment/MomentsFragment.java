/*
 * Shows a paged, pull-to-refresh list of moments, either from everyone or from one profile, and
 * hosts the photo-pick flow that starts a new post. onViewCreated reads the arguments, wires the
 * adapter and refresh listener, loads page one and registers on the bus. onRefresh and onLoadMore
 * set pageNum and pageChange before httpGetMomentsList, whose callback replaces or appends to
 * dataList. Bus events for posts, comments, votes, deletions and blocks edit dataList in place or
 * reload it, notice events update the badge, and a photo uploaded with type 2 opens the publish
 * screen. onDetach and onDestroy cancel the pending request and unregister.
 */
package com.ixrovio.dating.moments.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.moments.R;
import com.ixrovio.dating.moments.adapter.MomentsListAdapter;
import com.ixrovio.dating.moments.event.MomentCommentsEvent;
import com.ixrovio.dating.moments.event.MomentDelEvent;
import com.ixrovio.dating.moments.event.MomentPostEvent;
import com.ixrovio.dating.moments.event.MomentVoteEvent;
import com.ixrovio.dating.moments.http.HttpApiClient;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.dating.moments.model.MomentsResBean;
import com.ixrovio.dating.moments.widget.MomentsPublishLayout;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.manager.PhotoChooseManager;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

@Layout(layout = "fragment_moments")
public class MomentsFragment extends BaseFragment implements DataRefreshLayout.OnRefreshListener,
        MomentsPublishLayout.OnMenuItemClick, PhotoChooseManager.PickPhotoCallBack, MomentsListAdapter.OnOperateListener {

    protected boolean hideTitle;
    /**
     * The adapter holds this same instance, so every update mutates the list and then notifies the
     * adapter.
     */
    public List<MomentBean> dataList = new ArrayList<>();
    @BindView
    protected DataRefreshLayout mRefreshLayout;
    @BindView
    protected DataLoadingLayout mDataLoadLayout;
    @BindView
    protected RecyclerView mRecyclerView;
    protected MomentsListAdapter adapter;
    @BindView
    protected TextView emptyStateTitleTextView;
    /**
     * Page index counted from 1 and sent to the server; it is stepped back when a load-more fails.
     */
    protected int pageNum = 1;
    /**
     * True for load-more so the response appends, false for refresh so it replaces.
     */
    private boolean pageChange;// 分页标识
    @BindView
    private ViewGroup mTopLayout;
    @BindView
    private MomentsPublishLayout btnPost;
    @BindView
    protected View btnNotices;
    /**
     * Reconfigured on every resume so its callback points at this fragment.
     */
    protected PhotoChooseManager photoChooseManager = PhotoChooseManager.getInstance();
    @BindView
    private ViewGroup mRootViewLayout;
    /**
     * A negative value means the list is not tied to one profile; otherwise the id is sent as a
     * string filter.
     */
    protected long profileId = -1;
    /**
     * Kept so that a newer request or teardown can cancel the one in flight.
     */
    private Call<MomentsResBean> getMomentsCall;
    private CustomProgressDialog progressDialog;

    /**
     * Packs the options into arguments that onViewCreated reads back; a profileId of -1 lists
     * moments from everyone.
     */
    public static MomentsFragment newInstance(long profileId, boolean hidePageTitle, int containerBg, boolean isShowDelMoment, boolean isShowCmtsCnt) {
        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", profileId);
        bundle.putBoolean("extra_hide_page_title", hidePageTitle);
        bundle.putInt("extra_container_background", containerBg);
        bundle.putBoolean("extra_is_show_del", isShowDelMoment);
        bundle.putBoolean("extra_is_show_refresh", isShowCmtsCnt);
        MomentsFragment fragment = new MomentsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without arguments the delete option is shown; with arguments a missing flag hides it.
        boolean isShowDel = true;
        Bundle bundle = getArguments();
        if (bundle != null) {
            profileId = bundle.getLong("extra_user_id", -1);
            hideTitle = bundle.getBoolean("extra_hide_page_title", false);
            int containerBg = bundle.getInt("extra_container_background", -1);
            if (mTopLayout != null) {
                mTopLayout.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
            }
            // The default of -1 fails this check, so the background is only set when a resource id
            // above the threshold is passed.
            if (containerBg > 0x7F000000) {// 有效资源ID
                if (mRootViewLayout != null) {
                    mRootViewLayout.setBackgroundResource(containerBg);
                }
            }
            isShowDel = bundle.getBoolean("extra_is_show_del", false);
        }
        // The own profile gets the text about posting one's own moments; any other profile, or no
        // cached profile, gets the general empty text.
        ProfileBean my = BaseApp.getInstance().getMyProfile();
        if (my != null && my.getId() == profileId) {
            emptyStateTitleTextView.setText(R.string.tips_empty_post_moments);
        } else {
            emptyStateTitleTextView.setText(R.string.tips_moments_list_empty);
        }
        // Must run first, since it creates the adapter used by the next lines.
        initList();
        adapter.setShowDel(isShowDel);
        adapter.setListener(this);
        mRecyclerView.setAdapter(adapter);
        mRefreshLayout.setRefreshListener(this);
        mDataLoadLayout.showLoading();
        initPost();
        // The loading view is shown before the first page is requested, so it stays until the
        // callback swaps it out.
        onRefresh();// 手动加载第一页数据
        progressDialog = new CustomProgressDialog(mContext);
        // Guarded so that a re-created view does not register the same subscriber twice.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    protected void initPost() {
        btnPost.setItemClick(this);
    }

    @Override
    protected void onHiddenChanged() {
        if (isVisible()) {
            httpGetNotice();
        }
    }

    public void doPostAction() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The notice badge and the photo manager are both refreshed on every resume.
        httpGetNotice();
        initPublishLayout();
    }

    private void httpGetNotice() {
        RestClient.getNotice().enqueue(new OKHttpCallBack<NoticeResBean>() {
            @Override
            public void onSuccess(Call<NoticeResBean> call, NoticeResBean res) {
                // A null or empty response leaves the badge unchanged.
                if (res != null && res.getRes() != null) {
                    onNoticeGot(res.getRes());
                }
            }
        });
    }

    protected void onNoticeGot(NoticeBean res) {
        // Reposts the notice on the bus for other listeners, then badges the notices button with
        // new comments plus new likes; e.g. 2 comments and 3 likes show 5.
        BusProvider.getInstance().post(res);
        int noticeCnt = res.getNewMomentsComments() + res.getNewMomentsLikes();
        ViewUtils.makeBadgeView(mContext, btnNotices, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -12.0F, noticeCnt);
    }

    protected void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Because the adapter shares dataList, later clear and addAll calls appear after
        // notifyDataSetChanged.
        adapter = new MomentsListAdapter(mContext, dataList);
        adapter.setFragmentManager(getFragmentManager());
    }

    protected void initPublishLayout() {
        // Upload type 2 matches the check in onPhotoUploaded, so uploads tagged with that type
        // open the publish screen.
        photoChooseManager.setUploadType(2)
                .setFragmentManager(getFragmentManager())
                .setCropMode(getCropMode())
                .setCallBack(this);
    }

    protected CropImageView.CropMode getCropMode() {
        return CropImageView.CropMode.SQUARE;// 默认方形，可拓展
    }

    @Override
    public void onRefresh() {
        // Page 1 with a replace flag, so the response clears dataList before adding.
        pageNum = 1;
        pageChange = false;
        httpGetMomentsList();// 拉取动态列表
    }

    @Override
    public void onLoadMore() {
        // Advances the page and marks an append; a failed load undoes the increment.
        pageNum += 1;
        pageChange = true;
        httpGetMomentsList();// 增量加载
    }

    private void httpGetMomentsList() {
        // Keeps at most one list request in flight by cancelling a pending one before starting the
        // next.
        if (getMomentsCall != null) {
            getMomentsCall.cancel();// 取消上次请求
        }
        // Captured now because pageChange can change before the callback runs, e.g. when a refresh
        // starts during a load-more.
        final boolean loadMore = pageChange;
        // The profile is read without a null check, so a cached profile has to exist before
        // loading.
        ProfileBean my = BaseApp.getInstance().getMyProfile();
        // A negative profileId sends an empty id; otherwise the id is sent as a string. Both ask
        // for 15 items per page.
        if (profileId < 0) {
            getMomentsCall = HttpApiClient.getMomentsList("", my.getFilterGender(), pageNum, 15);
        } else {
            getMomentsCall = HttpApiClient.getMomentsList("" + profileId, my.getFilterGender(), pageNum, 15);
        }
        getMomentsCall.enqueue(new OKHttpCallBack<MomentsResBean>() {

            @Override
            public void onSuccess(Call<MomentsResBean> call, MomentsResBean res) {
                // Results of a cancelled call are dropped, so an old page never lands in the list.
                if (call != null && call.isCanceled()) {
                    return;
                }
                // A load-more appends to what is shown, while a refresh clears first so page 1
                // replaces everything.
                if (loadMore) {
                    mRefreshLayout.finishLoadmore();
                } else {
                    dataList.clear();// 清空缓存数据
                    mRefreshLayout.finishRefreshing();
                }
                mDataLoadLayout.showContent();
                if (res != null && res.getRes() != null && !res.getRes().isEmpty()) {
                    dataList.addAll(res.getRes());
                }
                adapter.notifyDataSetChanged();
                if (dataList.isEmpty()) {// 数据项为空，统一展示
                    // Starts with the own-list text and switches only when a cached profile exists
                    // and differs from profileId, so a missing profile keeps the own-list text.
                    int emptyStrRes = R.string.tips_empty_post_moments;
                    ProfileBean profile = BaseApp.getInstance().getMyProfile();
                    // 自己的动态列表为空
                    if (profile != null && profile.getId() != profileId) {
                        emptyStrRes = R.string.tips_moments_list_empty;// 他人主页动态列表为空
                    }
                    // Tapping the empty view shows loading and reloads page 1.
                    mDataLoadLayout.showEmpty(ViewUtils.getString(emptyStrRes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDataLoadLayout.showLoading();
                            onRefresh();
                        }
                    });
                } else {// 展示列表数据
                    mDataLoadLayout.showContent();
                }
            }

            @Override
            public void onError(BaseRes res, Call<MomentsResBean> call) {
                // The load-more spinner is stopped before the cancel check, so it never keeps
                // spinning after a cancelled call.
                if (loadMore) {
                    mRefreshLayout.finishLoadmore();
                }
                if (call != null && call.isCanceled()) {
                    return;
                }
                // pageNum steps back so the next load-more retries the same page; e.g. a failing
                // page 3 leaves pageNum at 2, and no error view is shown.
                if (loadMore) {
                    // the loaded moments stay on screen
                    pageNum -= 1;
                    return;
                } else {
                    mRefreshLayout.finishRefreshing();
                }
                // Only a failed refresh replaces the content with the network error view, whose
                // retry reloads page 1.
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ViewUtils.isFastClick()) {// 防抖动
                            return;
                        }
                        if (call != null) {// 手动取消上次请求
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
     * Sent to the publish screen with the uploaded image; protected so a subclass can change it
     * together with getCropMode.
     */
    protected float getImageRatio() {
        return 1.22F;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the photo manager carry on with its flow once the permission result returns.
        photoChooseManager.onPermissionsGranted(requestCode, Arrays.asList(permissions));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery result is ignored before it reaches the photo manager.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        photoChooseManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startChoosePhoto(Intent intent) {
        // The gallery uses request code 101 and the camera 100; both results return through
        // onActivityResult to the photo manager.
        startActivityForResult(intent, 101);
    }

    @Override
    public void takePhoto(Intent intent) {
        startActivityForResult(intent, 100);
    }

    @OnClick(ids = {"btnNotices"})
    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btnNotices) {
            openNotice();
        }
    }

    public void openNotice() {
        RouteX.getInstance().make(mContext).build("NoticesActivity").navigation();
    }

    /**
     * |列表更多|
     */
    @Override
    public void onMoreClick(MomentBean momentBean) {
        // Opens the report panel for the moment's author; a block shows the progress dialog, and
        // on success page 1 is reloaded.
        AppUtils.showReportPanel(getFragmentManager(), momentBean.getProfile().getId(), mContext, new OnReportUserListener() {
            @Override
            public void beginBlockUser() {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            public void blockUserSuccessful() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                onRefresh();
            }

            @Override
            public void blockUserFailed() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        if (event == null) {
            return;
        }
        // Only a non-empty URL from an upload of type 2, the type set in initPublishLayout, goes
        // on to the publish screen.
        if (TextUtils.isEmpty(event.pictureUrl) || event.uploadType != 2) {
            return;
        }
        String imagePath = event.pictureUrl;
        Bundle bundle = new Bundle();
        bundle.putString("extra_image_url", imagePath);
        bundle.putFloat("extra_image_ratio", getImageRatio());
        RouteX.getInstance().make(mContext).build("PublishActivity").with(bundle).navigation();
    }

    @Subscribe
    public void onMomentPostEvent(MomentPostEvent event) {
        // A new post reloads page 1 and scrolls the list back to the top.
        onRefresh();
        mRecyclerView.smoothScrollToPosition(0);// 滑到顶部
    }

    @Subscribe
    public void onMomentCommentsEvent(@NotNull MomentCommentsEvent event) {
        // Nothing to update while the list is empty.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // Only the first matching moment is changed, and the adapter is notified even when none
        // matches.
        for (MomentBean momentBean : dataList) {
            if (momentBean.getId().equals(event.momentBeanId)) {
                // 评论数+1
                momentBean.setTotalComments(momentBean.getTotalComments() + 1);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onMomentVoteEvent(@NotNull MomentVoteEvent event) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        for (MomentBean momentBean : dataList) {
            if (!momentBean.getId().equals(event.momentId)) {
                continue;
            }
            // 处理点赞
            momentBean.setVoted(event.isVoted ? 1 : 0);
            // The count moves by one in the event's direction and is clamped at zero; e.g.
            // unvoting a moment with 0 votes gives -1, which is stored as 0.
            int votes = event.isVoted ? momentBean.getTotalVotes() + 1 : momentBean.getTotalVotes() - 1;
            momentBean.setTotalVotes(votes <= 0 ? 0 : votes);
            break;
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onMomentDelEvent(@NotNull MomentDelEvent event) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        boolean find = false;
        int index = 0;
        // index ends at the position of the first match; with no match, find stays false and
        // nothing is removed.
        for (MomentBean momentBean : dataList) {
            if (momentBean.getId().equals(event.momentId)) {
                find = true;
                break;
            }
            index++;
        }
        // 是否找到删除项
        if (find && index >= 0) {
            dataList.remove(index);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEventBlockChanged(BlockChangedEvent event) {
        // Only a block reloads the list; an unblock is ignored.
        if (event != null && event.isBlocked()) {
            onRefresh();
        }
    }

    /**
     * Delivered on the main thread because it updates the badge view.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        onNoticeGot(event.mNoticeBean);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both onDetach and onDestroy cancel and unregister, and the isRegistered checks make the
        // second pass harmless.
        if (getMomentsCall != null) {
            getMomentsCall.cancel();// 取消网络请求
        }
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getMomentsCall != null) {
            getMomentsCall.cancel();// 取消网络请求
        }
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public void onCameraClick(View v) {
        // The publish layout's camera and gallery items hand off to the photo manager with this
        // fragment as host.
        photoChooseManager.takePhoto(this);
    }

    @Override
    public void onGalleryClick(View v) {
        photoChooseManager.choosePhoto(this);
    }
}
