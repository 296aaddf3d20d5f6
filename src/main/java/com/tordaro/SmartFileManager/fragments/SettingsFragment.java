/*
 * Builds the settings screen. Its buttons open the app's info and settings activities, ask the
 * launcher to pin one of three home-screen widgets, or jump to system settings pages. Below them
 * is an app list built at runtime from the TORDARO_APPS table, with a launch button and a store
 * button on each row. onCreate loads default preferences and the ad consent manager, and
 * onCreateView inflates the layout and wires every click listener. onViewCreated adds the options
 * menu and, once the ad container's post runs, creates the banner manager and then either hides
 * the container or loads a banner. The pause, resume and destroy callbacks each check that manager
 * for null, because it exists only after that posted runnable has run.
 */
package com.tordaro.SmartFileManager.fragments;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.activities.AppInfoActivity;
import com.tordaro.SmartFileManager.activities.AppSettingsActivity;
import com.tordaro.SmartFileManager.utils.AdmobBannerManager;
import com.tordaro.SmartFileManager.utils.CommonUtils;
import com.tordaro.SmartFileManager.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.utils.IntentUtils;
import com.tordaro.SmartFileManager.utils.Logger;
import com.tordaro.SmartFileManager.utils.SmartAppsUtils;
import com.tordaro.SmartFileManager.widgets.WidgetProviderBattery;
import com.tordaro.SmartFileManager.widgets.WidgetProviderFavorites;
import com.tordaro.SmartFileManager.widgets.WidgetProviderStorage;

public class SettingsFragment extends Fragment {

	/**
	 * First of the two tags passed, in this order, to every Logger.d and Logger.e call in this
	 * class.
	 */
	private static final String LOG_TAG1 = "SettingsFragment";
	private static final String LOG_TAG2 = "FM";

	/**
	 * Set only inside the runnable posted from onViewCreated, so it is null until that runnable
	 * runs. The field lives as long as the fragment, not its view.
	 */
	private AdmobBannerManager bannerAdManager; // banner ad manager
	private FrameLayout adContainerView; // ad container view
	/**
	 * Taken from getInstance in onCreate; in this class it is only read to log the consent state.
	 */
	private GoogleMobileAdsConsentManager googleMobileAdsConsentManager; // google-ump-sdk consent manager (EU users)

	/**
	 * Item id of the single options-menu entry that setupMenu adds; onMenuItemSelected matches on
	 * this value.
	 */
	private static final int MENU_RECOMMEND = 1008;
	private static final int MENU_CURRENCY_SUPPORT_INFO = 1121;
	private static final int MENU_REMOVE_ADS = 11002;

	/**
	 * Each row holds three strings in a fixed order: a string-resource name for the label, the
	 * package name, and a drawable-resource name for the icon. The package name is used for the
	 * installed check, for launching and for the store links. Row order is display order. Names
	 * are resolved by identifier at runtime, so a name with no matching resource falls back to the
	 * raw key or the default system icon instead of failing.
	 */
	private static final String[][] TORDARO_APPS = {
			{"appname_all_currency_converter", "com.tordaro.SmartAllCurrencyConverter", "appicon_all_currency_converter"},
			{"appname_smart_quick_settings", "com.tordaro.SmartQuickSettings", "appicon_smart_quick_settings"},
			{"appname_smart_app_manager", "com.tordaro.SmartFileManager", "appicon_smart_app_manager"},
			{"appname_smart_calculator", "com.example.SmartCalculator", "appicon_smart_calculator"},
			{"appname_smart_password_manager", "com.tordaro.smartpassword","appicon_smart_password_manager"},
			{"appname_smart_translator", "com.example.GGTranslate", "appicon_smart_translator"},

			{"appname_magnetic_field_meter", "com.tordaro.smartmetaldetector", "appicon_magnetic_field_meter"},
			{"appname_police_siren", "com.example.PoliceSiren", "appicon_police_siren"},
			{"appname_noise_meter", "com.tordaro.smartsoundmeter", "appicon_noise_meter"},

			{"appname_special_day_reminder", "com.tordaro.smartdday", "appicon_special_day_reminder"},
			{"appname_smart_notes", "com.example.SmartNotepad", "appicon_smart_notes"}
	};

    /**
     * Default shared preferences, loaded in onCreate.
     */
    SharedPreferences prefsDefault;

