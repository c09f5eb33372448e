/*
 * Publish button that fans out a two-item menu for camera and gallery and collapses it again with
 * animations. A click on btnPublish opens or closes the menu depending on isMenuOpen. A click on
 * either item closes the menu and then forwards the click to OnMenuItemClick. Opening darkens the
 * background, makes the items visible and fades each one in while moving it from a quarter of its
 * offset to the full offset on a circle of PATH_MENU_RADIUS dp. Closing runs the reverse and hides
 * the items once its animations end, and isMenuOpen changes only in those animation end callbacks.
 */
package com.ixrovio.dating.moments.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrovio.dating.moments.R;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ScreenUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 发布View
 */
public class MomentsPublishLayout extends FrameLayout {

    //动画的弧形半径
    private static final int PATH_MENU_RADIUS = 80;

    //每个动画之间的角度差
    private static final int PATH_MENU_DEGREE = 90;

    @BindView
    protected ImageView btnPublish;

    @BindView
    protected ImageView btnCamera;

    @BindView
    protected ImageView btnGallery;

    @BindView
    private ViewGroup mRootViewLayout;

    /**
     * List position sets each item's angle: index 0 (camera) gets 0 degrees and index 1 (gallery)
     * gets PATH_MENU_DEGREE, which is 90.
     */
    private List<ImageView> pathMenuViewList = new ArrayList<ImageView>();

    /**
     * Keeps its previous value while an animation runs, so a btnPublish tap accepted during
     * opening still reads false and starts the open animation again.
     */
    private boolean isMenuOpen = false;

    private OnMenuItemClick itemClick;

    /**
     * If no listener is set, item clicks still close the menu but are not passed on.
     */
    public void setItemClick(OnMenuItemClick itemClick) {
        this.itemClick = itemClick;
    }

    //constructor
    public MomentsPublishLayout(@NonNull Context context) {
        this(context, null);
    }

