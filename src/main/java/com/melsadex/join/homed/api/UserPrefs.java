package com.melsadex.join.homed.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.UserInfoObject;

/**
 * The account preferences (file AppConfig.appKey) that AppConfig.loadUserConfig reads back.
 * Writes collect in one shared editor and are stored by {@link #commit()}; saveLoginInfo and
 * saveUserInfo commit by themselves, together with anything put before them.
 */
public final class UserPrefs {

    /**
     * One instance per process. It is built on the application context, so it never holds an
     * Activity.
     */
    private static UserPrefs instance;

    public final SharedPreferences prefs;
    /**
     * Every caller writes into this one editor. A put that one caller has not committed is stored
     * by the next commit, whoever makes it.
     */
    public SharedPreferences.Editor editor;

    private UserPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static synchronized UserPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UserPrefs(context);
        }
        return instance;
    }

    /** The stored int, or -1 when the key has never been written (e.g. "login" before any login). */
    public int getInt(String key) {
        // A stored -1 reads the same as a missing key. A key that was stored as another type makes
        // getInt throw ClassCastException.
        return prefs.getInt(key, -1);
    }

    /** Starts a new set of changes, dropping puts that were not committed. */
    public void begin() {
        editor = prefs.edit();
    }

    public void put(String key, String value) {
        editor.putString(key, value);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    /** Removes every stored value once {@link #commit()} runs; puts made after it are kept. */
    public void clear() {
        editor.clear();
    }

    public boolean commit() {
        // Writes to disk before returning. The result is false when the write fails.
        return editor.commit();
    }

    /** Stores the account of a successful login (ids, names, token and icon) and commits. */
    public void saveLoginInfo(Logininfo info) {
        // These puts stay in the shared editor if parseLong below throws, and a later commit
        // stores them.
        editor.putString("username", info.getUser_name());
        editor.putString("nickname", info.getNick_name());
        editor.putString("icon_url", info.geticon());
        // user_id arrives as text. A null or non-numeric id throws NumberFormatException, and then
        // nothing is committed here.
        editor.putLong("userid", Long.parseLong(info.getUser_id()));
        editor.putInt("homeid", info.getHome_id());
        editor.putLong("deviceid", info.getDevice_id());
        editor.putString("access_token", info.getAccess_token());
        editor.putInt("is_super_user", info.getIs_super_user());
        editor.commit();
    }

    /**
     * Stores the profile from account/user/get_info (identity, rank, phone, nickname, icon, the
     * name display setting and the first home's name) and commits.
     */
    public void saveUserInfo(UserInfoObject info) {
        editor.putInt("identity", info.getSource());
        // The rank id is stored under the key "rand_id"; readers must use that key.
        editor.putInt("rand_id", info.getRank_id());
        editor.putString("rank_name", info.getRank_name());
        editor.putString("phone", info.getTelephone());
        editor.putString("nickname", info.getNick_name());
        editor.putInt("showname", info.getShow_name());
        // Without a 140 icon, the icon stored at login is left in place.
        if (info.getIcon_url() != null && !TextUtils.isEmpty(info.getIcon_url().getIcon_140())) {
            editor.putString("icon_url", info.getIcon_url().getIcon_140());
        }
        if (info.getHome_list() != null && info.getHome_list().size() > 0) {
            // Only the first home is stored. With no homes, the previous home_name stays.
            editor.putString("home_name", info.getHome_list().get(0).getHome_name());
        }
        editor.commit();
    }
}
