/*
 * Reads and stores the user's language choice in private shared preferences, and builds the
 * DeviceInfo that other services append to their requests. getLanguage and saveLanguage use the
 * same preference file and key, so a saved choice overrides the device locale on later reads.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.DeviceInfo;
import app.util.AndroidUtils;

import coa.PelveRio.AndroidApp.R;

import java.util.Locale;

/**
 * Provides device and software information
 * 
 *
 */
public class LanguagePrefs {

    /**
     * Obtain the user's preferred language
     * 
     * @return a string representing the language code
     */
    public static String getLanguage(Context context) {
        // When no choice has been saved, falls back to the device locale's language, and to "en"
        // when the configuration has no locale.
        SharedPreferences prefs = context.getSharedPreferences("SHOULD_PROMPT_LOCATION_SETTINGS", Context.MODE_PRIVATE);
        String languageCode = prefs.getString("languageChoice", null);
        if (languageCode == null) {
            Locale locale = context.getResources().getConfiguration().locale;
            languageCode = (locale == null) ? "en" : locale.getLanguage();
        }
        return languageCode;
    }

    public static int[] getLanguageOptions() {
        // Two resource ids, English first, then Spanish.
        return new int[] {R.string.languageOptionEnglish, R.string.languageOptionSpanish};
    }

    public static void saveLanguage(String language, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SHOULD_PROMPT_LOCATION_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("languageChoice", language);
        // commit writes synchronously, so a getLanguage call made right after this sees the new
        // value.
        editor.commit();
    }

    /**
     * Obtains DeviceInfo based on current device settings and the given context.
     * 
     * @return a DeviceInfo object
     */
    public static DeviceInfo buildDeviceInfo(Context context) {
        // The user id is passed as null, so the query string built from this object carries no u
        // parameter.
        return new DeviceInfo(
            "Android", 
            AndroidUtils.getDeviceName(), 
            AndroidUtils.getOsVersion(),
            AndroidUtils.getAppVersionName(context),
            null,
            LanguagePrefs.getLanguage(context));
    }
}
