/*
 * Data holder for one entry in the notice list, which NoticeResBean.res holds. It records who
 * acted, the acting user's profile, and a snapshot of the affected moment: its id, owner, images,
 * text and status. noticeType is compared against the two constants to tell a like from a comment.
 */
package com.ixrovio.dating.moments.model;

import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;

import java.util.List;

public class MomentsNoticeBean extends BaseRes {

    /**
     * Values expected in noticeType; any other value matches neither constant.
     */
    public static final int MOMENT_NOTICE_TYPE_LIKED = 9;
    public static final int MOMENT_NOTICE_TYPE_COMMENT = 10;

    private String id;
    private String fromId;
    private ProfileBean profile;
    private String momentId;
    private String momentOwnerId;
    private List<PhotoBean> momentImagesList;
    private String momentContent;
    /**
     * Primitive fields default to 0 when the response omits them.
     */
    private int momentStatus;
    private int noticeType;
    /**
     * Boxed Long, so it stays null when absent, and unboxing it without a check would throw
     * NullPointerException.
     */
    private Long createAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public ProfileBean getProfile() {
        return profile;
    }

    public void setProfile(ProfileBean profile) {
        this.profile = profile;
    }

    public String getMomentId() {
        return momentId;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public String getMomentOwnerId() {
        return momentOwnerId;
    }

    public void setMomentOwnerId(String momentOwnerId) {
        this.momentOwnerId = momentOwnerId;
    }

    public List<PhotoBean> getMomentImagesList() {
        return momentImagesList;
    }

    public void setMomentImagesList(List<PhotoBean> momentImagesList) {
        this.momentImagesList = momentImagesList;
    }

    public String getMomentContent() {
        return momentContent;
    }

    public void setMomentContent(String momentContent) {
        this.momentContent = momentContent;
    }

    public int getMomentStatus() {
        return momentStatus;
    }

    public void setMomentStatus(int momentStatus) {
        this.momentStatus = momentStatus;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public Long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Long createAt) {
        this.createAt = createAt;
    }
}
