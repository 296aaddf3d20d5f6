/*
 * Steps through three onboarding pages with a Next button, showing one page at a time and
 * highlighting its matching dot. currentPage tracks which page is visible. Next on the last page,
 * or Skip at any point, records PREFERENCE_ONBOARDING_SHOWN in the default shared preferences and
 * finishes with RESULT_OK.
 */
package com.tordaro.SmartFileManager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.ViewerActivityHelper;

public class OnboardingActivity extends AppCompatActivity {

	private static final String LOG_TAG1 = "OnboardingActivity";
	private static final String LOG_TAG2 = "FM";

	private View page1, page2, page3;
	private View dot1, dot2, dot3;
	private AppCompatButton btnNext;

	/**
	 * showPage is only ever called with 2 or 3, so the visibility and dot colours of page 1 come
	 * from the layout.
	 */
	private int currentPage = 1; // 1, 2, 3

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
		setContentView(R.layout.activity_onboarding);

		// EdgeToEdge 적용
		ViewerActivityHelper.setupEdgeToEdge(this);

		page1 = findViewById(R.id.page1);
		page2 = findViewById(R.id.page2);
		page3 = findViewById(R.id.page3);
		dot1 = findViewById(R.id.dot1);
		dot2 = findViewById(R.id.dot2);
		dot3 = findViewById(R.id.dot3);
		btnNext = findViewById(R.id.btnNext);
		TextView tvSkip = findViewById(R.id.tvSkip);

		btnNext.setOnClickListener(this::onNextClicked);
		tvSkip.setOnClickListener(this::onSkipClicked);
	}

	private void onNextClicked(View v) {
		goNext();
	}

	private void onSkipClicked(View v) {
		finishOnboarding();
	}

	/**
	 * Moves from page 1 to 2 and from 2 to 3; any other value finishes the onboarding.
	 */
	private void goNext() {
		if (currentPage == 1) {
			showPage(2);
		} else if (currentPage == 2) {
			showPage(3);
		} else {
			finishOnboarding();
		}
	}

	private void showPage(int page) {
		currentPage = page;
		page1.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
		page2.setVisibility(page == 2 ? View.VISIBLE : View.GONE);
		page3.setVisibility(page == 3 ? View.VISIBLE : View.GONE);

		int activeColor = ContextCompat.getColor(this, R.color.accent_modern);
		int inactiveColor = ContextCompat.getColor(this, R.color.divider);
		dot1.setBackgroundColor(page == 1 ? activeColor : inactiveColor);
		dot2.setBackgroundColor(page == 2 ? activeColor : inactiveColor);
		dot3.setBackgroundColor(page == 3 ? activeColor : inactiveColor);

		// On page 3 the label switches to the start text, because the next tap finishes instead of
		// advancing.
		btnNext.setText(page == 3 ? R.string.text_onboarding_start : R.string.text_onboarding_next);
	}

	private void finishOnboarding() {
		// Skip and completion write the same flag, and apply() saves it asynchronously.
		PreferenceManager.getDefaultSharedPreferences(this)
				.edit()
				.putBoolean("PREFERENCE_ONBOARDING_SHOWN", true)
				.apply();
		// RESULT_OK lets the caller tell completion or Skip apart from a back press, which leaves
		// the default cancelled result.
		setResult(RESULT_OK);
		finish();
	}
}
