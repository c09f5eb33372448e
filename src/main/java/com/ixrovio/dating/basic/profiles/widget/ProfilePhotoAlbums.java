/*
 * Builds a profile's photo header: a swipeable pager of photos, a row of page dots with an
 * "n/total" counter, and two summary tiles for public and private photos. initPhotoAlbums must run
 * first; it rebuilds the shared photoList from a ProfileBean, and that same list object is handed
 * to PhotoPagerAdapter at construction. onPageSelected then keeps the dots and counter in step
 * with the pager. Taps on a tile, or a call to openGalleryDialog, open the adapter's gallery
 * dialog. When that dialog is dismissed, the pager moves to the photo it closed on, and the
 * dismissal is passed to the outside listener.
 */
package com.ixrovio.dating.basic.profiles.widget;

import android.content.Context;
import android.text.TextUtils;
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
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.profiles.adapter.PhotoPagerAdapter;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.dialog.PhotoGalleryDialog;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfilePhotoAlbums extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * The most dots shown at once; the pager is split into groups of this many photos, and the dot
     * row shows only the current group.
     */
    public static final int PHOTO_INDICATE_DOT_SIZE = 5;

    /**
     * Layout resource ids filled in by RInject; the constructor needs them before it can inflate
     * anything.
     */
    @BindRes
    private int layoutProfilePhotoAlbums, layoutProfileDot;

    @BindView
    private SimpleDraweeView sdvPublic;

    @BindView
    private SimpleDraweeView sdvPrivate;

    @BindView
    private ViewPager mViewPager;

    @BindView
    private LinearLayout mDotLayout;

    @BindView
    private ImageView ivPhoto;

    @BindView
    private View ivTips;

    @BindView
    private ViewGroup lnlPublicPhoto;

    @BindView
    private ViewGroup lnlPrivatePhoto;

    @BindView
    private TextView tvPublicPhoto;

    @BindView
    private TextView tvPublicPhotoLabel;

    @BindView
    private TextView tvPrivatePhoto;

    @BindView
    private TextView tvPrivatePhotoLabel;

    @BindView
    private TextView tvIndex;

    /**
     * Created in the constructor, so the two setters below, which delegate to it, work on any
     * fully built instance.
     */
    private PhotoPagerAdapter photoPagerAdapter;

    private Context mContext;

    private LayoutInflater layoutInflater;

    /**
     * The one list shared with the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing current data.
     */
    private ArrayList<PhotoBean> photoList = new ArrayList<>();

    private ProfileBean profileBean;

    /**
     * Both are derived from photoList's size in initIndicateDot and read by onPageSelected to size
     * the dot row for the group on screen.
     */
    private int totalDotPage = 0;

    private int lastDotPageSize = 0;

    private PhotoGalleryDialog.OnDismissListener onDismissListener;

    public void setOnDismissListener(PhotoGalleryDialog.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        photoPagerAdapter.setFragmentManager(fragmentManager);
    }

    public void setWinkListener(PhotoGalleryDialog.OnWinkListener onWinkListener) {
        photoPagerAdapter.setWinkListener(onWinkListener);
    }

    public ArrayList<PhotoBean> getPhotoList() {
        return photoList;
    }

    public ProfilePhotoAlbums(@NonNull Context context) {
        this(context, null);
    }

    public ProfilePhotoAlbums(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ProfilePhotoAlbums(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Resources are injected first, because the inflate call reads layoutProfilePhotoAlbums.
        // Views are bound only after inflation, so that initPhotoView finds them.
        mContext = context;
        RInject.getInstance().inject(this);
        // Full width and content height, whatever the parent later supplies.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(layoutProfilePhotoAlbums, this);
        XInject.getInstance().inject(this, this);
        layoutInflater = LayoutInflater.from(mContext);
        initPhotoView();
    }

    private void initPhotoView() {
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(this);
        photoPagerAdapter = new PhotoPagerAdapter(mContext, photoList);
        // Wraps the outside listener: the pager first jumps to the position the gallery closed on,
        // then the outside listener, if set, is told.
        photoPagerAdapter.setOnDismissListener(new PhotoGalleryDialog.OnDismissListener() {
            @Override
            public void onDismiss(int position, boolean isShouldScroll) {
                mViewPager.setCurrentItem(position);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(position, isShouldScroll);
                }
            }
        });
        mViewPager.setAdapter(photoPagerAdapter);
    }

    /**
     * Fills photoList in pager order: the main photo first, stored as type "3", then type "3"
     * photos in profile order, counted as public. Type "6" photos are counted as private. If the
     * access status is 11, every private photo enters the pager; otherwise only the first does.
     * Example: a main photo plus [3, 6, 6, 3] with status other than 11 gives a pager of main, 3,
     * 6, 3, with a public count of 3 and a private count of 2.
     */
    public void initPhotoAlbums(ProfileBean profileBean) {
        this.profileBean = profileBean;
        boolean hasMainPhoto = !TextUtils.isEmpty(profileBean.getMainPhoto());
        photoList.clear();

        int photoIndex = 0;
        if (hasMainPhoto) {
            PhotoBean photoBean = new PhotoBean();
            // The profile id is stored as a string on each PhotoBean.
            photoBean.setProfileId("" + profileBean.getId());
            photoBean.setImageUrl(profileBean.getMainPhoto());
            photoBean.setType("3");
            photoList.add(photoBean);
            photoIndex = 1;
        }

        List<PhotoBean> photoBeans = profileBean.getPhotoList();
        PhotoBean firstPrivatePhotoBean = null;
        int privatePhotoCount = 0;
        // Starts at 1 when a main photo exists, so that photo counts toward the public total.
        int publicPhotoCount = photoIndex;
        boolean isAdd = false;
        if (photoBeans != null && !photoBeans.isEmpty()) {
            for (PhotoBean photoBean : photoBeans) {
                // Each listed photo carries the profile's access status, including photos left out
                // of the pager.
                photoBean.setPrivatePhotoAccessStatus(profileBean.getPrivatePhotoAccessStatus());
                if (photoBean.getType().equals("3")) {
                    publicPhotoCount++;
                    photoList.add(photoBean);
                } else if (photoBean.getType().equals("6")) {
                    if (privatePhotoCount == 0) {
                        firstPrivatePhotoBean = photoBean;
                    }
                    if (profileBean.getPrivatePhotoAccessStatus() == 11) {
                        photoList.add(photoBean);
                    } else if (!isAdd) {
                        isAdd = true;
                        photoList.add(photoBean);
                    }
                    privatePhotoCount++;
                }
            }
        }
        // With nothing to page through, the pager and both tiles are hidden and a placeholder
        // chosen from the gender is shown instead.
        if (photoList.isEmpty()) {
            mViewPager.setVisibility(GONE);
            ivPhoto.setVisibility(VISIBLE);
            sdvPrivate.setVisibility(GONE);
            lnlPrivatePhoto.setVisibility(GONE);
            ivTips.setVisibility(GONE);
            sdvPublic.setVisibility(GONE);
            lnlPublicPhoto.setVisibility(GONE);
            int placeholder = PhotoLoaderUtils.getPlaceholder(profileBean.getGender());
            ivPhoto.setImageResource(placeholder);
        } else {
            mViewPager.setVisibility(VISIBLE);
            ivPhoto.setVisibility(GONE);
            int size = ViewUtils.getDimensionPixelSize(R.dimen.profile_photo_view_size);
            if (publicPhotoCount > 0) {
                sdvPublic.setVisibility(VISIBLE);
                lnlPublicPhoto.setVisibility(VISIBLE);
                tvPublicPhoto.setText("" + publicPhotoCount);
                tvPublicPhotoLabel.setText(publicPhotoCount > 1 ? R.string.label_public_photos : R.string.label_public_photo);
                // findFirstTypePos("3") is only reached here when publicPhotoCount is positive; a
                // positive count means a type "3" entry was added to photoList.
                PhotoBean firstPublicPhotoBean = photoList.get(findFirstTypePos("3"));
                PhotoLoaderUtils.setAvatar(sdvPublic, firstPublicPhotoBean.getImageUrl(), size, size, null);
            } else {
                sdvPublic.setVisibility(GONE);
                lnlPublicPhoto.setVisibility(GONE);
            }
            if (privatePhotoCount > 0 && firstPrivatePhotoBean != null) {
                sdvPrivate.setVisibility(VISIBLE);
                lnlPrivatePhoto.setVisibility(VISIBLE);
                ivTips.setVisibility(VISIBLE);
                tvPrivatePhoto.setText("" + privatePhotoCount);
                tvPrivatePhotoLabel.setText(privatePhotoCount > 1 ? R.string.label_private_photos : R.string.label_private_photo);
                // Status 11 shows the first private photo clearly and hides the tip. Any other
                // status shows it blurred, with the tip left visible.
                if (profileBean.getPrivatePhotoAccessStatus() == 11) {
                    PhotoLoaderUtils.setAvatar(sdvPrivate, firstPrivatePhotoBean.getImageUrl(), size, size, null);
                    ivTips.setVisibility(GONE);
                } else {
                    BasicUtils.makeBlurPicture(sdvPrivate, size, firstPrivatePhotoBean.getImageUrl(), 30, 8);
                }
            } else {
                sdvPrivate.setVisibility(GONE);
                lnlPrivatePhoto.setVisibility(GONE);
                ivTips.setVisibility(GONE);
            }
        }
        // The adapter gets the full private count, not the number of private photos placed in the
        // pager.
        photoPagerAdapter.setPrivatePhotoSize(privatePhotoCount);
        photoPagerAdapter.notifyDataSetChanged();
        initIndicateDot();
    }


    /**
     * Example: 12 photos give 5 dots, totalDotPage 3 (12 / 5 + 1), lastDotPageSize 2 (12 % 5), and
     * the text "1/12". No dot is highlighted until onPageSelected runs.
     */
    private void initIndicateDot() {
        if (photoList == null || photoList.isEmpty()) {
            return;
        }
        int size = photoList.size() > PHOTO_INDICATE_DOT_SIZE ? PHOTO_INDICATE_DOT_SIZE : photoList.size();
        addDotLayout(size);
        totalDotPage = photoList.size() / PHOTO_INDICATE_DOT_SIZE + 1;
        lastDotPageSize = photoList.size() % PHOTO_INDICATE_DOT_SIZE;
        tvIndex.setText("1/" + photoList.size());
    }

    /**
     * Rebuilds the row from scratch with size unselected dots of equal size, spaced 5 dp apart
     * except the first.
     */
    private void addDotLayout(int size) {
        mDotLayout.removeAllViews();
        int dot = ViewUtils.getDimensionPixelSize(R.dimen.profile_privilege_dot_size);
        for (int index = 0; index < size; index++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dot, dot);
            if (index != 0) {
                params.leftMargin = ViewUtils.dip2px(5);
            }
            View indicateDot = layoutInflater.inflate(layoutProfileDot, null, false);
            indicateDot.setBackgroundResource(R.drawable.shape_dot_normal_bg);
            indicateDot.setLayoutParams(params);
            mDotLayout.addView(indicateDot);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Picks the dot group from the position. Example with 12 photos: position 11 gives group 3 of
     * 3 and curIndex 1, so the row shrinks to the 2-dot last group and the second dot is lit. When
     * the count is a multiple of 5, say 10, lastDotPageSize is 0, but no position reaches group
     * totalDotPage, so every visible group has 5 dots.
     */
    @Override
    public void onPageSelected(int position) {
        int currentDotPage = position / PHOTO_INDICATE_DOT_SIZE + 1;
        //当前应该选中的点,相对于一次显示的集合
        int curIndex = position % PHOTO_INDICATE_DOT_SIZE;
        int currentSize = 0;
        if (currentDotPage == totalDotPage) {
            currentSize = lastDotPageSize;
        } else {
            currentSize = PHOTO_INDICATE_DOT_SIZE;
        }
        // The row is rebuilt only when the group size changes, which happens on entering or
        // leaving the last, shorter group.
        if (mDotLayout.getChildCount() != currentSize) {
            addDotLayout(currentSize);
        }
        // Each dot is reset to normal, then the one at curIndex is marked active.
        for (int index = 0; index < currentSize; index++) {
            View dot = mDotLayout.getChildAt(index);
            dot.setBackgroundResource(R.drawable.shape_dot_normal_bg);
            if (index == curIndex) {
                dot.setBackgroundResource(R.drawable.shape_dot_activity_bg);
            }
        }
        tvIndex.setText((position + 1) + "/" + photoList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @OnClick(ids = {"lnlPublicPhoto", "lnlPrivatePhoto"})
    public void onSwitchPhotoClick(View view) {
        // Taps arriving too close together are dropped.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        // Both tiles open the gallery at the first pager entry of their type and move the pager
        // there. Needs initPhotoAlbums to have run, since profileBean is read.
        if (id == R.id.lnlPublicPhoto) {
            int firstPublicIndex = findFirstTypePos("3");
            if (firstPublicIndex > -1) {
                photoPagerAdapter.openGalleryDialog(firstPublicIndex, "" + profileBean.getId());
                mViewPager.setCurrentItem(firstPublicIndex);
            }
        } else if (id == R.id.lnlPrivatePhoto) {
            int firstPrivateIndex = findFirstTypePos("6");
            if (firstPrivateIndex > -1) {
                photoPagerAdapter.openGalleryDialog(firstPrivateIndex, "" + profileBean.getId());
                mViewPager.setCurrentItem(firstPrivateIndex);
            }
        }
    }

    /**
     * Opens the gallery on the page currently shown. profileBean must already be set by
     * initPhotoAlbums.
     */
    public void openGalleryDialog() {
        photoPagerAdapter.openGalleryDialog(mViewPager.getCurrentItem(), "" + profileBean.getId());
    }

    /**
     * Walks photoList while counting positions and stops at the first photo whose type equals the
     * argument; an empty list gives -1.
     */
    private int findFirstTypePos(String type) {
        int index = -1;
        if (photoList != null && !photoList.isEmpty()) {
            for (PhotoBean photoBean : photoList) {
                index++;
                if (photoBean.getType().equals(type)) {
                    break;
                }
            }
        }
        return index;
    }
}
