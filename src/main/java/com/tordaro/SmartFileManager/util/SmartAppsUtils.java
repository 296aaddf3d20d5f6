/*
 * Launches external screens for the app: a text share chooser, and a store detail page used both
 * for updates and for rating. Each method builds an Intent from the package name and starts it,
 * logging and swallowing failures. Rating first targets the store app by package, then falls back
 * to the store's web detail page.
 */
package com.tordaro.SmartFileManager.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tordaro.SmartFileManager.R;

public class SmartAppsUtils {
    private static final String LOG_TAG1 = SmartAppsUtils.class.getSimpleName();
    private static final String LOG_TAG2 = "FM";

    /**
     * Share APP in various shared app like SNS, e-mail and so on
     */
    public static void linkAppShare(Context context) {

        Logger.d(LOG_TAG1, LOG_TAG2, "linkAppShare() - Common.STORE_CODE:S");
        try {
            String appName = "[ " + context.getString(R.string.text_app_label) + " ]";
            // The share text is the localized recommendation string with the package name
            // appended, placed under a bracketed app label and a blank line.
            final String mStrAppShareMessage = context.getString(R.string.text_link_text_app_recommend_01) + context.getPackageName();

            String shareFullString = appName + "\n\n" + mStrAppShareMessage;
            Intent hyperLinkAppShare = new Intent(Intent.ACTION_SEND);
            hyperLinkAppShare.addCategory(Intent.CATEGORY_DEFAULT);
            hyperLinkAppShare.putExtra(Intent.EXTRA_TEXT, shareFullString);
            hyperLinkAppShare.setType("text/plain");
            // Wrapping the intent in a chooser lets the user pick the target app each time, titled
            // with the localized share label.
            context.startActivity(Intent.createChooser(hyperLinkAppShare, context.getString(R.string.text_link_menu_share)));
        }catch (Exception e){
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

    }


    /**
     * Store 앱 업데이트방법
     * *
     * open galaxy apps for app update detail page
     */
    public static void linkCheckForUpdates(Context context) {
        Logger.e(LOG_TAG1, LOG_TAG2, "linkCheckForUpdates() - Common.STORE_CODE:S");
        // The store's web detail page is addressed by the package name passed as the appId query
        // parameter.
        Uri galaxyUrl = Uri.parse("https://apps.samsung.com/appquery/appDetail.as?appId=" + context.getPackageName());
        Intent updateIntent = new Intent(Intent.ACTION_VIEW, galaxyUrl);
        // NEW_TASK lets the view start even when the context passed in is not an Activity.
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityUsingIntent(context, updateIntent);
    }


    /**
     * open galaxy apps for review page
     */
    public static void linkRateApp(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "linkRateApp() - Common.STORE_CODE:S");
        try {
            String packageName = context.getPackageName();

            // Samsung Galaxy Store 우선 시도
            Intent spaIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("samsungapps://ProductDetail/" + packageName));
            // Limiting the intent to the store app's package means that, if the app is missing,
            // startActivity throws. The catch below then opens the same detail page in a browser
            // instead.
            spaIntent.setPackage("com.sec.android.app.samsungapps");
            spaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            context.startActivity(spaIntent);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            // 웹 브라우저로 대체
            try {
                // Fallback to the web detail page. A second failure is only logged, so the caller
                // never learns that nothing opened.
                Uri uri = Uri.parse("https://apps.samsung.com/appquery/appDetail.as?appId=" + context.getPackageName());
                Intent galaxyIntent = new Intent(Intent.ACTION_VIEW, uri);
                galaxyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(galaxyIntent);
            } catch (Exception e1) {
                Logger.e(LOG_TAG1, LOG_TAG2, e1);
            }
        }
    }


    /**
     * Starts the given intent, logging any failure.
     */
    public static void startActivityUsingIntent(Context context, Intent intent) {
        Logger.e(LOG_TAG1, LOG_TAG2, "CommonUtils > startActivityOrMarket()");
        // Any failure, such as no app able to handle the intent, is logged and swallowed.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

}
