/*
 * Runs the camera-capture and gallery-pick flow up to a crop dialog through one shared instance.
 * takePhoto and choosePhoto check the permission and ask for it when it is missing. Once it is
 * granted, they build an Intent and hand it to the PickPhotoCallBack instead of starting it here,
 * so the host decides how to launch it. The host passes the result to onActivityResult, which
 * opens CropPhotoDialog with the source Uri and the settings given through the chained setters;
 * crop results go to the CropCallBack. Because the instance is shared, the callbacks,
 * FragmentManager, crop mode and upload type persist from whichever caller set them last.
 */
package com.ixrovio.library.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.library.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.CropPhotoDialog;
import com.ixrovio.library.permissions.AfterPermissionGranted;
import com.ixrovio.library.permissions.EasyPermissions;
import com.ixrovio.library.permissions.PermissionUtils;
import com.ixrovio.library.utils.FileProviderUriUtil;
import com.ixrovio.library.utils.PackageUtils;
import com.ixrovio.library.utils.RandomCacheUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.io.File;
import java.util.List;

/**
 * 此类用于拍照与图片选择
 * 1、需要Manifest.permission.CAMERA或者Manifest.permission.READ_EXTERNAL_STORAGE/Manifest.permission.WRITE_EXTERNAL_STORAGE权限，没有时会自动申请
 * 2、调用takePhoto() , choosePhoto()两个方法即可触发动作，并在onActivityResult 回调结果
 * 3、如果有需要可以调用setUploadType设置上传类别，调用setCropMode设置裁剪模式
 * 4、通过setCropCallBack接收裁剪结果
 */

public class PhotoChooseManager implements EasyPermissions.PermissionCallbacks {

    /**
     * 相机拍照权限
     */
    private static final int RC_CAMERA_PERM = 0x012;

    /**
     * 存储图片权限
     */
    private static final int RC_STORAGE_PERM = 0x013;

    //拍照文件生成输出地址

    private File sOutputMediaFile;
    //当前拍照照片的位置
    private String mCurrentTakePhotoPath;

    /**
     * The Uri passed to the camera as EXTRA_OUTPUT, kept so onActivityResult crops the same file;
     * getOutputMediaFileUri refreshes it together with sOutputMediaFile and mCurrentTakePhotoPath.
     */
    private Uri fileUri = null;

    /**
     * Receives ready-made Intents rather than having them started here; the host must launch
     * takePhoto's Intent with REQUEST_CODE_TAKE_PHOTO and startChoosePhoto's with
     * REQUEST_CODE_PICK_FROM_GALLERY, or onActivityResult will not recognize the results.
     */
    public interface PickPhotoCallBack {
        void takePhoto(Intent intent);

        void startChoosePhoto(Intent intent);
    }

