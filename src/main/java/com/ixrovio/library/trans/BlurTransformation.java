package com.ixrovio.library.trans;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs the image and then rounds its corners by roundPx. The image is
 * first scaled down by SAMPLING, so large radii stay cheap; the blur is three box-blur passes,
 * which come close to a Gaussian.
 */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "com.ixrovio.library.trans.BlurTransformation";
    private static final int SAMPLING = 4;

    private final int radius;
    private int roundPx;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    public void setRoundPx(int roundPx) {
        this.roundPx = roundPx;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);

        Bitmap small = pool.get(width, height, Bitmap.Config.ARGB_8888);
        small.eraseColor(0);
        Canvas canvas = new Canvas(small);
        canvas.scale(width / (float) toTransform.getWidth(), height / (float) toTransform.getHeight());
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int passRadius = Math.max(1, radius / 3);
        for (int i = 0; i < 3; i++) {
            // Each pass blurs the rows and writes them transposed, so two passes cover both axes.
            blurRows(pixels, buffer, width, height, passRadius);
            blurRows(buffer, pixels, height, width, passRadius);
        }
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        if (roundPx <= 0) return small;

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.eraseColor(0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(small, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The result is scaled back up by about SAMPLING when shown.
        float round = roundPx / (float) SAMPLING;
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), round, round, paint);
        pool.put(small);
        return result;
    }

    /**
     * Box blur of every row of in (w x h) with the given radius, written transposed into out.
     */
    private static void blurRows(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.max(0, Math.min(w - 1, i))];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                int pOut = in[row + Math.max(0, x - r)];
                int pIn = in[row + Math.min(w - 1, x + r + 1)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                green += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                blue += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + "," + roundPx).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius
                && ((BlurTransformation) o).roundPx == roundPx;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + roundPx * 10;
    }
}
