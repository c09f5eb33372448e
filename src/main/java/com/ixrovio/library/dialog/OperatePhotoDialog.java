/*
 * Shows a bottom sheet whose window spans the whole screen; the two actions call the listener and
 * leave dismissal to it, while cancel or a tap on the root layout closes the sheet. Whether the
 * set-as-main button shows depends on isPublic, which is applied at once when the view exists and
 * again in onViewCreated.
 */
package com.ixrovio.library.dialog;

import android.app.Dialog;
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

import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Bottom menu for one of the viewer's own photos: set as main photo (public photos only), delete,
 * cancel. The listener runs the request and dismisses this dialog when it ends.
 */
public class OperatePhotoDialog extends DialogFragment {

    public interface OperateListener {
        void onSetMainPhoto();

        void onDelete();
    }

    @BindRes
    private int dialogOperatePhoto;
    @BindView
    private View btnSetMainPhoto;

    private OperateListener mListener;
    /**
     * Only a public photo can become the main photo. Kept here because displayChange is called
     * right after show(), before the view exists.
     */
    private boolean isPublic;

    /**
     * Takes no arguments; callers set the listener and call displayChange after creating it.
     */
    public static OperatePhotoDialog newInstance() {
        return new OperatePhotoDialog();
    }

    public void setListener(OperateListener listener) {
        mListener = listener;
    }

    /**
     * btnSetMainPhoto is null until XInject binds it, so an early call only stores the flag.
     */
    public void displayChange(boolean isPublic) {
        this.isPublic = isPublic;
        if (btnSetMainPhoto != null) {
            btnSetMainPhoto.setVisibility(isPublic ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the dialog receives its content view, which the
        // platform requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);

        RInject.getInstance().inject(this);
        View contentLayout = inflater.inflate(dialogOperatePhoto, container, false);
        XInject.getInstance().inject(this, contentLayout);
        return contentLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        displayChange(isPublic);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // At full-screen size the root layout is the touch target around the menu, and the
            // click handler treats a tap on it as cancel.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight());
        }
    }

    /**
     * mRootViewLayout and btnCancel have no branch of their own and fall through to dismiss.
     */
    @OnClick(ids = {"mRootViewLayout", "btnSetMainPhoto", "btnDelete", "btnCancel"})
    public void onClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.btnSetMainPhoto) {
            // With no listener set, these buttons do nothing and the sheet stays open.
            if (mListener != null) mListener.onSetMainPhoto();
        } else if (id == R.id.btnDelete) {
            if (mListener != null) mListener.onDelete();
        } else {
            dismissAllowingStateLoss();
        }
    }
}
