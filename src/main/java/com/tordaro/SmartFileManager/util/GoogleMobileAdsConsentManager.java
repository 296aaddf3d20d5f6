package com.tordaro.SmartFileManager.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Objects;

public class GoogleMobileAdsConsentManager {
  private static final String LOG_TAG1 = "GoogleMobileAdsConsentManager";
  private static final String LOG_TAG2 = "FM";

  /**
   * Created on the first call only. The context passed to later calls is ignored.
   */
  private static GoogleMobileAdsConsentManager instance;
  private final ConsentInformation consentInformation;

  private GoogleMobileAdsConsentManager(Context context) {
    this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
  }

  /** Returns the shared instance, creating it on first use. */
  public static GoogleMobileAdsConsentManager getInstance(Context context) {
    if (instance == null) {
      instance = new GoogleMobileAdsConsentManager(context);
    }
    return instance;
  }

  /** Interface definition for a callback to be invoked when consent gathering is complete. */
  public interface OnConsentGatheringCompleteListener {
    void consentGatheringComplete(FormError formError);
  }

  /** Returns true if ads can be requested. */
  public boolean canRequestAds() {
    return consentInformation.canRequestAds();
  }

  /** Returns true if the privacy options form is required. */
  public boolean isPrivacyOptionsRequired() {
    return consentInformation.getPrivacyOptionsRequirementStatus()
        == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
  }

  /**
   * Helper method to call the UMP SDK methods to request consent information and load/show a
   * consent form if necessary.
   */
  public void gatherConsent(
      Activity activity, OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
    ConsentDebugSettings debugSettings =
        new ConsentDebugSettings.Builder(activity)
            .build();
  
    ConsentRequestParameters paramsec =
        new ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).build();

    ConsentInformation.OnConsentInfoUpdateSuccessListener updateCallback = () ->
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
            activity, onConsentGatheringCompleteListener::consentGatheringComplete); // Consent initiated
    // A null listener throws NullPointerException here, before any consent request is sent.
    Objects.requireNonNull(onConsentGatheringCompleteListener);
    consentInformation.requestConsentInfoUpdate(
      activity,
      paramsec,
      updateCallback,
      onConsentGatheringCompleteListener::consentGatheringComplete // Consent error
    );
  }

  /**
   * Helper method to call the UMP SDK methods showing a privacy options form.
   */
  public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
    UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
  }

  /**
   * Reads IABTCF_gdprApplies from the default shared preferences.
   * Returns true if GDPR applies to the current user.
   */
  public Boolean isGDPR(Context context) {
    try {
      // The "<package>_preferences" file is the app's default shared preferences store. A missing
      // key reads as 0, which counts as not GDPR.
      String storeName = context.getPackageName() + "_preferences";
      SharedPreferences prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
      return prefs.getInt("IABTCF_gdprApplies", 0) == 1;
    } catch (Exception e) {
      Logger.e(LOG_TAG1, LOG_TAG2, e);
      // Any read failure also yields false, so false does not tell "GDPR does not apply" apart
      // from "could not read".
      return false; 
    }
  }

  /**
   * Loads and shows the consent form if one is required, then reports the result
   * to the listener.
   */
  public static void gatherConsentStatic(
      Activity activity, OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
    Objects.requireNonNull(onConsentGatheringCompleteListener);
    
    // Wraps the listener so it can be passed where a form-dismissed callback is expected.
    final ConsentForm.OnConsentFormDismissedListener consentManager = onConsentGatheringCompleteListener::consentGatheringComplete;

    final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
    // When ads can already be requested, no form is shown. The listener is told at once, with a
    // null error meaning success.
    if (consentInformation.canRequestAds()) {
      consentManager.onConsentFormDismissed(null);
      return;
    }

    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, consentManager);
  }
}
