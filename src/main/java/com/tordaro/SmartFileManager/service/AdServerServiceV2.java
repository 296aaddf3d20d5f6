/*
 * Runs a background service that asks one of two ad-check servers for an ad kind code and caches
 * the reply in default shared preferences. Each start command spawns a worker thread that runs
 * fetchTask once. fetchTask gets the HTTP body from fetchContent, checks the trimmed reply, and
 * saves short codes together with the time of the pass. Any other outcome leaves the fallback code
 * "3" in memory only. onCreate registers a broadcast receiver, and onDestroy unregisters it after
 * stopping the worker.
 */
package com.tordaro.SmartFileManager.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import logging.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class AdServerServiceV2 extends Service {
    private static final String TAG = "AdServerServiceV2";
    private static final String TAG_STARTER = "FM";

    //setting variables
    private long updateInterval = 60000; //1min update interval

    /**
     * worker holds the thread from the latest onStartCommand so that onDestroy can interrupt it.
     */
    private Thread worker;
    /**
     * running is the loop flag of fetchTask, which clears it at the end of each pass.
     */
    private boolean running = true;

    /**
     * prefs is set in onCreate and read by fetchTask on the worker thread; the service lifecycle
     * runs onCreate before any onStartCommand, so it is set by then.
     */
    SharedPreferences prefs;
    /**
     * These are working values of the current pass: selectedAdCode starts as the cached kind and
     * ends as the server code or the fallback "3".
     */
    String preferenceAdKind;
    long preferenceAdUpdatedTime;
    String selectedAdCode;

    private ActivityBroadcastReceiver activityReceiver;

    private Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            // The body runs once per start, because running is set to false at its end.
            do {
                long currentTime = System.currentTimeMillis();
                // The kind defaults to "3" when none is stored, and the update time defaults to 0;
                // the time is only logged.
                preferenceAdKind = prefs.getString("PREFERENCE_AD_KIND", "3");
                preferenceAdUpdatedTime = prefs.getLong("PREFERENCE_AD_UPDATED_TIME", 0); //last update time in milliseconds
                selectedAdCode = preferenceAdKind;

                AppLogger.debug(TAG, TAG_STARTER, "preferenceAdKind : " + preferenceAdKind);
                AppLogger.debug(TAG, TAG_STARTER, "preferenceAdUpdatedTime : " + preferenceAdUpdatedTime);

                try {
                    // The lang query parameter carries the locale's country code, such as "US",
                    // not its language code.
                    String usedLanguage = AdServerServiceV2.this.getResources().getConfiguration().locale.getCountry();
                    AppLogger.debug(TAG, TAG_STARTER, "usedLanguage : " + usedLanguage);
                    final String m_arrConnURL[]={
                            "http://adcheck-one.example/AppAdCheck.php",
                            "http://adcheck-two.example/AppAdCheck.php",
                    };
                    Random rand = new Random();
                    // nextInt(2) yields 0 or 1, so each pass picks either server with equal odds.
                    int rand_int1 = rand.nextInt(2);
                    String m_sConnectUrl = m_arrConnURL[rand_int1] + "?kind=com.tordaro.SmartFileManager&lang="+usedLanguage;
                    AppLogger.debug(TAG, TAG_STARTER, "m_sConnectUrl:" + m_sConnectUrl);
                    // Any exception from the request or from the trim lands in the catch below,
                    // which leaves "3" for this pass.
                    selectedAdCode = fetchContent(m_sConnectUrl);
                    selectedAdCode = selectedAdCode.trim();
                    AppLogger.debug(TAG, TAG_STARTER, "selectedAdCode : " + selectedAdCode);

                    if(!TextUtils.isEmpty("")){
                        selectedAdCode = "";
                    }

                    // Outcomes of the reply: "0" becomes "3" and is not saved; "12" (two chars or
                    // fewer) is saved with currentTime; "abc" becomes "3" unsaved. An empty reply
                    // also has length 2 or less, so it is saved as the kind.
                    if(selectedAdCode.equals("0")){  //site not connected
                        AppLogger.debug(TAG, TAG_STARTER, "Site not connected!!");
                        selectedAdCode = "3";
                    }else if(selectedAdCode.length()<=2) {
                        AppLogger.debug(TAG, TAG_STARTER, "Server AD kind data is:["+selectedAdCode+"]");
                        //write "server value" to the preference
                        SharedPreferences.Editor preferenceEditor = prefs.edit();
                        preferenceEditor.putString("PREFERENCE_AD_KIND", selectedAdCode);
                        preferenceEditor.putLong("PREFERENCE_AD_UPDATED_TIME", currentTime);
                        // commit writes synchronously, which is acceptable here because this runs
                        // on the worker thread, not the main thread.
                        preferenceEditor.commit();
                    }else{
                        //for server error
                        selectedAdCode = "3";
                    }
                } catch (Exception ee) {
                    selectedAdCode = "3";
                    AppLogger.debug(TAG, TAG_STARTER, "Server connection Exception!!");
                }

                running = false;
            }while(running);
        }
    };

    /**
     * Performs a plain GET and reads the body as UTF-8, line by line. Lines are appended without
     * separators, so a body of "1\n2" returns "12". A read error is printed, and the text gathered
     * so far is returned.
     */
    public String fetchContent( String url ) {
        StringBuffer inputLine = new StringBuffer();

        HttpURLConnection con = null;
        BufferedReader reader = null;
        try {
            //connection url
            URL u = new URL( url );
            con = (HttpURLConnection) u.openConnection();
            InputStream instream = con.getInputStream();
            reader = new BufferedReader( new InputStreamReader( instream, "UTF-8") );
            String line;
            while ((line = reader.readLine()) != null) {
                AppLogger.verbose(TAG, TAG_STARTER, "line:" + line);
                inputLine.append(line);
            }
        } catch (Exception exception) {
            exception.printStackTrace();

        } finally {
            try {
                reader.close();
                con.disconnect();
            } catch (IOException iox) {
                iox.printStackTrace();
            }
        }

        return inputLine.toString();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        AppLogger.verbose(TAG, TAG_STARTER, "onBind()");
        // Returning null means clients cannot bind; the service is only used through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {   AppLogger.verbose(TAG, TAG_STARTER, "onCreate()");
        super.onCreate();

        prefs = PreferenceManager.getDefaultSharedPreferences(AdServerServiceV2.this);

        /* BroadcastReceiver for CC */
        IntentFilter activityFilter = new IntentFilter("com.tordaro.SmartQuickSettings.action.CC_A_TO_S_BROADCAST");
        activityReceiver = new ActivityBroadcastReceiver();
        // The receiver listens for the CC_A_TO_S action and only logs it; onDestroy unregisters
        // it.
        registerReceiver(activityReceiver,activityFilter);
    }

    @Override
    public void onDestroy() {  AppLogger.verbose(TAG, TAG_STARTER, "onDestroy()");
        super.onDestroy();;

        try {
            // Clearing the flag and interrupting the worker come before unregistering the
            // receiver; exceptions here are printed, not rethrown.
            running = false;
            worker.interrupt();

            unregisterReceiver(activityReceiver);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRebind(Intent arg0) {
        AppLogger.verbose(TAG, TAG_STARTER, "onRebind()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        AppLogger.verbose(TAG, TAG_STARTER, "onStartCommand()");
        try {
            running = true;
            // Every start command creates a new thread, and worker keeps only the newest one.
            worker = new Thread(fetchTask);
            worker.start();
        }catch(Exception e){
        }

        // With START_NOT_STICKY, the system does not recreate the service after killing it; only
        // another explicit start runs a new pass.
        return START_NOT_STICKY;
    }


    @Override
    public boolean onUnbind(Intent arg0) {
        AppLogger.verbose(TAG, TAG_STARTER, "onUnbind()");
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    // Broadcast receiver for data sent from the activity
    public class ActivityBroadcastReceiver extends BroadcastReceiver {

        public ActivityBroadcastReceiver() {
            super();
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.verbose(TAG, TAG_STARTER, "receive data from activity >>>>>");
        }
    }
}
