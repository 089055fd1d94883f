/*
 * Loads a whole file from the app's assets into a String, decoding it as UTF-8 only after all
 * bytes have been read.
 */
package com.zalrivio.client.engine;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 中的文件
 */
public class AssetsTool {

    /**
     * Reads the whole asset as UTF-8 text; "" when it cannot be read.
     */
    public static String readToString(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at the end of the stream; each chunk of up to 4096 bytes is copied
            // by its real length.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding once at the end keeps a multi-byte character that spans two chunks intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            // in stays null if open() threw, so there is only something to close when the asset
            // was opened.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to read
                }
            }
        }
    }
}
