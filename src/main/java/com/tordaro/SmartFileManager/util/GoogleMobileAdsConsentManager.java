package com.tordaro.SmartFileManager.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzbo;
import com.google.android.gms.internal.consent_sdk.zzbq;
import com.google.android.gms.internal.consent_sdk.zzcz;

import java.util.Objects;

import unnamed.ConsentErrorCallback;
import unnamed.ConsentFormDismissedListener;
import unnamed.ConsentFormError;
import unnamed.ConsentInfo;
import unnamed.ConsentListenerAdapter;
import unnamed.ConsentRequestParams;
import unnamed.ConsentUpdateCallback;
import unnamed.DebugSettings;
import unnamed.DebugSettingsBuilder;
import unnamed.ParamsHolder;
import unnamed.PrivacyOptionsStatus;

public class GoogleMobileAdsConsentManager {
  private static final String LOG_TAG1 = "GoogleMobileAdsConsentManager";
  private static final String LOG_TAG2 = "FM";

  /**
   * Created on the first call only. The context passed to later calls is ignored.
   */
  private static GoogleMobileAdsConsentManager instance;
  private final ConsentInfo consentInformation;

  private GoogleMobileAdsConsentManager(Context context) {
    this.consentInformation = zza.zza(context).zzb();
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
    void consentGatheringComplete(ConsentFormError formError);
  }

  /** Returns true if ads can be requested. */
  public boolean canRequestAds() {
    return consentInformation.canRequestAds();
  }

  /** Returns true if the privacy options form is required. */
  public boolean isPrivacyOptionsRequired() {
    return consentInformation.getPrivacyOptionsRequirementStatus()
        == PrivacyOptionsStatus.REQUIRED;
  }

  /**
   * Helper method to call the UMP SDK methods to request consent information and load/show a
   * consent form if necessary.
   */
  public void gatherConsent(
      Activity activity, OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
    DebugSettings debugSettings =
        new DebugSettingsBuilder(activity)
            .build();
  
    ParamsHolder params = new ParamsHolder(5, false);
    params.value = debugSettings;
    ConsentRequestParams paramsec = new ConsentRequestParams(params);

    ConsentUpdateCallback updateCallback =
        new ConsentUpdateCallback(20, activity, onConsentGatheringCompleteListener); // Consent initiated
    // A null listener throws NullPointerException here, before any consent request is sent.
    Objects.requireNonNull(onConsentGatheringCompleteListener);
    consentInformation.requestConsentInfoUpdate(
      activity,
      paramsec,
      updateCallback,
      new ConsentErrorCallback(onConsentGatheringCompleteListener, 21) // Consent error
    );
  }

  /**
   * Helper method to call the UMP SDK methods showing a privacy options form.
   */
  public void showPrivacyOptionsForm(Activity activity, ConsentFormDismissedListener onConsentFormDismissedListener) {
    zza.zza(activity).zzc().zze(activity, onConsentFormDismissedListener);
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
    final ConsentListenerAdapter consentManager = new ConsentListenerAdapter(onConsentGatheringCompleteListener);

    final zza consentInformation = zza.zza(activity);
    // When ads can already be requested, no form is shown. The listener is told at once, with a
    // null error meaning success.
    if (consentInformation.zzb().canRequestAds()) {
      consentManager.onConsentFormDismissed(null);
      return;
    }

    consentInformation.zzd().zzc();

    final zzbq zzd = consentInformation.zzc();
    zzcz.zza();
    zzd.zzb(new zzbo(activity, consentManager), consentManager::onConsentFormDismissed, true);
  }
}
