/*
 * Sets up process-wide services once, when the app process starts and before any activity runs. It
 * gives AsyncHttpUtils its base URL and the application context, so the relative routes used by
 * activities resolve against that base. It initializes the Universal Image Loader singleton with
 * shared display defaults, and finally initializes the Baidu map SDK.
 */
package com.prinotro.qiandan;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.prinotro.qiandan.util.AsyncHttpUtils;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class QianDanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("TAG", "appcontext:" + getApplicationContext());
        AsyncHttpUtils.setBaseUrl(Constants.BASE_URL);
        AsyncHttpUtils.setContext(getApplicationContext());

        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha. Images are cached in
        // memory and on disk, downsampled by an integer factor, and drawn with rounded corners
        // using the cornerPixels dimension.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(this.getResources().getDimensionPixelOffset(R.dimen.cornerPixels)))
                .build();

        // Uses 4 download threads, keeps at most 50 files in the disk cache, and sets a memory LRU
        // of 4 × 1024 × 1024 = 4,194,304 bytes. Only one decoded size of each image is kept in
        // memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(4)
                .diskCacheFileCount(50)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(4 * 1024 * 1024))
                .defaultDisplayImageOptions(displayImageOptions)
                .imageDownloader(new BaseImageDownloader(getApplicationContext(), 10 * 1000, 20 * 1000)) //connectTimeout (10 s), readTimeout (20 s)
                .build();

        ImageLoader.getInstance().init(config);
        SDKInitializer.initialize(this);
    }
}
