package com.ixrovio.library.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.ixrovio.library.R;
import com.ixrovio.library.selector.manager.SelectorManager;

/**
 * Loads photos into Fresco views, and picks the default avatar for a gender.
 */
public class PhotoLoaderUtils {

    private PhotoLoaderUtils() {
    }

    public static void setAvatar(SimpleDraweeView view, String url) {
        setAvatar(view, url, 0, 0, null, null);
    }

    public static void setAvatar(SimpleDraweeView view, String url, ControllerListener<ImageInfo> listener) {
        setAvatar(view, url, 0, 0, null, listener);
    }

    public static void setAvatar(SimpleDraweeView view, String url, int width, int height) {
        setAvatar(view, url, width, height, null, null);
    }

    public static void setAvatar(SimpleDraweeView view, String url, int size, Postprocessor postprocessor) {
        setAvatar(view, url, size, size, postprocessor, null);
    }

    public static void setAvatar(SimpleDraweeView view, String url, int width, int height, Postprocessor postprocessor) {
        setAvatar(view, url, width, height, postprocessor, null);
    }

    /**
     * The image is decoded at about width x height when both are positive. An empty url clears
     * the image, so the view shows its placeholder.
     */
    public static void setAvatar(SimpleDraweeView view, String url, int width, int height,
                                 Postprocessor postprocessor, ControllerListener<? super ImageInfo> listener) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setImageURI((Uri) null);
            return;
        }
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        if (width > 0 && height > 0) {
            request.setResizeOptions(new ResizeOptions(width, height));
        }
        if (postprocessor != null) {
            request.setPostprocessor(postprocessor);
        }
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request.build())
                .setOldController(view.getController())
                .setControllerListener(listener)
                .build();
        view.setController(controller);
    }

    /**
     * A controller for uri that reuses the view's current one; null when there is no uri.
     */
    public static DraweeController getDraweeController(SimpleDraweeView view, Uri uri) {
        if (uri == null) {
            return null;
        }
        return Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(view.getController())
                .build();
    }

    public static void setPlaceholder(SimpleDraweeView view, String gender) {
        view.getHierarchy().setPlaceholderImage(getPlaceholder(gender), ScalingUtils.ScaleType.CENTER_CROP);
    }

    /**
     * Female and couple genders get their own avatar; any other value gets the male one.
     */
    public static int getPlaceholder(String gender) {
        SelectorManager.MustacheGender mg = SelectorManager.getInstance().getGender();
        if (mg.isFemale(gender)) {
            return R.drawable.ic_default_avatar_woman;
        } else if (mg.isCouple(gender)) {
            return R.drawable.ic_default_avatar_couple;
        }
        return R.drawable.ic_default_avatar_man;
    }

    public static int getBlurPlaceholder(String gender) {
        SelectorManager.MustacheGender mg = SelectorManager.getInstance().getGender();
        if (mg.isFemale(gender)) {
            return R.drawable.ic_default_avatar_woman_blur;
        } else if (mg.isCouple(gender)) {
            return R.drawable.ic_default_avatar_couple_blur;
        }
        return R.drawable.ic_default_avatar_man_blur;
    }
}
