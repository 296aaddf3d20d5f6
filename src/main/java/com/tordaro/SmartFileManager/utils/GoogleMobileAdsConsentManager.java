package com.tordaro.SmartFileManager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import g.b_2;
import g.d;
import g.e;
import g.f_2;

/**
 * Process-wide single instance around one consent information object. Every method except isGDPR
 * delegates to that object; isGDPR reads stored preferences directly.
 */
public class GoogleMobileAdsConsentManager {
    private static final String LOG_TAG1 = "GoogleMobileAdsConsentManager";  // setting Log tag for logging

    private static final String LOG_TAG2 = "FM";  // setting Log tag for logging

    private final g.c_2 consentInformation;  // consent information object

    // a private static field holding the single instance
    private static GoogleMobileAdsConsentManager instance;

    // set constructor to private so that this can only be initialized from within this class
    private GoogleMobileAdsConsentManager(Context context) {

        // initialize consent information
        this.consentInformation = f_2.a(context);  // initialize consent information using f_2 object

    }  // constructor

    // public method for the other classes to access the instance
    public static GoogleMobileAdsConsentManager getInstance(Context context) {

        // Only the context from the first call is used. Contexts passed on later calls are
        // ignored.
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }  // if

        return instance;

    }  // getInstance

    // check if you can request ads
    public boolean canRequestAds() {

        return consentInformation.canRequestAds();

    }  // canRequestAds

    // gather user consent
    public void gatherConsent(
            Activity activity, OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {

        g.a_2 debugSettings = new g.a_2.a_3(activity)
                .a();

        d params = new d.a_2()
                .b(debugSettings)
                .a();

        // request an update to the consent information
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    // This runs only after the consent info update succeeds, and the listener then
                    // gets the load-and-show result. If the update fails, the second callback
                    // reports that error instead and no form step runs.
                    f_2.b(
                            activity,
                            (e loadAndShowError) -> {
                                onConsentGatheringCompleteListener.consentGatheringComplete(loadAndShowError);
                            });
                },
                (e requestConsentError) -> {
                    onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError);
                });

    }  // gatherConsent

    // check if is GDPR
    public Boolean isGDPR(Context context) {

        // Stays false whenever the key is absent (read as 0) or reading it throws.
        boolean isGDPRRegion = false;

        try {

            // CMP(Consent Management Platform) - 사용자가 개인정보 보호(GDPR, CCPA 등) 설정(Consent)을 관리하는 시스템
            // getSharedPreferences() - 데이터를 저장하고 싶으나 DB를 구현하는 것이 매우 번거롭거나 데이터 양이 적을 때 주로 사용. Android에서 셋팅정보를 저장/복구하기 위해 사용하는 XML파일을 다루기 위한 클래스
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);  // file name is 'packagename_preferences'
            // IAB TCF key where 1 means GDPR applies. If the value was stored as a non-int type,
            // getInt throws ClassCastException, which the catch below absorbs.
            int isGDPRIntegerValue = sharedPreferences.getInt("IABTCF_gdprApplies", 0);  // 1 if GDPR applies
            isGDPRRegion = isGDPRIntegerValue == 1;

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }  // try ~ catch

        return isGDPRRegion;

    }  // isGDPR

    // check if the privacy options button
    // is required to be shown to the user
    public boolean isPrivacyOptionsRequired() {

        return (consentInformation.getPrivacyOptionsRequirementStatus() ==
                g.c_2.c_3.REQUIRED);

    }  // isPrivacyOptionsRequired

    // show privacy options form to the user
    public void showPrivacyOptionsForm(
            Activity activity, b_2.a_2 onConsentFormDismissedListener) {

        f_2.c(activity, onConsentFormDismissedListener);

    }  // showPrivacyOptionsForm

    // an interface
    public interface OnConsentGatheringCompleteListener {

        void consentGatheringComplete(e error);

    }  // interface

}  // GoogleMobileAdsConsentManager class
