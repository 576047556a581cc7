/*
 * Wraps the app's default SharedPreferences with typed getters and setters keyed by the constants
 * below. Several flags are stored as "Y"/"N" strings rather than booleans, while
 * SHOW_RECORD_TUTORIAL and the menu flags use real booleans. Each key must therefore be read with
 * the getter for the type it was written with. deleteAll wipes every key except three that it
 * saves and rewrites, and it starts DeleteTokenService.
 */
package obsanor.vcamp.vkinny.Define;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import obsanor.vcamp.vkinny.Fcm.DeleteTokenService;
import obsanor.vcamp.vkinny.Network.NifLogin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class VkinnyPreference {
    public static final String USER_LOGIN_ID = "user_login_id";
    public static final String USED_WIFI = "used_wifi";
    public static final String USER_LOGIN_TOKEN = "user_login_token";
    public static final String IS_USER_LOGIN_TOKEN_CHANGE = "is_user_login_token_change";
    public static final String IS_SHOW_TUTORIAL = "is_show_tutorial";
    public static final String SEND_MESSAGE_TITLE = "send_message_title";
    public static final String SEND_MESSAGE_CONTENT = "send_message_content";
    public static final String DIALOG_CLOSE_DAY = "dialog_close_day";
    public static final String DIALOG_FIRST_VISIBLE = "dialog_first_visible";
    public static final String IS_AUTO_LOGIN = "is_auto_login";
    public static final String IS_SAVE_USER_ID = "is_save_user_id";
    public static final String RECORDING_QUALITY = "recording_quality";
    public static final String IS_TABLET = "is_tablet";
    public static final String SHOW_RECORD_TUTORIAL = "show_record_tutorial";

    public static final String COMPANY_TANANT = "company_tant";
    public static final String COMPANY_CODE = "company_code";
    public static final String COMPANY_LOGO_PATH = "company_logo_path";
    public static final String KEY_SERVER_INDEX = "key_server_index";

    public static final String UPLOAD_CURRENT_VIDEO_URL = "upload_current_video_url";
    public static final String UPLOAD_CURRENT_VIDEO_REMAIN_SIZE = "upload_current_video_remain_size";

    // 사용자 정보
    public static final String USER_DATA = "user_data";

    // FCM 토큰
    public static final String KEY_FCM_TOKEN = "key_fcm_token";

    /**
     * Reads from the default preferences file; SharedPreferences throws ClassCastException if the
     * key holds a non-String, for example when SHOW_RECORD_TUTORIAL is read here.
     */
    public static String getProperty(Context context, String name, String defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(name, defaultValue);
    }

    public static boolean getProperty(Context context, String name, boolean defaultValue) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getBoolean(name, defaultValue);
    }

    public static int getProperty(Context context, String name, int defaultValue) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getInt(name, defaultValue);
    }

    public static Set<String> getPropertySet(Context context, String name, Set<String> defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getStringSet(name, defaultValue);
    }

    public static void setProperty(Context context, String key, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(key, value);
        // commit writes synchronously on the calling thread and its success result is ignored;
        // each setter below does the same.
        ed.commit();
    }

    public static void setProperty(Context context, String key, HashSet<String> value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = pref.edit();
        ed.putStringSet(key, value);
        ed.commit();
    }

    public static void setProperty(Context context, String key, boolean value) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }

    public static void setProperty(Context context, String key, int value) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt(key, value);
        ed.commit();
    }

    /**
     * This is the only long setter; there is no long getter here, so such values must be read from
     * SharedPreferences directly.
     */
    public static void setProperty(Context context, String key, long value) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = pref.edit();
        ed.putLong(key, value);
        ed.commit();
    }

    // 사용자 설정 저장
    public static void setUser(Context context, String user) {
        setProperty(context, USER_DATA, user);
    }

    // 사용자 설정 불러오기
    public static String getUser(Context context) {
        return getProperty(context, USER_DATA, null);
    }


    public static String getCompanyTanant(Context context) {
        return getProperty(context, COMPANY_TANANT, null);
    }

    // WiFi 설정 저장
    public static void setUsedWiFi(Context context, boolean used) {
        // Stored as a "Y"/"N" string; an unset key reads back as true because getUsedWiFi defaults
        // to "Y".
        setProperty(context, USED_WIFI, used ? "Y" : "N");
    }

    // WiFi 설정 불러오기
    public static Boolean getUsedWiFi(Context context) {
        return getProperty(context, USED_WIFI, "Y").equals("Y") ? true : false;
    }

    // 로그인 토큰 저장하기
    public static void setUserLoginToken(Context context, HashSet<String> value) {
        setProperty(context, USER_LOGIN_TOKEN, value);
    }

    public static void setIsChangeToken(Context context, boolean value){
        setProperty(context, IS_USER_LOGIN_TOKEN_CHANGE, value? "Y": "N");
    }

    public static boolean getIsChangeToken(Context context) {
        // An unset key reads as false through the "N" default, and any stored value other than "Y"
        // is also false.
        return getProperty(context, IS_USER_LOGIN_TOKEN_CHANGE, "N").equals("Y");
    }

    // 로그인 토큰 불러오기
    public static HashSet<String> getUserLoginToken(Context context) {
        // When the key is unset, the new empty HashSet default is returned, so callers get an
        // empty set rather than null.
        return (HashSet<String>) getPropertySet(context, USER_LOGIN_TOKEN, new HashSet<>());
    }

    public static void setIsShowTutorial(Context context, boolean value){
        setProperty(context, IS_SHOW_TUTORIAL, value? "Y": "N");
    }

    public static Boolean getIsShowTutorial(Context context) {
        return getProperty(context, IS_SHOW_TUTORIAL, "N").equals("Y")? true : false;
    }

    public static void setIsTablet(Context context, boolean value){
        setProperty(context, IS_TABLET, value? "Y": "N");
    }

    public static Boolean getIsTablet(Context context) {
        return getProperty(context, IS_TABLET, "N").equals("Y")? true : false;
    }


    public static void deleteAll(Context context) {
        // These values are read before the clear below, which would otherwise erase them.
        boolean isShowTutorial = getIsShowTutorial(context);
        // Defaults to true, so an unset key is stored as true after deleteAll.
        boolean showRecordTutorial = getProperty(context, SHOW_RECORD_TUTORIAL, true);
        // When the key is unset, an empty day is written back, so DIALOG_CLOSE_DAY always exists
        // after deleteAll.
        String DialogCloseDay = getProperty(context, DIALOG_CLOSE_DAY, "");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // commit blocks until the clear is written, before the service starts and the saved values
        // are restored.
        pref.edit().clear().commit();

        // 토큰 삭제
        context.startService(new Intent(context, DeleteTokenService.class));

        // Each value is rewritten in its original type: the tutorial flag as a "Y"/"N" string and
        // the record tutorial as a boolean.
        setIsShowTutorial(context, isShowTutorial);
        setProperty(context,SHOW_RECORD_TUTORIAL, showRecordTutorial);
        setProperty(context, DIALOG_CLOSE_DAY, DialogCloseDay);
    }

    public static void delete(Context context, String key){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses apply, unlike the setters above, so the removal is written in the background and
        // this call returns at once.
        pref.edit().remove(key).apply();
    }

    /**
     * Each menu's code becomes a boolean key set to true, and codes missing from the list are not
     * reset, so a key set earlier stays true until deleteAll or delete removes it. For codes "A"
     * and "B", getMenuItem returns true for both and false for any other code. An empty list
     * writes nothing.
     */
    public static void setMenu(Context context, ArrayList<NifLogin.MenuResult> menus)
    {
        for(int i = 0; i < menus.size(); i++)
        {
            NifLogin.MenuResult item = menus.get(i);

            setProperty(context, item.code, true);
        }
    }

    public static boolean getMenuItem(Context context, String key)
    {
        // Unset keys read as false; reading a key that holds a non-boolean, such as one of the
        // "Y"/"N" flags, throws ClassCastException.
        return getProperty(context, key, false);
    }


}