    /**
     * Setters return this so calls chain, e.g.
     * getInstance().setCallBack(cb).setCropMode(mode).takePhoto(activity).
     */
    public PhotoChooseManager setCallBack(PickPhotoCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public PhotoChooseManager setCropCallBack(CropPhotoDialog.CropCallBack cropCallBack) {
        this.cropCallBack = cropCallBack;
        return this;
    }

    private CropPhotoDialog.CropCallBack cropCallBack;

    private PickPhotoCallBack callBack;

    //初始化私有构造方法
    private PhotoChooseManager() {
    }

    //获取私有构造方法对应的单例
    private static class SingleTonHolder {
        /**
         * Created when SingleTonHolder is first loaded, which happens on the first getInstance
         * call; JVM class initialization runs this once without explicit locking.
         */
        private static PhotoChooseManager INSTANCE = new PhotoChooseManager();
    }

    public PhotoChooseManager setUploadType(int uploadType) {
        this.uploadType = uploadType;
        return this;
    }

    /**
     * Copied into the crop dialog arguments under ARG_UPLOAD_TYPE; it is 0 until set and keeps the
     * last value set by any caller.
     */
    private int uploadType;


    public PhotoChooseManager setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    /**
     * 设置裁剪模式
     */
    public PhotoChooseManager setCropMode(CropImageView.CropMode cropMode) {
        this.cropMode = cropMode;
        return this;
    }

    private CropImageView.CropMode cropMode;

    /**
     * Required to show the crop dialog; while it is null, onActivityResult reports
     * onPickPhotoFailed instead of cropping.
     */
    private FragmentManager fragmentManager;

    /**
     * Bundle keys shared with the crop dialog arguments; the other keys in startCrop are written
     * as plain literals.
     */
    public static final String ARG_UPLOAD_TYPE = "upload_type";

    public static final String ARG_REQUEST_CODE = "request_code";


    //通过内部类来得到一个实例
    public static PhotoChooseManager getInstance() {
        return SingleTonHolder.INSTANCE;
    }


    /**
     * A fixed name that stays the same across processes. Every capture uses this one file
     * name, so a new photo overwrites the previous one.
     */
    public static final String TAKE_PHOTO_NAME = "IMG_take_photo.jpg";

    /**
     * 调用相机拍照
     */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    public void takePhoto(Activity activity) {
        // With the permission already held, the capture Intent is built at once; otherwise the
        // request goes out and, once granted, onPermissionsGranted resumes through the same
        // onCameraPermissionGranted path.
        if (PermissionUtils.hasCameraPermission()) {
            this.onCameraPermissionGranted();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(activity, ViewUtils.getString(R.string.rationale_camera),
                    RC_CAMERA_PERM, Manifest.permission.CAMERA);
        }
    }

    /**
     * 调用相机拍照
     */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    public void takePhoto(androidx.fragment.app.Fragment fragment) {
        if (PermissionUtils.hasCameraPermission()) {
            this.onCameraPermissionGranted();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(fragment, ViewUtils.getString(R.string.rationale_camera),
                    RC_CAMERA_PERM, Manifest.permission.CAMERA);
        }
    }


    /**
     * 调用相册选择图片
     */
    @AfterPermissionGranted(RC_STORAGE_PERM)
    public void choosePhoto(Activity activity) {
        // Both read and write storage are requested together; hasStoragePermission alone decides
        // whether the picker Intent is built directly.
        if (PermissionUtils.hasStoragePermission()) {
            this.onStoragePermissionGranted();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(activity, ViewUtils.getString(R.string.rationale_storage),
                    RC_STORAGE_PERM, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Requesting through the fragment delivers the permission result to that fragment, which must
     * forward it to onRequestPermissionsResult here.
     */
    @AfterPermissionGranted(RC_STORAGE_PERM)
    public void choosePhoto(androidx.fragment.app.Fragment fragment) {
        if (PermissionUtils.hasStoragePermission()) {
            this.onStoragePermissionGranted();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(fragment, ViewUtils.getString(R.string.rationale_storage),
                    RC_STORAGE_PERM, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }


    /**
     * Resolves the fixed output file first; only when that Uri exists does the Intent reach
     * callBack, so a missing directory never opens the camera.
     */
    public void onCameraPermissionGranted() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri();
        if (fileUri != null) {
            // The read-grant flag is set only from API 24 (N) up; setFlags replaces existing
            // flags, of which a new Intent has none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            if (null != callBack) {
                callBack.takePhoto(intent);
            }
        } else {
            // Reached when the CameraApp directory could not be created; callBack is not invoked.
            ToastUtils.textToast("The photo storage file does not exist!");

        }
    }

    private void onStoragePermissionGranted() {
        // If the cached file value is empty, the ACache copy under "cache_app_random" is used to
        // recreate the file; either way the value is then written back to ACache, so both stores
        // hold the same value before the picker opens.
        String random = RandomCacheUtils.getCachedFile();
        if (TextUtils.isEmpty(random)) {
            random = ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName()).getAsString("cache_app_random");
            RandomCacheUtils.createCacheFile(random);
        }
        ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName()).put("cache_app_random", random);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // With no callback set, nothing is launched and no error is shown.
        if (null != callBack)
            callBack.startChoosePhoto(intent);
    }

    // 权限回调

    // Forward results to EasyPermissions
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The host Activity or Fragment must call this from its own permission-result callback;
        // otherwise onPermissionsGranted never runs and the requested action is not resumed.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Resumes the action that matches the granted request code; any other code is ignored.
        if (requestCode == RC_CAMERA_PERM) {
            this.onCameraPermissionGranted();
        } else if (requestCode == RC_STORAGE_PERM) {
            this.onStoragePermissionGranted();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A denial is only logged; no callback reports it, so the caller sees nothing happen.
        Log.d("PhotoChoose Test", "onPermissionsDenied:" + requestCode + ":" + perms.size());
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //未设置FragmentManager时无法弹出裁剪框
        if (null == fragmentManager) {
            // This check comes before any request-code matching, so without a FragmentManager
            // every result, including cancels and unrelated codes, reports onPickPhotoFailed.
            if (cropCallBack != null) {
                cropCallBack.onPickPhotoFailed();
            }
            return;
        }

        if (requestCode == REQUEST_CODE_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // fileUri is set only in onCameraPermissionGranted; if it is null here, for example in
            // a new process, getOutputMediaFileUri rebuilds the same Uri because every capture
            // writes to the fixed TAKE_PHOTO_NAME under CameraApp, and it also restores
            // mCurrentTakePhotoPath for startCrop.
            if (null == fileUri) {
                fileUri = getOutputMediaFileUri();
            }
            startCrop(fileUri, requestCode);
        } else if (requestCode == REQUEST_CODE_PICK_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
            // For gallery picks the source is the Uri the picker returned, not a local file.
            Uri sourceUri = data.getData();
            startCrop(sourceUri, requestCode);
        }

    }


    /**
     * The host must use these codes when it starts the Intents; results with other codes or a
     * result other than RESULT_OK are ignored after the FragmentManager check.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 100;

    public static final int REQUEST_CODE_PICK_FROM_GALLERY = 101;

    /* Get the Uri of the destination file */
    private Uri getOutputMediaFileUri() {
        // Besides returning the Uri, this updates sOutputMediaFile and mCurrentTakePhotoPath,
        // which startCrop reads later.
        sOutputMediaFile = getOutputMediaFile();
        if (null == sOutputMediaFile) {
            return null;
        }
        mCurrentTakePhotoPath = sOutputMediaFile.getAbsolutePath();
        return FileProviderUriUtil.getUriForFile(BaseApp.getInstance(), sOutputMediaFile);
    }

    /**
     * Builds the path <external files dir>/CameraApp/IMG_take_photo.jpg; only the directory is
     * created here, never the file itself.
     */
    private File getOutputMediaFile() {
        // External sdcard location
        File mediaStorageDir = new File(BaseApp.getInstance().getExternalFilesDir(""),
                "CameraApp");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // A failed mkdirs returns null, which getOutputMediaFileUri passes on as a null Uri.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        return new File(mediaStorageDir.getPath() + File.separator + TAKE_PHOTO_NAME);
    }

    /**
     * 弹出裁剪对话框
     */
    private void startCrop(@NonNull Uri sourceUri, int requestCode) {
        // current_photo_path holds the path set by the last getOutputMediaFileUri call; for a
        // gallery pick that is the last capture's path, or null if no capture has happened in this
        // instance.
        Bundle args = new Bundle();
        args.putString("arg_file_uri", sourceUri.toString());
        args.putString("current_photo_path", mCurrentTakePhotoPath);
        args.putSerializable("arg_crop_mode", cropMode);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putInt(ARG_UPLOAD_TYPE, uploadType);

        // The field keeps only the most recently shown dialog; it is shown under the tag
        // "CropPhotoDialog".
        cropPhotoDialog = CropPhotoDialog.newInstance(args);
        cropPhotoDialog.show(fragmentManager, "CropPhotoDialog");

        cropPhotoDialog.setCallBack(cropCallBack);
    }

    private CropPhotoDialog cropPhotoDialog;


}
