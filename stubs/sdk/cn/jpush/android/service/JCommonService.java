/*
 * Stand-in for JPush's JCommonService (the push SDK can't be had here): the service the app's
 * PushService extends. Pushes do not exist here, so it is a plain Service that nothing binds to.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
