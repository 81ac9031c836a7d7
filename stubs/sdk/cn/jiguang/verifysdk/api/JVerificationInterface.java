/*
 * Stand-in for JVerification's JVerificationInterface (the one-click sign-in SDK can't be had
 * here): loginAuth answers with the device's own line-1 number from TelephonyManager, code 6000,
 * or code 6001 with the reason when the device has none or may not tell it. It makes up no number.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

public class JVerificationInterface {
    public static final int CODE_SUCCESS = 6000;
    public static final int CODE_NO_NUMBER = 6001;

    /**
     * Nothing is logged by this stand-in.
     */
    public static void setDebugMode(boolean debug) {
    }

    /**
     * Nothing to set up: loginAuth asks the TelephonyManager each time.
     */
    public static void init(Context context) {
    }

    /**
     * Answers on the main thread.
     */
    public static void loginAuth(Context context, final VerifyListener listener) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = null;
        String reason = "no phone number on this device";
        String operator = null;
        if (telephony != null) {
            operator = telephony.getSimOperatorName();
            try {
                number = telephony.getLine1Number();
            } catch (SecurityException e) {
                reason = "no permission to read the phone number";
            }
        }
        // On 6000 the real SDK answers with a login token for a server to exchange, not the phone
        // number.
        final int code = number != null && !number.isEmpty() ? CODE_SUCCESS : CODE_NO_NUMBER;
        final String content = code == CODE_SUCCESS ? number : reason;
        final String answerOperator = operator;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(code, content, answerOperator);
            }
        });
    }
}
