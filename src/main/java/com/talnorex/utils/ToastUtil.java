/*
 * Shows toasts through the application instance, so no Activity context is needed. Text shorter
 * than 10 characters gets a short duration and longer text a long one. One variant centers the
 * toast on screen.
 */
package com.talnorex.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.talnorex.APP;

public class ToastUtil {
    /**
     * The class only holds static helpers, so it is not instantiated.
     */
    private ToastUtil(){

    }

    public static void show(CharSequence text){
        // For example, 9 characters gives LENGTH_SHORT and 10 gives LENGTH_LONG. Null text throws
        // here.
        if (text.length() < 10){
            Toast.makeText(APP.getInstance(), text, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(APP.getInstance(), text, Toast.LENGTH_LONG).show();
        }
    }

    public static void show(int srcId){
        // The string resource is resolved first, so the same length rule applies.
        show(APP.getInstance().getString(srcId));
    }
    public static void showInCenter(CharSequence text){

        if(text.length() < 10){
            Toast toast = Toast.makeText(APP.getInstance(),text,Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        }
        else{
            Toast toast = Toast.makeText(APP.getInstance(),text,Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        }

    }
}
