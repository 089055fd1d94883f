/*
 * Writes a response string into url_cache under the app's cache directory, naming the file by the
 * MD5 hex of the url. The same url therefore always overwrites the same file.
 */
package com.zalrivio.client.engine;

import com.gardefen.general.utils.DigestUtils;
import com.zalrivio.client.AppApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 接口数据的磁盘缓存. A response body is kept in the app's cache folder, in a file named after the
 * MD5 of its request url.
 */
public class DiskCacheManager {

    public static void setUrlCache(String data, String url) {
        File dir = new File(AppApplication.getInstance().getCacheDir(), "url_cache");
        // mkdirs returns false when the folder already exists. A real failure shows up as an
        // IOException when the file is opened below.
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, DigestUtils.md5Encrypt(url)));
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            // not cached: the response is still handled
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // already written or failed above
                }
            }
        }
    }
}
