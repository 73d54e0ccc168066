/*
 * Keeps the device's push registration in the PushMessageRegistration table and reports
 * registration changes to the server. savePushRegistration replaces the table's contents with one
 * row, which getPushRegistration reads back. synchPushRegistration works only over the network and
 * does not touch the table.
 */
package app.data;

import android.database.Cursor;
import android.util.Log;

import app.model2.Choice;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.HttpHelper;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stores the push notification registration locally and synchronizes it with the server.
 */
public class PushRegistrationDao extends DatabaseAccess {
    /**
     * Reads the locally stored push notification registration.
     * 
     * A Choice is basically a registration id, a version code, and a last updated date.
     */
    public Choice getPushRegistration() {
        Choice choice = null;
        Cursor cursor = super.rawQuery("Select * from PushMessageRegistration; ", null);
        // Only the first row is read; an empty table or a null cursor gives null.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                // Columns map to the Choice as regId to registrationId, regVerCode to versionCode,
                // and dateLastUpdated to lastUpdated.
                choice = new Choice(
                    cursor.getString(cursor.getColumnIndex("regId")),
                    cursor.getInt(cursor.getColumnIndex("regVerCode")),
                    cursor.getString(cursor.getColumnIndex("dateLastUpdated")));
            }
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
        return choice;
    }

    public int savePushRegistration(Choice choice) {
        if (choice != null) {
            // The last-updated value is the current time formatted with AppConfig.dateTimeFormat,
            // not any date held by the choice.
            String timestamp = new SimpleDateFormat(AppConfig.dateTimeFormat).format(new Date());
            try {
                // Deleting first keeps the table at one row at most, so the read above finds the
                // latest save.
                super.execute("Delete from PushMessageRegistration;");
                super.executeWithArgs(
                    "Insert into PushMessageRegistration values(?, ?, ?); commit;",
                    new Object[] {choice.getRegistrationId(), choice.getVersionCode(), timestamp});
                // Returns 1 on success; a null choice or a failed statement returns 0, the latter
                // after the rollback statement runs.
                return 1;
            }
            catch (Exception e) {
                super.execute("rollback;");
            }
        }
        return 0;
    }

    public int synchPushRegistration(String regId, String oldRegId) {
        // Sends the new and previous tokens together with the push environment and OS version,
        // with the platform fixed to Android.
        String qstring = String.format("tok=%s&old=%s&env=%s&pltfrm=Android&os=%s&", regId, oldRegId, AppConfig.pushEnvironment, AndroidUtils.getOsVersion());
        try {
            URL url = AppConfig.buildApiUrl("/PushSynch", qstring);
            String responsetext = new HttpHelper().fetchText(url);
            // The result is the server's Code value; a null response gives -1, and so does an
            // unparsable reply or any other exception, which is logged first.
            return (responsetext == null) ? -1 : Integer.parseInt(((JSONObject)new JSONParser().parse(responsetext)).get("Code").toString());
        }
        catch (Exception e) {
            Log.e("synchPushRegistration()", e.getMessage());
        }
        return -1;
    }
}
