/*
 * Carries notice counters in a type extending BaseRes: an id and a name, then paired new and total
 * counts for visitors, likes, matches, private access, moment likes, moment comments and winks,
 * plus a photo verify status. Each field is private with a plain getter and setter. Nothing here
 * computes or validates values, so an unset int stays 0 and name stays null.
 */
package com.ixrovio.library.model;

import com.ixrovio.library.response.BaseRes;

public class NoticeBean extends BaseRes {

    private int id;

    private String name;

    /**
     * Each newX sits beside its totalX, but the two are stored independently, with no check that
     * the new count stays within the total.
     */
    private int newVisitors;

    /**
     * An int here, while IContactsManager.fillData takes a long, so passing this value there
     * widens it without loss.
     */
    private int totalVisitors;

    private int newLikes;

    private int totalLikes;

    private int newMatches;

    private int totalMatches;

    private int newPrivateAccess;

    private int totalPrivateAccess;

    /**
     * The moments counters follow the same new/total pairing as the counters above.
     */
    private int newMomentsLikes;

    private int totalMomentsLikes;

    private int newMomentsComments;

    private int totalMomentsComments;

    private int newWinks;

    private int totalWinks;

    /**
     * A plain int status code; the values it can take are not defined in this class.
     */
    private int photoVerifyStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNewVisitors() {
        return newVisitors;
    }

    public void setNewVisitors(int newVisitors) {
        this.newVisitors = newVisitors;
    }

    public int getTotalVisitors() {
        return totalVisitors;
    }

    public void setTotalVisitors(int totalVisitors) {
        this.totalVisitors = totalVisitors;
    }

    public int getNewLikes() {
        return newLikes;
    }

    public void setNewLikes(int newLikes) {
        this.newLikes = newLikes;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    public int getNewMatches() {
        return newMatches;
    }

    public void setNewMatches(int newMatches) {
        this.newMatches = newMatches;
    }

    public int getTotalMatches() {
        return totalMatches;
    }

    public void setTotalMatches(int totalMatches) {
        this.totalMatches = totalMatches;
    }

    public int getNewPrivateAccess() {
        return newPrivateAccess;
    }

    public void setNewPrivateAccess(int newPrivateAccess) {
        this.newPrivateAccess = newPrivateAccess;
    }

    public int getTotalPrivateAccess() {
        return totalPrivateAccess;
    }

    public void setTotalPrivateAccess(int totalPrivateAccess) {
        this.totalPrivateAccess = totalPrivateAccess;
    }

    public int getNewMomentsLikes() {
        return newMomentsLikes;
    }

    public void setNewMomentsLikes(int newMomentsLikes) {
        this.newMomentsLikes = newMomentsLikes;
    }

    public int getTotalMomentsLikes() {
        return totalMomentsLikes;
    }

    public void setTotalMomentsLikes(int totalMomentsLikes) {
        this.totalMomentsLikes = totalMomentsLikes;
    }

    public int getNewMomentsComments() {
        return newMomentsComments;
    }

    public void setNewMomentsComments(int newMomentsComments) {
        this.newMomentsComments = newMomentsComments;
    }

    public int getTotalMomentsComments() {
        return totalMomentsComments;
    }

    public void setTotalMomentsComments(int totalMomentsComments) {
        this.totalMomentsComments = totalMomentsComments;
    }

    public int getNewWinks() {
        return newWinks;
    }

    public void setNewWinks(int newWinks) {
        this.newWinks = newWinks;
    }

    public int getTotalWinks() {
        return totalWinks;
    }

    public void setTotalWinks(int totalWinks) {
        this.totalWinks = totalWinks;
    }

    public int getPhotoVerifyStatus() {
        return photoVerifyStatus;
    }

    public void setPhotoVerifyStatus(int photoVerifyStatus) {
        this.photoVerifyStatus = photoVerifyStatus;
    }
}
