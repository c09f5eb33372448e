/*
 * Lets the user post a moment made of text and an optional photo. The photo's local path comes
 * either from the launching intent or, after the user picks one in UploadPhotoDialog, from a
 * PhotoUploadSuccessEvent on the bus; setPhoto then shows it and doDeletePhoto clears it. Tapping
 * the post action calls doHttpPost. When a path is set, the file is uploaded first and the
 * returned photo id is sent with the text to postMoment; otherwise the text is sent with an empty
 * id. On success the screen posts MomentPostEvent and finishes. The activity registers on the bus
 * in initUI and unregisters in onDestroy.
 */
package com.ixrovio.dating.moments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.moments.event.MomentPostEvent;
import com.ixrovio.dating.moments.http.HttpApiClient;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomAlertDialog;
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
import com.ixrovio.library.utils.PhotoUtils;
import com.ixrovio.library.utils.ScreenUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.io.File;

import retrofit2.Call;

/**
 * 发布动态页面
 */
@Layout(layout = "activity_publish_moments")
public class MomentPublishActivity extends PluginManagerActivity {

    @BindView private EditText etContent;
    @BindView private SimpleDraweeView ivPhoto;// 图片
    /**
     * setPhoto and doDeletePhoto toggle flPhoto and lnlTakePhoto in opposite directions, so after
     * either call only one of the preview and the take-photo entry is visible.
     */
    @BindView private FrameLayout flPhoto; //图片布局容器
    @BindView private LinearLayout lnlTakePhoto; //点击拍照

    /**
     * Empty or null means no photo; doHttpPost, initUI and doDeletePhoto all test it with
     * TextUtils.isEmpty before using it as a file.
     */
    private String photoImageUrl; //图片的路径
    /**
     * The code uses it as height divided by width: initUI makes the preview width * imageRatio
     * tall, so a ratio of 0.75 on a 1000 px width gives 750 px, and the default 1 gives a square.
     */
    private float imageRatio = 1; // 图片的比例  宽高比

    /**
     * Only created in initUI when a photo path came with the intent, so every use checks it for
     * null.
     */
    private CustomProgressDialog progressDialog; //进度条
    /**
     * Kept so setPhoto can close the picker once its photo arrives.
     */
    private UploadPhotoDialog uploadPhotoDialog;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_moment_post, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The post item uses a custom action view, and taps on such a view do not reach the menu
        // item callback, so the listener is attached to the view itself each time the menu is
        // prepared.
        MenuItem postItem = menu.findItem(R.id.action_post);

