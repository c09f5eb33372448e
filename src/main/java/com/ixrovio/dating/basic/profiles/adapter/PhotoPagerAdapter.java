/*
 * Pages through a profile's photos in a ViewPager, building each page's view in instantiateItem
 * and removing it in destroyItem. Pages of type "1" or "3", and type "6" pages whose access status
 * is 11, show the photo at screen width. Other type "6" pages show a blurred image with a request
 * button that posts an access request and updates that page in place. Tapping a page opens
 * PhotoGalleryDialog over the whole photoList at that position, using the fragment manager,
 * listeners and private photo count set beforehand through the setters.
 */
package com.ixrovio.dating.basic.profiles.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.dialog.PhotoGalleryDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ScreenUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.ArrayList;

import retrofit2.Call;

public class PhotoPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<PhotoBean> photoList;
    private FragmentManager fm;
    /**
     * Screen width in pixels, read once in the constructor and used as both width and height when
     * loading a plain photo.
     */
    private int photoSize;

    private PhotoGalleryDialog.OnDismissListener onDismissListener;
    private PhotoGalleryDialog.OnWinkListener winkListener;

    /**
     * Shown in the title of a locked page and passed to the gallery; 0 until setPrivatePhotoSize
     * is called.
     */
    private int privatePhotoSize;

    public void setPrivatePhotoSize(int privatePhotoSize) {
        this.privatePhotoSize = privatePhotoSize;
    }

    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    public void setOnDismissListener(PhotoGalleryDialog.OnDismissListener dismissListener) {
        this.onDismissListener = dismissListener;
    }

    public void setWinkListener(PhotoGalleryDialog.OnWinkListener winkListener) {
        this.winkListener = winkListener;
    }

    public void openGalleryDialog(int position, String profileId) {
        // The gallery receives every entry, locked ones included, together with the private photo
        // count.
        PhotoGalleryDialog galleryDialog = PhotoGalleryDialog.newInstance(photoList, position, profileId, privatePhotoSize);
        galleryDialog.mOnDismissListener = onDismissListener;
        galleryDialog.setWinkListener(winkListener);
        galleryDialog.show(fm, "GalleryDialogFragment");
    }

    public PhotoPagerAdapter(Context context, ArrayList<PhotoBean> photoList) {
        this.mContext = context;
        this.photoList = photoList;
        this.mLayoutInflater = LayoutInflater.from(context);
        photoSize = ScreenUtils.getScreenWidth();
    }

    @Override
    public int getCount() {
        return photoList == null ? 0 : photoList.size();
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView;

        final PhotoBean photoBean = photoList.get(position);
        // Types are compared as strings, so getType must not return null here.
        if (photoBean.getType().equals("3") || photoBean.getType()
                                                     .equals("1")) {
            itemView = getItemView(position, photoBean);
        } else if (photoBean.getType().equals("6")) {
            // A type "6" page with status 11 looks like a plain photo page; any other status gets
            // the blurred request layout.
            if (photoBean.getPrivatePhotoAccessStatus() == 11) {
                itemView = getItemView(position, photoBean);
            } else {
                itemView = mLayoutInflater.inflate(R.layout.item_photo_pager_private_access, null, false);
                int pictureWidth = ScreenUtils.getScreenWidth();
                // The blurred image is sized to the screen width, which is read again here rather
                // than taken from photoSize.
                BasicUtils.makeBlurPicture((SimpleDraweeView) ViewUtils
                                                                      .findViewById(itemView, R.id.sdvPicture), pictureWidth, photoBean
                        .getImageUrl(), 60, 0);
                // One listener is shared by the title, subtitle and mask, so tapping any of them
                // opens the gallery at this page.
                final ItemClickListener listener = new ItemClickListener(position, photoBean
                        .getProfileId());
                TextView tvTitle = ViewUtils.findViewById(itemView, R.id.tvTitle);
                tvTitle.setText(ViewUtils
                                        .getString(R.string.tips_private_photos_size, privatePhotoSize));
                tvTitle.setOnClickListener(listener);
                TextView tvSubtitle = ViewUtils.findViewById(itemView, R.id.tvSubtitle);
                tvSubtitle.setOnClickListener(listener);
                final TextView btnRequest = ViewUtils.findViewById(itemView, R.id.btnRequest);
                // Alias used by the network callback below to update the subtitle.
                final TextView finalTvSubtitle = tvSubtitle;
                // Status 0 shows an enabled request button and status 10 a disabled "sent" button;
                // any other status keeps the layout's own text and state.
                if (photoBean.getPrivatePhotoAccessStatus() == 0) {
                    btnRequest.setText(R.string.btn_request_access);
                    AppUtils.setEnable(btnRequest, true);
                    tvSubtitle.setText(R.string.tips_private_photos_request);
                } else if (photoBean.getPrivatePhotoAccessStatus() == 10) {
                    btnRequest.setText(R.string.btn_request_sent);
                    finalTvSubtitle.setText(R.string.tips_private_photos_requested);
                    AppUtils.setEnable(btnRequest, false);
                }
                View vMask = ViewUtils.findViewById(itemView, R.id.vMask);
                vMask.setOnClickListener(listener);
                btnRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ViewUtils.isFastClick()) {
                            return;
                        }
                        // The status is read at click time, so once a successful request has set
                        // it to 10, later taps send nothing.
                        if (photoBean.getPrivatePhotoAccessStatus() == 0) {
                            RestClient.postPrivatePhotoRequest(photoBean.getProfileId())
                                      .enqueue(new OKHttpCallBack<BaseRes>() {
                                          @Override
                                          public void onSuccess(Call<BaseRes> call, BaseRes response) {
                                              // The shared PhotoBean is updated too, so a rebuilt
                                              // page or an opened gallery sees status 10.
                                              photoBean.setPrivatePhotoAccessStatus(10);
                                              finalTvSubtitle.setText(R.string.tips_private_photos_requested);
                                              btnRequest.setText(R.string.btn_request_sent);
                                              AppUtils.setEnable(btnRequest, false);
                                          }

                                          @Override
                                          public void onError(BaseRes baseRes) {
                                              // A toast appears only for a non-null response whose
                                              // code differs from REQUIRED_SUCCESSFUL; a null
                                              // error response shows nothing.
                                              if (baseRes != null && baseRes
                                                                             .getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL) {
                                                  ToastUtils.textToast(baseRes.getMessage());
                                              }
                                          }
                                      });
                        }
                    }
                });
            }
        } else {
            itemView = null;
        }

        // The view itself serves as the page key: isViewFromObject compares it by identity and
        // destroyItem removes it.
        container.addView(itemView);
        return itemView;
    }

    private View getItemView(int position, PhotoBean photoBean) {
        // Every page built by this method uses the same layout, with the photo loaded as a square
        // at the screen width.
        View itemView = mLayoutInflater.inflate(R.layout.item_photo_pager, null, false);

        PhotoLoaderUtils.setAvatar((SimpleDraweeView) ViewUtils.findViewById(itemView, R.id.sdvPicture), photoBean
                .getImageUrl(), photoSize, photoSize, null);
        View vMask = ViewUtils.findViewById(itemView, R.id.vMask);
        // Only the mask takes taps, and it opens the gallery at this page's position.
        vMask.setOnClickListener(new ItemClickListener(position, photoBean.getProfileId()));

        return itemView;
    }

    /**
     * Captures the position and profile id when the page is built, so each page opens the gallery
     * at its own index.
     */
    private class ItemClickListener implements View.OnClickListener {

        private String profileId;
        private int position;

        public ItemClickListener(int position, String profileId) {
            this.position = position;
            this.profileId = profileId;
        }

        @Override
        public void onClick(View v) {
            openGalleryDialog(position, profileId);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
