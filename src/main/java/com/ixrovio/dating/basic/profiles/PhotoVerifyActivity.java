/*
 * Runs the photo verification screen: the user picks a photo through an upload dialog, sees it
 * previewed, then sends it to the server. initUI registers the activity on the event bus so that
 * onPhotoUploaded can receive the chosen file's path. That path, held in photoImageUrl, decides
 * what the upload button does. The choose dialog, the event filter and the upload call all use the
 * same type value 7. onDestroy unregisters from the bus again.
 */
package com.ixrovio.dating.basic.profiles;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.UploadPhotoListener;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.rxbus.event.VerifyStatusChangedEvent;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.PhotoUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.io.File;

/**
 * Description 照片认证界面
 */
@Layout(layout = "activity_photo_verify")
public class PhotoVerifyActivity extends PluginManagerActivity {

    @BindView
    private SimpleDraweeView ivPhoto;
    /**
     * Local file path of the picked photo; empty until a PhotoUploadSuccessEvent of type 7
     * arrives, and cleared by doDeletePhoto.
     */
    private String photoImageUrl;
    private CustomProgressDialog progressDialog;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_photo_verify);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        progressDialog = new CustomProgressDialog(mContext);
        // The check stops a second registration if initUI runs again.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @OnClick(ids = {"ivPhoto", "btnUploadPhoto"})
    public void onPhotoClick(View view) {
        // Drops rapid repeated taps so at most one dialog or upload starts per burst.
        if (ViewUtils.isFastClick()) return;
        int id = view.getId();
        if (id == R.id.ivPhoto) {
            openChooseDialog();
        } else if (id == R.id.btnUploadPhoto) {
            // With no photo picked yet, the upload button opens the chooser instead of uploading.
            if (TextUtils.isEmpty(photoImageUrl)) {
                openChooseDialog();
            } else {
                upload2server();
            }
        }
    }

    private void openChooseDialog() {
        Bundle bundle = new Bundle();
        bundle.putInt("upload_type", 7);
        // Asks the dialog to crop to a 4:3 ratio.
        bundle.putSerializable("arg_crop_mode", CropImageView.CropMode.RATIO_4_3);
        UploadPhotoDialog dialog = UploadPhotoDialog.newInstance(bundle);
        dialog.show(getSupportFragmentManager(), "UploadPhotoDialog");
    }

    /**
     * 图片上传认证
     */
    private void upload2server() {
        if (progressDialog != null) progressDialog.show();

        File file = new File(photoImageUrl);
        // The listener's callbacks close the progress dialog on both outcomes; on failure
        // photoImageUrl is kept, so a later tap retries the same file.
        PhotoUtils.getInstance().uploadPhoto2Server(7, file, new UploadPhotoListener() {
            @Override
            public void onPhotoUploadFailed() {
                if (progressDialog != null) progressDialog.dismiss();
            }

            @Override
            public void onPhotoUploadSuccessful(PhotoBean photoBean) {
                if (progressDialog != null) progressDialog.dismiss();
                ToastUtils.textToast(R.string.tips_upload_verify_photo_successfully);
                // Tells other bus subscribers the verify status changed, then closes the screen.
                BusProvider.getInstance().post(new VerifyStatusChangedEvent(12));
                finish();
            }
        }, false);
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        if (event == null || TextUtils.isEmpty(event.pictureUrl)) return;

        // Events with any other upload type are ignored here.
        if (event.uploadType == 7) {
            // Deletes the previously picked local file before taking the new path, so replaced
            // picks do not pile up on disk.
            doDeletePhoto();
            photoImageUrl = event.pictureUrl;
            DraweeController controller = PhotoLoaderUtils.getDraweeController(ivPhoto,
                    Uri.parse("file:///" + photoImageUrl));
            if (controller != null) {
                ivPhoto.setController(controller);
            }
        }
    }

    private void doDeletePhoto() {
        if (TextUtils.isEmpty(photoImageUrl)) return;
        File file = new File(photoImageUrl);
        if (file.exists()) file.delete();
        photoImageUrl = "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in try/catch so a failed unregister is only logged and does not stop
            // teardown.
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
