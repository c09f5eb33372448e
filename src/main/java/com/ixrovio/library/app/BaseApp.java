/*
 * Application subclass that exposes itself through a static instance and sets up shared services
 * at startup. onCreate registers lifecycle callbacks, configures Fresco to fetch images through
 * RestClient's OkHttp client with a size-limited disk cache and RGB_565 bitmaps, sets the HTTP
 * user agent, and opens the database manager. It also keeps the signed-in user's ProfileBean in
 * memory, loading it lazily from MyProfileBeanDBService and writing every change back to that
 * store.
 */
package com.ixrovio.library.app;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.ixrovio.library.R;
import com.ixrovio.library.greendao.helper.GlobalDBManager;
import com.ixrovio.library.greendao.service.MyProfileBeanDBService;
import com.ixrovio.library.http.HttpHeadM;
import com.ixrovio.library.http.HttpUtils;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.ProfileBean;

public class BaseApp extends MultiDexApplication {
    /**
     * Assigned in onCreate and cleared in onTerminate; getInstance returns null outside that span.
     */
    private static BaseApp instance;
    private Handler handler = new Handler();
    private ProfileBean myProfileBean;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate and other code load classes from
        // secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler();
        registerActivityLifecycleCallbacks(new LifeCycleHandler());

        //图片磁盘缓存配置
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(getCacheDir())//app缓存目录
                .setBaseDirectoryName(getString(R.string.app_name))//app目录下缓存目录，最后结构全面：/data/data/应用包名/cache/应用名/图片缓存文件
                .setMaxCacheSize(20 * ByteConstants.MB)/*缓存的最大大小*/
                .setMaxCacheSizeOnLowDiskSpace(10 * ByteConstants.MB)/*低磁盘空间缓存的最大大小*/
                .setMaxCacheSizeOnVeryLowDiskSpace(5 * ByteConstants.MB)/*极低磁盘空间缓存的最大大小*/
                .build();

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // getInstance() already returns this app because instance is assigned earlier in onCreate.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(getInstance(), RestClient.httpClient.build())
                .setBitmapMemoryCacheParamsSupplier(new MyBitmapMemoryCacheParamsSupplier(activityManager))
                .setMemoryTrimmableRegistry(new MyMemoryTrimmableRegistry())
                .setSmallImageDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();

        String userAgent = HttpUtils.getUserAgent();
        HttpHeadM.getInstance().setUserAgent(userAgent);
        // Fresco must be initialized before any Drawee view is inflated, such as the zoomable
        // photo pages.
        Fresco.initialize(this, config, null, false);

        //初始化数据库
        GlobalDBManager.getInstance();
    }

    public static BaseApp getInstance() {
        return instance;
    }

    /**
     * Store first, then memory, so the next getMyProfile call cannot reload the deleted profile.
     */
    public void clearMyProfiles() {
        clearData();
        myProfileBean = null;
    }

    public ProfileBean getMyProfile() {
        // Lazy load: the database is read only on the first call, or after clearMyProfiles or
        // onTerminate has nulled the cache.
        if (myProfileBean == null) {
            myProfileBean = MyProfileBeanDBService.getMyProfileBean();
        }
        return myProfileBean;
    }

    /**
     * Replaces the in-memory profile and persists it, keeping memory and store in step.
     */
    public void cacheMyProfile(ProfileBean profileBean) {
        myProfileBean = profileBean;

        MyProfileBeanDBService.insertOrUpdate(myProfileBean);
    }

    private void clearData() {
        MyProfileBeanDBService.deleteAll();
    }

    /**
     * Uses the field directly rather than getMyProfile, so a profile must already be loaded or
     * cached before this is called.
     */
    public void cacheMyProfile(String field, String value) {
        myProfileBean.update(field, value);

        MyProfileBeanDBService.insertOrUpdate(myProfileBean);
    }

    public Handler getHandler() {
        // Recreated on demand because onTerminate sets the handler to null.
        if (handler == null) {
            handler = new Handler();
        }

        return handler;
    }

    @Override
    public void onTerminate() {
        instance = null;
        myProfileBean = null;
        handler = null;

        super.onTerminate();
    }
}
