/*
 * A confirmation screen that, when OK is tapped, overwrites a fixed set of default shared
 * preferences with preset values, shows a toast and closes; Cancel closes without writing
 * anything. onCreate inflates the layout, gets the default SharedPreferences, routes both buttons
 * to this activity's onClick and logs a screen view, and onClick relies on prefsDefault having
 * been set there first. If inflating the layout fails, the activity finishes before any of that
 * setup runs. The remaining lifecycle callbacks only log.
 */
package com.tordaro.SmartFileManager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.Logger;

public class RestoreDefaultsDialog extends Activity implements View.OnClickListener {

    private static final String LOG_TAG1 = "RestoreDefaultsDialog";
    private static final String LOG_TAG2 = "FM";

    Context mContext;
    private Button btnOk;
    private Button btnCancel;
    String kind;
    /**
     * Default SharedPreferences, assigned in onCreate; clearAllAppUsageData writes through it, so
     * it must be set before OK can be tapped.
     */
    SharedPreferences prefsDefault;
    int preferenceColorContent;
    int preferenceColorTitle;


    /**
     * Writes preset values for twelve keys and leaves every other key untouched. Numeric-looking
     * settings are stored as strings and flags as booleans, so readers must parse them the same
     * way. Any exception is logged and swallowed, so a failure shows no toast and the screen still
     * closes.
     */
    private void clearAllAppUsageData() {
        Logger.d(LOG_TAG1, LOG_TAG2, "clearAllAppUsageData()");

        try {
            SharedPreferences.Editor editor;
            editor = prefsDefault.edit();
            editor.putString("PREFERENCE_PROCESS_REFRESH_INTERVAL", "2");
            editor.putString("PREFERENCE_PROCESS_SORT_KIND", "3");
            editor.putString("PREFERENCE_PROCESS_SORT_DIRECTION", "-1");
            editor.putBoolean("PREFERENCE_SHOW_SYS_PROC", false);
            editor.putString("PREFERENCE_SORT_KIND", "1");
            editor.putString("PREFERENCE_SORT_TYPE", "1");
            editor.putBoolean("PREFERENCE_HIDDEN_VIEW", false);
            editor.putString("PREFERENCE_TYPEFACE", "default");
            editor.putString("PREFERENCE_FONTSIZE_OUTPUT", "14");
            editor.putBoolean("PREFERENCE_TEXTSTYLE", false);
            editor.putString("PREFERENCE_WIDGET_REFRESH_TIME", "60000");
            editor.putBoolean("PREFERENCE_TOAST", true);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so this call does not block the click handler.
            editor.apply();
            Toast.makeText(getApplicationContext(), android.R.string.ok, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        /* btnOk 버튼 */
        if (id == R.id.btnOk) {
            // The defaults are written before finish(), so the edit is already queued when the
            // screen closes.
            clearAllAppUsageData();
            finish();
        }

        /* btnCancel 버튼 */
        else if (id == R.id.btnCancel) {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(1);
        try {
            setContentView(R.layout.restore_defaults_dialog);
        } catch (RuntimeException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "onCreate: setContentView error - " + e.getMessage());
            finish();
            // Returning here keeps the findViewById and listener calls below from running when
            // there is no layout.
            return;
        }

        prefsDefault = PreferenceManager.getDefaultSharedPreferences(RestoreDefaultsDialog.this);

        Intent mIntent = getIntent();
        // This is null when the launching intent has no "kind" extra.
        kind = mIntent.getStringExtra("kind");

        btnOk = (Button) findViewById(R.id.btnOk);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        mContext = getApplicationContext();

        FirebaseAnalyticsManager.getInstance(this).logScreenView("FILE_RestoreDefaultsDialog", "FILE_RestoreDefaultsDialog");
    }


    /**
     * Perform any final cleanup before an activity is destroyed. This can happen either because the
     * activity is finishing (someone called finish() on it), or because the system is temporarily
     * destroying this instance of the activity to save space. You can distinguish between these two
     * scenarios with the isFinishing() method.
     */
    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

        super.onDestroy();
    }


    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        super.onPause();
    }


    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();

        Logger.d(LOG_TAG1, LOG_TAG2, "preferenceColorTitle get: "+preferenceColorTitle);
        Logger.d(LOG_TAG1, LOG_TAG2, "preferenceColorContent get: "+preferenceColorContent);
    }


    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
    }


    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }
}
