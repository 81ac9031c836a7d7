/*
 * Sets up process-wide services when the app starts and hands them out through static accessors.
 * onCreate builds one Retrofit-backed Engine whose HTTP client turns non-2xx replies into
 * IOExceptions, then initializes the Jiguang verification and messaging SDKs, creates a
 * notification-click receiver and starts the network detector. onTerminate releases the detector.
 * The static instance and context stay null until onCreate has run, so callers must not use them
 * earlier.
 */
package com.talnorex;

import android.app.Application;
import android.content.Context;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.talnorex.engine.Engine;
import com.talnorex.engine.LenientGsonConverterFactory;
import com.talnorex.jiguang.NotificationClickEventReceiver;
import com.talnorex.networkdetector.NetworkDetector;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;

public class APP extends Application {
    
    private static Context mContext;
    
    /**
     * Base that every relative Engine path is resolved against; Retrofit requires it to end with
     * "/".
     */
    public static String HOSTURL = "https://backend.example/AAAAA/";

    public static APP sInstance ;
    
    private Engine mEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        APP.sInstance =this;
        mContext = getApplicationContext();
        this.sInstance =this;
        
        // 初始化Retrofit
        mEngine = new Retrofit.Builder()
                .baseUrl(HOSTURL)
                // An error status reaches each callback's onFailure, as it carries no body.
                .client(new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        if (!response.isSuccessful()) {
                            // The body is closed before throwing so the connection is released; a
                            // 404 reply surfaces as IOException("HTTP 404").
                            response.close();
                            throw new IOException("HTTP " + response.code());
                        }
                        return response;
                    }
                }).build())
                .addConverterFactory(LenientGsonConverterFactory.create())
                .build()
                .create(Engine.class);
        
        JVerificationInterface.setDebugMode(true);
        JVerificationInterface.init(this);

        JMessageClient.init(getApplicationContext(), true);
        JMessageClient.setDebugMode(true);

        JMessageClient.setNotificationFlag(7);

        // The receiver instance is not kept here.
        new NotificationClickEventReceiver(getApplicationContext());
        
        NetworkDetector.getInstance().init(this);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the detector that was started at the end of onCreate.
        NetworkDetector.getInstance().deInit(this);
    }
    
    /**
     * Returns null if called before onCreate has assigned the instance.
     */
    public static APP getInstance() {
        return sInstance;
    }
    public Engine getEngine() {
        return mEngine;
    }

    public static Context getContext() {
        return mContext;
    }
}
