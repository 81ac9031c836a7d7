/*
 * Reads a whole file from the app's private storage into a String, or returns null on failure.
 */
package com.talnorex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class ReadFile {

    public static String ReadFile(Context context, String fileName) {
        try (FileInputStream inputStream = context.openFileInput(fileName)) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            // The bytes are decoded with the platform default charset.
            return outStream.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
