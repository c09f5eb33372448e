package com.ixrovio.library.listener;

/**
 * Progress of a block or unblock request: begin, then success or failure.
 */
public interface OnReportUserListener {
    void beginBlockUser();

    void blockUserSuccessful();

    void blockUserFailed();
}
