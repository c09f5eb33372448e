/*
 * Shows membership privileges as an auto-scrolling ViewPager with a row of dot indicators. The
 * constructor inflates the layout and binds resources and views, and initUI builds the pages from
 * parallel icon and description arrays, wires dot updates, and starts scrolling. A Handler message
 * loop advances currentPos every 1.5 s and posts itself again. Attaching to a window restarts the
 * loop once an adapter exists, and detaching stops it.
 */
package com.ixrovio.dating.basic.profiles.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.profiles.adapter.PrivilegePageAdapter;
import com.ixrovio.dating.basic.profiles.model.PrivilegeBean;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ViewUtils;

public class PrivilegeLayout extends FrameLayout {

    private static final int MSG_SCROLLER = 1;
    /**
     * Delay in milliseconds between automatic page advances.
     */
    private static final long MSG_SCROLLER_TIME = 1500;

    @BindRes
    private int layoutProfilePrivilege;
    @BindRes
    private int layoutProfileDot;
    @BindRes
    private int itemProfileMemberPrivilege;

    @BindView
    private ViewPager mViewPager;
    @BindView
    private LinearLayout mDotLayout;

    private LayoutInflater layoutInflater;

    /**
     * Number of dots. The selected dot is the page index modulo this value.
     */
    private int pageSize = ViewUtils.getInteger(R.integer.profile_privilege_page_size);
    private PrivilegePageAdapter pageAdapter;

    private int currentPos = 0;
    private Context mContext;

    /**
     * Each MSG_SCROLLER message moves one page forward and schedules the next, so at most one
     * pending message should exist at a time.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCROLLER) {
                currentPos++;
                mViewPager.setCurrentItem(currentPos);
                startScroll();
            }
        }
    };

    private void startScroll() {
        Message message = new Message();
        message.what = MSG_SCROLLER;
        mHandler.sendMessageDelayed(message, MSG_SCROLLER_TIME);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The hasMessages check avoids a second concurrent loop when initUI already queued a
        // message before the view was attached.
        if (pageAdapter != null && !mHandler.hasMessages(MSG_SCROLLER)) {
            startScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing pending messages on detach stops the loop from holding the view and paging
        // while off-screen.
        mHandler.removeMessages(MSG_SCROLLER);
        super.onDetachedFromWindow();
    }

    public PrivilegeLayout(@NonNull Context context) {
        this(context, null);
    }

    public PrivilegeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PrivilegeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The @BindRes ids must be resolved before inflate, because the layout id passed to
        // inflate comes from them.
        RInject.getInstance().inject(this);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(layoutProfilePrivilege, this);
        // View binding has to follow inflation so that mViewPager and mDotLayout can be found
        // among the new children.
        XInject.getInstance().inject(this, this);
    }

    /**
     * Call this before initUI to choose the starting page, because initUI passes currentPos to
     * setCurrentItem.
     */
    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    /**
     * Call this once. Each call appends another pageSize dots, adds another page listener, and
     * queues another scroll message.
     */
    public void initUI(int position) {
        layoutInflater = LayoutInflater.from(mContext);
        // 初始化小圆点
        for (int i = 0; i < pageSize; i++) {
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
                    ViewUtils.getDimensionPixelSize(R.dimen.profile_privilege_dot_size)
                    , ViewUtils.getDimensionPixelSize(R.dimen.profile_privilege_dot_size));
            // Only dots after the first get a 5 dp left gap, so the row has no leading margin.
            if (i != 0) dotParams.leftMargin = ViewUtils.dip2px(5f);
            View mDot = layoutInflater.inflate(layoutProfileDot, null, false);
            mDot.setBackgroundResource(R.drawable.shape_dot_normal_bg);
            mDot.setLayoutParams(dotParams);
            mDotLayout.addView(mDot);
        }
        TypedArray ar = getResources().obtainTypedArray(R.array.profilePrivilegeIcon);
        String[] descs = ViewUtils.getStringArray(R.array.profilePrivilegeDesc);
        PrivilegeBean[] privileges = new PrivilegeBean[descs.length];
        // The icon TypedArray is read at the same index as each description, so the icon array
        // needs at least as many entries as the description array.
        for (int i = 0, size = descs.length; i < size; i++) {
            Drawable drawable = ar.getDrawable(i);
            privileges[i] = new PrivilegeBean(drawable, descs[i]);
        }
        ar.recycle();
        pageAdapter = new PrivilegePageAdapter(privileges, new PrivilegePageAdapter.OnViewChangeListener() {
            @Override
            public View onViewChanged(ViewGroup parent, PrivilegeBean bean, int position) {
                View view = layoutInflater.inflate(itemProfileMemberPrivilege, parent, false);
                ((ImageView) ViewUtils.findViewById(view, R.id.ivLogo)).setImageDrawable(bean.icon);
                // With titles enabled, each description must contain a newline. Text before it
                // becomes the title and the next segment becomes the body; without a newline,
                // index [1] throws.
                if (ViewUtils.getBoolean(R.bool.profile_privilege_desc_has_title)) {
                    ((TextView) ViewUtils.findViewById(view, R.id.tvTitle)).setText(bean.desc.split("\n")[0]);
                    ((TextView) ViewUtils.findViewById(view, R.id.tvDesc)).setText(bean.desc.split("\n")[1]);
                } else {
                    ((TextView) ViewUtils.findViewById(view, R.id.tvDesc)).setText(bean.desc);
                }
                return view;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Syncing currentPos here makes auto-scroll continue from a page the user swiped
                // to by hand.
                currentPos = i;
                int childCount = mDotLayout.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View child = mDotLayout.getChildAt(j);
                    child.setBackgroundResource(R.drawable.shape_dot_normal_bg);
                    // Every dot is reset first, then one is highlighted. For example, with
                    // pageSize 4, page 6 lights dot 2.
                    if (j == i % pageSize)
                        child.setBackgroundResource(R.drawable.shape_dot_activity_bg);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mViewPager.setAdapter(pageAdapter);
        mViewPager.setCurrentItem(currentPos);

        // Scrolling starts without waiting for attach. If the view is not attached yet,
        // onAttachedToWindow sees the pending message and does not add another.
        startScroll();
    }
}