	/**
	 * Appends the package name as the appId query value of the Galaxy Store detail URL; for
	 * example, package a.b gives a URL ending in appId=a.b.
	 */
	private String getMarketUrl(String packageName) {
		return "https://apps.samsung.com/appquery/appDetail.as?appId=" + packageName;
	}

	/**
	 * Maps the number used by the three add-widget buttons to its provider: 1 gives battery, 2
	 * gives favorites, 3 gives storage. Any other number returns null. requireContext means this
	 * must run while the fragment is attached.
	 */
	private ComponentName getWidgetProvider(int widgetNum) {
		ComponentName widgetProvider = null;
			switch (widgetNum) {
				case 1:
					widgetProvider = new ComponentName(requireContext(), WidgetProviderBattery.class);
					break;
				case 2:
					widgetProvider = new ComponentName(requireContext(), WidgetProviderFavorites.class);
					break;
				case 3:
					widgetProvider = new ComponentName(requireContext(), WidgetProviderStorage.class);
					break;
			}
		return widgetProvider;
	}

	/**
	 * Only sends a pin request; the launcher shows its own confirmation, so the toast at the end
	 * says the request was sent, not that a widget was added.
	 */
	private void requestAddWidgetToHomeScreen(int widgetNum) {
		Logger.d(LOG_TAG1, LOG_TAG2, "requestAddWidgetToHomeScreen() \ud638\ucd9c - type: " + widgetNum);

		// The SDK level chooses the PendingIntent flags below.
		int currentApiVersion = android.os.Build.VERSION.SDK_INT;

		AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(requireContext());
		// A launcher that cannot pin widgets makes this false; the method then stops with a toast
		// before it looks up a provider.
		if (!mAppWidgetManager.isRequestPinAppWidgetSupported()) {
			Toast.makeText(requireContext(), getString(R.string.text_widget_add_not_supported), Toast.LENGTH_SHORT).show();
			Logger.d(LOG_TAG1, LOG_TAG2, "requestPinAppWidget() \ubbf8\uc9c0\uc6d0");
			return;
		} else {
			ComponentName widgetProvider = getWidgetProvider(widgetNum);
			// Null means widgetNum was outside 1 to 3.
			if (widgetProvider == null) {
				Toast.makeText(requireContext(), getString(R.string.text_not_found_widget), Toast.LENGTH_SHORT).show();
				return;
			}
			// The PendingIntent reopens MainActivity when the launcher confirms the pin. From
			// Android 12 (S) a PendingIntent must state its mutability, so FLAG_MUTABLE is added
			// there, while older levels get FLAG_UPDATE_CURRENT alone. Request code 0 plus
			// FLAG_UPDATE_CURRENT makes repeated requests reuse one PendingIntent. The null
			// argument passes no extra options bundle.
			Intent pinnedWidgetCallbackIntent = new Intent(requireContext(), MainActivity.class);
			mAppWidgetManager.requestPinAppWidget(widgetProvider, null,
					PendingIntent.getActivity(requireContext(), 0, pinnedWidgetCallbackIntent,
							currentApiVersion >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
			Toast.makeText(requireContext(), getString(R.string.text_widget_add_request_msg), Toast.LENGTH_SHORT).show();
			Logger.d(LOG_TAG1, LOG_TAG2, "requestPinAppWidget() \ud638\ucd9c \uc644\ub8cc");
		}
	}

	/**
	 * Needs the view lifecycle owner, so it must be called after the view exists, as onViewCreated
	 * does. The menu shows while that lifecycle is at least RESUMED and is removed when the view
	 * is destroyed.
	 */
	private void setupMenu() {

		MenuProvider menuProvider = new MenuProvider() {

			@Override
			public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
				// clear existing menu items
				menu.clear();
				// Group NONE and order 0; after the clear above, this entry is the only item this
				// provider shows.
				menu.add(Menu.NONE,MENU_RECOMMEND,0, CommonUtils.stringFirstUpper(getString(R.string.text_recommend)));
			}

			@Override
			public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
				// Returning false for any other id leaves that item to other providers or the
				// activity.
				if (menuItem.getItemId() == MENU_RECOMMEND) {
					// share the app
					SmartAppsUtils.linkAppShare(requireActivity());
					return true;
				}
				return false;
			}
		};

		// attach the menu to the activity
		requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
		super.onCreate(savedInstanceState);

		// Default preferences come from the host activity's context; requireActivity throws if the
		// fragment is not attached.
		prefsDefault = PreferenceManager.getDefaultSharedPreferences(requireActivity());

		// google-ump-sdk consent handling for EU users
		googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
		// The same three consent values are logged again after a banner load in onViewCreated.
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_settings, container, false);

