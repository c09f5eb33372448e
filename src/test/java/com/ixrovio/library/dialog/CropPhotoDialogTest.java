/*
 * Robolectric tests that show CropPhotoDialog in a FragmentActivity and press its done button.
 * They wait for both the CropCallBack and a PhotoUploadSuccessEvent on the bus, then read the size
 * of the image at the event's pictureUrl. Native graphics mode makes the bitmaps really decode and
 * crop. Each test writes a photo of known size and expects the largest crop of the given ratio
 * that fits it.
 */
package com.ixrovio.library.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.library.R;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

import third.threesome.dating.LocalBackend;
import third.threesome.dating.me.MeTestSupport;

/**
 * The crop dialog hands back (through PhotoUtils, upload type 2: a local photo) an image of the
 * ratio of the crop mode it was given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropPhotoDialogTest {

    private FragmentActivity activity;
    private PhotoUploadSuccessEvent event;
    /**
     * null until the callback reports; the wait loop ends early only once this and the event are
     * both set.
     */
    private Boolean successful;

    /**
     * Receives the bus event once setUp has registered this test.
     */
    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        this.event = event;
    }

    @Before
    public void setUp() throws Exception {
        // ViewUtils keeps the time of the last accepted click in a static field: forget it, or
        // this test's click counts as a double click of an earlier test's.
        LocalBackend.forgetClicks();

        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering after each test keeps this instance from receiving a later test's events.
        BusProvider.getInstance().unregister(this);
    }

    @Test
    public void galleryPhotoIsCroppedToFourByThree() throws Exception {
        File photo = MeTestSupport.writePhoto(activity, 1000, 600, "wide.png");
        Bundle args = new Bundle();
        args.putString("arg_file_uri", Uri.fromFile(photo).toString());
        args.putSerializable("arg_crop_mode", CropImageView.CropMode.RATIO_4_3);
        args.putInt("request_code", 101);
        args.putInt("upload_type", 2);

        BitmapFactory.Options result = cropAndWait(args);
        // At 600 px high a 4:3 frame is 800 wide, the widest that fits in 1000.
        assertEquals(800, result.outWidth);
        assertEquals(600, result.outHeight);
    }

    @Test
    public void cameraPhotoIsCroppedToSquare() throws Exception {
        File photo = MeTestSupport.writePhoto(activity, 500, 900, "tall.png");
        Bundle args = new Bundle();
        // The content URI leads nowhere, so success shows the dialog read the photo from
        // current_photo_path.
        args.putString("arg_file_uri", "content://nowhere/tall.png");
        args.putString("current_photo_path", photo.getAbsolutePath());
        args.putSerializable("arg_crop_mode", CropImageView.CropMode.SQUARE);
        args.putInt("request_code", 100);
        args.putInt("upload_type", 2);

        BitmapFactory.Options result = cropAndWait(args);
        // The square keeps the full width of 500 of the 900 px high photo.
        assertEquals(500, result.outWidth);
        assertEquals(500, result.outHeight);
    }

    private BitmapFactory.Options cropAndWait(Bundle args) throws Exception {
        CropPhotoDialog dialog = CropPhotoDialog.newInstance(args);
        dialog.show(activity.getSupportFragmentManager(), "CropPhotoDialog");
        // The callback is set after show but before the looper runs, so it is in place before the
        // click.
        dialog.setCallBack(new CropPhotoDialog.CropCallBack() {
            @Override
            public void onPickPhotoSuccessful() {
                successful = true;
            }

            @Override
            public void onPickPhotoFailed() {
                successful = false;
            }
        });
        // Runs the pending fragment transaction so that the dialog and its button exist.
        shadowOf(Looper.getMainLooper()).idle();

        dialog.getDialog().findViewById(R.id.btnDone).performClick();
        // Waits at most 200 × 25 ms = 5 s, idling the main looper each time so work posted back to
        // it can run.
        for (int i = 0; i < 200 && (successful == null || event == null); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Boolean.TRUE, successful);
        assertNotNull(event);
        assertEquals(2, event.uploadType);
        // The dialog has dismissed itself after a successful crop.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size; no pixels are decoded.
        options.inJustDecodeBounds = true;
        FileInputStream in = new FileInputStream(event.pictureUrl);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        return options;
    }
}
