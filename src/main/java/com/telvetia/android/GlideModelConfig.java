/*
 * Configures Glide through its GlideModule hook: applyOptions sets the disk cache, bitmap pool,
 * memory cache and decode format on the builder before Glide is built, and registerComponents adds
 * nothing. Each builder setter keeps only its last value, so the settings that take effect are the
 * internal-storage disk cache, both memory pools sized from memoryCacheSize, and RGB_565 decoding.
 */
package com.telvetia.android;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

public class GlideModelConfig implements GlideModule {
    /**
     * 100 MiB (104,857,600 bytes), used as the size limit for both disk cache factories.
     */
    int diskCacheSize = 1024 * 1024 * 100; //设置图片缓存的大小(总容量)
    /**
     * The cast happens before the division, so this is one eighth of the heap limit as an int; a
     * 256 MiB heap gives 32 MiB, and the bitmap pool and resource cache each get this size.
     */
    int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8; //设置图片缓存内存大小

    @Override
    public void applyOptions(Context context, GlideBuilder glideBuilder) {
        //设置外置存储(sdcard)的图片缓存
        glideBuilder.setDiskCache(
                new ExternalCacheDiskCacheFactory(context,"cache_jn",diskCacheSize));
        //设置内置存储的图片缓存
        glideBuilder.setDiskCache(
                new InternalCacheDiskCacheFactory(context,"cache_jn",diskCacheSize));
        // Computes defaults from the device's memory; the pools built from them are replaced by
        // the custom ones set just after.
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        //设置图片和内存缓存池大小
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        glideBuilder.setBitmapPool(new LruBitmapPool(defaultBitmapPoolSize));
        glideBuilder.setMemoryCache(new LruResourceCache(defaultMemoryCacheSize));
        //也可自定义内存缓存池
        glideBuilder.setBitmapPool(new LruBitmapPool(memoryCacheSize));
        glideBuilder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory
        // but drops the alpha channel.
        glideBuilder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
