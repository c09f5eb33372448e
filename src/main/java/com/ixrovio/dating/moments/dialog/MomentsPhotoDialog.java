/*
 * A full-screen dialog pinned to the top that offers taking a photo, choosing one from the
 * gallery, or cancelling. onCreate inflates the layout, binds the click handler through XInject,
 * and then applies the window settings. onClick forwards the two photo choices to the
 * PublishCallBack given by setListener, while cancel only dismisses. A photo choice does not
 * dismiss the dialog, which leaves that to the listener.
 */
package com.ixrovio.dating.moments.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.ixrovio.dating.moments.R;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ViewUtils;

public class MomentsPhotoDialog extends Dialog {
    private Context mContext;
    /**
     * Optional; the photo buttons do nothing while it is null.
     */
    private PublishCallBack mListener;

    public void setListener(PublishCallBack mListener) {
        this.mListener = mListener;
    }

    public MomentsPhotoDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public MomentsPhotoDialog(@NonNull Context context) {
        // Falls back to the dialog's own style resource.
        this(context, R.style.Moments_PhotoDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_moments_photo, null);
        setContentView(view);
        // Injection runs after setContentView so that the buttons named in the OnClick annotation
        // already exist in the view.
        XInject.getInstance().inject(this, view);
        setDialogTheme();
    }

    private void setDialogTheme() {
        // Pins the window to the top and stretches it over the whole screen; the plain
        // ColorDrawable replaces the theme's window background.
        getWindow().setGravity(Gravity.TOP);
        getWindow().setBackgroundDrawable(new ColorDrawable());
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //设置全透明状态栏
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            // Below KitKat there is no translucent bar flag, so the window goes full screen
            // instead.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the status and navigation bars are made translucent.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @OnClick(ids = {"btnCancel", "btnTakePhoto", "btnChoosePhoto"})
    public void onClick(View view) {
        // Drops rapid repeat taps.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btnCancel) {
            dismiss();
        } else if (id == R.id.btnTakePhoto || id == R.id.btnChoosePhoto) {
            // Only the photo buttons need a listener; cancel works without one.
            if (mListener == null) return;
            if (id == R.id.btnTakePhoto) {
                mListener.onCameraClick();
            } else if (id == R.id.btnChoosePhoto) {
                mListener.onGalleryClick();
            }
        }
    }

    /**
     * Implemented by the host to start the camera or gallery flow.
     */
    public interface PublishCallBack {
        void onCameraClick();

        void onGalleryClick();
    }
}
