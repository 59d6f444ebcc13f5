/*
 * Builds the Fresco image pipeline configuration: a disk cache in a fresco folder under
 * FileUtils.getCacheDirectory(), RGB_565 bitmaps with downsampling, and Java buffer memory with
 * native code turned off. Calling it resolves the cache root through FileUtils, which creates the
 * folders if they don't exist yet.
 */
package com.soldenor.mlplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * Fresco图片加载配置
 */
public class ConfigConstants {

    /**
     * 60 × 1024 × 1024 = 62,914,560 bytes; the L suffix keeps the product in long arithmetic.
     */
    private static final long MAX_DISK_CACHE_SIZE = 60L * 1024 * 1024;

    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(FileUtils.getCacheDirectory())
                .setBaseDirectoryName("fresco")
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .build();

        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(diskCacheConfig);
        // 使用Java内存与解码，不依赖Fresco的native库
        builder.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        builder.experiment().setNativeCodeDisabled(true);
        return builder.build();
    }
}
