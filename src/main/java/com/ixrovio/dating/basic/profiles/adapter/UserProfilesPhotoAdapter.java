/*
 * Shows a user's profile photos as fixed-size square cells and opens a full photo gallery dialog
 * at whichever photo is tapped. The constructor builds one square LayoutParams from
 * BasicUtils.getUserProfilePhotoSize(), and onCreateViewHolder applies it to every cell's ivPhoto.
 * onBindViewHolder loads the image and records the adapter position in the holder. The holder's
 * click handler then passes the whole list, that position and profileId to PhotoGalleryDialog. The
 * dialog is shown through fm, so setFragmentManager has to be called before a photo is tapped; the
 * dismiss listener is passed on to each dialog that opens.
 */
package com.ixrovio.dating.basic.profiles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.dialog.PhotoGalleryDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.ArrayList;

public class UserProfilesPhotoAdapter extends RecyclerView.Adapter {

    private ArrayList<PhotoBean> photoList;
    private LayoutInflater mLayoutInflater;
    /**
     * A single instance is shared by every cell's ivPhoto, so all cells get the same size.
     */
    private FrameLayout.LayoutParams params;

    private FragmentManager fm;
    private String profileId;

    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    private PhotoGalleryDialog.OnDismissListener mOnDismissListener;
    public void setOnDismissListener(PhotoGalleryDialog.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    public UserProfilesPhotoAdapter(Context context, ArrayList<PhotoBean> photoList, String profileId) {
        this.photoList = photoList;
        this.profileId = profileId;
        mLayoutInflater = LayoutInflater.from(context);

        int width = BasicUtils.getUserProfilePhotoSize();

        // Width and height are both the profile photo size, so a size of 300 gives a 300x300 cell.
        params = new FrameLayout.LayoutParams(width, width);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_user_profiles_photo, parent, false);
        View ivPhoto = view.findViewById(R.id.ivPhoto);
        // The size is set when the view is created rather than on each bind, because it is the
        // same for every item.
        ivPhoto.setLayoutParams(params);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewholder;
        PhotoBean photo = photoList.get(position);
        // A null entry leaves the holder as it was, both its stored position and its image.
        if (photo == null) {
            return;
        }

        // The click handler reads this value to open the gallery at the same index.
        holder.position = position;

        // The image is requested at 500x500 whatever the cell size is.
        PhotoLoaderUtils.setAvatar(holder.ivPhoto, photo.getImageUrl(), 500, 500);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return photoList == null ? 0 : photoList.size();
    }

    class ItemViewHolder extends RecycleBaseViewHolder {

        @BindView
        private SimpleDraweeView ivPhoto;

        /**
         * Rewritten on every bind, so it follows the item that the recycled view currently shows.
         */
        public int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(ids = "ivPhoto")
        public void onClick(View view) {
            // Taps that ViewUtils.isFastClick reports as too quick are ignored, so repeated taps
            // do not stack dialogs.
            if (ViewUtils.isFastClick()) {
                return;
            }

            PhotoGalleryDialog photoGalleryDialog = PhotoGalleryDialog.newInstance(photoList, position, profileId);
            // The listener is assigned straight to the dialog's field before show, so it applies
            // to this dialog when it is dismissed.
            photoGalleryDialog.mOnDismissListener = mOnDismissListener;
            photoGalleryDialog.show(fm, "GalleryDialogFragment");
        }
    }
}
