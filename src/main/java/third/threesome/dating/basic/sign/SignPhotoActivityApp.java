/*
 * Photo-upload step of sign-up, built on SignPhotoActivity with the activity_upload_photo layout.
 * It titles the top bar, opens an UploadPhotoDialog for picking a photo, and hands upload-success
 * events back to the parent.
 */
package third.threesome.dating.basic.sign;

import android.os.Bundle;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.basic.sign.SignPhotoActivity;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;

import third.threesome.dating.R;

@Layout(layout = "activity_upload_photo")
public class SignPhotoActivityApp extends SignPhotoActivity {

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_upload_photo);
    }

    @Override
    protected void pickPhoto() {
        Bundle bundle = new Bundle();
        bundle.putInt("upload_type", 1);
        // Tells the dialog to crop the picked image to a square.
        bundle.putSerializable("arg_crop_mode", CropImageView.CropMode.SQUARE);
        UploadPhotoDialog.newInstance(bundle)
                .show(getSupportFragmentManager(), "UploadPhotoDialog");
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        super.onPhotoUploaded(event);
    }
}
