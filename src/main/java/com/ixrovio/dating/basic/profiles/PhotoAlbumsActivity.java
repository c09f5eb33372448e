/*
 * Shows the user's own photos in a three-column grid with a public tab and a private tab, and
 * handles adding, deleting and refreshing them. One request fetches all photos. showPhotos puts
 * type "3" into the public list and type "6" into the private list, and keeps a type "1" photo as
 * the avatar. It pads each list with empty placeholder beans up to nine and puts the avatar, or an
 * avatar placeholder, at the front of the public list. photoList is the single list given to
 * PhotoAdapter; switchPage and onPhotoDeleted clear it, refill it from one typed list and notify
 * the adapter. Bus events for a finished upload or a photo switch trigger a new fetch. The
 * activity registers on the bus in initUI and unregisters in onDestroy.
 */
package com.ixrovio.dating.basic.profiles;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.profiles.adapter.PhotoAdapter;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.PhotoGalleryDialog;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.GetPhotosRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoSwitchEvent;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.utils.AnimUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@Layout(layout = "activity_photo_albums")
public class PhotoAlbumsActivity extends PluginManagerActivity
        implements DataRefreshLayout.OnRefreshListener,
        PhotoAdapter.OnItemClickListener,
        PhotoGalleryDialog.OnPicDeleteListener,
        PhotoGalleryDialog.OnDismissListener {

    /**
     * currentPage holds one of these and decides which typed list switchPage copies into
     * photoList.
     */
    private static final int PAGE_PUBLIC = 1;
    private static final int PAGE_PRIVATE = 2;

    @BindView
    private DataRefreshLayout mRefreshLayout;
    @BindView
    private DataLoadingLayout mDataLoadLayout;
    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private TextView tvPublicPhoto;
    @BindView
    private TextView tvPrivatePhoto;
    @BindView
    private View mIndicatorView;
    @BindView
    private ViewGroup mTopLayout;

    private PhotoAdapter photoAdapter;
    private int currentPage = PAGE_PUBLIC;
    /**
     * Left offsets that center the indicator under each tab; they stay 0 until the first layout
     * pass computes them.
     */
    private int tabPublicLeft = 0;
    private int tabPrivateLeft = 0;

    private ArrayList<PhotoBean> photoList = new ArrayList<>();
    /**
     * Only the most recent fetch is kept, so onDestroy cancels that one; each retry or refresh
     * replaces it.
     */
    private Call<GetPhotosRes> httpCall;

    /**
     * Slot lists for each tab, including placeholders; photoList is refilled from one of them.
     */
    private List<PhotoBean> publicPhotoList = new ArrayList<>();
    private List<PhotoBean> privatePhotoList = new ArrayList<>();

    protected static final int TAB_ANIM_DURATION = 300;
    protected static final int NORMAL_TAB_TEXT_SIZE = 12;
    /**
     * Text sizes in sp for an unselected and a selected tab.
     */
    protected static final int ACTIVITY_TAB_TEXT_SIZE = 16;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_photo_album);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // 获取 tab 初始位置
        tvPublicPhoto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the offsets are computed a single time, on the first layout.
                tvPublicPhoto.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Centers the indicator under the tab. Example: tab left 100, tab width 200,
                // indicator width 40 gives 100 + (200 - 40) / 2 = 180.
                tabPublicLeft = tvPublicPhoto.getLeft() + (tvPublicPhoto.getWidth() - mIndicatorView.getWidth()) / 2;
                tabPrivateLeft = tvPrivatePhoto.getLeft() + (tvPrivatePhoto.getWidth() - mIndicatorView.getWidth()) / 2;

                // The public tab is selected only after the offsets exist, so the indicator moves
                // to a real position rather than to 0.
                setSelected(true);
            }
        });

        // Only pull-to-refresh is used; onLoadMore is empty to match.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setRefreshListener(this);

        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // photoList is never reassigned; other methods clear and refill it, then call
        // notifyDataChanged.
        photoAdapter = new PhotoAdapter(mContext, photoList);
        photoAdapter.setProfileId(BaseApp.getInstance().getMyProfile().getId());
        photoAdapter.setListener(this);
        photoAdapter.setFragmentManager(getSupportFragmentManager());
        photoAdapter.setPicDeleteListener(this);
        photoAdapter.setOnDismissListener(this);
        mRecyclerView.setAdapter(photoAdapter);

        mDataLoadLayout.showLoading();
        httpGetPhotoList();

        // Guarded so a repeated initUI does not register the same subscriber twice.
        if (!BusProvider.getInstance().isRegistered(this))
            BusProvider.getInstance().register(this);
    }

    private void httpGetPhotoList() {
        httpCall = RestClient.getPhotoList("0,1", "1,3,6");
        httpCall.enqueue(new OKHttpCallBack<GetPhotosRes>() {
            @Override
            public void onSuccess(Call<GetPhotosRes> call, GetPhotosRes data) {
                // Both outcomes stop the refresh spinner.
                mRefreshLayout.finishRefreshing();
                mDataLoadLayout.showContent();
                showPhotos(data.getRes());
            }

            @Override
            public void onError(BaseRes errorData, final Call<GetPhotosRes> retryCall) {
                mRefreshLayout.finishRefreshing();
                // Retry cancels the failed call, shows loading again and starts a fresh fetch.
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ViewUtils.isFastClick()) return;
                        if (retryCall != null) retryCall.cancel();
                        mDataLoadLayout.showLoading();
                        httpGetPhotoList();
                    }
                });
            }
        });
    }

    private void showPhotos(List<PhotoBean> resList) {
        // Cleared first so each refresh rebuilds the slots instead of appending to old ones.
        publicPhotoList.clear();
        privatePhotoList.clear();

        PhotoBean avatarPhoto = null;
        if (resList != null && !resList.isEmpty()) {
            int size = resList.size();
            for (int i = 0; i < size; i++) {
                PhotoBean photo = resList.get(i);

                // Entries without an image URL are skipped, and so are types other than 3, 6 and
                // 1. If several type "1" photos arrive, the last one becomes the avatar.
                if (photo == null ||
                        TextUtils.isEmpty(photo.getImageUrl())) continue;
                
                if (photo.getType().equals("3")) {
                    publicPhotoList.add(photo);

                } else if (photo.getType().equals("6")) {
                    privatePhotoList.add(photo);

                } else if (photo.getType().equals("1")) {
                    avatarPhoto = photo;
                }
            }
        }

        // Pads up to nine slots. Example: 4 public photos get 5 placeholders, making 9, and the
        // avatar slot below makes 10. With more than nine photos nothing is added and all are
        // kept.
        for (int i = publicPhotoList.size(); i < 9; i++) {
            PhotoBean tempPhoto = new PhotoBean();
            tempPhoto.setType("3");
            publicPhotoList.add(tempPhoto);
        }

        // Index 0 of the public list is always the avatar slot, real or placeholder.
        if (avatarPhoto != null) {
            publicPhotoList.add(0, avatarPhoto);
        } else {
            PhotoBean tempPhoto = new PhotoBean();
            tempPhoto.setType("1");
            publicPhotoList.add(0, tempPhoto);
        }

        // The private list is padded to nine the same way but has no avatar slot.
        for (int i = privatePhotoList.size(); i < 9; i++) {
            PhotoBean tempPhoto = new PhotoBean();
            tempPhoto.setType("6");
            privatePhotoList.add(tempPhoto);
        }

        switchPage();
    }

    private void switchPage() {
        photoList.clear();
        if (currentPage == PAGE_PUBLIC) {
            photoList.addAll(publicPhotoList);

        } else if (currentPage == PAGE_PRIVATE) {
            photoList.addAll(privatePhotoList);
        }
        photoAdapter.notifyDataChanged();
    }

    /**
     * Load-more is disabled in initUI, so this is never needed.
     */
    @Override
    public void onLoadMore() {}

    @Override
    public void onRefresh() {
        httpGetPhotoList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(ids = {"tvPublicPhoto", "tvPrivatePhoto"})
    public void onTabClick(View v) {
        if (ViewUtils.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.tvPublicPhoto) {
            setSelected(true);
        } else if (id == R.id.tvPrivatePhoto) {
            setSelected(false);
        }
    }

    /**
     * Moves the indicator, swaps the tab text sizes and sets currentPage. mTopLayout is visible
     * only on the private tab.
     */
    private void setSelected(boolean isPublicTab) {
        if (isPublicTab) {
            // Stops an indicator move still running from a previous tap before starting the new
            // one.
            mIndicatorView.clearAnimation();
            AnimUtils.transIndicate(mIndicatorView, tabPublicLeft, TAB_ANIM_DURATION);

            tvPublicPhoto.setSelected(true);
            tvPublicPhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, ACTIVITY_TAB_TEXT_SIZE);

            tvPrivatePhoto.setSelected(false);
            tvPrivatePhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, NORMAL_TAB_TEXT_SIZE);

            currentPage = PAGE_PUBLIC;
            mTopLayout.setVisibility(View.GONE);
        } else {
            mIndicatorView.clearAnimation();
            AnimUtils.transIndicate(mIndicatorView, tabPrivateLeft, TAB_ANIM_DURATION);

            tvPublicPhoto.setSelected(false);
            tvPublicPhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, NORMAL_TAB_TEXT_SIZE);

            tvPrivatePhoto.setSelected(true);
            tvPrivatePhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, ACTIVITY_TAB_TEXT_SIZE);

            currentPage = PAGE_PRIVATE;
            mTopLayout.setVisibility(View.VISIBLE);
        }

        // Refills from lists already fetched; switching tabs sends no request.
        switchPage();
    }

    @OnClick(ids = "btnPrivateAccess")
    public void onPrivateAccessClick(View view) {
        if (ViewUtils.isFastClick()) return;
        RouteX.getInstance().make(mContext)
                .build("PrivatePhotoAccessActivity")
                .navigation();
    }

    /**
     * uploadType must be a decimal string, since parseInt throws otherwise. Type 1 is cropped as a
     * circle and every other type as a square; for example "1" gives CIRCLE and "3" gives SQUARE.
     */
    @Override
    public void onAddPhoto(String uploadType) {
        Bundle bundle = new Bundle();
        int type = Integer.parseInt(uploadType);
        bundle.putInt("upload_type", type);
        bundle.putSerializable("arg_crop_mode",
                type == 1 ? CropImageView.CropMode.CIRCLE :
                        CropImageView.CropMode.SQUARE
        );
        UploadPhotoDialog.newInstance(bundle)
                .show(getSupportFragmentManager(), "UploadPhotoDialog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops a pending fetch so its callback does not touch a destroyed screen.
        if (httpCall != null) httpCall.cancel();

        // Any exception from unregistering is printed and ignored, so destruction still completes.
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeletePhoto(final PhotoBean photo) {
        // Deletion is keyed by storage key, so a placeholder without one is ignored.
        if (photo == null || TextUtils.isEmpty(photo.getStorageKey())) return;
        final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
        confirmDialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.delete_photo_dialog_title)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.label_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        httpDeletePhoto(photo);
                        confirmDialog.dismiss();
                    }
                }).show();
    }

    private void httpDeletePhoto(final PhotoBean photo) {
        RestClient.deletePicture(photo.getStorageKey()).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes data) {
                // The response can arrive after the screen is gone or finishing; in that case
                // nothing is updated.
                if (mActivity == null) return;
                if (((PluginManagerActivity) mActivity).isFinished()) return;

                // 删除后刷新数据
                int index = photoList.indexOf(photo);
                onPhotoDeleted(photo.getType(), index);
            }

            @Override
            public void onError(BaseRes errorData) {
                if (errorData != null && OKHttpCallBack.REQUIRED_SUCCESSFUL != errorData.getCode())
                    ToastUtils.textToast(errorData.getMessage());
            }
        });
    }

    /**
     * Clears the deleted slot's id and URL so it shows as a placeholder again, then refills
     * photoList from that type's list.
     */
    private void onPhotoDeleted(String deletedPhotoType, int index) {
        List<PhotoBean> itemList = null;
        if (deletedPhotoType.equals("3")) {
            itemList = publicPhotoList;

        } else if (deletedPhotoType.equals("6")) {
            itemList = privatePhotoList;
        }
        // With -1 no slot is changed, but the list is still redisplayed.
        if (-1 != index) {
            itemList.get(index).setId("");
            itemList.get(index).setImageUrl("");
        }
        photoList.clear();
        photoList.addAll(itemList);
        photoAdapter.notifyDataChanged();
    }

    @Subscribe
    public void onPhotoUploaded(final PhotoUploadSuccessEvent event) {
        // Events without pictures are ignored.
        if (event == null || event.pictures == null || event.pictures.isEmpty()) return;

        // 上传成功后刷新列表数据
        onRefresh();
    }

    /**
     * Fills the first empty slot of the same type with the new photo's id and URL, then copies the
     * list into the field; the parameter shadows the field, hence this.photoList.
     */
    private void updatePhotoList(PhotoBean photoBean, List<PhotoBean> photoList) {
        for (PhotoBean photo : photoList) {
            if (TextUtils.isEmpty(photo.getImageUrl()) &&
                    photoBean.getType().equals(photo.getType())) {
                photo.setId(photoBean.getId());
                photo.setImageUrl(photoBean.getImageUrl());
                break;
            }
        }
        this.photoList.clear();
        this.photoList.addAll(photoList);
    }

    @Subscribe
    public void onPhotoSwitch(PhotoSwitchEvent event) {
        // A photo switch changes which photos exist, so the whole album is fetched again.
        if (event != null) httpGetPhotoList();
    }

    @Override
    public void onPicDelete(String type, int index) {
        // The gallery counts only the slots that hold a photo (the adapter's realPhotoList): the
        // slot of its index-th photo is cleared the same way.
        int slot = -1;
        // The loop stops once a slot is found. Example: slots [avatar with key and URL,
        // placeholder, photo with key and URL] with index 1 give slot 2.
        for (int i = 0, photos = 0; i < photoList.size() && slot == -1; i++) {
            PhotoBean photo = photoList.get(i);
            // Because of short-circuit evaluation, the photos counter advances only for slots
            // holding both a storage key and a URL.
            if (!TextUtils.isEmpty(photo.getStorageKey()) && !TextUtils.isEmpty(photo.getImageUrl()) && photos++ == index) {
                slot = i;
            }
        }
        // slot stays -1 when index is beyond the real photos; onPhotoDeleted then only redisplays.
        onPhotoDeleted(type, slot);
    }

    @Override
    public void onDismiss(int lastPosition, boolean isDetailedChanged) {
        // Restores the status bar color after the gallery dialog closes.
        setStatusBarColor();
    }
}
