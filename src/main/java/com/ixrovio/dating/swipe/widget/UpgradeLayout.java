/*
 * Shows an upgrade prompt with the user's avatar and sends a tap on the root or on the subscribe
 * button to the payment screen. The constructor inflates the layout and binds the views, but the
 * avatar is set only when the host calls initUI with a profile.
 */
package com.ixrovio.dating.swipe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

public class UpgradeLayout extends FrameLayout {

    private Context mContext;

    @BindView
    private TextView tvTitle;

    @BindView
    private TextView tvSubtitle;

    @BindView
    private SimpleDraweeView ivAvatar;

    @BindRes
    private int layoutSwipeUpgrade;

    public UpgradeLayout(@NonNull Context context) {
        this(context, null);
    }

    public UpgradeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UpgradeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        // RInject fills layoutSwipeUpgrade before inflate reads it; XInject then binds the views
        // and the click handler from the inflated layout.
        RInject.getInstance().inject(this);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(mContext).inflate(layoutSwipeUpgrade, this);
        XInject.getInstance().inject(this, this);
    }

    /**
     * Sets the gender placeholder, then loads the main photo with 300 and null in the width and
     * height positions PhotoCardItem uses. The profile must not be null, and the avatar is skipped
     * when the layout has no ivAvatar.
     */
    public void initUI(ProfileBean profileBean) {
        // set avatar picture
        if (ivAvatar != null) {
            PhotoLoaderUtils.setPlaceholder(ivAvatar, profileBean.getGender());
            PhotoLoaderUtils.setAvatar(ivAvatar, profileBean.getMainPhoto(), 300, null);
        }
    }

    @OnClick(ids = {"mRootViewLayout", "btnSubscribe"})
    public void onUpgradeClick(View view) {
        // Rapid repeat taps are dropped, so one burst of taps does not open the payment screen
        // more than once.
        if (ViewUtils.isFastClick()) return;

        RouteX.getInstance().make(mContext)
                .build("PaymentActivity")
                .navigation();
    }

}
