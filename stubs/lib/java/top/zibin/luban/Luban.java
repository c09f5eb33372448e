/*
 * Stand-in for the Luban image compression library (top.zibin.luban), which no package registry
 * serves here. Written for this project from its callers: only what they use.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Compresses one image file on a background thread: it is scaled down by a power of two until its
 * longer side is at most MAX_SIDE and written again as JPEG (or PNG when the alpha channel is kept)
 * into the app's cache directory. Files no larger than ignoreBy KB are handed back unchanged.
 */
public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private File mFile;
        private int mIgnoreByKb = 100;
        private boolean mFocusAlpha;
        private OnCompressListener mListener;

        private Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Builder load(File file) {
            mFile = file;
            return this;
        }

        public Builder ignoreBy(int kb) {
            mIgnoreByKb = kb;
            return this;
        }

        /**
         * true keeps the alpha channel of images that have one (written as PNG).
         */
        public Builder setFocusAlpha(boolean focusAlpha) {
            mFocusAlpha = focusAlpha;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            mListener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            if (mListener != null) mListener.onStart();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File result = compress();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) mListener.onSuccess(result);
                            }
                        });
                    } catch (final Exception e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) mListener.onError(e);
                            }
                        });
                    }
                }
            }, "Luban").start();
        }

        private File compress() throws IOException {
            if (mFile == null || !mFile.exists()) throw new IOException("no image file to compress");
            if (mFile.length() <= mIgnoreByKb * 1024L) return mFile;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("not an image: " + mFile);
            }
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = decode(options);
            if (bitmap == null) throw new IOException("cannot decode " + mFile);

            boolean png = mFocusAlpha && bitmap.hasAlpha();
            File dir = new File(mContext.getCacheDir(), "luban_disk_cache");
            if (!dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            File out = new File(dir, System.currentTimeMillis() + "_" + mFile.getName().hashCode()
                    + (png ? ".png" : ".jpg"));
            OutputStream os = new FileOutputStream(out);
            try {
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                        JPEG_QUALITY, os);
            } finally {
                os.close();
                bitmap.recycle();
            }
            return out;
        }

        private Bitmap decode(BitmapFactory.Options options) throws IOException {
            InputStream in = new FileInputStream(mFile);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }
    }
}
