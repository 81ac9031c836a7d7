/*
 * Reads and writes small flags, user profile strings and counters in private SharedPreferences
 * files. Each getter and setter pair shares one file name and key. The welcome flag lives in
 * "firstRun" and the permission flag in "permission". Four profile strings live in
 * "userInformation". The comment and praise counts each sit under "count" in their own files,
 * "userComment" and "userPraise", so the shared key never collides. Every setter saves with
 * apply(), which updates memory at once and writes to disk in the background.
 */
package com.talnorex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {
    /**
     * Defaults to false until putWelcomeBoolean has stored a value.
     */
    public static boolean getWelcomeBoolean(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("firstRun", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("welcome", false);
    }
    /**
     * Because apply() is used, a later get in the same process already sees the new value, but it
     * may not be on disk yet.
     */
    public static void putWelcomeBoolean(Context context,boolean b){
        SharedPreferences sharedPreferences= context.getSharedPreferences("firstRun",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("welcome",b);
        editor.apply();
    }
    /**
     * Defaults to false when nothing has been stored.
     */
    public static boolean getPermission(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("permission", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isPermission", false);
    }
    public static void putPermission(Context context,boolean b){
        SharedPreferences sharedPreferences= context.getSharedPreferences("permission",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("isPermission",b);
        editor.apply();
    }


    /**
     * Each profile getter returns null until saveUserInformation has run.
     */
    public static String getUserName(Context context){
        SharedPreferences preferences = context.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        return preferences.getString("username",null);
    }
    public static String getHeadUrl(Context context){
        SharedPreferences preferences = context.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        return preferences.getString("headUrl",null);
    }
    public static String getUserPhone(Context context){
        SharedPreferences preferences = context.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        return preferences.getString("userphone",null);
    }
    public static String getUserIsVIP(Context context){
        SharedPreferences preferences = context.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        return preferences.getString("isvip",null);
    }

    /**
     * All four fields are written in one edit, so they are stored together. A null argument stores
     * null for its key, and the matching getter then returns null.
     */
    public static void saveUserInformation(Context context,String username,String headurl,String userphone,String isvip){
        SharedPreferences sp = context.getSharedPreferences( "userInformation", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("username", username);
        edit.putString("headUrl", headurl);
        edit.putString("userphone", userphone);
        edit.putString("isvip", isvip);
        edit.apply();
    }
    /**
     * Overwrites any earlier count rather than adding to it.
     */
    public static void saveUserComment(Context context,int commentCount){
        SharedPreferences sharedPreferences= context.getSharedPreferences("userComment",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt("count",commentCount);
        editor.apply();
    }

    /**
     * Returns 0 when no count has been saved, boxed to Integer.
     */
    public static Integer getUserComment(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("userComment", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("count",0);
    }
    public static void saveUserPraise(Context context,int praiseCount){
        SharedPreferences sharedPreferences= context.getSharedPreferences("userPraise",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt("count",praiseCount);
        editor.apply();
    }

    /**
     * Returns 0 when no praise count has been saved.
     */
    public static Integer getUserPraise(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("userPraise", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("count",0);
    }
}
