/*
 * Loads the photo named by the arguments, shows it in a CropImageView, and on Done crops and
 * uploads it. The layout id and views are injected in onCreateView, then onViewCreated reads the
 * arguments and either shows the bitmap or ends with a failure. Every ending except Cancel goes
 * through finish, which posts to the main looper and checks isFinished, so a cancelled wait and a
 * late upload result still produce a single callback and a single dismissal.
 */
package com.ixrovio.library.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;

import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.listener.UploadPhotoListener;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.utils.PhotoUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Full-screen crop step after a camera shot or a gallery pick (see PhotoChooseManager.startCrop for
 * the arguments). Done hands the cropped bitmap to PhotoUtils.uploadPhoto with the upload type;
 * the callback hears the outcome once and the dialog closes. Cancel closes it without a callback.
 */
public class CropPhotoDialog extends DialogFragment {

    public static final String TAG = "CropPhotoDialog";

    /**
     * Longer side of the bitmap shown for cropping; larger photos are sampled down.
     */
    private static final int MAX_SIDE = 2048;

    /**
     * onPickPhotoFailed covers an unreadable photo, an empty crop, a failed upload and Back
     * pressed on the progress spinner.
     */
    public interface CropCallBack {
        void onPickPhotoSuccessful();

        void onPickPhotoFailed();
    }

    // 须声明一个静态工厂方法
    public static CropPhotoDialog newInstance(Bundle args) {
        // Passing the bundle through setArguments lets the fragment get it back when the system
        // recreates it.
        CropPhotoDialog instance = new CropPhotoDialog();
        instance.setArguments(args);
        return instance;
    }

    @BindRes
    private int dialogCropPhoto;
    @BindView
    private CropImageView mCropImageView;

    /**
     * Set after show(), so it is read only when the crop ends. May be null.
     */
    private CropCallBack callBack;
    private CustomProgressDialog progressDialog;
    private int uploadType;
    /**
     * Set on the main thread by the first posted finish; any later finish does nothing.
     */
    private boolean isFinished = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setCallBack(CropCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // RInject must run first because inflate needs the layout id it fills into
        // dialogCropPhoto; XInject then binds the annotated views and click handler against the
        // inflated layout.
        RInject.getInstance().inject(this);
        View contentLayout = inflater.inflate(dialogCropPhoto, container, false);
        XInject.getInstance().inject(this, contentLayout);
        return contentLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bitmap bitmap = null;
        Bundle arguments = getArguments();
        if (null != arguments) {
            // Bundle.getInt gives 0 when the key is absent.
            uploadType = arguments.getInt("upload_type");
            CropImageView.CropMode cropMode = (CropImageView.CropMode) arguments.getSerializable("arg_crop_mode");
            // Without a mode the view keeps its own default crop mode.
            if (cropMode != null) {
                mCropImageView.setCropMode(cropMode);
            }
            bitmap = loadBitmap(arguments);
        }

        if (bitmap == null) {
            // finish posts its work, so the dismissal runs after this callback returns rather than
            // in the middle of view creation.
            finish(false);
            return;
        }
        mCropImageView.setImageBitmap(bitmap);
    }

    @OnClick(ids = {"btnCancel", "btnDone"})
    public void onClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        if (view.getId() == R.id.btnCancel) {
            dismissAllowingStateLoss();
        } else if (view.getId() == R.id.btnDone) {
            cropAndUpload();
        }
    }

    private void cropAndUpload() {
        Bitmap cropped = mCropImageView.getCroppedBitmap();
        // A null crop is reported as a failure without the spinner ever being shown.
        if (cropped == null) {
            finish(false);
            return;
        }

        // Created only here, so progressDialog stays null on failures before this point and finish
        // skips dismissing it.
        progressDialog = new CustomProgressDialog(getActivity());
        // PhotoUtils can end without a word (e.g. the compression fails), so Back gives up waiting
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish(false);
            }
        });
        progressDialog.show();

        PhotoUtils.getInstance().uploadPhoto(uploadType, cropped, new UploadPhotoListener() {
            @Override
            public void onPhotoUploadSuccessful(PhotoBean photoBean) {
                finish(true);
            }

            @Override
            public void onPhotoUploadFailed() {
                finish(false);
            }
        });
    }

    /**
     * Reports the outcome once, on the main thread (PhotoUtils may report from a worker thread),
     * and closes the dialog.
     */
    private void finish(final boolean successful) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: Back on the spinner posts finish(false) and failure is reported; when
                // the upload later succeeds, its finish(true) finds isFinished set and returns.
                if (isFinished) return;
                isFinished = true;

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (callBack != null) {
                    if (successful) {
                        callBack.onPickPhotoSuccessful();
                    } else {
                        callBack.onPickPhotoFailed();
                    }
                }
                // dismissAllowingStateLoss avoids an IllegalStateException if this runs after the
                // host has saved its state, which a late upload result can cause.
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * A camera shot is read from its file (request code 100 with "current_photo_path"), anything
     * else from "arg_file_uri". Sampled down to MAX_SIDE and turned upright by its EXIF
     * orientation. null when it cannot be read.
     */
    private Bitmap loadBitmap(Bundle arguments) {
        final String path = arguments.getString("current_photo_path");
        final String uri = arguments.getString("arg_file_uri");
        // Request code 100 alone is not enough: when the camera file is missing, the uri is used
        // instead.
        final boolean fromCamera = arguments.getInt("request_code") == 100
                && !TextUtils.isEmpty(path) && new File(path).exists();
        if (!fromCamera && TextUtils.isEmpty(uri)) {
            return null;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions; decodeStream returns no bitmap and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            // The stream is reopened for each pass because the previous decode consumed it.
            InputStream in = open(fromCamera, path, uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // The dimensions stay -1 when the stream is not a decodable image.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }

            int sampleSize = 1;
            // Doubles until the longer side fits, e.g. 5000 px: 5000 > 2048, 2500 > 2048, 1250
            // fits, so sampleSize is 4; powers of two match how BitmapFactory applies
            // inSampleSize.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            // A fresh Options clears inJustDecodeBounds so this pass returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = open(fromCamera, path, uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }

            in = open(fromCamera, path, uri);
            int orientation;
            try {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            } finally {
                in.close();
            }
            // Only the three plain rotations are applied; mirrored and other orientation values
            // leave the bitmap as decoded.
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                // For 90 and 270 degrees the new bitmap swaps width and height; filtering smooths
                // the rotated pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private InputStream open(boolean fromCamera, String path, String uri) throws IOException {
        if (fromCamera) {
            return new FileInputStream(path);
        }
        InputStream in = requireContext().getContentResolver().openInputStream(Uri.parse(uri));
        // openInputStream may return null; turning that into an IOException routes it to the catch
        // in loadBitmap.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }
}
