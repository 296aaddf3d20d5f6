/*
 * Launches outside activities to share the app and to open its store page. A failure to start the
 * share chooser or the page is caught and logged rather than thrown to the caller.
 */
package com.tordaro.SmartFileManager.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tordaro.SmartFileManager.R;

public class SmartAppsUtils {

    private static final String LOG_TAG1 = "SmartAppsUtils";
    private static final String LOG_TAG2 = "FM";

    public static void linkAppShare(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "linkAppShare() - Common.STORE_CODE:S");
        try {
            // The shared text is the app name in square brackets, a blank line, then the
            // recommendation string with the package name appended directly after it.
            String strTitle = "[ " + context.getString(R.string.app_name) + " ]";
            String strContent = context.getString(R.string.text_link_text_app_recommend_01) + context.getPackageName();
            strContent = strTitle + "\n\n" + strContent;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(Intent.EXTRA_TEXT, strContent);
            intent.setType("text/plain");
            // Wrapping the intent in a chooser lets the user pick the target app each time, with
            // the share-menu string as its title.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.text_link_menu_share)));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    public static void linkCheckForUpdates(Context context) {
        Logger.e(LOG_TAG1, LOG_TAG2, "linkCheckForUpdates() - Common.STORE_CODE:S");
        Intent intent;
        Uri uri = Uri.parse("https://apps.samsung.com/appquery/appDetail.as?appId=com.tordaro.SmartFileManager");
        intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the view intent start even when the given context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityUsingIntent(context, intent);
    }

    public static void startActivityUsingIntent(Context context, Intent intent) {
        Logger.e(LOG_TAG1, LOG_TAG2, "CommonUtils > startActivityOrMarket()");
        try {
            // Any launch failure, such as no installed app being able to handle the intent, is
            // caught and logged, so the call then does nothing.
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }
}