    public MomentsPublishLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MomentsPublishLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflate, inject, then initView, because initView adds the injected buttons to
        // pathMenuViewList, which would hold nulls if injection had not run.
        LayoutInflater.from(context).inflate(R.layout.layout_moments_publish, this);
        XInject.getInstance().inject(this, this);
        initView();
    }

    private void initView() {
        pathMenuViewList.add(btnCamera);
        pathMenuViewList.add(btnGallery);
    }

    @OnClick(ids = {"btnPublish", "btnCamera", "btnGallery"})
    public void onClick(View v) {
        // Drops clicks that isFastClick treats as coming too soon after the previous one.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btnPublish) {
            displayPublishMenu();
        } else if (id == R.id.btnCamera) {
            // The menu starts collapsing before the listener is told about the click.
            showCloseAnim(PATH_MENU_RADIUS);
            if(itemClick != null){
                itemClick.onCameraClick(v);
            }
        } else if (id == R.id.btnGallery) {
            showCloseAnim(PATH_MENU_RADIUS);
            if(itemClick != null){
                itemClick.onGalleryClick(v);
            }
        }
    }

    /**
     * 显示（隐藏）菜单
     */
    private void displayPublishMenu() {
        if (!isMenuOpen) {
            //shows
            showOpenAnim(PATH_MENU_RADIUS);
        } else {
            //close
            showCloseAnim(PATH_MENU_RADIUS);
        }
    }

    /**
     * 展开菜单动画
     *
     * @param pathMenuRadius 弧形半径(dp)
     */
    private void showOpenAnim(final int pathMenuRadius) {
        mRootViewLayout.setBackgroundColor(ViewUtils.getColor(R.color.black_transparent_99));
        btnCamera.setVisibility(View.VISIBLE);
        btnGallery.setVisibility(View.VISIBLE);
        // Worked example with r = dip2px(80): for i = 0 the angle is 0, cos = 1 and sin = 0, so
        // offsetX = -r, offsetY = 0 and the camera moves left. For i = 1 the angle is 90, cos is
        // about 0 and sin = 1, so offsetX is about 0, offsetY = -r and the gallery moves up.
        for (int i = 0; i < pathMenuViewList.size(); i++) {
            AnimatorSet set = new AnimatorSet();
            int degree = PATH_MENU_DEGREE * i;
            double radian = Math.toRadians(degree);

            double cosValue = Math.cos(radian);
            double sinValue = Math.sin(radian);

            double offsetX = (-cosValue) * ScreenUtils.dip2px((float) pathMenuRadius);
            double offsetY = (-sinValue) * ScreenUtils.dip2px((float) pathMenuRadius);
            // Each item starts at 25% of its offset, for example -0.25r, and travels to the full
            // offset while fading in.
            set.playTogether(
                    ObjectAnimator.ofFloat(pathMenuViewList.get(i),
                            "translationX", (float) (offsetX * 0.25), (float) offsetX),
                    ObjectAnimator.ofFloat(pathMenuViewList.get(i),
                            "translationY", (float) (offsetY * 0.25), (float) offsetY),
                    ObjectAnimator.ofFloat(pathMenuViewList.get(i), "alpha",0.0f, 1.0f).setDuration(2000)
            );
            set.setInterpolator(new BounceInterpolator());
            // AnimatorSet.setDuration applies to every child, so the fade also runs for 500 ms
            // rather than the 2000 ms set on it. All three start after 100 ms and bounce at the
            // end.
            set.setDuration(500).setStartDelay(100);
            set.start();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Set by whichever item's animation ends first; both sets write the same
                    // value.
                    isMenuOpen = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        btnPublish.setImageResource(R.drawable.ic_post_moments_close);
        // rotation() animates to an absolute angle, so the button turns to 90 degrees here and to
        // -90 on close, a 180-degree swing on each toggle after the first.
        btnPublish.animate().rotation(90.0f).setDuration(400);
    }

    private void showCloseAnim(final int pathMenuRadius) {
        // The background clears at once, while the items are still animating back.
        mRootViewLayout.setBackgroundColor(ViewUtils.getColor(R.color.color_transparent));
        for (int i = 0; i < pathMenuViewList.size(); i++) {
            AnimatorSet set = new AnimatorSet();
            int degree = PATH_MENU_DEGREE * i;
            double radian = Math.toRadians(degree);

            double cosValue = Math.cos(radian);
            double sinValue = Math.sin(radian);

            double offsetX = (-cosValue) * ScreenUtils.dip2px((float) pathMenuRadius);
            double offsetY = (-sinValue) * ScreenUtils.dip2px((float) pathMenuRadius);
            // Mirror of the open animation: each item goes from its full offset back to 25% while
            // fading out, with no delay and no bounce.
            set.playTogether(
                    ObjectAnimator.ofFloat(pathMenuViewList.get(i),
                            "translationX", (float) offsetX, (float) (offsetX * 0.25)),
                    ObjectAnimator.ofFloat(pathMenuViewList.get(i),
                            "translationY", (float) offsetY, (float) (offsetY * 0.25)),
                    ObjectAnimator.ofFloat(pathMenuViewList.get(i), "alpha", 1.0f, 0.0f).setDuration(2000)
            );
            set.setDuration(500);
            set.start();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isMenuOpen = false;
                    // The items are hidden only after the animation so they stay visible while
                    // fading out; once GONE they cannot be tapped until the next open.
                    btnCamera.setVisibility(View.GONE);
                    btnGallery.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        btnPublish.setImageResource(R.drawable.ic_post_moments_open);
        btnPublish.animate().rotation(-90.0f).setDuration(400);
    }


    /**
     * Callbacks for the two menu items; each one receives the clicked view.
     */
    public interface OnMenuItemClick{
        void onCameraClick(View view);
        void onGalleryClick(View view);
    }
}
