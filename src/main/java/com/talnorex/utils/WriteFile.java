package com.talnorex.utils;

import android.content.Context;

import java.io.FileOutputStream;

public class WriteFile {

    /**
     * Writes content to the app-private file name + ".json", replacing what was there; the readers
     * open it by that full name.
     */
    public static void WriteFile(Context context, String content, String name) {
        try {
            // MODE_PRIVATE truncates the file, so every call replaces the whole content rather
            // than appending.
            FileOutputStream outputStream = context.openFileOutput(name + ".json", Context.MODE_PRIVATE);
            // getBytes uses the platform charset, which is UTF-8 on Android.
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
