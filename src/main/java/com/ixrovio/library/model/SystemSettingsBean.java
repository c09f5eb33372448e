/*
 * Holds system settings values: a version code, an ImageSeverBean for the image server, fixed
 * keywords, per-platform sign-with-gold flags, an XMPP service domain and push settings. It has
 * plain private fields with getters and setters and, unlike the response types, does not extend
 * BaseRes.
 */
package com.ixrovio.library.model;

public class SystemSettingsBean {

    private int versionCode;
    private ImageSeverBean imageServer;
    private String fixedKeywords;
    /**
     * Both sign flags are ints rather than booleans, and no mapping of their values is made here.
     */
    private int isAndroidSignWithGold;
    private int isIosSignWithGold;
    private String xmppServiceDomain;
    /**
     * A single int; whatever its values mean is left to callers.
     */
    private int pushSettings;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public ImageSeverBean getImageServer() {
        return imageServer;
    }

    public void setImageServer(ImageSeverBean imageServer) {
        this.imageServer = imageServer;
    }

    public String getFixedKeywords() {
        return fixedKeywords;
    }

    public void setFixedKeywords(String fixedKeywords) {
        this.fixedKeywords = fixedKeywords;
    }

    public int getIsAndroidSignWithGold() {
        return isAndroidSignWithGold;
    }

    public void setIsAndroidSignWithGold(int isAndroidSignWithGold) {
        this.isAndroidSignWithGold = isAndroidSignWithGold;
    }

    public int getIsIosSignWithGold() {
        return isIosSignWithGold;
    }

    public void setIsIosSignWithGold(int isIosSignWithGold) {
        this.isIosSignWithGold = isIosSignWithGold;
    }

    public String getXmppServiceDomain() {
        return xmppServiceDomain;
    }

    public void setXmppServiceDomain(String xmppServiceDomain) {
        this.xmppServiceDomain = xmppServiceDomain;
    }

    public int getPushSettings() {
        return pushSettings;
    }

    public void setPushSettings(int pushSettings) {
        this.pushSettings = pushSettings;
    }

}
