package com.fennovel.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class ImageHelper {
    private Context mCtx;

    protected ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private DisplayImageOptions mImageOptionsARGB888;


    public ImageHelper(Context ctx) {
        // The loader keeps the configuration from its first init, so calling init again here does
        // not replace one set earlier; the other configuring methods call destroy first for that
        // reason.
        mImageLoader = ImageLoader.getInstance();
        mCtx = ctx;

        // C.CACHE_PATH is joined to the storage root by plain concatenation, so it needs its own
        // leading separator.
        File cacheFile = new File(Environment.getExternalStorageDirectory()+ C.CACHE_PATH);

        if(!cacheFile.exists())
        {
            cacheFile.mkdirs();
        }

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
                .threadPoolSize(3)
                .diskCache(new UnlimitedDiskCache(cacheFile))
                .build();
        mImageLoader.init(config);
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888 and has no alpha, so a 1000x1000
        // image takes about 2 MB instead of 4 MB; the ordinary loadImage calls use this set.
        mImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mImageOptionsARGB888 = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    public void initImageLoader()
    {
        // This configuration sets no diskCache, so after re-init the loader uses its default disk
        // cache rather than the folder made in the constructor.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mCtx)
                .threadPoolSize(3)
                .build();

        if(mImageLoader.isInited()) {
            mImageLoader.destroy();
        }
        mImageLoader.init(config);
    }
    public Bitmap getBitmap(String uri){
        // Runs synchronously and blocks the calling thread until loading ends; it decodes in
        // full-color ARGB_8888.
        return mImageLoader.loadImageSync(uri,mImageOptionsARGB888);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }


    public void loadImage(String uri, ImageView pImageView) {
        loadImage(uri, pImageView, null);
    }
    
    public void loadImage(String uri, ImageView pImageView, ImageLoadingListener pListener) {
    	if (!Functions.isEmpty(uri) && !uri.toLowerCase().startsWith("http") && !uri.toLowerCase().startsWith("file://"))
    	{
    		uri = "file://" + uri;
    	}
    	
    	if(!Functions.isEmpty(uri)) {
            getImageLoader().displayImage(uri, pImageView, mImageOptions, pListener);
    	}
    }
    
    public void loadBigImage(String uri, ImageView pImageView)
    {
    	if (!Functions.isEmpty(uri) && !uri.toLowerCase().startsWith("http") && !uri.toLowerCase().startsWith("file://"))
    	{
    		uri = "file://" + uri;
    	}
    	
    	if(!Functions.isEmpty(uri))
    		getImageLoader().displayImage(uri, pImageView,mImageOptionsARGB888);
    }
    
    public void loadDrawableImage(int drawable, ImageView pImageView) {
    	getImageLoader().displayImage("drawable://" + drawable, pImageView);
    }

    public void loadImage(String uri, int defImg, ImageView pImageView) {
    	// The default image is set first, so it shows while loading and remains when the uri is
    	// empty.
    	pImageView.setImageResource(defImg);
    	if(!Functions.isEmpty(uri))
    		loadImage(uri, pImageView);
    }
    /**
     *可手动制定缓存目录
     * @param cacheDir 缓存目录
     * @param g 文件名生成器
     */
    public void setCacheDir(String cacheDir,Md5FileNameGenerator g){
        File cachePath=new File(cacheDir);
        if(!cachePath.exists()){
            cachePath.mkdirs();
        }
        LogUtil.log("cachePath="+cachePath.getAbsolutePath());
        // Decoded bitmaps kept in memory are bounded to 480x800. Workers run at NORM_PRIORITY - 2,
        // which is 3. The memory cache holds 2 * 1024 * 1024 = 2097152 bytes and evicts the least
        // frequently used entries. LIFO starts the newest request first. The downloader waits 5000
        // ms to connect and 30000 ms to read.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mCtx)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)

                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100)
                .diskCache(new UnlimitedDiskCache(cachePath,null,g))
                .defaultDisplayImageOptions(mImageOptions)
                .imageDownloader(new BaseImageDownloader(mCtx, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        if(mImageLoader.isInited()){
            mImageLoader.destroy();
        }
        mImageLoader.init(config);
    }
}
