/*
 * Shows a confirmation dialog as an activity, and on confirmation overwrites a fixed set of
 * process, display, font, widget and toast preferences in the default SharedPreferences with fixed
 * values. onCreate loads the preferences and routes both buttons to onClick. OK resets the values
 * and then closes the activity, while Cancel only closes it. The lifecycle hooks log each
 * transition, and onResume also reports a screen view to analytics.
 */
package com.tordaro.SmartFileManager.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.utils.Logger;

/**
 * 
 * An activity for restoring app settings to their default values.
 * 
 */
public class RestoreDefaultsDialog extends Activity implements
		View.OnClickListener {
	
	/**
	 * Both tags are passed together to every Logger call in this class.
	 */
	private static final String LOG_TAG1 = "RestoreDefaultsDialog";
	private static final String LOG_TAG2 = "FM";
	Context mContext;
	private Button btnOk;
	private Button btnCancel;
	SharedPreferences prefsDefault;
	int preferenceColorTitle;
	int preferenceColorContent;
	String kind;
	
	/**
	 * Reset the stored preferences in the SharedPreferences persistent memory
	 * to their default values.
	 */
	private void clearAllAppUsageData(){
		Logger.d(LOG_TAG1, LOG_TAG2, "clearAllAppUsageData()");

		// Any failure while editing is caught and only logged, so OK still finishes the activity
		// even if the reset fails.
		try {
			/** Clear process related preferences */
			SharedPreferences.Editor editor = this.prefsDefault.edit();

			// Numeric settings are stored as strings, so any code reading these keys must use
			// getString and parse the result.
			editor.putString("PREFERENCE_PROCESS_REFRESH_INTERVAL", "2");
			editor.putString("PREFERENCE_PROCESS_SORT_KIND", "3");
			editor.putString("PREFERENCE_PROCESS_SORT_DIRECTION", "-1");
			editor.putBoolean("PREFERENCE_SHOW_SYS_PROC", false);

			/** Clear main display related preferences */
		    editor.putString("PREFERENCE_SORT_KIND", "1");
		    editor.putString("PREFERENCE_SORT_TYPE", "1");
		    editor.putBoolean("PREFERENCE_HIDDEN_VIEW", false);

		    /** Clear common preferences */
		    editor.putString("PREFERENCE_TYPEFACE", "default");
		    editor.putString("PREFERENCE_FONTSIZE_OUTPUT", "15");
			editor.putBoolean("PREFERENCE_TEXTSTYLE", false);

		    /** Clear widget and toast preferences */
		    editor.putString("PREFERENCE_WIDGET_REFRESH_TIME", "60000");
		    editor.putBoolean("PREFERENCE_TOAST", true);

		    // apply updates the in-memory preferences at once and writes to disk in the
		    // background, so the finish() that follows does not drop the changes.
		    editor.apply();
		    Toast.makeText(getApplicationContext(), android.R.string.ok,
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
	}
	
	/*** Event handler for button click events */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The reset runs before finish(); other ids are ignored and leave the dialog open.
		if (id == R.id.btnOk) {
			clearAllAppUsageData();
			finish();
		} else if (id == R.id.btnCancel) {
			finish();
		}
	}
	
	/*** Activity lifecycle methods */
	
	@Override
	public void onCreate(Bundle icicle) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
		super.onCreate(icicle);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.restore_defaults_dialog);

		// Assigned here so that prefsDefault is set before any button click can reach
		// clearAllAppUsageData.
		this.prefsDefault =
				PreferenceManager.getDefaultSharedPreferences(this);
		this.kind = getIntent().getStringExtra("kind"); //$NON-NLS-1$

		this.btnOk = findViewById(R.id.btnOk);
		this.btnCancel = findViewById(R.id.btnCancel);

		this.btnOk.setOnClickListener(this);
		this.btnCancel.setOnClickListener(this);

		this.mContext = getApplicationContext();
	}

	@Override
	protected void onDestroy() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
		super.onResume();
		// Runs on every resume, so returning to the dialog logs another screen view.
		FirebaseAnalyticsManager.getInstance(this).logScreenView(
				"FILE_RestoreDefaultsDialog", "FILE_RestoreDefaultsDialog");
		Logger.d(LOG_TAG1, LOG_TAG2, "preferenceColorTitle get: "//$NON-NLS-1$
				+ this.preferenceColorTitle);
		Logger.d(LOG_TAG1, LOG_TAG2, "preferenceColorContent get: "//$NON-NLS-1$
				+ this.preferenceColorContent);
	}

	@Override
	protected void onStart() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
		super.onStop();
	}
	
}