		// app info button
		view.findViewById(R.id.btn_app_info).setOnClickListener(v -> {
			// startActivitySafety is handed an array, so the single intent is wrapped in a
			// one-element array.
			Intent[] intents = new Intent[1];
			intents[0] = new Intent(requireActivity(), AppInfoActivity.class);
			CommonUtils.startActivitySafety(requireActivity(), intents);
		});

		// app settings button
		view.findViewById(R.id.btn_app_settings).setOnClickListener(v -> {
			Intent[] intents = new Intent[1];
			intents[0] = new Intent(requireActivity(), AppSettingsActivity.class);
			CommonUtils.startActivitySafety(requireActivity(), intents);
		});

		// home-screen widget buttons
		view.findViewById(R.id.btn_add_widget1).setOnClickListener(
				v -> requestAddWidgetToHomeScreen(1)
		);
		view.findViewById(R.id.btn_add_widget2).setOnClickListener(
				v -> requestAddWidgetToHomeScreen(2)
		);
		view.findViewById(R.id.btn_add_widget3).setOnClickListener(
				v -> requestAddWidgetToHomeScreen(3)
		);

		// build the styled TordaRo app list
		LinearLayout appListLayout = view.findViewById(R.id.layout_app_list);
		// Padding is 12dp on the sides and 8dp top and bottom, turned into pixels by multiplying
		// by density and truncating. At density 2.625, 12dp gives 31.5, which truncates to 31px.
		appListLayout.setBackgroundResource(R.drawable.bg_app_list_container);
		appListLayout.setPadding(
				(int)(12 * getResources().getDisplayMetrics().density),
				(int)(8 * getResources().getDisplayMetrics().density),
				(int)(12 * getResources().getDisplayMetrics().density),
				(int)(8 * getResources().getDisplayMetrics().density)
		);

		// One row per table entry. Every onCreateView rebuilds the list from scratch, so installed
		// state is checked again each time the view is recreated.
		for (String[] appInfo : TORDARO_APPS) {
			String appNameKey = appInfo[0];
			String packageName = appInfo[1];
			String iconKey = appInfo[2];

			// resolve the app name string
			String appName = appNameKey;
			// getIdentifier returns 0 when no string has that name, and the label then stays as
			// the raw key.
			int appNameResId = getResources().getIdentifier(appNameKey, "string", requireContext().getPackageName());
			if (appNameResId != 0) {
				appName = getString(appNameResId);
			}

			// resolve the icon resource id
			int iconResId = getResources().getIdentifier(iconKey, "drawable", requireContext().getPackageName());

			// check whether the app is installed
			boolean isInstalled = false;
			// getPackageInfo throws NameNotFoundException for an absent package. On Android 11 and
			// later it also throws for packages hidden by package-visibility rules, so those apps
			// show as not installed.
			try {
				requireContext().getPackageManager().getPackageInfo(packageName, 0);
				isInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
				isInstalled = false;
			}

			// list item: icon, name, launch button, market button
			LinearLayout itemLayout = new LinearLayout(getContext());
			itemLayout.setOrientation(LinearLayout.HORIZONTAL);
			itemLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
			// These 12-unit paddings are raw pixels, unlike the density-scaled container padding.
			itemLayout.setPadding(12, 12, 12, 12);
			itemLayout.setBackgroundResource(android.R.drawable.list_selector_background);

			// icon
			ImageView icon = new ImageView(getContext());
			if (iconResId != 0) {
				icon.setImageResource(iconResId);
			} else {
				icon.setImageResource(android.R.drawable.sym_def_app_icon);
			}
			// Icon is a 32dp square with a 12dp end margin, using the same density conversion as
			// the container padding.
			int iconSizePx = (int) (32 * getResources().getDisplayMetrics().density);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSizePx, iconSizePx);
			iconParams.setMarginEnd((int) (12 * getResources().getDisplayMetrics().density));
			icon.setLayoutParams(iconParams);

