/*
 * A single photo slot that switches between an "empty" layout and an "image" layout. Switching
 * replaces its only child and rebinds the injected views to the new layout. It starts empty.
 * Photos load only once the image layout has been laid out, so the avatar can be sized to a square
 * matching the measured background width; a spinner shows while the request runs. Taps on the
 * avatar and the delete button go to an OnButtonClickListener.
 */
package com.ixrovio.dating.basic.profiles.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

public class ProfilePhotoItem extends FrameLayout {
    public static final int ITEM_TYPE_EMPTY = 1;
    public static final int ITEM_TYPE_IMAGE = 2;

    @BindRes
    private int layoutProfilePhoto, layoutProfilePhotoEmpty;

    @BindView
    private SimpleDraweeView ivAvatar;

    @BindView
    private View btnDelete;

    @BindView
    private View ivTips;

    @BindView
    private View mSpinKitView;

    @BindView
    private View vBg;

    /**
     * ITEM_TYPE_EMPTY or ITEM_TYPE_IMAGE, whichever layout was last inflated; loadPhoto uses it to
     * decide whether there is an image view.
     */
    private int itemType;

    private Context mContext;

    private OnButtonClickListener clickListener;

    public int getItemType() {
        return itemType;
    }

    public void setClickListener(OnButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ProfilePhotoItem(@NonNull Context context) {
        this(context, null, -1);
    }

    public ProfilePhotoItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ProfilePhotoItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        RInject.getInstance().inject(this);
        // Resources must be injected before the first inflate, which reads the layout ids.
        inflaterLayout(ITEM_TYPE_EMPTY, -1);
    }

    /**
     * Any value other than ITEM_TYPE_EMPTY inflates the image layout. Binding runs after the new
     * view is added, so the fields point into the current layout. In the image layout,
     * showInspection 1 hides delete and shows the tip; any other value, such as the -1 used by the
     * constructor, does the reverse.
     */
    public void inflaterLayout(int layoutType, int showInspection) {
        itemType = layoutType;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view;
        if (layoutType == ITEM_TYPE_EMPTY) {
            view = layoutInflater.inflate(layoutProfilePhotoEmpty, null, false);
        } else {
            view = layoutInflater.inflate(layoutProfilePhoto, null, false);
        }
        removeAllViews();
        addView(view);
        XInject.getInstance().inject(this, view);
        if (layoutType == ITEM_TYPE_IMAGE) {
            if (showInspection == 1) {
                btnDelete.setVisibility(GONE);
                ivTips.setVisibility(VISIBLE);
            } else {
                btnDelete.setVisibility(VISIBLE);
                ivTips.setVisibility(GONE);
            }
        }
    }

    public void loadPhoto(final String photoUrl) {
        // The empty layout has no photo to load, so the call does nothing.
        if (itemType == ITEM_TYPE_EMPTY) {
            return;
        }
        // The width of vBg is not known until layout, so loading waits for the next global layout
        // pass.
        vBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first pass so the sizing and request run once per loadPhoto call.
                vBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int viewSize = vBg.getWidth();
                // A square of the background's width, used both as the view size and as the
                // requested image size.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewSize, viewSize);
                ivAvatar.setLayoutParams(params);
                PhotoLoaderUtils.setAvatar(ivAvatar, photoUrl, viewSize, viewSize, null, new BaseControllerListener() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        super.onSubmit(id, callerContext);
                        // The spinner stays visible from request submission until the final image
                        // is set or the request fails.
                        mSpinKitView.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        mSpinKitView.setVisibility(GONE);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        mSpinKitView.setVisibility(GONE);
                    }
                });
            }
        });
    }


    @OnClick(ids = {"mSpinKitView", "ivAvatar", "btnDelete"})
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        // A tap on the spinner is bound too, but it matches neither branch, so it only absorbs the
        // tap.
        if (clickListener != null) {
            int id = v.getId();
            if (id == R.id.ivAvatar) {
                clickListener.onImageClick();
            } else if (id == R.id.btnDelete) {
                clickListener.onDeleteClick();
            }
        }
    }

    public interface OnButtonClickListener {

        void onDeleteClick();

        void onImageClick();
    }

}
