/*
 * Stateless Android helpers for dialogs, the app's own package data, device and network facts,
 * bitmap decoding, resizing and encoding, and expandable-list positions. Package reads go through
 * getPackageInfo, which logs a missing package and returns null, so callers can fall back to 0 or
 * "". Every method needs a live Context or view from its caller and keeps nothing between calls.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ExpandableListView;

import java.io.ByteArrayOutputStream;

public class AndroidUtils {

    /**
     * A dialog with the title, the message and an OK button that closes it.
     */
    public static void showAlert(Context context, String title, String message) {
        // A null listener on the positive button still lets the dialog close itself when OK is
        // tapped.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The application's manifest meta-data value under the name, as text, or null when it is
     * missing. A numeric value, which Android stores as a number, comes back as its digits.
     */
    public static String getMetaDataString(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data at all, so that case also
            // yields null instead of throwing.
            Object value = (metaData == null) ? null : metaData.get(name);
            return (value == null) ? null : value.toString();
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("AndroidUtils", "Package not found " + e.toString());
            return null;
        }
    }

    /**
     * The installed version code, or 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return (info == null) ? 0 : info.versionCode;
    }

    /**
     * The installed version name, or "" when the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }

    /**
     * Manufacturer and model, for example "Google Pixel 7".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that into false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Null when the bytes do not hold an image.
     */
    public static Bitmap decodeBitmap(byte[] bytes) {
        // A null array throws NullPointerException here, because its length is read first.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Scales the bitmap to fit the given width and height, keeping its proportions.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller ratio makes the whole image fit: 400x200 into 100x100 gives min(0.25, 0.5) =
        // 0.25, so 100x50. A smaller image is enlarged the same way.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // The floor of one pixel keeps a thin image valid: 1000x2 into 100x100 scales to 100x0.2,
        // which rounds to 0 and becomes 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 asks for the least lossy output; lossless formats such as PNG ignore it.
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    /**
     * The group of the first row on screen, whether that row is a group or one of its children.
     */
    public static int getFirstVisibleGroupPosition(ExpandableListView list) {
        // The flat position becomes a packed value that encodes the group and, for a child row,
        // the child as well.
        long packed = list.getExpandableListPosition(list.getFirstVisiblePosition());
        return ExpandableListView.getPackedPositionGroup(packed);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("AndroidUtils", "Package not found " + e.toString());
            return null;
        }
    }
}