			// app name text
			TextView nameView = new TextView(getContext());
			nameView.setText(appName);
			nameView.setTextSize(14);
			nameView.setTypeface(null, android.graphics.Typeface.NORMAL);
			nameView.setMaxLines(2);
			nameView.setEllipsize(TextUtils.TruncateAt.END);
			nameView.setTextColor(android.graphics.Color.parseColor("#121212"));
			nameView.setGravity(android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL);
			// Zero width with weight 1 gives the name all the space left after the icon and the
			// two fixed buttons. A long name wraps to two lines, then ends in an ellipsis.
			nameView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			// launch button
			ImageButton btnLaunch = new ImageButton(getContext());
			btnLaunch.setImageResource(R.drawable.ic_play_circle_24px);
			btnLaunch.setBackgroundResource(R.drawable.btn_app_launch_selector);
			// 40dp square; btnSize is reused for the market button below.
			int btnSize = (int) (40 * getResources().getDisplayMetrics().density);
			LinearLayout.LayoutParams btnLaunchParams = new LinearLayout.LayoutParams(btnSize, btnSize);
			btnLaunchParams.setMarginEnd((int) (8 * getResources().getDisplayMetrics().density));
			btnLaunch.setLayoutParams(btnLaunchParams);

			// Installed state sets the tint, the enabled flag and the listener of the launch
			// button.
			if (isInstalled) {
				btnLaunch.setColorFilter(android.graphics.Color.parseColor("#148A99")); // enabled: teal
				btnLaunch.setEnabled(true);
				btnLaunch.setOnClickListener(v -> {
					// getLaunchIntentForPackage returns null for a package with no launcher
					// activity, and the tap then does nothing.
					Intent launchIntent = requireContext().getPackageManager().getLaunchIntentForPackage(packageName);
					if (launchIntent != null) startActivity(launchIntent);
				});
			} else {
				btnLaunch.setColorFilter(android.graphics.Color.parseColor("#BDC3C7")); // disabled: light gray
				btnLaunch.setEnabled(false);
				btnLaunch.setOnClickListener(v -> Toast.makeText(getContext(), getString(R.string.text_not_installed), Toast.LENGTH_SHORT).show());
			}

