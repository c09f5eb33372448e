/*
 * A full-size FrameLayout that inflates an upgrade prompt showing the partner's avatar, and opens
 * the payment screen when its root or subscribe button is tapped. The constructor depends on its
 * order: resource ids are injected first, the layout is inflated with the injected id, and only
 * then are the views and click handlers bound to the inflated children.
 */
package com.ixrovio.dating.contacts.widget;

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

/**
 * @功能简介: 升级的提示视图(替换部分视图)
 */

public class UpgradeLayout extends FrameLayout {
    @BindRes
    private int layoutContactsLikesUpgrade;

    @BindView
    private SimpleDraweeView ivAvatar;
    @BindView
    private TextView tvTitle;
    @BindView
    private TextView tvSubtitle;

    private Context mContext;

    public UpgradeLayout(@NonNull Context context) {
        this(context, null);
    }

    public UpgradeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UpgradeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        // Must come before inflate, because layoutContactsLikesUpgrade keeps its default of 0
        // until RInject fills it.
        RInject.getInstance().inject(this);

        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(layoutContactsLikesUpgrade, this);
        // Runs after inflation so the @BindView fields and the @OnClick ids can be looked up among
        // the inflated children.
        XInject.getInstance().inject(this, this);
    }

    /**
     * Sets a placeholder chosen by the profile's gender before requesting the main photo at size
     * 300. Does nothing if ivAvatar was not bound.
     */
    public void initUI(ProfileBean mProfileBean) {
        if(ivAvatar!=null){
            PhotoLoaderUtils.setPlaceholder(ivAvatar,mProfileBean.getGender());
            PhotoLoaderUtils.setAvatar(ivAvatar,mProfileBean.getMainPhoto(),300,null);
        }
    }

    @OnClick(ids = {"mRootViewLayout", "btnSubscribe"})
    public void onUpgradeClick(View view) {
        // Returns early when ViewUtils.isFastClick() reports a fast click, which debounces both
        // the root and the subscribe button.
        if(ViewUtils.isFastClick()){
            return;
        }
        RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
    }
}
