/*
 * Presents a bottom sheet for taking a photo with the camera or choosing one from the gallery, and
 * hands the actual work to the PhotoChooseManager instance. onViewCreated configures the manager
 * with the upload type, crop mode, fragment manager and two callbacks. One callback starts the
 * camera or picker intent from this fragment; the other closes the dialog when cropping ends.
 * Activity and permission results come back here and are routed to the manager, and onDestroyView
 * clears both callbacks. pickType remembers the last requested source so the action can be
 * repeated after a permission answer.
 */
package com.ixrovio.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.manager.PhotoChooseManager;
import com.ixrovio.library.utils.ViewUtils;

public class UploadPhotoDialog extends DialogFragment {

    public static final String TAG = "UploadPhotoDialog";

    // 须声明一个静态工厂方法
    public static UploadPhotoDialog newInstance(Bundle args) {
        UploadPhotoDialog instance = new UploadPhotoDialog();
        instance.setArguments(args);
        return instance;
    }

    @BindRes
    private int dialogUploadPhoto;

    /**
     * Obtained from PhotoChooseManager.getInstance() in the constructor. The callbacks set on it
     * in onViewCreated are unset in onDestroyView.
     */
    private PhotoChooseManager photoChooseManager;

    private int uploadType;
    private CropImageView.CropMode cropMode;

    // 拍照
    private static final int PICK_FROM_CAMERA = 0x01;
    // 相册
    private static final int PICK_FROM_GALLERY = 0x02;

    //未选择为-1
    private int pickType = -1;

    public UploadPhotoDialog() {
        photoChooseManager = PhotoChooseManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 生成样式
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //Remove title bar
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Remove background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        //Lay out behind the status bar
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        //注入
        RInject.getInstance().inject(this);
        // RInject has to fill dialogUploadPhoto before this inflate, and XInject wires the click
        // ids on the inflated layout.
        View contentLayout = inflater.inflate(dialogUploadPhoto, container);
        XInject.getInstance().inject(this, contentLayout);

        return contentLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // 获取数据
        Bundle arguments = getArguments();
        if (null != arguments) {
            // Missing arguments leave uploadType at 0 and cropMode at null, and both are passed to
            // the manager unchanged.
            uploadType = arguments.getInt("upload_type");
            cropMode = (CropImageView.CropMode) arguments.getSerializable("arg_crop_mode");
        }

        // Each setter returns the manager, allowing the chain. Intents the manager builds come
        // back through the PickPhotoCallBack methods, which start them from this fragment.
        photoChooseManager.setUploadType(uploadType)
                .setCropMode(cropMode)
                .setFragmentManager(getFragmentManager())
                .setCropCallBack(new CropPhotoDialog.CropCallBack() {
                    @Override
                    public void onPickPhotoSuccessful() {
                        // isAdded skips the dismiss when the crop result arrives after the dialog
                        // was removed. The state-loss variant avoids an exception if state was
                        // already saved.
                        if (isAdded()) dismissAllowingStateLoss();
                    }

                    @Override
                    public void onPickPhotoFailed() {
                        if (isAdded()) dismissAllowingStateLoss();
                    }
                })
                .setCallBack(new PhotoChooseManager.PickPhotoCallBack() {
                    @Override
                    public void takePhoto(Intent intent) {
                        // Started from the fragment so the result returns to this fragment's
                        // onActivityResult, which passes the request code through to the manager.
                        startActivityForResult(intent, 100);
                    }

                    @Override
                    public void startChoosePhoto(Intent i) {
                        startActivityForResult(i, 101);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so the manager cannot call takePhoto, startChoosePhoto or the crop
        // callbacks on a fragment whose view is gone.
        photoChooseManager.setCropCallBack((CropPhotoDialog.CropCallBack) null);
        photoChooseManager.setCallBack((PhotoChooseManager.PickPhotoCallBack) null);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ViewUtils.getScreenWidth();
            int height = ViewUtils.getScreenHeight();

            dialog.getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    /**
     * A root layout tap closes the sheet with dismissAllowingStateLoss and Cancel with plain
     * dismiss. The photo buttons leave the dialog open until a crop callback or a cancelled result
     * closes it.
     */
    @OnClick(ids = {"mRootViewLayout", "btnChoosePhoto", "btnTakePhoto", "btnCancel"})
    public void onClick(View view) {
        // 防止过快点击
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.mRootViewLayout) {
            dismissAllowingStateLoss();
        } else if (id == R.id.btnChoosePhoto) {
            //相册
            pickType = PICK_FROM_GALLERY;
            // pickType is set before the manager call so onRequestPermissionsResult can repeat
            // this same action.
            photoChooseManager.choosePhoto(this);
        } else if (id == R.id.btnTakePhoto) {
            //拍照
            pickType = PICK_FROM_CAMERA;
            photoChooseManager.takePhoto(this);
        } else if (id == R.id.btnCancel) {
            dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Repeats the action stored in pickType: after a gallery tap it calls choosePhoto again,
        // after a camera tap takePhoto. While pickType is still -1, nothing happens.
        if (pickType == PICK_FROM_GALLERY) {
            photoChooseManager.choosePhoto(this);
        } else if (pickType == PICK_FROM_CAMERA) {
            photoChooseManager.takePhoto(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery screen closes the dialog without informing the manager.
        // Any other result code goes to the manager together with the original request code.
        if (resultCode == Activity.RESULT_CANCELED) {
            dismiss();
        }else {
            photoChooseManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
