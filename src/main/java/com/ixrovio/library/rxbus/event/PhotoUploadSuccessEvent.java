package com.ixrovio.library.rxbus.event;

import com.ixrovio.library.model.PhotoBean;

import java.util.List;

/**
 * A photo was uploaded: either a local picture path or the photos the server now holds.
 */
public class PhotoUploadSuccessEvent implements BaseEvent {
    public int uploadType;
    public String pictureUrl;
    public List<PhotoBean> pictures;

    public PhotoUploadSuccessEvent(int uploadType, String pictureUrl) {
        this.uploadType = uploadType;
        this.pictureUrl = pictureUrl;
    }

    /**
     * pictureUrl is the first photo's address, as for a local picture.
     */
    public PhotoUploadSuccessEvent(int uploadType, List<PhotoBean> pictures) {
        this.uploadType = uploadType;
        this.pictures = pictures;
        this.pictureUrl = pictures == null || pictures.isEmpty() ? null : pictures.get(0).getImageUrl();
    }
}