			// market button
			ImageButton btnMarket = new ImageButton(getContext());
			btnMarket.setImageResource(R.drawable.ic_shop_24px);
			btnMarket.setBackgroundResource(R.drawable.btn_app_market_selector);
			btnMarket.setColorFilter(android.graphics.Color.parseColor("#148A99"));
			LinearLayout.LayoutParams btnMarketParams = new LinearLayout.LayoutParams(btnSize, btnSize);
			btnMarket.setLayoutParams(btnMarketParams);
			// The store button is enabled on every row. If starting the Galaxy Store intent
			// throws, it tries the getMarketUrl intent, and it shows a link-error toast if that
			// also throws.
			btnMarket.setOnClickListener(v -> {
				String marketUrl = getMarketUrl(packageName);
				try {
					// try the Galaxy Store page first
					String samsungUrl = "https://apps.samsung.com/appquery/appDetail.as?appId=" + packageName;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(samsungUrl)));
				} catch (Exception e) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
					} catch (Exception ex) {
						Toast.makeText(getContext(), getString(R.string.text_market_link_error), Toast.LENGTH_SHORT).show();
					}
				}
			});

			// The order of these addView calls sets the row's start-to-end order: icon, name,
			// launch, market.
			itemLayout.addView(icon);
			itemLayout.addView(nameView);
			itemLayout.addView(btnLaunch);
			itemLayout.addView(btnMarket);

			// spacing between list items
			LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
			);
			// 10dp gap below each row, converted like the other dp sizes.
			itemLayoutParams.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
			itemLayout.setLayoutParams(itemLayoutParams);

			// isInstalled is assigned more than once, so it is not effectively final and the
			// lambda below cannot capture it; this final copy can be captured.
			boolean installed = isInstalled;
			// A tap on the row launches an installed app as the launch button does. For an app
			// that is not installed, it opens the market-scheme page, and if no app handles that
			// scheme, it opens the Play web URL.
			itemLayout.setOnClickListener(v -> {
				if (installed) {
					Intent launchIntent = requireContext().getPackageManager().getLaunchIntentForPackage(packageName);
					if (launchIntent != null) startActivity(launchIntent);
				} else {
					// open the store page, falling back to the web page
					try {
						String marketUrl = "market://details?id=" + packageName;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
					} catch (android.content.ActivityNotFoundException ex) {
						String playStoreUrl = "https://play.google.com/store/apps/details?id=" + packageName;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)));
					}
				}
			});

			appListLayout.addView(itemLayout);
		}

		// In all cases this button only shows the not-supported toast.
		View btnAllTordaRo = view.findViewById(R.id.btn_all_tordaro);
		btnAllTordaRo.setOnClickListener(v -> {
			try {
				Logger.d(LOG_TAG1, LOG_TAG2, "v.findViewById(R.id.btn_all_tordaro).setOnClickListener 1");
				Toast.makeText(getContext(), getString(R.string.text_not_supported), Toast.LENGTH_SHORT).show();
			} catch (android.content.ActivityNotFoundException ex) {
				Logger.d(LOG_TAG1, LOG_TAG2, "v.findViewById(R.id.btn_all_tordaro).setOnClickListener 3");
				Toast.makeText(getContext(), getString(R.string.text_not_supported), Toast.LENGTH_SHORT).show();
			}
		});

		// opens a system settings screen
		View btn0101 = view.findViewById(R.id.button0101);
		// The intents go to startActivitySafetyForStatement in order, the sound settings one first
		// and the general system settings one last. An ActivityNotFoundException that escapes
		// becomes a toast.
		btn0101.setOnClickListener(v -> {
			try {
				CommonUtils.startActivitySafetyForStatement(
						requireActivity(),
						IntentUtils.INTENT_SOUND_SETTINGS_CASE_01,
						IntentUtils.INTENT_SYSTEM_SETTINGS_CASE_01
				);
			} catch(ActivityNotFoundException ex) {
				CommonUtils.showToastMsg(requireActivity(), getString(R.string.text_activity_not_found));
			}
		});
		// opens a system settings screen
		View btn0102 = view.findViewById(R.id.button0102);
		// Three background-settings intents come before the general system settings intent, in the
		// order passed.
		btn0102.setOnClickListener(v -> {
			try {
				CommonUtils.startActivitySafetyForStatement(
						requireActivity(),
						IntentUtils.INTENT_BACKGROUND_SETTINGS_CASE_01,
						IntentUtils.INTENT_BACKGROUND_SETTINGS_CASE_02,
						IntentUtils.INTENT_BACKGROUND_SETTINGS_CASE_03,
						IntentUtils.INTENT_SYSTEM_SETTINGS_CASE_01
				);
			} catch(ActivityNotFoundException ex) {
				CommonUtils.showToastMsg(requireActivity(), getString(R.string.text_activity_not_found));
			}
		});
		// opens a system settings screen
		View btn0103 = view.findViewById(R.id.button0103);
		// Mobile-network intent first, then general system settings; an escaped
		// ActivityNotFoundException becomes a toast.
		btn0103.setOnClickListener(v -> {
			try {
				CommonUtils.startActivitySafetyForStatement(
						requireActivity(),
						IntentUtils.INTENT_MOBILE_SETTINGS_CASE_01,
						IntentUtils.INTENT_SYSTEM_SETTINGS_CASE_01
				);
			} catch(ActivityNotFoundException ex) {
				CommonUtils.showToastMsg(requireActivity(), getString(R.string.text_activity_not_found));
			}
		});
		// opens a system settings screen
		View btn0104 = view.findViewById(R.id.button0104);
		// Location intent first, then general system settings; an escaped
		// ActivityNotFoundException becomes a toast.
		btn0104.setOnClickListener(v -> {
			try {
				CommonUtils.startActivitySafetyForStatement(
						requireActivity(),
						IntentUtils.INTENT_GPS_SETTINGS_CASE_01,
						IntentUtils.INTENT_SYSTEM_SETTINGS_CASE_01
				);
			} catch(ActivityNotFoundException ex) {
				CommonUtils.showToastMsg(requireActivity(), getString(R.string.text_activity_not_found));
			}
		});
		// opens a system settings screen
		View btn0107 = view.findViewById(R.id.button0107);
		// Two language intents first, then general system settings, in the order passed.
		btn0107.setOnClickListener(v -> {
			try {
				CommonUtils.startActivitySafetyForStatement(
						requireActivity(),
						IntentUtils.INTENT_LANGUAGE_SETTINGS_CASE_01,
						IntentUtils.INTENT_LANGUAGE_SETTINGS_CASE_02,
						IntentUtils.INTENT_SYSTEM_SETTINGS_CASE_01
				);
			} catch(ActivityNotFoundException ex) {
				CommonUtils.showToastMsg(requireActivity(), getString(R.string.text_activity_not_found));
			}
		});
		// opens a system settings screen
		View btn0108 = view.findViewById(R.id.button0108);
		// Date and time intent first, then general system settings; an escaped
		// ActivityNotFoundException becomes a toast.
		btn0108.setOnClickListener(v -> {
			try {
				CommonUtils.startActivitySafetyForStatement(
						requireActivity(),
						IntentUtils.INTENT_DATETIME_SETTINGS_CASE_01,
						IntentUtils.INTENT_SYSTEM_SETTINGS_CASE_01
				);
			} catch(ActivityNotFoundException ex) {
				CommonUtils.showToastMsg(requireActivity(), getString(R.string.text_activity_not_found));
			}
		});

		return view;
	}

	@Override
	public void onDestroy() {
		// The banner is released here, when the fragment is destroyed, which matches the
		// fragment-scoped lifetime of bannerAdManager.
		Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

		if (bannerAdManager != null) {
			bannerAdManager.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onDetach()");
		super.onDetach();
	}

	@Override
	public void onPause() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

		// Pauses the banner before super.onPause; the null check covers a pause before the posted
		// setup has run.
		if (bannerAdManager != null) {
			bannerAdManager.pause();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
		super.onResume();

		// update the checked drawer menu item
		((MainActivity) requireActivity()).setDrawerMenuChecked(R.id.left_main_menu_07);
		// set current screen to firebase analytics
		FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("FILE_SettingsFragment", "FILE_SettingsFragment");

		// Any exception from setting the title is logged and otherwise ignored, so onResume still
		// goes on to resume the banner.
		try {
			// set action-bar title
			((MainActivity) requireActivity()).setActionBarTitle(getString(R.string.title_settings));
		} catch (Exception ex) {
			Logger.e(LOG_TAG1, LOG_TAG2, ex);
		}

		// Null until the runnable posted in onViewCreated has run.
		if (bannerAdManager != null) {
			bannerAdManager.resume();
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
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

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
		super.onViewCreated(view, savedInstanceState);

		// Called here because setupMenu needs getViewLifecycleOwner, which is only usable once the
		// view exists.
		setupMenu();

		// --- AdMob banner ad ---
		adContainerView = (FrameLayout) requireView().findViewById(R.id.ad_view_container);
		// The runnable is queued on the container's message queue, so it runs after onViewCreated
		// returns rather than during it.
		adContainerView.post(() -> {
			// initialize the ad manager
			if (bannerAdManager == null) {
				// The manager gets this fragment, the container and an ad unit id string.
				bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			}

			// hide ads when the ad-free purchase is active
			if (bannerAdManager.isAdFreePurchased()) {
				adContainerView.setVisibility(View.GONE);
				Logger.d(LOG_TAG1, LOG_TAG2, "IN-APP-BILLING: \uad11\uace0 \uc81c\uac70 \uc778\uc571 \uacb0\uc81c \uc0c1\ud0dc - \uad11\uace0 \uc228\uae40 \ucc98\ub9ac");
			} else {
				// Otherwise the container is shown and a banner is requested through
				// showBannerIfAllowed.
				adContainerView.setVisibility(View.VISIBLE);

				// load the banner ad
				bannerAdManager.showBannerIfAllowed();

				// log the UMP consent state
				try {
					Logger.d(LOG_TAG1, LOG_TAG2, "UMP SDK:isGDPR() -> " + googleMobileAdsConsentManager.isGDPR(requireContext()));
					Logger.d(LOG_TAG1, LOG_TAG2, "UMP SDK:canRequestAds() -> " + googleMobileAdsConsentManager.canRequestAds());
					Logger.d(LOG_TAG1, LOG_TAG2, "UMP SDK:isPrivacyOptionsRequired() -> " + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
				} catch (Exception e) {
					Logger.e(LOG_TAG1, LOG_TAG2, "UMP Consent \uc815\ubcf4 \ud655\uc778 \uc911 \uc624\ub958", e);
				}
			}
		});
	}
}
