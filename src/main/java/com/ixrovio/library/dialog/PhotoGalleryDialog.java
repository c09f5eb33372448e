/*
 * Shows one user's photos in a full-screen swipeable pager, opening at a given index, with a top
 * bar that a tap shows or hides, and actions for each photo. newInstance stores the list, start
 * index, user id string and private photo count as arguments; onAttach reads them back, and
 * onViewCreated parses the id, sets up the pager, adapter and buttons, and registers on the bus.
 * currentPos is the shared index that the indicator, set-main, delete and the dismiss callback all
 * read. When the signed-in profile id equals the user id, the camera and more buttons show
 * depending on the photo type; otherwise report and wink show. The server calls for set-main and
 * delete change pictureList in place and then refresh the adapter.
 */
package com.ixrovio.library.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.library.R;
import com.ixrovio.library.adapter.LargeAlbumAdapter;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoSwitchEvent;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.MultipleTouchViewPager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class PhotoGalleryDialog extends DialogFragment implements View.OnTouchListener,
        ViewPager.OnPageChangeListener, OperatePhotoDialog.OperateListener {

    public static final String TAG = "GalleryDialogFragment";
    /**
     * Argument keys used by newInstance, read back in onAttach and onViewCreated.
     */
    private static final String ARG_KEY_PICTURE_LIST = "picture_list";
    private static final String ARG_KEY_INDEX = "index";
    private static final String ARG_KEY_PROFILE_ID = "profile_id";
    private static final String ARG_KEY_PRI_PHOTO_SIZE = "pri_photo_size";

    @BindView
    private View ivCancel;
    @BindView
    private View btnReport;
    @BindView
    private View btnCamera;
    @BindView
    private View btnMore;
    @BindView
    private View btnWink;
    @BindView
    private TextView tvIndicator;
    @BindView
    private MultipleTouchViewPager mViewPager;
    @BindView
    private ViewGroup rlGalleryTop;
    private LargeAlbumAdapter albumAdapter;
    private CustomProgressDialog progressDialog;
    private List<PhotoBean> pictureList;
    /**
     * Start page from the arguments; onAttach lowers it to the last index when it is past the end.
     */
    private int index;
    private int currentPos;//相对于list的下标
    /**
     * Passed to the adapter; it defaults to 0 when the shorter newInstance is used.
     */
    private int privatePhotoSize;
    /**
     * Parsed from the profile id argument in onViewCreated and compared with the signed-in profile
     * id to decide whose gallery this is.
     */
    private long userID;

    /**
     * X position at ACTION_DOWN, which onTouch uses to tell a tap from a swipe.
     */
    private float lastX = 0;
    /**
     * Shared by mRunnable and onTouch, so both paths toggle the same bar state.
     */
    private boolean isHideBar = false;
    /**
     * Set only after a block succeeds, and passed to mOnDismissListener when the dialog closes.
     */
    private boolean isBlocked = false;

    private OperatePhotoDialog operatePhotoDialog;
    private OnWinkListener winkListener;
    public PhotoGalleryDialog.OnDismissListener mOnDismissListener;
    public OnPicDeleteListener onPicDeleteListener;

    /**
     * onAttach overwrites pictureList from the arguments, so a list set before attach is replaced.
     */
    public void setPictureList(List<PhotoBean> pictureList) {
        this.pictureList = pictureList;
    }

    public void setWinkListener(OnWinkListener winkListener) {
        this.winkListener = winkListener;
    }

    public static PhotoGalleryDialog newInstance(ArrayList<PhotoBean> pictureList, int index, String profileUserID) {
        return newInstance(pictureList, index, profileUserID, 0);
    }

    /**
     * The list goes in as Serializable, so it must be an ArrayList; profileUserID must parse as a
     * long in onViewCreated or a NumberFormatException is thrown.
     */
    public static PhotoGalleryDialog newInstance(ArrayList<PhotoBean> pictureList, int index, String profileUserID, int privatePhotoSize) {
        PhotoGalleryDialog galleryDialogFragment = new PhotoGalleryDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_PICTURE_LIST, pictureList);
        args.putInt(ARG_KEY_INDEX, index);
        args.putString(ARG_KEY_PROFILE_ID, profileUserID);
        args.putInt(ARG_KEY_PRI_PHOTO_SIZE, privatePhotoSize);
        galleryDialogFragment.setArguments(args);
        return galleryDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unchecked cast of the Serializable list; it is null when no list was passed.
        pictureList = (ArrayList<PhotoBean>) (getArguments().getSerializable(ARG_KEY_PICTURE_LIST));
        index = getArguments().getInt(ARG_KEY_INDEX, 0);
        privatePhotoSize = getArguments().getInt(ARG_KEY_PRI_PHOTO_SIZE, 0);
        // Only the upper end is clamped, for example size 3 with index 5 gives index and
        // currentPos 2; an empty or null list leaves index untouched.
        if (pictureList != null && !pictureList.isEmpty() && index >= pictureList.size() - 1)
            currentPos = index = pictureList.size() - 1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_gallery, container, false);
        // Fills the @BindView fields from v; onViewCreated relies on them being set.
        XInject.getInstance().inject(this, v);
        StatusBarCompat.setStatusBarColor(getActivity(), ViewUtils.getColor(R.color.theme_gallery_tool_bar_bg)
                , ViewUtils.getBoolean(R.bool.gallery_light_status_bar));
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (mOnDismissListener != null) {
            // Reports the last selected page and whether the user was blocked, so the caller can
            // sync its own view.
            mOnDismissListener.onDismiss(currentPos, isBlocked);
        }

        // This unregister is guarded with a catch, while onDetach and onDestroy check isRegistered
        // first; all three may run for the same dialog.
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Long.parseLong throws for a null or non-numeric id, before any of the checks below run.
        userID = Long.parseLong(getArguments().getString(ARG_KEY_PROFILE_ID));
        // On an empty list or a non-positive id the method returns early, leaving the pager
        // without an adapter, the buttons unwired and the bus unregistered.
        if (pictureList == null
                || pictureList.isEmpty()
                || userID <= 0) return;
        currentPos = index;
        // The indicator is 1-based, so index 0 of 4 photos shows "1 / 4".
        tvIndicator.setText(currentPos + 1 + " / " + pictureList.size());
        // mRunnable is handed to the adapter so that pages can toggle the top bar too.
        albumAdapter = new LargeAlbumAdapter(getActivity(), pictureList, mRunnable);
        albumAdapter.setPrivatePhotoSize(privatePhotoSize);
        mViewPager.setAdapter(albumAdapter);
        mViewPager.setPageMargin(0);
        mViewPager.setCurrentItem(index);
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(this);
        // onTouch always returns false, so the pager still gets every event and swipes keep
        // working.
        mViewPager.setOnTouchListener(this);

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        progressDialog = new CustomProgressDialog(getContext());

        if (BaseApp.getInstance().getMyProfile().getId() == userID) {
            btnReport.setVisibility(View.GONE);
        } else {
            btnReport.setVisibility(View.VISIBLE);
        }

        // The null check allows layouts that have no wink button.
        if (null != btnWink) {
            btnWink.setVisibility((BaseApp.getInstance().getMyProfile().getId() == userID) ? View.GONE : View.VISIBLE);
        }

        // Created once and reused for every More click; it calls back into onSetMainPhoto and
        // onDelete.
        operatePhotoDialog = OperatePhotoDialog.newInstance();
        operatePhotoDialog.setListener(this);

        // The page listener is added after setCurrentItem, so the buttons for the start page are
        // set here rather than in onPageSelected.
        displayOperate(index);

        // The check stops a second registration if the view is created again.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        currentPos = i;
        tvIndicator.setText(currentPos + 1 + " / " + pictureList.size());
        displayOperate(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void displayOperate(int position) {
        // Out-of-range positions leave the buttons as they were.
        if (pictureList == null || pictureList.isEmpty() || position < 0 || position >= pictureList.size())
            return;
        if (BaseApp.getInstance().getMyProfile().getId() == userID) {
            PhotoBean picture = pictureList.get(position);
            if (picture == null) return;
            // For the owner, type "1" shows the camera button and any other type shows More;
            // INVISIBLE keeps their layout space. A null type would throw here.
            if (picture.getType().equals("1")) {
                btnCamera.setVisibility(View.VISIBLE);
                btnMore.setVisibility(View.INVISIBLE);
            } else {
                btnMore.setVisibility(View.VISIBLE);
                btnCamera.setVisibility(View.INVISIBLE);
            }
        } else {
            btnCamera.setVisibility(View.INVISIBLE);
            btnMore.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Performs the same toggle as a tap in onTouch and flips the same isHideBar flag.
     */
    protected Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isHideBar) {
                rlGalleryTop.setVisibility(View.GONE);
                isHideBar = true;
            } else {
                rlGalleryTop.setVisibility(View.VISIBLE);
                isHideBar = false;
            }
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = motionEvent.getX();
                break;
            case MotionEvent.ACTION_UP:
                // a tap (little horizontal movement) toggles the top bar
                float moveX = Math.abs(lastX - motionEvent.getX());
                // Down at x 100 and up at 105 moves 5, so the bar toggles; up at 150 counts as a
                // swipe and leaves the bar alone.
                if (moveX < 10) {
                    if (!isHideBar) {
                        rlGalleryTop.setVisibility(View.GONE);
                        isHideBar = true;
                    } else {
                        rlGalleryTop.setVisibility(View.VISIBLE);
                        isHideBar = false;
                    }
                }
                break;
        }
        return false;
    }

    @OnClick(ids = {"btnReport", "btnMore", "btnCamera"})
    public void onClick(View view) {
        // Rapid repeated clicks are dropped.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btnReport) {
            AppUtils.showReportPanel(getFragmentManager(), userID, getContext(), new OnReportUserListener() {
                @Override
                public void beginBlockUser() {
                    if (null != progressDialog) {
                        progressDialog.show();
                    }
                }

                @Override
                public void blockUserSuccessful() {
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }

                    isBlocked = true;
                    // isAdded guards a callback that arrives after removal; the state-loss variant
                    // lets the dismiss go through after state has been saved.
                    if (isAdded()) dismissAllowingStateLoss();
                }

                @Override
                public void blockUserFailed() {
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                }
            });
        } else if (id == R.id.btnMore) {
            operatePhotoDialog.show(getFragmentManager(), "OperatePhotoDialog");
            // Reads the photo at currentPos, so it acts on the page the user is on; the flag
            // passed is whether its type is "3".
            PhotoBean picture = pictureList.get(currentPos);
            operatePhotoDialog.displayChange(picture.getType().equals("3"));
        } else if (id == R.id.btnCamera) {
            onChangePhoto();
        }
    }

    @OnClick(ids = {"btnWink"})
    public void onWinkClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (winkListener != null) {
            winkListener.onWink();
        }
    }

    /**
     * Opens the upload dialog with upload_type 1 and a square crop; its result comes back through
     * onPhotoUploaded, which accepts only uploadType 1.
     */
    public void onChangePhoto() {
        Bundle bundle = new Bundle();
        bundle.putInt("upload_type", 1);
        bundle.putSerializable("arg_crop_mode", CropImageView.CropMode.SQUARE);
        UploadPhotoDialog uploadPhotoDialog = UploadPhotoDialog.newInstance(bundle);
        uploadPhotoDialog.show(getFragmentManager(), "UploadPhotoDialog");
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        if (null != event && null != event.pictures && !event.pictures.isEmpty() && event.uploadType == 1) {
            PhotoBean picture = event.pictures.get(0);
            if (picture.getType().equals("1")) {
                // Assumes the list already has an entry 0.
                PhotoBean originMainPhoto = pictureList.get(0);
                originMainPhoto.setId(picture.getId());
                originMainPhoto.setImageUrl(picture.getImageUrl());
            } else {
                pictureList.add(0, picture);
                tvIndicator.setText(currentPos + 1 + " / " + pictureList.size());
            }
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }

        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }

        super.onDestroy();
    }

    @Override
    public void onSetMainPhoto() {
        setMainPhoto();
    }

    /**
     * Sends the selected photo's URL to the server and, on success, makes it the head of the list
     * and caches it as main_photo.
     */
    private void setMainPhoto() {
        final PhotoBean picture = pictureList.get(currentPos);
        if (picture != null) {
            progressDialog.show();
            RestClient.setMainPhoto(picture.getImageUrl()).enqueue(new OKHttpCallBack<BaseRes>() {
                @Override
                public void onSuccess(Call<BaseRes> call, BaseRes res) {
                    progressDialog.dismiss();
                    if (operatePhotoDialog.isAdded()) operatePhotoDialog.dismissAllowingStateLoss();
                    // The head's id, key and URL are saved before being overwritten, because they
                    // are then written into the selected bean.
                    PhotoBean originMainPhoto = pictureList.get(0);
                    String primaryId = originMainPhoto.getId();
                    String primaryKey = originMainPhoto.getStorageKey();
                    String primaryUrl = originMainPhoto.getImageUrl();
                    // When the head is type "1", the two beans swap id, storage key and URL, and
                    // both stay where they are in the list.
                    if (originMainPhoto.getType().equals("1")) {
                        originMainPhoto.setId(picture.getId());
                        originMainPhoto.setStorageKey(picture.getStorageKey());
                        originMainPhoto.setImageUrl(picture.getImageUrl());

                        BaseApp.getInstance().cacheMyProfile("main_photo",
                                picture.getImageUrl());

                        picture.setId(primaryId);
                        picture.setStorageKey(primaryKey);
                        picture.setImageUrl(primaryUrl);

                        BusProvider.getInstance().post(new PhotoSwitchEvent(3, currentPos, 0));
                    } else {
                        // Otherwise the selected bean is marked as main and inserted at 0; with
                        // currentPos 2 it is now also at 3, and remove(3) drops that old copy.
                        picture.setType("1");
                        picture.setIsMainPhoto(1);
                        pictureList.add(0, picture);
                        // the inserted head shifted the old entry one position back
                        pictureList.remove(currentPos + 1);

                        BaseApp.getInstance().cacheMyProfile("main_photo",
                                picture.getImageUrl());

                        BusProvider.getInstance().post(new PhotoSwitchEvent(3, currentPos, 0));
                    }
                    albumAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(BaseRes res) {
                    super.onError(res);
                    // On failure the progress dialog and the menu are closed and the list is left
                    // as it was.
                    progressDialog.dismiss();
                    if (operatePhotoDialog.isAdded()) operatePhotoDialog.dismissAllowingStateLoss();
                }
            });
        }
    }

    @Override
    public void onDelete() {
        httpDeletePhoto(pictureList.get(currentPos));
    }

    private void httpDeletePhoto(final PhotoBean picture) {
        // The server delete is keyed by the photo's storage key; the list changes only in
        // onSuccess.
        RestClient.deletePicture(picture.getStorageKey()).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                if (operatePhotoDialog.isAdded()) operatePhotoDialog.dismissAllowingStateLoss();
                // Removes the entry at currentPos as it stands when the response arrives; the
                // pager may move currentPos once the list has changed.
                int removedPos = currentPos;
                pictureList.remove(removedPos);
                albumAdapter.notifyDataSetChanged();
                // Deleting the last photo closes the gallery; isAdded guards a response that
                // arrives after removal.
                if (pictureList.isEmpty()) {
                    if (isAdded()) dismissAllowingStateLoss();
                } else {
                    // currentPos is shown 1-based over the new size, e.g. deleting position 2
                    // of 5 shows "3 / 4".
                    tvIndicator.setText(currentPos + 1 + " / " + pictureList.size());
                }

                if (null != onPicDeleteListener) {
                    // The caller gets the deleted photo's type and the index it was removed from.
                    onPicDeleteListener.onPicDelete(picture.getType(), removedPos);
                }
            }

            @Override
            public void onError(BaseRes res) {
                if (operatePhotoDialog.isAdded()) operatePhotoDialog.dismissAllowingStateLoss();
                // A toast appears only when the error carries a non-empty message.
                if (null != res && !TextUtils.isEmpty(res.getMessage())) {
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Called from onDismiss with the last selected page and the block result.
     */
    public interface OnDismissListener {
        void onDismiss(int position, boolean isBlocked);
    }

    /**
     * Called after a successful delete with the photo's type and its former index.
     */
    public interface OnPicDeleteListener {
        void onPicDelete(String type, int position);
    }

    public interface OnWinkListener {
        void onWink();
    }

}
