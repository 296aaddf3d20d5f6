/*
 * Hosts the settings screen: onCreate installs a custom action-bar title and puts an
 * AppSettingsFragment straight into the window content area, running the transaction at once. The
 * options menu adds a share entry, and the Up arrow finishes the activity. There is no layout of
 * its own; the fragment supplies the whole view.
 */
package com.tordaro.SmartFileManager.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.fragments.AppSettingsFragment;
import com.tordaro.SmartFileManager.utils.CommonUtils;
import com.tordaro.SmartFileManager.utils.FontFitTextView;
import com.tordaro.SmartFileManager.utils.Logger;
import com.tordaro.SmartFileManager.utils.SmartAppsUtils;

import java.util.Objects;

public class AppSettingsActivity extends AppCompatActivity {
    private static final String LOG_TAG1 = "AppSettingsAtivity";
    private static final String LOG_TAG2 = "FM";

    private static final int MENU_RECOMMEND = 1008;

    View abView;
    LayoutInflater inflator;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws when the theme has no action bar, and the later
        // getSupportActionBar calls rely on it having passed.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        inflator = LayoutInflater.from(this);
        // Inflated with a null root because setCustomView attaches the view; this is what the
        // InflateParams suppression covers.
        abView = inflator.inflate(R.layout.actionbar_custom_title_for_activity, null);
        {
            FontFitTextView textTitle = abView.findViewById(R.id.acionbar_title);
            textTitle.setText(R.string.title_app_settings);
        }
        getSupportActionBar().setCustomView(abView);
        getSupportActionBar().setCustomView(abView);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        // Replaces whatever sits in android.R.id.content; the tag lets the fragment be found later
        // with findFragmentByTag.
        trans.replace(android.R.id.content, new AppSettingsFragment(), "AppSettingsFragment");
        trans.commit();
        // Runs the queued transaction at once, so the fragment is attached and its view created
        // before onCreate returns.
        fm.executePendingTransactions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { 
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu);
        // The share entry's title has only its first letter upper-cased.
        menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_link_menu_recommend)));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { 
        // The share and Up items return true as handled; any other id goes to super.
        final int itemId = item.getItemId();
        if (itemId == MENU_RECOMMEND) {
            SmartAppsUtils.linkAppShare(this);
        } else if (itemId == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPrepareOptionsMenu()");
        return super.onPrepareOptionsMenu(menu);
    }
}
