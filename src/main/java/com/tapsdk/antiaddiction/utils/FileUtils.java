/*
 * Reads a bundled asset file whole into a string.
 */
package com.tapsdk.antiaddiction.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * The asset's text as UTF-8, or "" when it can't be read.
     */
    public static String getJsonFromAssetsFile(Context context, String fileName) {
        // Try-with-resources closes the asset stream on both success and failure.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Bytes are gathered before decoding, so a multi-byte character split across two
            // 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            AntiAddictionLogger.printStackTrace(e);
            return "";
        }
    }
}
