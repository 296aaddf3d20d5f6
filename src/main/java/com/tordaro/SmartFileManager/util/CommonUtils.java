/*
 * Static helpers for the app's screens: progress dialogs with transparent window backgrounds,
 * mapping a font-size setting to two list text sizes, reading the device's public IP from a
 * configurable host, toasts gated by a setting, and starting activities with fallbacks.
 * PREFERENCE_TOAST and PREFERENCE_PUBLIC_IP_HOST in the default shared preferences steer two of
 * these. No method keeps state, and several catch their own exceptions so callers get a usable
 * value or a silent no-op.
 */
package com.tordaro.SmartFileManager.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class CommonUtils {
    private static final String LOG_TAG1 = "CommonUtils";
    private static final String LOG_TAG2 = "FM";

    /**
     * The dialog is cancelable, so back or an outside touch can close it. The window background is
     * cleared so only the dialog's own layout shows. A failure to reach the window is logged, and
     * the dialog is still returned.
     */
    public static Dialog CustomProgressDialog(Context context) {
        Dialog progressDialog = new CustomProgressDialog(context);
        progressDialog.setCancelable(true);
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return progressDialog;
    }
    /**
     * Same setup as CustomProgressDialog(Context), but built on the ProgressDialog type.
     */
    public static Dialog createTransparentProgressDialog(Context context) {
        Dialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return progressDialog;
    }

    /**
     * Returns {main list size, secondary list size} in pixels, since getDimension scales for the
     * screen. Strings other than the five listed get the same pair as "14". A null string makes
     * the switch throw; that is caught and the raw defaults 14 and 10 come back.
     */
    public static Float[] getFontSize(Context context, String fontSize) {
        // 0-list, 1-list2
        Float[] sizeArray = {14.0f, 10.0f};
        try {
            switch (fontSize) {
                case "10":
                    sizeArray[0] = context.getResources().getDimension(R.dimen.list_font_size_01);
                    sizeArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_01);
                    break;
                case "12":
                    sizeArray[0] = context.getResources().getDimension(R.dimen.list_font_size_02);
                    sizeArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_02);
                    break;
                case "14":
                    sizeArray[0] = context.getResources().getDimension(R.dimen.list_font_size_03);
                    sizeArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_03);
                    break;
                case "16":
                    sizeArray[0] = context.getResources().getDimension(R.dimen.list_font_size_04);
                    sizeArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_04);
                    break;
                case "18":
                    sizeArray[0] = context.getResources().getDimension(R.dimen.list_font_size_05);
                    sizeArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_05);
                    break;
                default:
                    sizeArray[0] = context.getResources().getDimension(R.dimen.list_font_size_03);
                    sizeArray[1] = context.getResources().getDimension(R.dimen.list_font_size2_03);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return sizeArray;
    }

    /**
     * Plain-HTTP form of the lookup below.
     */
    public static String getPublicIp(Context context) throws IOException {
        return getPublicIp(context, false);
    }

    /**
     * Requests the host's root path and returns only the first line of the body, or null if the
     * body is empty. I/O errors reach the caller. Because this is blocking network I/O, Android
     * rejects it on the main thread.
     */
    public static String getPublicIp(Context context, boolean useHttps) throws IOException {
        // The setting PREFERENCE_PUBLIC_IP_HOST points the lookup at another server (README).
        String host = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("PREFERENCE_PUBLIC_IP_HOST", "api.ipify.org");
        URL url;
        if (useHttps) {
            url = new URL("https://" + host + "/");
        } else {
            url = new URL("http://" + host + "/");
        }
        URLConnection con = url.openConnection();
        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String str = reader.readLine();
        reader.close();

        return str;
    }

    /**
     * Opens a market search for a fixed publisher through startActivityOrMarket, passing a single
     * intent.
     */
    public static void linkTordaroPlayStore(Context context) {
        CommonUtils.startActivityOrMarket(context,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:\"Acme Apps\"")));
    }

    /**
     * A missing PREFERENCE_TOAST value counts as on.
     */
    public static void showToastMsg(Context context, String text) {
        boolean preferenceToast = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCE_TOAST", true);
        Logger.d(LOG_TAG1, LOG_TAG2, "showToastMsg() - preferenceToast : " + preferenceToast);
        if (preferenceToast) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries the first intent and, if starting it throws, the second. A failure of the second is
     * dropped silently; with only one intent, that failure is an index error.
     */
    public static void startActivityOrMarket(Context context, Intent... intents) {
        Logger.d(LOG_TAG1, LOG_TAG2, "CommonUtils > startActivityOrMarket()");
        try {
            context.startActivity(intents[0]);
        } catch (Exception e1) {
            try {
                context.startActivity(intents[1]);
            } catch (Exception e2) {
                // no fallback available; ignore
            }
        }
    }

    /**
     * Starts only the first intent; any failure becomes a toast with text_no_apps_found.
     */
    public static void startActivitySafety(Context context, Intent... intents) {
        Logger.d(LOG_TAG1, LOG_TAG2, "CommonUtils > startActivitySafety()");
        try {
            context.startActivity(intents[0]);
        } catch (Exception e1) {
            Toast.makeText(context, R.string.text_no_apps_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries the intents in order and stops at the first one that starts. Only the last failure is
     * logged, and an empty array does nothing.
     */
    public static void startActivitySafetyForStatement(Context context, Intent... intents) {
        Logger.d(LOG_TAG1, LOG_TAG2, "CommonUtils > startActivitySafetyForStatement()");

        int intentsSize = intents.length;

        for (int i = 0; i < intentsSize; i++) {
            try {
                context.startActivity(intents[i]);
            } catch (Exception e) {
                if (i + 1 == intentsSize){
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }

                continue;
            }

            break;
        }
    }

    /**
     * Lowercases the string and uppercases its first character: "hELLO" gives "H" and then
     * "Hello". An empty string makes substring throw and comes back unchanged. Null comes back as
     * null.
     */
    public static String stringFirstUpper(String str) {
        String upperStr = str;

        try {
            upperStr = str.toLowerCase().substring(0, 1);

            upperStr = upperStr.toUpperCase();
            upperStr += str.toLowerCase().substring(1);
        } catch (Exception e) {
            // return whatever was built so far
        }

        return upperStr;
    }



}
