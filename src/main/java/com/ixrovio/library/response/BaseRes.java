package com.ixrovio.library.response;

/**
 * Envelope of every API answer: code 20000 means success, message carries the server's text.
 * Subclasses add their payload as res.
 */
public class BaseRes {

    private long code;
    private String message;

    public BaseRes() {
    }

    public BaseRes(long code, String message) {
        this.code = code;
        this.message = message;
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
