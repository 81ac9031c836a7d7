/*
 * Overlays a full-screen splash image with a countdown skip button on an activity's window. It
 * also refreshes, separately, the cached image and click URL used by later launches.
 * showSplashView is the only way to build the overlay: it reads the image file and URL from
 * app-private storage, attaches the overlay to the decor view and starts the timer. Either the
 * skip tap or the end of the timer calls dismiss, which removes the overlay and reports which of
 * the two happened.
 */
package com.talnorex.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 启动广告：盖在界面上的图片和倒计时“跳过”按钮，图片和点击链接来自上次 updateSplashData 缓存的，
 * 没有缓存时显示默认图片
 */
public class SplashView extends FrameLayout {
    private static final String SP_NAME = "splash";
    private static final String KEY_ACTION_URL = "actionUrl";
    private static final String IMG_FILE = "splash_img";

    private OnSplashViewActionListener listener;
    private CountDownTimer timer;

    public interface OnSplashViewActionListener {
        void onSplashImageClick(String actionUrl);

        void onSplashViewDismiss(boolean initiativeDismiss);
    }

    private SplashView(Activity activity) {
        super(activity);
    }

    /**
     * seconds sets both the timer length and the first label; defaultImgRes is shown until an
     * image has been downloaded.
     */
    public static void showSplashView(Activity activity, int seconds, int defaultImgRes, OnSplashViewActionListener listener) {
        final SplashView splashView = new SplashView(activity);
        splashView.listener = listener;
        splashView.setBackgroundColor(Color.WHITE);

        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        File img = new File(activity.getFilesDir(), IMG_FILE);
        if (img.exists()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(img.getPath()));
        } else {
            imageView.setImageResource(defaultImgRes);
        }
        // The URL is read once here, so a URL saved by a download during this splash only takes
        // effect on the next one.
        final String actionUrl = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_ACTION_URL, null);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only reports the URL; the overlay stays until skip or timeout.
                if (actionUrl != null && splashView.listener != null) {
                    splashView.listener.onSplashImageClick(actionUrl);
                }
            }
        });
        splashView.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        final TextView skip = new TextView(activity);
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        skip.setPadding(pad * 2, pad, pad * 2, pad);
        skip.setBackgroundColor(0x88000000);
        skip.setTextColor(Color.WHITE);
        skip.setText("跳过 " + seconds);
        skip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                splashView.dismiss(true);
            }
        });
        LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        // With pad = 8dp, the button sits 40dp below the top and 16dp in from the end edge.
        skipParams.setMargins(pad * 2, pad * 5, pad * 2, pad * 2);
        splashView.addView(skip, skipParams);

        ((ViewGroup) activity.getWindow().getDecorView()).addView(splashView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        splashView.timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the label never reads 0 while time remains: 2,400 ms left shows 3,
                // and 1,001 ms shows 2.
                skip.setText("跳过 " + (millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                splashView.dismiss(false);
            }
        }.start();
    }

    /**
     * 下载新的广告图片并记下点击链接，下次启动时显示
     */
    public static void updateSplashData(Activity activity, String imgUrl, final String actionUrl) {
        // The application context outlives the activity, and the callback runs later on an OkHttp
        // thread.
        final Context context = activity.getApplicationContext();
        new OkHttpClient().newCall(new Request.Builder().url(imgUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An unsuccessful response leaves the previous image and URL in place, and a
                // network failure does the same.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), IMG_FILE))) {
                    out.write(response.body().bytes());
                }
                // The URL is stored only after the image write completes without throwing.
                SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
                editor.putString(KEY_ACTION_URL, actionUrl);
                editor.apply();
            }
        });
    }

    private void dismiss(boolean initiativeDismiss) {
        // A second call finds no parent and returns, so the listener is notified only once.
        if (getParent() == null) {
            return;
        }
        // The timer is cancelled first, so no later tick or finish touches a removed view.
        timer.cancel();
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            listener.onSplashViewDismiss(initiativeDismiss);
        }
    }
}
