/*
 * Shows a profile's photo slots in a RecyclerView, each bound to a ProfilePhotoItem that either
 * loads a photo or shows an empty slot. The constructor and notifyDataChanged build realPhotoList,
 * the entries of photoList that have both a storage key and an image URL. Tapping a filled slot
 * opens PhotoGalleryDialog over that filtered list, so notifyDataChanged must be called whenever
 * photoList changes. Taps on an empty slot and delete taps go out through OnItemClickListener. The
 * fragment manager, profile id and gallery listeners come from the setters and are read when the
 * dialog opens.
 */
package com.ixrovio.dating.basic.profiles.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.profiles.widget.ProfilePhotoItem;
import com.ixrovio.library.dialog.PhotoGalleryDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference from the caller; every slot, filled or empty, is one entry, and
     * getItemCount follows its size.
     */
    private ArrayList<PhotoBean> photoList;
    /**
     * The gallery's page list, so a photo's gallery index is its index here, not its adapter
     * position.
     */
    private ArrayList<PhotoBean> realPhotoList;

    /**
     * Passed to the gallery as a string, e.g. 42 becomes "42".
     */
    private long profileId;
    /**
     * Must be set before a filled slot is tapped, because the gallery dialog is shown on it.
     */
    private FragmentManager fm;
    private OnItemClickListener mListener;
    private PhotoGalleryDialog.OnDismissListener onDismissListener;
    private PhotoGalleryDialog.OnPicDeleteListener picDeleteListener;

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setOnDismissListener(PhotoGalleryDialog.OnDismissListener dialogDismissListener) {
        this.onDismissListener = dialogDismissListener;
    }

    public void setPicDeleteListener(PhotoGalleryDialog.OnPicDeleteListener picDeleteListener) {
        this.picDeleteListener = picDeleteListener;
    }

    public PhotoAdapter(Context context, ArrayList<PhotoBean> photoList) {
        this.photoList = photoList;
        this.mLayoutInflater = LayoutInflater.from(context);

        realPhotoList = new ArrayList<>();
        // Entries must be non-null here, since their getters are called without a check.
        for (PhotoBean pictureBean : photoList) {
            if (!TextUtils.isEmpty(pictureBean.getStorageKey()) && !TextUtils.isEmpty(pictureBean.getImageUrl())) {
                realPhotoList.add(pictureBean);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_profile_photo, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        final PhotoBean picture = photoList.get(position);
        // A slot counts as filled when it has only an image URL; the storage key matters only for
        // realPhotoList.
        if (picture != null && !TextUtils.isEmpty(picture.getImageUrl())) {
            // The type string is parsed as a decimal int and passed to the layout as its second
            // argument, so getType must hold digits or parseInt throws NumberFormatException.
            imageViewHolder.mPhotoLayout.inflaterLayout(2, Integer
                                                                   .parseInt(picture
                                                                                 .getType()));
            imageViewHolder.mPhotoLayout.loadPhoto(picture.getImageUrl());
        } else {
            // The holder's onClick reacts only when the item reports type 1.
            imageViewHolder.mPhotoLayout.inflaterLayout(1, -1);
        }
        // Kept on the holder so its click handler acts on the entry shown now, not on one from
        // before recycling.
        imageViewHolder.photoBean = picture;
        // The old listener is cleared and replaced by one that captures this position's picture,
        // so a recycled holder does not keep another entry's callbacks.
        imageViewHolder.mPhotoLayout.setClickListener(null);
        imageViewHolder.mPhotoLayout.setClickListener(new ProfilePhotoItem.OnButtonClickListener() {
            @Override
            public void onImageClick() {
                // No gallery opens when no entry passes the storage-key and URL filter.
                if (!realPhotoList.isEmpty()) {
                    // indexOf finds this photo in the filtered list, e.g. photoList [empty, A, B]
                    // gives realPhotoList [A, B], so tapping B opens the gallery at 1.
                    PhotoGalleryDialog galleryDialog = PhotoGalleryDialog.newInstance(realPhotoList, realPhotoList.indexOf(picture), "" + profileId);
                    galleryDialog.onPicDeleteListener = picDeleteListener;
                    galleryDialog.mOnDismissListener = onDismissListener;
                    galleryDialog.show(fm, "GalleryDialogFragment");
                }
            }

            @Override
            public void onDeleteClick() {
                // The listener is optional; without one, delete taps do nothing.
                if (mListener != null) {
                    mListener.onDeletePhoto(picture);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photoList != null ? photoList.size() : 0;
    }

    /**
     * Rebuilds realPhotoList before refreshing the rows; calling notifyDataSetChanged alone would
     * leave the gallery working from the old filtered list.
     */
    public void notifyDataChanged() {
        realPhotoList = new ArrayList<>();
        if (photoList != null && !photoList.isEmpty()) {
            for (PhotoBean pictureBean : photoList) {
                if (!TextUtils.isEmpty(pictureBean.getStorageKey()) && !TextUtils
                                                                                .isEmpty(pictureBean
                                                                                                 .getImageUrl())) {
                    realPhotoList.add(pictureBean);
                }
            }
        }
        notifyDataSetChanged();
    }

    class ImageViewHolder extends RecycleBaseViewHolder {

        @BindView
        private ProfilePhotoItem mPhotoLayout;

        private PhotoBean photoBean;

        public ImageViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(ids = "mPhotoLayout")
        public void onClick(View view) {
            // Repeated taps within ViewUtils' fast-click window are ignored.
            if (ViewUtils.isFastClick()) {
                return;
            }

            if (null == mListener) {
                return;
            }
            switch (mPhotoLayout.getItemType()) {
                case 1:
                    // For any type other than "6", the slot's own type is replaced by "1" when no
                    // entry has both a storage key and a URL. For example, with every slot empty,
                    // tapping a type "3" slot calls onAddPhoto("1").
                    if (!photoBean.getType().equals("6")) {
                        boolean needPrimary = true;
                        for (PhotoBean _photo : photoList) {
                            if (!TextUtils.isEmpty(_photo.getStorageKey()) && !TextUtils.isEmpty(_photo.getImageUrl())) {
                                needPrimary = false;
                                break;
                            }
                        }
                        mListener.onAddPhoto(needPrimary ? "1" : photoBean.getType());
                    } else {
                        // Type "6" slots always request their own type.
                        mListener.onAddPhoto(photoBean.getType());
                    }
                    break;
            }
        }
    }

    /**
     * Receives add requests from empty slots, with the photo type to add, and delete requests for
     * a filled slot.
     */
    public interface OnItemClickListener {

        void onAddPhoto(String type);

        void onDeletePhoto(PhotoBean image);
    }
}
