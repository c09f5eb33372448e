/*
 * Stand-in for the Luban image compression library (top.zibin.luban), which no package registry
 * serves here. Written for this project from its callers: only what they use.
 */
package top.zibin.luban;

import java.io.File;

/**
 * Called on the main thread: onStart before the work, then onSuccess with the compressed file or
 * onError.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
