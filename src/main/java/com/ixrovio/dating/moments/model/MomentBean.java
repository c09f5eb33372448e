/*
 * Plain serializable holder for one moment with getters and setters and no checks; the setters
 * keep the very objects they are given. Serializing a bean also serializes the profile and each
 * image, so those types must be Serializable too.
 */
package com.ixrovio.dating.moments.model;

import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.model.ProfileBean;

import java.io.Serializable;
import java.util.List;

/**
 * One moment (post): its author, text, images, and like and comment counts; voted above 0 means
 * the viewer liked it. createAt is epoch milliseconds.
 */
public class MomentBean implements Serializable {

    private String id;
    /**
     * Kept apart from profile, so the id may be set while profile is still null.
     */
    private String profileId;
    /**
     * Null until set; a reader must cope with a moment that has no attached profile.
     */
    private ProfileBean profile;
    private String content;
    /**
     * Null until set, not an empty list.
     */
    private List<PhotoBean> imagesList;
    /**
     * Stays 0 until set, which does not count as liked; only values above 0 do.
     */
    private int voted;
    private int totalVotes;
    private int totalComments;
    /**
     * Defaults to 0, the epoch itself, when never set.
     */
    private long createAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public ProfileBean getProfile() {
        return profile;
    }

    public void setProfile(ProfileBean profile) {
        this.profile = profile;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<PhotoBean> getImagesList() {
        return imagesList;
    }

    public void setImagesList(List<PhotoBean> imagesList) {
        this.imagesList = imagesList;
    }

    public int getVoted() {
        return voted;
    }

    public void setVoted(int voted) {
        this.voted = voted;
    }

    public int getTotalVotes() {
        return totalVotes;
    }

    public void setTotalVotes(int totalVotes) {
        this.totalVotes = totalVotes;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }
}
