/*
 * Turns a bitmap into an uploaded photo. It saves the bitmap to a file and compresses it with
 * Luban. For some upload types it then uploads the file to an S3 bucket on an IO thread and
 * registers the result with the REST server on the main thread; for other types it only posts a
 * bus event with the local path. The bucket, region and credentials come from system settings JSON
 * cached in ACache under "cache_system_settings", so those settings must already be cached for a
 * server upload to succeed. A null listener is tolerated at every step, and the single shared
 * instance is reached through getInstance.
 */
package com.ixrovio.library.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.google.gson.Gson;
import com.ixrovio.library.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.listener.UploadPhotoListener;
import com.ixrovio.library.model.ImageSeverBean;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.model.SystemSettingsBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.PostPhotoRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PhotoUtils {
    private PhotoUtils() {
    }

    /**
     * Uses the holder idiom: the JVM creates INSTANCE when SingletonHolder is first loaded on the
     * first call, and class initialization makes that creation happen only once.
     */
    public static final PhotoUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The bitmap is written to a file first because Luban compresses from a file. If saving fails,
     * the listener gets a failure and compression never starts.
     */
    public void uploadPhoto(final int uploadType, Bitmap bitmap, final UploadPhotoListener mListener) {
        final File file = FileUtil.saveBitmapFile(bitmap);
        if (file == null || !file.exists()) {
            if (mListener != null) {
                mListener.onPhotoUploadFailed();
            }
            return;
        }

        // ignoreBy(200) sets Luban's size threshold, in kilobytes, below which the file is passed
        // through uncompressed.
        Luban.with(BaseApp.getInstance())
                .load(file)
                .ignoreBy(200)
                .setFocusAlpha(false)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Luban hands back the output file, which may be the original if it was
                        // under the threshold. The flow continues in onPhotoCompressed.
                        onPhotoCompressed(uploadType, file, mListener);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (mListener != null) {
                            mListener.onPhotoUploadFailed();
                        }
                    }
                }).launch();
    }

    /**
     * Missing or zero-length compressor output is treated as a failure before any upload route is
     * chosen.
     */
    private void onPhotoCompressed(final int uploadType, final File file, final UploadPhotoListener listener) {
        if (file == null
                || !file.exists()
                || file.length() <= 0) {
            if (listener != null) {
                listener.onPhotoUploadFailed();
            }
            return;
        }

        // Only these upload types are sent to the server; others are just broadcast locally
        if (1 == uploadType
                || 3 == uploadType
                || 6 == uploadType) {
            uploadPhoto2Server(uploadType, file, listener, true);
        } else {
            // No network call happens on this route. The event carries the local path, and the
            // listener receives null instead of a PhotoBean, so listeners must accept null on
            // success.
            PhotoUploadSuccessEvent event = new PhotoUploadSuccessEvent(uploadType, file.getAbsolutePath());
            BusProvider.getInstance().post(event);

            if (listener != null) {
                listener.onPhotoUploadSuccessful(null);
            }
        }
    }

    /**
     * The needNotice flag decides whether a bus event is posted once the server accepts the photo;
     * onPhotoCompressed always passes true.
     */
    public void uploadPhoto2Server(final int uploadType, final File file, final UploadPhotoListener mListener, final boolean needNotice) {
        Observable.create(new Observable.OnSubscribe<PhotoBean>() {
            @Override
            public void call(Subscriber<? super PhotoBean> subscriber) {
                // This runs on Schedulers.io because of subscribeOn, so the blocking S3 upload
                // stays off the main thread.
                PhotoBean res = upload3s3(file.getAbsolutePath());
                // On a null result, onNext is never called, so the REST registration is skipped
                // and onCompleted still follows. The toast and the failure callback are issued
                // only when a listener exists.
                if (res == null) {
                    if (mListener != null) {
                        ToastUtils.textToast(R.string.tips_photo_upload_failed);
                        mListener.onPhotoUploadFailed();
                    }
                } else {
                    subscriber.onNext(res);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PhotoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mListener != null) {
                            mListener.onPhotoUploadFailed();
                        }
                    }

                    @Override
                    public void onNext(final PhotoBean photoBean) {
                        // Only upload type 1 flags the photo as main. The type is sent as its
                        // decimal string, so 3 becomes "3".
                        photoBean.setIsMainPhoto(uploadType == 1 ? 1 : 0);
                        photoBean.setType(uploadType + "");
                        RestClient.uploadPhoto(photoBean)
                                .enqueue(new OKHttpCallBack<PostPhotoRes>() {
                                    @Override
                                    public void onSuccess(Call<PostPhotoRes> call, PostPhotoRes res) {
                                        // The server reply counts as success only if it carries a
                                        // non-empty image URL.
                                        if (res == null
                                                || res.getRes() == null
                                                || TextUtils.isEmpty(res.getRes().getImageUrl())) {
                                            if (mListener != null) {
                                                ToastUtils.textToast(R.string.tips_photo_upload_failed);
                                                mListener.onPhotoUploadFailed();
                                            }
                                        } else {
                                            if (needNotice) {
                                                PhotoBean photo = res.getRes();
                                                photo.setImageUrl("file:///" + file.getAbsolutePath());

                                                List<PhotoBean> images = new ArrayList<>();
                                                images.add(photo);
                                                PhotoUploadSuccessEvent event = new PhotoUploadSuccessEvent(uploadType, images);
                                                BusProvider.getInstance().post(event);
                                            }

                                            if (mListener != null) {
                                                mListener.onPhotoUploadSuccessful(res.getRes());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(BaseRes res) {
                                        // The server's message is shown only when it is non-empty,
                                        // but the listener is told of the failure in every case.
                                        if (res != null && !TextUtils.isEmpty(res.getMessage())) {
                                            ToastUtils.textToast(res.getMessage());
                                        }
                                        if (mListener != null) {
                                            mListener.onPhotoUploadFailed();
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * A blocking call. It returns null when no settings are cached or when any step inside the try
     * throws; otherwise it returns a bean holding the object URL and the storage key.
     */
    private PhotoBean upload3s3(String filePath) {
        PhotoBean photoBean = new PhotoBean();

        String settings = ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName()).getAsString("cache_system_settings");
        if (TextUtils.isEmpty(settings)) {
            return null;
        }

        Gson g = new Gson();
        SystemSettingsBean sys = g.fromJson(settings, SystemSettingsBean.class);
        ImageSeverBean s3Info = sys.getImageServer();

        ClientConfiguration clientConfig = new ClientConfiguration();
        final ObjectMetadata meta = new ObjectMetadata();
        // Every object is stored with content type image/jpeg, whatever the file's extension.
        meta.setContentType("image/jpeg");

        BasicAWSCredentials credentials = new BasicAWSCredentials(s3Info.getAccessKey(), s3Info.getSecretKey());
        AmazonS3 s3 = new AmazonS3Client(credentials, Region.getRegion(s3Info.getRegion()), clientConfig);

        String extensionName = FileUtil.getExtensionName(filePath);
        // The key is a random UUID plus the file's extension, so "/x/a.jpg" becomes "<uuid>.jpg".
        // The UUID shape is what lets getImageUrl locate the key later.
        String picName = UUID.randomUUID().toString() + "." + extensionName;
        String bucketName = s3Info.getBucket();
        try {
            FileInputStream fis = new FileInputStream(filePath);

            // The PublicRead ACL makes the object readable without a signature, which is why the
            // presigned URL's query string can be dropped.
            PutObjectRequest putRequest = new PutObjectRequest(bucketName, picName, fis, meta)
                    .withCannedAcl(CannedAccessControlList.PublicRead);
            s3.putObject(putRequest);

            // The presigned URL is used only to build the object's address. Its signing parameters
            // are stripped by getImageUrl.
            URL url = s3.generatePresignedUrl(new GeneratePresignedUrlRequest(bucketName, picName));
            photoBean.setImageUrl(getImageUrl(url.toString()));
            photoBean.setStorageKey(picName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return photoBean;
    }

    // Strips the query string from a presigned URL whose key contains a UUID
    private String getImageUrl(String imageUrl) {
        // The greedy group captures everything up to the last '?' that comes after a UUID-shaped
        // segment. For a URL ending in "/<uuid>.jpg?X-Amz-Signature=…", group 1 is everything
        // before that '?'.
        Pattern pattern = Pattern.compile("(.*[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12}.*)\\?");
        Matcher matcher = pattern.matcher(imageUrl);
        matcher.find();
        return matcher.group(1);
    }

    private static class SingletonHolder {
        private static final PhotoUtils INSTANCE = new PhotoUtils();
    }
}