        View postMenuView = postItem.getActionView();
        postMenuView.setOnClickListener(new View.OnClickListener() {                  //点击发布文字
            @Override
            public void onClick(View v) {
                doHttpPost();
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 发送动态内容与图片
     */
    private void doHttpPost() {
        // Read before the upload starts so the callback sends this text; an empty text is not
        // rejected anywhere here.
        final String content = etContent.getText().toString();
        // A missing photo stops the post only when the app_moments_photo_is_request flag is true;
        // otherwise text alone is allowed.
        if(TextUtils.isEmpty(photoImageUrl) && ViewUtils.getBoolean(R.bool.app_moments_photo_is_request)){
            ToastUtils.textToast(R.string.tips_moments_content_requested);
            return;
        }

        if(progressDialog != null){
            progressDialog.show();
        }
        if(TextUtils.isEmpty(photoImageUrl)){   // no photo: the text goes out alone
            httpPostMoments(content,"");
            return;
        }

        // Upload type 2 is the same value the picker dialog is opened with and the one
        // onPhotoUploaded accepts.
        PhotoUtils.getInstance().uploadPhoto2Server(2,
                new File(photoImageUrl),new UploadPhotoListener() {                     //上传照片
                    @Override
                    public void onPhotoUploadFailed() {
                        // On failure only the dialog closes; nothing is posted, and the user can
                        // tap post again.
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onPhotoUploadSuccessful(PhotoBean photoBean) {
                        // The server's id for the uploaded photo, not the local path, is what
                        // postMoment receives.
                        String photoId = photoBean.getId();
                        httpPostMoments(content,photoId);
                    }
                },false);
    }

    /**
     * 调用发布动态接口  文字与图片
     * @param content
     * @param photoId
     */
    private void httpPostMoments(String content,String photoId){
        // photoId is "" when the moment has no photo.
        final Call<BaseRes> call = HttpApiClient.postMoment(content,photoId);
        call.enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                ToastUtils.textToast(R.string.tips_date_post_successfully);

                // Other bus subscribers learn that a moment was posted before this screen closes.
                BusProvider.getInstance().post(new MomentPostEvent());
                finish();
            }

            @Override
            public void onError(BaseRes mBaseRes) {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                // A toast appears only when a response came back with a code other than
                // REQUIRED_SUCCESSFUL; a null response closes the dialog silently.
                if(mBaseRes != null && mBaseRes.getCode() != OKHttpCallBack.REQUIRED_SUCCESSFUL){
                    ToastUtils.textToast(mBaseRes.getMessage());
                }
            }
        });
    }

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null){
            Bundle bundle = intent.getExtras();
            // With no extras the path stays null and imageRatio keeps its default of 1, which is
            // also the fallback when the ratio extra is absent.
            photoImageUrl = bundle.getString("extra_image_url");
            imageRatio = bundle.getFloat("extra_image_ratio",1);
        }
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_publish_moment_title);
    }

    /**
     * 初始化LayoutParams
     */
    @Override
    protected void initUI(Bundle savedInstanceState) {
        // The guard keeps the activity from registering twice, and registration comes before the
        // early return so picker results still reach onPhotoUploaded.
        if(!BusProvider.getInstance().isRegistered(this)){
            BusProvider.getInstance().register(this);
        }
        // With no photo path this returns early: the photo is not sized and no progress dialog is
        // created, but a photo taken on this screen still arrives through the bus.
        if(TextUtils.isEmpty(photoImageUrl)){           //拍照的文件路径
            return;
        }
        // Preview width is the screen width minus the maximum margin on both sides: on a 1080 px
        // screen with a 48 px margin that is 984 px, and a ratio of 1.25 makes it 1230 px tall.
        // Only a photo passed in the intent is sized here.
        int imageWidth = ScreenUtils.getScreenWidth() - ViewUtils.getDimensionPixelSize(R.dimen.activity_margin_max)*2;
        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(imageWidth,(int)(imageWidth * imageRatio));
        ivPhoto.setLayoutParams(imageLayoutParams);
        setPhoto();

        progressDialog = new CustomProgressDialog(mContext);
    }

    /**
     * 设置图片
     */
    private void setPhoto(){
        // Null when the photo came from the intent, since the picker was never opened.
        if(uploadPhotoDialog != null){
            uploadPhotoDialog.dismiss();
        }
        flPhoto.setVisibility(View.VISIBLE);                 //让图片可见
        // The local path becomes a file URI for the Fresco view.
        ivPhoto.setImageURI("file:///" + photoImageUrl);     //将图片显示到View上
        etContent.setHint(R.string.hint_post_moments);       //拍照后输入描述
        lnlTakePhoto.setVisibility(View.GONE);               //隐藏拍照入口
    }

    @OnClick(ids = {"btnDelete","lnlTakePhoto"})
    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped.
        if(ViewUtils.isFastClick()){
            return;
        }
        int viewId = v.getId();
        // The photo is removed only after the user confirms with the delete button.
        if (viewId == R.id.btnDelete) {                    //删除图片
            final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
            confirmDialog.builder()
                    .setCanceledOnTouchOutside(true)        //设置是否点击窗口外可以取消 dialog
                    .setMsg(R.string.delete_moments_photo_dialog_title)
                    .setTitleColor(R.color.textPrimary)
                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    }).setPositiveButton(R.string.label_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDeletePhoto();      //删除图片
                    confirmDialog.dismiss();
                }
            }).show();
        } else if (viewId == R.id.lnlTakePhoto) {                         //点击拍照
            Bundle bundle = new Bundle();
            // The picker reports through the bus, not a callback; type 2 lets onPhotoUploaded pick
            // out its result.
            bundle.putInt("upload_type", 2);
            uploadPhotoDialog = UploadPhotoDialog.newInstance(bundle);   //新建upload照片
            uploadPhotoDialog.show(getSupportFragmentManager(),"UploadPhotoDialog");       //启动上面的Dialog
        }
    }

    /**
     * 删除图片
     */
    private void doDeletePhoto() {
        if(TextUtils.isEmpty(photoImageUrl)){
            return;
        }
        // Removes the photo file from storage, not only from the screen.
        File deletePhotoFile = new File(photoImageUrl);      //删除图
        if(deletePhotoFile.exists()){
            deletePhotoFile.delete();
        }
        // With the path cleared, the next post sends the text alone.
        photoImageUrl = "";
        ivPhoto.setImageURI(photoImageUrl);          //清空图片地址
        flPhoto.setVisibility(View.GONE);              //View 显示 GONE
        etContent.setHint(R.string.hint_post_moments);
        lnlTakePhoto.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event){
        // Ignores events with no URL or another upload type, so uploads started elsewhere do not
        // change this screen.
        if(event != null && !TextUtils.isEmpty(event.pictureUrl) && event.uploadType == 2){
            photoImageUrl = event.pictureUrl;
            setPhoto();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(BusProvider.getInstance().isRegistered(this)){
            BusProvider.getInstance().unregister(this);
        }
    }
}
