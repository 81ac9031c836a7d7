/*
 * Build a request with permission(...), attach a callback, then call request(); the callback must
 * be set first, because every path calls it. The pending request lives in one static field.
 * PermissionActivity reads that field in onCreate and clears it when the result arrives.
 */
package com.talnorex.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talnorex.APP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 申请运行时权限：permission(...) 可以是权限名或权限组名（组换成该组的权限），
 * 全部已授予时 onGranted，否则先由透明的 PermissionActivity 向用户申请缺少的，再按结果回调
 */
public class PermissionUtils {
    private static final String[] STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] PHONE = {
            "android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS"};

    /**
     * Set just before the activity starts; a second request made before the first finishes
     * replaces it.
     */
    private static PermissionUtils sRequesting;

    private final List<String> permissions = new ArrayList<>();
    private SimpleCallback callback;

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    public static PermissionUtils permission(String... names) {
        PermissionUtils utils = new PermissionUtils();
        for (String name : names) {
            // Example: the STORAGE group plus READ_EXTERNAL_STORAGE yields the two storage
            // permissions once each, because duplicates are skipped.
            List<String> members = name.equals("android.permission-group.STORAGE") ? Arrays.asList(STORAGE)
                    : name.equals("android.permission-group.PHONE") ? Arrays.asList(PHONE)
                    : Arrays.asList(name);
            for (String permission : members) {
                if (!utils.permissions.contains(permission)) {
                    utils.permissions.add(permission);
                }
            }
        }
        return utils;
    }

    public PermissionUtils callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        // Checked at request time, so permissions granted since building are not asked for again.
        if (missing().isEmpty()) {
            callback.onGranted();
            return;
        }
        sRequesting = this;
        Intent intent = new Intent(APP.getContext(), PermissionActivity.class);
        // NEW_TASK is required because the application context, not an activity, starts it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        APP.getContext().startActivity(intent);
    }

    private List<String> missing() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(APP.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * 透明的界面，只用来弹出系统的权限申请框
     */
    public static class PermissionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Re-read here, so only permissions still missing now are shown; the result handler
            // ignores request code 1.
            List<String> missing = sRequesting.missing();
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            PermissionUtils utils = sRequesting;
            sRequesting = null;
            // The outcome comes from a fresh check rather than grantResults. onGranted means every
            // requested permission is now held, and any still missing gives onDenied.
            if (utils.missing().isEmpty()) {
                utils.callback.onGranted();
            } else {
                utils.callback.onDenied();
            }
            // Finishing removes the transparent activity, bringing the caller's screen back to the
            // front.
            finish();
        }
    }
}
