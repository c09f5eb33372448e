/*
 * Reports a send result: onSuccess with no data, onError with a message.
 */
package com.ixrovio.library.listener;

public interface OnSendMessage {
    void onSuccess();

    void onError(String msg);
}
