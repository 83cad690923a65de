/*
 * Wraps one SharedPreferences file with typed getters and putters, and exposes public key-name
 * constants. getInstance hands out one shared helper, and each put writes its change to disk
 * before returning.
 */
package com.nr.gallerylock.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    public static String PASSCODE_KEY = "key_passcode";
    public static String FAKE_PASSCODE_KEY = "key_fake_passcode";
    public static String SIGNUP_DONE_KEY = "key_signup_done";
    public static String SLIDE_SHOW_DURATION_KEY = "key_slide_show_dur";
    public static String FINGER_LOCK_KEY = "key_finger_lock";
    public static String NEVER_ASK_AGAIN_KEY = "key_never_ask_again";
    public static String LIKE_US_COUNTER_KEY = "key_counter_for_like_us";
    public static String VIDEO_PLAYER_KEY = "key_videoplayer";
    public static String SLIDE_ANIM_KEY = "key_slide_anim";
    public static String FIRST_KEY = "key_first";

    /**
     * Created on the first getInstance call and reused afterwards, so any context passed in later
     * is ignored.
     */
    static PreferenceHelper instance;

    private SharedPreferences prefs;

    /**
     * The constructor is public, so a caller can also open a preferences file with another name
     * and mode, apart from the shared instance.
     */
    public PreferenceHelper(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            // MODE_PRIVATE makes the file readable only by this app.
            instance = new PreferenceHelper(context, "musicplayer", Context.MODE_PRIVATE);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        // def is returned when the key is absent; a key stored with a different type makes
        // SharedPreferences throw ClassCastException.
        return prefs.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public int putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        // commit writes on the calling thread and returns whether it succeeded. That result is
        // dropped, so every put returns 0.
        edit.commit();
        return 0;
    }

    public int putInt(String key, int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.commit();
        return 0;
    }

    public int putString(String key, String value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.commit();
        return 0;
    }

}
