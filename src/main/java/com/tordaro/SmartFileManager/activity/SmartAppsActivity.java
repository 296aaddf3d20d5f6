/*
 * Shows a screen of link rows, each a LinearLayout that acts as a button. onCreate finds the
 * eleven rows by id and registers this activity as their click listener. onClick maps the clicked
 * row's id to one AppLauncher call, which opens or shares the matching target. The lifecycle
 * overrides only log before delegating to the superclass.
 */
package com.tordaro.SmartFileManager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.R;

import common.AppLauncher;
import common.AppLogger;

public class SmartAppsActivity extends Activity implements View.OnClickListener {

	// common fields
	Context appContext;

	LinearLayout appShareLink;
	LinearLayout currencyConverterLink;
	LinearLayout appManagerLink;
	LinearLayout fileManagerLink;
	LinearLayout notesLink;
	LinearLayout quickSettingsLink;
	LinearLayout translateLink;
	LinearLayout smartCalculatorLink;
	LinearLayout dDayLink;
	LinearLayout policeSirenLink;
	LinearLayout passwordLink;

	SharedPreferences prefs;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {

		// Dispatch is by view id, so each case here must match an id looked up in onCreate. A
		// clicked view whose id has no case does nothing.
		switch (v.getId()) {

		case R.id.linearLinkCurrencyConverter:

			AppLauncher.openCurrencyConverter(this);
			break;

		case R.id.linearLinkAppManager:

			AppLauncher.openAppManager(this);
			break;

		case R.id.linearLinkFileManager:

			AppLauncher.openFileManager(this);
			break;

		case R.id.linearLinkQuickSettings:
			
			AppLauncher.openQuickSettings(this);
			break;
			
		case R.id.linearLinkTranslateFree:
			
			AppLauncher.openTranslateFree(this);
			break;

		case R.id.linearLinkSmartCalculator:

			AppLauncher.openSmartCalculator(this);
			break;
		case R.id.linearLinkDDayManager:

			AppLauncher.openDDayManager(this);
			break;

		case R.id.linearLinkPoliceSiren:

			AppLauncher.openPoliceSiren(this);
			break;

		case R.id.linearLinkPasswordManager:

			AppLauncher.openPasswordManager(this);
			break;

		case R.id.linearLinkAppShare:

			AppLauncher.shareApp(this);
			break;
			
		case R.id.linearLinkNotes:

			AppLauncher.openNotes(this);
			break;

		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		AppLogger.debug("SmartAppsActivity","FM", "onCreate");
		super.onCreate(savedInstanceState);

		// get window & title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		appContext = getApplicationContext();

		// requestWindowFeature, called above, must run before any content is added, or the
		// platform throws. That is why the layout is set only here.
		setContentView(R.layout.smart_apps);

		// Preference
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Each id looked up here must exist in the smart_apps layout, because the returned view is
		// used directly when the listener is attached below.
		currencyConverterLink = (LinearLayout) findViewById(R.id.linearLinkCurrencyConverter);
		appManagerLink = (LinearLayout) findViewById(R.id.linearLinkAppManager);
		fileManagerLink = (LinearLayout) findViewById(R.id.linearLinkFileManager);
		notesLink = (LinearLayout) findViewById(R.id.linearLinkNotes);
		quickSettingsLink = (LinearLayout) findViewById(R.id.linearLinkQuickSettings);
		translateLink = (LinearLayout) findViewById(R.id.linearLinkTranslateFree);
		smartCalculatorLink = (LinearLayout) findViewById(R.id.linearLinkSmartCalculator);
		dDayLink = (LinearLayout) findViewById(R.id.linearLinkDDayManager);
		policeSirenLink = (LinearLayout) findViewById(R.id.linearLinkPoliceSiren);
		passwordLink = (LinearLayout) findViewById(R.id.linearLinkPasswordManager);
		appShareLink = (LinearLayout) findViewById(R.id.linearLinkAppShare);

		// add listener
		currencyConverterLink.setOnClickListener(this);
		appManagerLink.setOnClickListener(this);
		fileManagerLink.setOnClickListener(this);
		notesLink.setOnClickListener(this);
		quickSettingsLink.setOnClickListener(this);
		translateLink.setOnClickListener(this);
		smartCalculatorLink.setOnClickListener(this);
		dDayLink.setOnClickListener(this);
		policeSirenLink.setOnClickListener(this);
		passwordLink.setOnClickListener(this);
		appShareLink.setOnClickListener(this);
	}

	/**
	 * This and the lifecycle overrides that follow log the stage name and then defer to the
	 * superclass, adding no other behavior.
	 */
	@Override
	protected void onDestroy() {

		AppLogger.debug("SmartAppsActivity","FM", "onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		AppLogger.debug("SmartAppsActivity","FM", "onPause()");
		super.onPause();
	}

	@Override
	protected void onResume() {

		AppLogger.debug("SmartAppsActivity","FM", "onResume()");
		super.onResume();
	}

	@Override
	protected void onStart() {

		AppLogger.debug("SmartAppsActivity","FM", "onStart()");
		super.onStart();
	}

	@Override
	protected void onStop() {

		AppLogger.debug("SmartAppsActivity","FM", "onStop()");
		super.onStop();
	}
}
