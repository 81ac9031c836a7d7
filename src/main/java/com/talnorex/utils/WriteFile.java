package com.talnorex.utils;

import android.content.Context;

import java.io.FileOutputStream;

public class WriteFile {

    /**
     * Writes content to app-private storage as name + ".json", the file ReadFile reads back;
     * failures are printed and ignored.
     */
    public static void WriteFile(Context context, String content, String name) {
        try {
            FileOutputStream outputStream = context.openFileOutput(name + ".json", Context.MODE_PRIVATE);
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
