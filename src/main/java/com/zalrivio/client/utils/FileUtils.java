/*
 * Builds, and creates if needed, the img folder inside the app's cache directory.
 */
package com.zalrivio.client.utils;

import com.zalrivio.client.AppApplication;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public class FileUtils {

    /**
     * The image cache folder on external storage (the internal cache when none is mounted),
     * created when missing. The path has no trailing separator.
     */
    public static String getSDImgCachePath() {
        File cache = AppApplication.getInstance().getExternalCacheDir();
        if (cache == null) {
            cache = AppApplication.getInstance().getCacheDir();
        }
        File dir = new File(cache, "img");
        // The result of mkdirs is not checked: the path is returned whether the folder already
        // existed, was made, or could not be made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
