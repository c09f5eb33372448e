/*
 * Serializable value object for one photo. It has getters and setters only, with no checks, so the
 * type code and the flags hold whatever value is put in.
 */
package com.ixrovio.library.model;

import java.io.Serializable;

/**
 * One photo of a profile. type is "1" for the main photo, "3" public, "6" private;
 * privatePhotoAccessStatus tells whether the viewer may see a private one.
 */
public class PhotoBean implements Serializable {

    private String id;
    private String imageUrl;
    private String storageKey;
    /**
     * Kept as a string, so it is compared with equals against "1", "3" or "6", not with ==.
     */
    private String type;
    private String profileId;
    /**
     * An int flag, not a boolean; it is set separately from type, and nothing here ties the two
     * together.
     */
    private int isMainPhoto;
    /**
     * An int, set on its own; ProfileBean keeps a field of the same name that this one does not
     * update.
     */
    private int privatePhotoAccessStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStorageKey() {
        return storageKey;
    }

    public void setStorageKey(String storageKey) {
        this.storageKey = storageKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public int getIsMainPhoto() {
        return isMainPhoto;
    }

    public void setIsMainPhoto(int isMainPhoto) {
        this.isMainPhoto = isMainPhoto;
    }

    public int getPrivatePhotoAccessStatus() {
        return privatePhotoAccessStatus;
    }

    public void setPrivatePhotoAccessStatus(int privatePhotoAccessStatus) {
        this.privatePhotoAccessStatus = privatePhotoAccessStatus;
    }
}
