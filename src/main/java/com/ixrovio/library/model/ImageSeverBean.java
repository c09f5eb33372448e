package com.ixrovio.library.model;

/**
 * Photo storage settings from the system settings: the S3 credentials, the AWS region name and
 * the bucket that uploads go to.
 */
public class ImageSeverBean {

    private String accessKey;
    private String secretKey;
    private String region;
    private String bucket;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
}
