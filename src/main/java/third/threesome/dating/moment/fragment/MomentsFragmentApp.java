/*
 * Moments list screen that uses a vertical linear list with MomentsListAdapterApp and leaves the
 * parent's post setup empty. The add button opens a photo upload dialog with a 4:3 crop. Each bus
 * handler is redeclared with @Subscribe and hands straight to the parent, because Java method
 * annotations are not inherited and the bus would otherwise not see them on this class. Only the
 * notice update handler is pinned to the main thread.
 */
package third.threesome.dating.moment.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.moments.event.MomentCommentsEvent;
import com.ixrovio.dating.moments.event.MomentDelEvent;
import com.ixrovio.dating.moments.event.MomentPostEvent;
import com.ixrovio.dating.moments.event.MomentVoteEvent;
import com.ixrovio.dating.moments.fragment.MomentsFragment;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.utils.ViewUtils;

import org.jetbrains.annotations.NotNull;

import third.threesome.dating.moment.adapter.MomentsListAdapterApp;

/**
 * 动态列表界面
 */
@Layout(layout = "fragment_moments")
public class MomentsFragmentApp extends MomentsFragment {

    @Override
    protected void initList() {
        // 线性管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The layout manager must be set before the adapter can lay out any rows.
        mRecyclerView.setLayoutManager(layoutManager);
        // 适配器
        adapter = new MomentsListAdapterApp(mContext, dataList);
        // The adapter receives a fragment manager, which it needs before any report or block
        // dialog can be shown.
        adapter.setFragmentManager(getFragmentManager());
    }

    @Override
    protected void initPost() {
    }

    /**
     * 顶部菜单
     *
     * @param view
     */
    @OnClick(ids = {"btnAdd"})
    public void onMenuClick(View view) {
        // 快速点击过滤
        if (ViewUtils.isFastClick()) return;
        Bundle bundle = new Bundle();
        // The upload type and a 4:3 crop mode are passed to the dialog as its arguments.
        bundle.putInt("upload_type", 2);
        bundle.putSerializable("arg_crop_mode", CropImageView.CropMode.RATIO_4_3);
        UploadPhotoDialog dialog = UploadPhotoDialog.newInstance(bundle);
        dialog.show(getFragmentManager(), "UploadPhotoDialog");
    }

    @Override
    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        super.onPhotoUploaded(event);
    }

    @Override
    @Subscribe
    public void onMomentPostEvent(MomentPostEvent event) {
        super.onMomentPostEvent(event);
    }

    @Override
    @Subscribe
    public void onMomentCommentsEvent(@NotNull MomentCommentsEvent event) {
        super.onMomentCommentsEvent(event);
    }

    @Override
    @Subscribe
    public void onMomentVoteEvent(@NotNull MomentVoteEvent event) {
        super.onMomentVoteEvent(event);
    }

    @Override
    @Subscribe
    public void onMomentDelEvent(@NotNull MomentDelEvent event) {
        super.onMomentDelEvent(event);
    }

    /**
     * 屏蔽数据变更
     *
     * @param event
     */
    @Override
    @Subscribe
    public void onEventBlockChanged(BlockChangedEvent event) {
        super.onEventBlockChanged(event);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        super.onNoticeUpdateEvent(event);
    }
}
