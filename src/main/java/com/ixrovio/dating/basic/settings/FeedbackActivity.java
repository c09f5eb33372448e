/*
 * Collects feedback text and an optional photo and posts them to the server. A photo is picked
 * through UploadPhotoDialog with upload type 5. The chosen local file path comes back as a
 * PhotoUploadSuccessEvent on the RxBus, which this activity registers for in initUI and
 * unregisters from in onDestroy. photoImageUrl holds that path and decides whether a tap on the
 * photo area picks a photo or removes it. On send, any photo is uploaded first, and its storage
 * key is posted with the text.
 */
package com.ixrovio.dating.basic.settings;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.UploadPhotoListener;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.PhotoUtils;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.io.File;

import retrofit2.Call;

/**
 * 功能描述: 反馈
 */
@Layout(layout = "activity_feedback")
public class FeedbackActivity extends PluginManagerActivity {
    @BindView
    private SimpleDraweeView ivAvatar;
    @BindView
    private View ivPhotoHolder;
    @BindView
    private ImageView ivEditLabel;
    @BindView
    private EditText etContent;
    @BindView
    private TextView tvPrompt;

    private CustomProgressDialog progressDialog;
    private String photoImageUrl;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        View view = menu.findItem(R.id.action_save).getActionView();
        // The shared settings menu's done label is changed to the send label. The listener goes on
        // the action view directly because custom action views bypass onOptionsItemSelected.
        TextView tvTitle = (TextView) ViewUtils.findViewById(view, R.id.btnDone);
        tvTitle.setText(R.string.label_send);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClick(null);
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_feedback_title);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The prompt is hidden once the field has text. Emptying the field does not bring
                // it back.
                if (!TextUtils.isEmpty(s)) {
                    tvPrompt.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        progressDialog = new CustomProgressDialog(mContext);
        // Registration lets onPhotoUploaded receive bus events, and onDestroy undoes it.
        BusProvider.getInstance().register(this);

    }

    @Override
    @OnClick(ids = {"mPhotoLayout", "ivPhotoHolder", "ivAvatar"})
    public void onClick(View v) {

        if (ViewUtils.isFastClick()) {
            return;
        }

        // With no photo, a tap opens the picker. upload_type 5 is the same tag that
        // onPhotoUploaded filters on and the send upload uses.
        if (TextUtils.isEmpty(photoImageUrl)) {// change photo
            Bundle argBundle = new Bundle();
            argBundle.putInt("upload_type", 5);

            UploadPhotoDialog dialog = UploadPhotoDialog.newInstance(argBundle);
            dialog.show(getSupportFragmentManager(), "UploadPhotoDialog");
        } else {// delete photo
            // With a photo, a tap removes it: the file is deleted, the path is cleared, and the
            // placeholder replaces the image.
            doDeletePhoto();
            ivAvatar.setVisibility(View.GONE);
            ivPhotoHolder.setVisibility(View.VISIBLE);
            ivEditLabel.setVisibility(View.GONE);
            doDeletePhoto();
            ivAvatar.setImageURI("");
        }
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent successEvent) {
        // Only events that carry a path and have upload type 5 are handled; all others are
        // ignored.
        if (successEvent != null
                && !TextUtils.isEmpty(successEvent.pictureUrl)
                && successEvent.uploadType == 5) {
            ivAvatar.setVisibility(View.VISIBLE);
            ivPhotoHolder.setVisibility(View.GONE);
            ivEditLabel.setVisibility(View.VISIBLE);

            // Any earlier picked file is deleted before the path is replaced, so a replaced
            // photo's file is not left on disk.
            doDeletePhoto();
            photoImageUrl = successEvent.pictureUrl;
            DraweeController controller = PhotoLoaderUtils.getDraweeController(ivAvatar, Uri.parse("file:///" + photoImageUrl));
            if (controller != null) {
                ivAvatar.setController(controller);
            }
        }
    }

    private void doDeletePhoto() {
        // Returns at once when no path is set. Otherwise it deletes the file if it exists and
        // clears the path, so a repeated call does nothing.
        if (TextUtils.isEmpty(photoImageUrl)) {
            return;
        }
        File file = new File(photoImageUrl);
        if (file.exists()) {
            file.delete();
        }
        photoImageUrl = "";
    }

    @OnClick(ids = {"btnDone"})
    public void onDoneClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        httpSenFeedback();
    }

    private void httpSenFeedback() {
        // Empty text stops here with a prompt. Otherwise the progress dialog is shown and stays up
        // until an upload or post callback dismisses it.
        final String contentStr = etContent.getText().toString();

        if (TextUtils.isEmpty(contentStr)) {
            displayPrompt(ViewUtils.getString(R.string.tips_param_request, R.string.label_details));
            return;
        }

        if (progressDialog != null) {
            progressDialog.show();
        }

        if (!TextUtils.isEmpty(photoImageUrl)) {
            // The photo is uploaded first with type 5, and only after a successful upload is the
            // feedback posted with the returned storage key. If the upload fails, the dialog is
            // dismissed and nothing is posted or shown.
            PhotoUtils.getInstance().uploadPhoto2Server(5, new File(photoImageUrl), new UploadPhotoListener() {
                @Override
                public void onPhotoUploadFailed() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onPhotoUploadSuccessful(PhotoBean photoBean) {
                    doFeedback(contentStr, photoBean.getStorageKey());
                }
            }, false);
        } else {
            // Without a photo, an empty picture string is sent.
            doFeedback(contentStr, "");
        }
    }

    protected void displayPrompt(int resId) {
        displayPrompt(ViewUtils.getString(resId));
    }

    protected void displayPrompt(String msg) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(msg);
    }

    private void doFeedback(String contentStr, String pictureStr) {
        // The text goes through StringUtils.beautyUserInput before posting. On success a toast is
        // shown and the screen closes; on error the server message goes to tvPrompt unless the
        // code equals REQUIRED_SUCCESSFUL.
        HttpApiClient.postFeedback(StringUtils.beautyUserInput(contentStr), pictureStr).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastUtils.textToast(R.string.tips_feedback_post_successfully);
                FeedbackActivity.this.finish();
            }

            @Override
            public void onError(BaseRes baseRes) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (OKHttpCallBack.REQUIRED_SUCCESSFUL != baseRes.getCode()) {
                    displayPrompt(baseRes.getMessage());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped so that an exception from the bus is printed instead of thrown
        // during teardown.
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
