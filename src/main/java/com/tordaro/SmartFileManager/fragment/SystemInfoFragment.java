/*
 * Builds a device information screen covering battery, RAM, internal, external and cache storage,
 * CPU load and the raw /proc/cpuinfo text, build properties, network addresses and screen size.
 * onViewCreated binds every view, records a start time and calls BackgroundTaskLoadPage. Its
 * callable fills plain instance fields on an RxJava io thread, and its subscriber copies those
 * fields into the views on the main thread. One second after that subscriber finishes,
 * BackgroundTaskPublicIP fetches the public address the same way and fills the last network row.
 * Between onStart and onStop, batteryReceiver rewrites the battery strings and their six text
 * views on each battery broadcast, sharing those fields with the loader, and onDestroyView
 * disposes both subscriptions and destroys the banner manager.
 */
package com.tordaro.SmartFileManager.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.CommonUtils;
import com.tordaro.SmartFileManager.util.CustomProgressDialog;
import com.tordaro.SmartFileManager.util.DelayedProgressHelper;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;
import com.tordaro.SmartFileManager.util.StorageUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;

import unnamed.LogBuilder;

/**
 * The fields below carry data between threads: the background callable writes them, and the
 * subscriber reads them after observeOn has moved the emitted item onto the main thread. Any field
 * the callable fails to set keeps its initializer ("NA" or 0) or the value from an earlier load of
 * this instance.
 */
public class SystemInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * The two tags travel together into every Logger and LogBuilder call in this class.
     */
    private static final String LOG_TAG1 = "SystemInfoFragment";
    private static final String LOG_TAG2 = "FM";

    /**
     * Application context taken in onCreate. The background callable uses it for the sticky
     * battery intent, system services, StorageUtils and the public address lookup, so none of
     * those calls needs the hosting activity while the io thread runs.
     */
    Context mContext = null;

    /**
     * Battery texts start as "NA". The background load replaces them on an io thread, and
     * batteryReceiver replaces them on the main thread; the subscriber shows the loader's values,
     * and later broadcasts overwrite the views.
     */
    String infoTemperature = "NA", infoTemperatureF = "NA", infoBattHealth = "NA", infoBattStatus = "NA", infoBattLevel = "NA";
    /**
     * batLevel is the raw EXTRA_LEVEL value, or -1 when the extra is absent, and it drives the
     * battery bar and its colour band. ramValue1 to ramValue3 are total, used and available RAM in
     * MiB, so unlike the storage groups the third value is a size, not a percentage.
     */
    int batLevel = 0, ramValue1 = 0, ramValue2 = 0, ramValue3 = 0;
    /**
     * For each storage group, Value1 is the total and Value2 the used space in MiB, and Value3 is
     * the used percentage computed from those two. The progress bar takes Value1 as max and Value2
     * as progress. Working in MiB keeps sizes within int: 128 GiB is 137438953472 bytes but only
     * 131072 MiB.
     */
    int intStoValue1 = 0, intStoValue2 = 0, intStoValue3 = 0;
    int extStoValue1 = 0, extStoValue2 = 0, extStoValue3 = 0;
    int sysCacheValue1 = 0, sysCacheValue2 = 0, sysCacheValue3 = 0;
    /**
     * cpuValue1 is fixed at 100, cpuValue2 is the truncated first entry returned by calculateCpu,
     * and cpuValue3 is cpuValue2 divided by cpuValue1 and scaled by 100 in double arithmetic.
     */
    int cpuValue1 = 0, cpuValue2 = 0, cpuValue3 = 0;

    /**
     * View references are bound in onViewCreated and stay null before that. Every write to them in
     * the subscribers and in batteryReceiver sits inside a try, so a failing write ends only the
     * rest of its own group.
     */
    LinearLayout main_layout;
    ProgressBar batteryLevel, ramProgressBar, intStorageProgressBar, extStorageProgressBar, sysCacheProgressBar;
    TextView text_value_cpu_inf_01,
            text_value_sys_bat_01, text_value_sys_bat_02, text_value_sys_bat_03, text_value_sys_bat_04, text_value_sys_bat_05, text_value_sys_bat_06,
            text_value_sys_ram_01, text_value_sys_ram_02, text_value_sys_ram_03, text_value_sys_ram_04,
            text_value_int_sto_01, text_value_int_sto_02, text_value_int_sto_03, text_value_int_sto_04,
            text_value_ext_sto_01, text_value_ext_sto_02, text_value_ext_sto_03, text_value_ext_sto_04,
            text_value_sys_cac_01, text_value_sys_cac_02, text_value_sys_cac_03, text_value_sys_cac_04,
            text_value_sys_inf_01, text_value_sys_inf_02, text_value_sys_inf_03, text_value_sys_inf_04, text_value_sys_inf_05,
            text_value_net_inf_01, text_value_net_inf_02, text_value_net_inf_04, text_value_net_inf_05,
            text_value_scrn_inf_01, text_value_scrn_inf_02;

    ImageView batteryIcon,ramIcon,internalStorageIcon,externalStorageIcon,cacheIcon;

    /**
     * Byte counts copied from the RAM and storage queries; each used value is derived as total
     * minus available rather than read directly.
     */
    long infoTotalRam, infoAvailRam, infoRealUsedRam,
            infoTotalInt, infoAvailInt, infoUsedInt,
            infoTotalExt, infoAvailExt, infoUsedExt,
            infoTotalCac, infoAvailCac, infoUsedCac;

    /**
     * Default-locale formatter created by the background callable. batteryReceiver reuses it, so a
     * broadcast handled before the callable has set it throws inside that receiver's try and
     * leaves the temperature strings unchanged.
     */
    NumberFormat nf;
    /**
     * Sticky battery intent returned by registerReceiver with a null receiver; it is a one-time
     * snapshot, not a live registration.
     */
    Intent bat;
    /**
     * Percentages returned by calculateCpu; only index 0 is read.
     */
    double[] cpuValue;
    /**
     * Whole text of /proc/cpuinfo, built chunk by chunk and shown in a single text view; it stays
     * null if starting the process fails before it is reset.
     */
    String cpu_info;

    /**
     * Build properties read on the io thread; "NA" remains only if reading them throws.
     */
    String infoBrand = "NA", infoManufacturer = "NA", infoModel = "NA", infoVersion = "NA", infoSDK = "NA";
    /**
     * Network labels. When an active network exists, the loader resets them to null before
     * recomputing, so a null capabilities or link result reaches the views as null rather than
     * "NA".
     */
    String netType = "NA", netSubType = "NA", netLocal = "NA";
    long[] getRamUsage;
    /**
     * Wall-clock milliseconds: mStart01 is stamped in onViewCreated just before the load starts
     * and mEnd01 in the subscriber, and their difference is logged as the load time.
     */
    long mStart01 = 0, mEnd01 = 0;
    /**
     * error01 is set only when an IllegalArgumentException reaches the callable's outer catch, and
     * is then shown as a toast. response02 holds the public address text written to
     * text_value_net_inf_05.
     */
    String error01 = null, response02 = "";
    /**
     * Each handle shares its name with the method that creates it. The subscriber disposes its own
     * handle when done, and onDestroyView disposes any that are still live.
     */
    Disposable BackgroundTaskLoadPage, backgroundTaskPublicIP;

    /**
     * Banner container, consent manager and banner manager; bannerAdManager is created lazily by
     * showBanner and set back to null in onDestroyView.
     */
    private FrameLayout adContainerView;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private AdmobBannerManager bannerAdManager;

    /**
     * Body is empty, so any click delivered to this listener has no effect.
     */
    @Override
    public void onClick(View v) {
        // Handle clicks here if needed
    }

    /**
     * Task to load system info data in the background.
     * This method runs fully in a background thread using RxJava.
     * It gathers battery, RAM, storage, CPU, and device information.
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void BackgroundTaskLoadPage() {
        // The outer try covers the steps that run on the main thread, such as creating the dialog
        // and subscribing; a failure there is logged and nothing is loaded.
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage onPreExecute");
            // Without an activity no dialog can be built, so the load is skipped entirely and the
            // views keep their layout defaults.
            if (getActivity() == null) return;

            // Create a Dpd (DelayedProgressHelper)
            CustomProgressDialog mCustomProgressDialog = (CustomProgressDialog) CommonUtils.CustomProgressDialog(getActivity());
            // The helper receives show and hide callbacks plus a 2000 ms value. showProgressDialog
            // refuses to show once the fragment is detached or the activity is finishing, and
            // hideProgressDialog dismisses only a dialog that is showing.
            DelayedProgressHelper dpd = new DelayedProgressHelper(
                    () -> showProgressDialog(mCustomProgressDialog),
                    () -> hideProgressDialog(mCustomProgressDialog),
                    2000L
            );
            // Called before the callable is subscribed, so the delay counts from the start of the
            // load; dpd.dismiss near the end of the subscriber closes it.
            dpd.showDelayed();

            // fromCallable runs the block once on an io thread (subscribeOn), and the subscriber
            // runs on the main thread (observeOn). The data travels through fields, and the
            // returned boolean only triggers the subscriber.
            BackgroundTaskLoadPage = Observable.fromCallable(() -> {
                        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage doInBackground");

                        // save work data
                        try {
                            // First place nf is set; batteryReceiver depends on it too.
                            nf = NumberFormat.getNumberInstance();
                            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                            // Registering a null receiver for ACTION_BATTERY_CHANGED just returns
                            // the current sticky intent. If that intent is null, each battery
                            // block below throws inside its own try, and its field keeps the
                            // previous value.
                            bat = mContext.registerReceiver(null, intentFilter);
                            try {
                                // The level extra is shown as is, with a percent sign; a missing
                                // extra gives "-1%".
                                infoBattLevel = bat.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) + "%";
                            } catch (Exception ex) {
                                Logger.e(LOG_TAG1, LOG_TAG2, ex);
                            }
                            try {
                                // EXTRA_TEMPERATURE is in tenths of a degree Celsius and is
                                // divided as an int, so the fraction is dropped: 315 gives 31 and
                                // the text "31℃".
                                infoTemperature = nf.format(bat.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10) + "℃";
                            } catch (Exception ex) {
                                Logger.e(LOG_TAG1, LOG_TAG2, ex);
                            }
                            try {
                                // Here the division is in double, so the fraction survives: 315
                                // gives 31.5, times 1.8 plus 32 is 88.7, which nf formats as
                                // "88.7℉". A missing extra gives 0, which shows as "0℃" above and
                                // "32℉" here.
                                infoTemperatureF = nf.format(bat.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10d * 1.8d + 32.0d) + "℉";
                            } catch (Exception ex) {
                                Logger.e(LOG_TAG1, LOG_TAG2, ex);
                            }
                            try {
                                // The unknown text is assigned first, so any health code not
                                // matched below, such as the unknown or cold codes, keeps it.
                                // getString needs the fragment attached, so a detachment during
                                // the load throws here and is logged.
                                int health = bat.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                                infoBattHealth = getString(R.string.text_unknown);
                                switch (health) {
                                    case BatteryManager.BATTERY_HEALTH_GOOD:
                                        infoBattHealth = getString(R.string.text_bat_stat_good);
                                        break;
                                    case BatteryManager.BATTERY_HEALTH_DEAD:
                                        infoBattHealth = getString(R.string.text_bat_stat_dead);
                                        break;
                                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                                        infoBattHealth = getString(R.string.text_bat_stat_over_heat);
                                        break;
                                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                                        infoBattHealth = getString(R.string.text_bat_stat_over_volt);
                                        break;
                                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                                        infoBattHealth = getString(R.string.text_bat_stat_failure);
                                        break;
                                }
                            } catch (Exception ex) {
                                Logger.e(LOG_TAG1, LOG_TAG2, ex);
                            }

                            // Are we charging / charged?
                            try {
                                // How are we charging?
                                int status = bat.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                                // Same pattern as health: the unknown text first, then one of four
                                // status texts. The unknown status code and any unlisted value
                                // keep the unknown text.
                                infoBattStatus = getString(R.string.text_unknown);
                                switch (status) {
                                    case BatteryManager.BATTERY_STATUS_CHARGING:
                                        infoBattStatus = getString(R.string.text_bat_stat_charging);
                                        break;
                                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                                        infoBattStatus = getString(R.string.text_bat_stat_discharg);
                                        break;
                                    case BatteryManager.BATTERY_STATUS_FULL:
                                        infoBattStatus = getString(R.string.text_bat_stat_full);
                                        break;
                                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                                        infoBattStatus = getString(R.string.text_bat_stat_not_charg);
                                        break;
                                }
                            } catch (Exception ex) {
                                Logger.e(LOG_TAG1, LOG_TAG2, ex);
                            }
                            try {
                                // Same level extra as infoBattLevel, kept as an int for the bar
                                // and the colour bands; -1 falls into the lowest band in the
                                // subscriber.
                                batLevel = bat.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value batLevel : " + batLevel);
                            } catch (Exception ex) {
                                Logger.e(LOG_TAG1, LOG_TAG2, ex);
                            }
                            try {
                                // getSimpleRamInfo returns {0, 0} when no ActivityManager is
                                // available. All RAM values then become 0, and the subscriber's
                                // percentage turns into NaN.
                                getRamUsage = getSimpleRamInfo(mContext);
                                infoTotalRam = getRamUsage[0];
                                infoAvailRam = getRamUsage[1];
                                infoRealUsedRam = infoTotalRam - infoAvailRam;
                                // Two divisions by 1024 turn bytes into MiB and drop the
                                // remainder: 8589934592 bytes becomes 8192.
                                ramValue1 = (int) (infoTotalRam / 1024 / 1024);
                                ramValue2 = (int) (infoRealUsedRam / 1024 / 1024);
                                ramValue3 = (int) (infoAvailRam / 1024 / 1024);
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value ramValue3 : " + ramValue3);
                            } catch (Exception ex) {
                                Logger.e(LOG_TAG1, LOG_TAG2, ex);
                            }
                            try {
                                // The returned array is read as total at index 0 and available at
                                // index 1. If the call or the indexing throws, this block's catch
                                // runs and the internal fields keep their last values.
                                long[] getInternalStorageSpaceInfo = StorageUtils.getInternalStorageInfo(mContext);
                                infoTotalInt = getInternalStorageSpaceInfo[0];
                                infoAvailInt = getInternalStorageSpaceInfo[1];
                                infoUsedInt = infoTotalInt - infoAvailInt;
                                intStoValue1 = (int) (infoTotalInt / 1024 / 1024);
                                intStoValue2 = (int) (infoUsedInt / 1024 / 1024);
                                // Percentage from the MiB values: 98304 used of 131072 total gives
                                // 75. When the total is under 1 MiB both values are 0, 0 / 0.0 is
                                // NaN, and the int cast yields 0.
                                intStoValue3 = (int) ((((double) intStoValue2) / intStoValue1) * 100.0d);
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value intStoValue3 : " + intStoValue3);
                            } catch (Exception ex) {
                                Logger.e(LOG_TAG1, LOG_TAG2, ex);
                            }
                            try {
                                long[] getExternalStorageSpaceInfo = StorageUtils.getExternalStorageInfo(mContext);
                                infoTotalExt = getExternalStorageSpaceInfo[0];
                                infoAvailExt = getExternalStorageSpaceInfo[1];
                                infoUsedExt = infoTotalExt - infoAvailExt;
                                extStoValue1 = (int) (infoTotalExt / 1024 / 1024);
                                extStoValue2 = (int) (infoUsedExt / 1024 / 1024);
                                // Same truncation and NaN-to-0 rule as the internal percentage.
                                extStoValue3 = (int) ((((double) extStoValue2) / extStoValue1) * 100.0d);
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value extStoValue3 : " + extStoValue3);
                            } catch (Exception ex) {
                                Logger.e(LOG_TAG1, LOG_TAG2, ex);
                            }

                            // System Cache
                            try {
                                // Cache storage uses the same total/available layout and MiB
                                // arithmetic as the two storage blocks above.
                                long[] getScreenSpaceInfo = StorageUtils.getCacheStorageInfo(mContext);
                                infoTotalCac = getScreenSpaceInfo[0];
                                infoAvailCac = getScreenSpaceInfo[1];
                                infoUsedCac = infoTotalCac - infoAvailCac;
                                sysCacheValue1 = (int) (infoTotalCac / 1024 / 1024);
                                sysCacheValue2 = (int) (infoUsedCac / 1024 / 1024);
                                sysCacheValue3 = (int) ((((double) sysCacheValue2) / sysCacheValue1) * 100.0d);
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value extStoValue3 : " + sysCacheValue3);
                            } catch (Exception ex) {
                                Logger.e(LOG_TAG1, LOG_TAG2, ex);
                            }
                            try {
                                cpuValue = new double[4];
                                // calculateCpu blocks for about one second while it samples
                                // /proc/stat twice, so it runs here on the io thread rather than
                                // in the subscriber.
                                cpuValue = calculateCpu();
                                cpuValue1 = 100;
                                // Truncates the first percentage, the user-time share: 12.7
                                // becomes 12, and with cpuValue1 at 100, cpuValue3 is 12 / 100.0 *
                                // 100 = 12.
                                cpuValue2 = (int) cpuValue[0];
                                cpuValue3 = (int) ((((double) cpuValue2) / cpuValue1) * 100.0d);
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value cpuValue3 : " + cpuValue3);
                            } catch (Exception ex) {
                                Logger.e(LOG_TAG1, LOG_TAG2, ex);
                            }
                            try {
                                // Brand is upper-cased with the default locale; manufacturer,
                                // model, release and SDK level are used as reported.
                                infoBrand = Build.BRAND.toUpperCase();
                                infoManufacturer = Build.MANUFACTURER;
                                infoModel = Build.MODEL;
                                infoVersion = Build.VERSION.RELEASE;
                                infoSDK = String.valueOf(Build.VERSION.SDK_INT);
                            } catch (Exception ex) {
                                Logger.e(LOG_TAG1, LOG_TAG2, ex);
                            }
                            // get network info
                            try {
                                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                                // A missing ConnectivityManager is turned into an exception, so
                                // the shared catch logs it and all three network fields keep their
                                // previous values.
                                if (connectivityManager == null) {
                                    throw new Exception("ConnectivityManager is null");
                                } else {
                                    Network activeNetwork = connectivityManager.getActiveNetwork();
                                    // Without an active network only a log line is written, so the
                                    // views show the previous values, which are "NA" on a first
                                    // load.
                                    if (activeNetwork != null) {
                                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                                        LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
                                        netType = null;
                                        if (capabilities != null) {
                                            // The checks run in order, so a network reporting both
                                            // Wi-Fi and cellular transports is labelled "WIFI";
                                            // any transport other than the three listed gives
                                            // "OTHER".
                                            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                                netType = "WIFI";
                                            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                                netType = "MOBILE";
                                            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                                                netType = "ETHERNET";
                                            } else {
                                                netType = "OTHER";
                                            }
                                        }
                                        netSubType = null;
                                        if (linkProperties != null) {
                                            // The interface name of the active link, such as
                                            // "wlan0", goes into the sub type row.
                                            netSubType = linkProperties.getInterfaceName();
                                        }
                                        netLocal = null;
                                        // getNetAddressInfo walks every interface on the device,
                                        // not only the active network, so this can list several
                                        // IPv4 addresses, or be null when none exist.
                                        netLocal = getNetAddressInfo();
                                        Logger.d(LOG_TAG1, LOG_TAG2, "netType: " + netType + ", netSubType: " + netSubType + ", netLocal: " + netLocal);
                                    } else {
                                        Logger.d(LOG_TAG1, LOG_TAG2, "No active network.");
                                    }
                                }
                            } catch (Exception ex) {
                                Logger.e(LOG_TAG1, LOG_TAG2, ex);
                            }

                            // get CPU info
                            try {
                                // Runs cat as a child process and appends its stdout in chunks of
                                // up to 4096 bytes until end of stream, so the whole file ends up
                                // in cpu_info however long it is.
                                String[] cmd = {"/system/bin/cat", "/proc/cpuinfo"};
                                String line;
                                Process localProcess = (new ProcessBuilder(cmd)).start();
                                InputStream is = localProcess.getInputStream();
                                byte[] buffer = new byte[4096];
                                cpu_info = "";
                                int read;
                                while ((read = is.read(buffer)) != -1) {
                                    line = new String(buffer, 0, read);
                                    cpu_info += line;
                                }
                                is.close();
                            } catch (Exception ex) {
                                Logger.e(LOG_TAG1, LOG_TAG2, ex);
                            }
                        } catch (IllegalArgumentException e) {
                            // Every inner block catches Exception itself, so an
                            // IllegalArgumentException can only come from the statements between
                            // them, such as creating nf or fetching the battery intent; its
                            // message becomes a toast.
                            error01 = e.getMessage();
                        }
                        // The returned value is never inspected; it exists because fromCallable
                        // must emit a non-null item for the subscriber to run.
                        return false;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // post work data
                        if (!isAdded()) {
                            return;
                        }
                        Context context1 = getContext();
                        if (context1 == null) return;
                        try {
                            // error01 is non-null only after the callable's outer catch ran.
                            if (error01 != null) {
                                Toast.makeText(context1, error01, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            Logger.e(LOG_TAG1, LOG_TAG2, ex);
                        }
                        try {
                            // text_value_sys_bat_03 and text_value_sys_bat_06 both receive the
                            // level string; the latter is the one recoloured below.
                            text_value_sys_bat_01.setText(infoTemperature);
                            text_value_sys_bat_02.setText(infoTemperatureF);
                            text_value_sys_bat_03.setText(infoBattLevel);
                            text_value_sys_bat_04.setText(infoBattHealth);
                            text_value_sys_bat_05.setText(infoBattStatus);
                            text_value_sys_bat_06.setText(infoBattLevel);
                        } catch (Exception ex) {
                            Logger.e(LOG_TAG1, LOG_TAG2, ex);
                        }
                        // Colour bands by battery level: 80 and up uses level_1, 60 to 79 level_2,
                        // 40 to 59 level_3, 20 to 39 level_4, and anything lower, including -1,
                        // level_5. Every band installs the same drawable and differs only in the
                        // tint given to the bar and to text_value_sys_bat_06; for example, a level
                        // of 55 gets level_3.
                        try {
                            // 将 progressBar 的最大值设为电池电量的最大值
                            batteryLevel.setMax(100);
                            // 根据电池电量动态设置进度条和文本颜色
                            if (batLevel >= 80) {
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_battery));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_bat_level_1);
                                text_value_sys_bat_06.setTextColor(colorResThis);
                                batteryLevel.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else if (batLevel >= 60) {
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_battery));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_bat_level_2);
                                text_value_sys_bat_06.setTextColor(colorResThis);
                                batteryLevel.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else if (batLevel >= 40) {
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_battery));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_bat_level_3);
                                text_value_sys_bat_06.setTextColor(colorResThis);
                                batteryLevel.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else if (batLevel >= 20) {
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_battery));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_bat_level_4);
                                text_value_sys_bat_06.setTextColor(colorResThis);
                                batteryLevel.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else {
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_battery));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_bat_level_5);
                                text_value_sys_bat_06.setTextColor(colorResThis);
                                batteryLevel.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            }
                            // Progress is applied last, after max, drawable and tint; ProgressBar
                            // clamps a -1 level to its minimum of 0.
                            batteryLevel.setProgress(batLevel);
                        } catch (Exception ex) {
                            Logger.e(LOG_TAG1, LOG_TAG2, ex);
                        }
                        try {
                            // getFileSize formats raw bytes through the platform formatter, while
                            // the bar uses MiB. The percentage is printed in Locale.US with two
                            // decimals, so 5 GiB used of 8 GiB gives "62.50%".
                            text_value_sys_ram_01.setText(getFileSize(infoTotalRam));
                            text_value_sys_ram_02.setText(getFileSize(infoRealUsedRam));
                            text_value_sys_ram_03.setText(getFileSize(infoAvailRam));
                            text_value_sys_ram_04.setText(String.format(Locale.US, "%.2f", ((infoTotalRam - infoAvailRam) / (double) infoTotalRam) * 100d) + "%");
                            // Max is total MiB and progress is used MiB, so the fill shows the
                            // used share without handing byte counts to the int-based bar: 8192
                            // and 5120 fill 62.5 percent.
                            ramProgressBar.setMax(ramValue1);

                            // 根据内存占用率设置颜色
                            int ramUsagePercentage = (int) (((infoTotalRam - infoAvailRam) / (double) infoTotalRam) * 100d);
                            // The band uses the byte-based share truncated to an int, so 62.5
                            // percent counts as 62 and lands in level_4. The bands are 90 and up
                            // level_1, 80 to 89 level_2, 70 to 79 level_3, 60 to 69 level_4, and
                            // anything below 60 level_5, including the NaN-to-0 case of zero total
                            // RAM.
                            if (ramUsagePercentage >= 90) {
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_ram));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_ram_level_1);
                                text_value_sys_ram_04.setTextColor(colorResThis);
                                ramProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else if (ramUsagePercentage >= 80) {
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_ram));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_ram_level_2);
                                text_value_sys_ram_04.setTextColor(colorResThis);
                                ramProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else if (ramUsagePercentage >= 70) {
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_ram));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_ram_level_3);
                                text_value_sys_ram_04.setTextColor(colorResThis);
                                ramProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else if (ramUsagePercentage >= 60) {
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_ram));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_ram_level_4);
                                text_value_sys_ram_04.setTextColor(colorResThis);
                                ramProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else {
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_ram));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_ram_level_5);
                                text_value_sys_ram_04.setTextColor(colorResThis);
                                ramProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            }
                            ramProgressBar.setProgress(ramValue2);
                        } catch (Exception ex) {
                            Logger.e(LOG_TAG1, LOG_TAG2, ex);
                        }
                        try {
                            // 处理内部存储
                            text_value_int_sto_01.setText(getFileSize(infoTotalInt));
                            // The percentage text is computed from bytes, while the band below
                            // uses intStoValue3, which comes from truncated MiB values. Near a
                            // boundary the two can disagree, so a printed 89.99% still gets the
                            // level_2 colour.
                            text_value_int_sto_02.setText(getFileSize(infoUsedInt));
                            text_value_int_sto_03.setText(getFileSize(infoAvailInt));
                            text_value_int_sto_04.setText(String.format(Locale.US, "%.2f", ((infoUsedInt / (double) infoTotalInt) * 100d)) + "%");
                            // Same max/progress pairing as RAM, in MiB.
                            intStorageProgressBar.setMax(intStoValue1);
                            // 根据存储占用率设置颜色
                            if (intStoValue3 >= 90) {
                                // Bands follow the RAM thresholds: 90 and up level_1, 80 to 89
                                // level_2, 70 to 79 level_3, 60 to 69 level_4, else level_5, each
                                // with the internal-storage drawable.
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_internal));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_int_level_1);
                                text_value_int_sto_04.setTextColor(colorResThis);
                                intStorageProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else if (intStoValue3 >= 80) {
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_internal));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_int_level_2);
                                text_value_int_sto_04.setTextColor(colorResThis);
                                intStorageProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else if (intStoValue3 >= 70) {
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_internal));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_int_level_3);
                                text_value_int_sto_04.setTextColor(colorResThis);
                                intStorageProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else if (intStoValue3 >= 60) {
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_internal));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_int_level_4);
                                text_value_int_sto_04.setTextColor(colorResThis);
                                intStorageProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else {
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_internal));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_int_level_5);
                                text_value_int_sto_04.setTextColor(colorResThis);
                                intStorageProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            }
                            intStorageProgressBar.setProgress(intStoValue2);
                        } catch (Exception ex) {
                            Logger.e(LOG_TAG1, LOG_TAG2, ex);
                        }
                        try {
                            // 处理外部存储
                            text_value_ext_sto_01.setText(getFileSize(infoTotalExt));
                            // External storage repeats the internal pattern with its own drawable
                            // and colour set. If the external query failed on a first load, the
                            // totals are 0, the text prints "NaN%", and the band falls to level_5.
                            text_value_ext_sto_02.setText(getFileSize(infoUsedExt));
                            text_value_ext_sto_03.setText(getFileSize(infoAvailExt));
                            text_value_ext_sto_04.setText(String.format(Locale.US, "%.2f", ((infoUsedExt / (double) infoTotalExt) * 100d)) + "%");
                            extStorageProgressBar.setMax(extStoValue1);
                            // 根据存储占用率设置颜色
                            if (extStoValue3 >= 90) {
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_external));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_ext_level_1);
                                text_value_ext_sto_04.setTextColor(colorResThis);
                                extStorageProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else if (extStoValue3 >= 80) {
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_external));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_ext_level_2);
                                text_value_ext_sto_04.setTextColor(colorResThis);
                                extStorageProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else if (extStoValue3 >= 70) {
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_external));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_ext_level_3);
                                text_value_ext_sto_04.setTextColor(colorResThis);
                                extStorageProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else if (extStoValue3 >= 60) {
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_external));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_ext_level_4);
                                text_value_ext_sto_04.setTextColor(colorResThis);
                                extStorageProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else {
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_external));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_ext_level_5);
                                text_value_ext_sto_04.setTextColor(colorResThis);
                                extStorageProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            }
                            extStorageProgressBar.setProgress(extStoValue2);
                        } catch (Exception ex) {
                            Logger.e(LOG_TAG1, LOG_TAG2, ex);
                        }

                        // System Cache
                        try {
                            // The cache group follows the same layout again, with the cache
                            // drawable and colours.
                            text_value_sys_cac_01.setText(getFileSize(infoTotalCac));
                            text_value_sys_cac_02.setText(getFileSize(infoUsedCac));
                            text_value_sys_cac_03.setText(getFileSize(infoAvailCac));
                            text_value_sys_cac_04.setText(String.format(Locale.US, "%.2f", ((infoUsedCac / (double) infoTotalCac) * 100d)) + "%");
                            sysCacheProgressBar.setMax(sysCacheValue1);
                            // 根据存储占用率设置颜色
                            if (sysCacheValue3 >= 90) {
                                sysCacheProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_cache));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_cache_level_1);
                                text_value_sys_cac_04.setTextColor(colorResThis);
                                sysCacheProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else if (sysCacheValue3 >= 80) {
                                sysCacheProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_cache));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_cache_level_2);
                                text_value_sys_cac_04.setTextColor(colorResThis);
                                sysCacheProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else if (sysCacheValue3 >= 70) {
                                sysCacheProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_cache));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_cache_level_3);
                                text_value_sys_cac_04.setTextColor(colorResThis);
                                sysCacheProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else if (sysCacheValue3 >= 60) {
                                sysCacheProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_cache));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_cache_level_4);
                                text_value_sys_cac_04.setTextColor(colorResThis);
                                sysCacheProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            } else {
                                sysCacheProgressBar.setProgressDrawable(ContextCompat.getDrawable(context1, R.drawable.modern_progress_bar_cache));
                                int colorResThis = ContextCompat.getColor(context1, R.color.sysinfo_cache_level_5);
                                text_value_sys_cac_04.setTextColor(colorResThis);
                                sysCacheProgressBar.setProgressTintList(ColorStateList.valueOf(colorResThis));
                            }
                            sysCacheProgressBar.setProgress(sysCacheValue2);
                        } catch (Exception ex) {
                            Logger.e(LOG_TAG1, LOG_TAG2, ex);
                        }
                        try {
                            // The five build strings go straight into their views.
                            text_value_sys_inf_01.setText(infoBrand);
                            text_value_sys_inf_02.setText(infoManufacturer);
                            text_value_sys_inf_03.setText(infoModel);
                            text_value_sys_inf_04.setText(infoVersion);
                            text_value_sys_inf_05.setText(infoSDK);
                        } catch (Exception ex) {
                            Logger.e(LOG_TAG1, LOG_TAG2, ex);
                        }
                        try {
                            // Network type, interface name and the local IPv4 list; the public
                            // address row is filled later by BackgroundTaskPublicIP.
                            text_value_net_inf_01.setText(netType);
                            text_value_net_inf_02.setText(netSubType);
                            text_value_net_inf_04.setText(netLocal);
                        } catch (Exception ex) {
                            Logger.e(LOG_TAG1, LOG_TAG2, ex);
                        }
                        try {
                            // From API 30 the size comes from the current window bounds minus the
                            // system-bar insets, taken ignoring visibility, so the bars count even
                            // when hidden. Bounds of 1080 by 2400 with a 63 px status bar and a
                            // 126 px navigation bar show "1080*2211". Density in both branches is
                            // the system display's densityDpi.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                // Returning here leaves the whole subscriber, so the CPU text, the
                                // public address task, the timing log, the dialog dismissal and
                                // the dispose below are skipped as well.
                                if (getActivity() == null) return;
                                WindowMetrics windowMetrics = getActivity().getWindowManager().getCurrentWindowMetrics();
                                Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(
                                        WindowInsets.Type.systemBars()
                                );
                                int insetsWidth = insets.right + insets.left;
                                int insetsHeight = insets.top + insets.bottom;
                                Rect rect = windowMetrics.getBounds();
                                int screenResolution = android.content.res.Resources.getSystem().getDisplayMetrics().densityDpi;
                                int realHeight = rect.height() - insetsHeight;
                                int realWidth = rect.width() - insetsWidth;
                                // 正确获取屏幕分辨率（宽 x 高）
                                text_value_scrn_inf_01.setText(realWidth + "*" + realHeight);
                                text_value_scrn_inf_02.setText(screenResolution + "");
                            } else {
                                // Before API 30 the system DisplayMetrics width and height are
                                // shown without inset adjustment; the same early return applies.
                                if (getActivity() == null) return;
                                Resources resources = android.content.res.Resources.getSystem();
                                DisplayMetrics metrics = resources.getDisplayMetrics();
                                int screenResolution = metrics.densityDpi;
                                int screenHeight = metrics.heightPixels;
                                int screenWidth = metrics.widthPixels;
                                text_value_scrn_inf_01.setText(screenWidth + "*" + screenHeight);
                                text_value_scrn_inf_02.setText(screenResolution + "");
                            }
                        } catch (Exception ex) {
                            Logger.e(LOG_TAG1, LOG_TAG2, ex);
                        }
                        try {
                            // The full /proc/cpuinfo text, or null if starting the process failed
                            // before cpu_info was reset.
                            text_value_cpu_inf_01.setText(cpu_info);
                        } catch (Exception ex) {
                            Logger.e(LOG_TAG1, LOG_TAG2, ex);
                        }

                        // Posted to the main looper with a 1000 ms delay, so the public address
                        // lookup starts only after this load has filled the views;
                        // BackgroundTaskPublicIP rechecks isAdded when it finally runs.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            // execute BackgroundTaskPublicIP after onPostExecute()
                            BackgroundTaskPublicIP();
                        }, 1000);

                        // System.currentTimeMillis in millisecond while System.nanoTime is in nanosecond
                        mEnd01 = System.currentTimeMillis();
                        // Milliseconds are turned into seconds: 3450 ms is logged as 3.45.
                        double returnValue01 = (mEnd01 - mStart01) / 1000.0;
                        StringBuilder info = new StringBuilder();
                        info.append(LogBuilder.build(LOG_TAG1, LOG_TAG2, "LOADING TIME : ", new Object[]{"BackgroundTaskLoadPage onPostExecute() mEnd01"}).append(returnValue01));
                        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage onPostExecute() " + info);
                        try {
                            // dismiss is handed to the helper created at the start of this method.
                            dpd.dismiss();
                        } catch (Exception ex) {
                            Logger.e(LOG_TAG1, LOG_TAG2, ex);
                        }
                        // The subscription disposes its own handle once the single item is
                        // handled, so onDestroyView later finds it disposed and skips it.
                        BackgroundTaskLoadPage.dispose();
                    });
        } catch (Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }
    }

    /**
     * Task to fetch the public IP address in the background.
     * This method runs fully in a background thread using RxJava.
     */
    private void BackgroundTaskPublicIP() {
        // Guards the delayed call from the load subscriber: if the fragment left its activity
        // during the one-second wait, no lookup starts.
        if (!isAdded()) {
            return;
        }
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskPublicIP onPreExecute");
            // start background task to get network info
            backgroundTaskPublicIP = Observable.fromCallable(() -> {
                        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskPublicIP doInBackground");
                        try {
                            response02 = CommonUtils.getPublicIp(mContext);
                            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskPublicIP onPostExecute() - response02 : " + response02);
                        } catch (Exception ex) {
                            Logger.e(LOG_TAG1, LOG_TAG2, ex);
                        }
                        return false;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        try {
                            // Runs on the main thread; unlike the load subscriber it has no
                            // isAdded check, and the try around the write is its only guard.
                            text_value_net_inf_05.setText(response02);
                        } catch (Exception ex) {
                            Logger.e(LOG_TAG1, LOG_TAG2, ex);
                        }
                        // Self-disposal after the single item, as in the load task.
                        backgroundTaskPublicIP.dispose();
                    });
        } catch (Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }
    }

    /**
     * Shows a progress dialog, typically after a delay.
     *
     * @param dialog The CustomProgressDialog instance to display.
     */
    private void showProgressDialog(CustomProgressDialog dialog) {
        // Check that the fragment is still active
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            // Skips showing when the fragment is detached or the activity is finishing, so a show
            // callback that fires after leaving the screen has no effect.
            return;
        }
        try {
            dialog.show();
        } catch (Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }
    }

    /**
     * Hides a progress dialog if it is currently showing.
     *
     * @param dialog The CustomProgressDialog instance to dismiss.
     */
    private static void hideProgressDialog(CustomProgressDialog dialog) {
        // Static because it touches only the dialog; it dismisses only a dialog that is showing,
        // so a call made before the delayed show does nothing.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                Logger.e(LOG_TAG1, LOG_TAG2, ex);
            }
        }
    }

    /**
     * Formats a file size in bytes into a human-readable string (e.g., "10 MB").
     *
     * @param _fSizeByte The file size in bytes.
     * @return A formatted string representing the file size.
     */
    private String getFileSize(long _fSizeByte) {
        // Formatter chooses the unit and rounding from the context, so the text can differ from
        // the MiB figures on the bars. Returns null when detached, and setText then receives null.
        try {
            Context context = getContext();
            if (context == null) return null;
            return Formatter.formatFileSize(context, _fSizeByte);
        } catch (Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }
        return null;
    }

    /**
     * Calculates CPU usage by taking two samples of CPU stats with a delay in between.
     *
     * @return A double array containing the calculated CPU percentage.
     */
    public double[] calculateCpu() {
        // The sample arrays have room for 10 counters, but only the first 5 differences are used.
        // For example, differences of 30, 0, 20, 150 and 0 give a total of 200 and percentCPU[0] =
        // 30 * 100 / 200 = 15. If both reads fail, the arrays stay zero, totalTime is 0, and every
        // entry is NaN.
        long[] currentCpuStats = new long[10];
        long[] lastCpuStats = new long[10];
        long[] diffCpuStats = new long[5];
        double[] percentCPU = new double[5];
        long totalTime = 0;
        // The first sample, the one-second wait and the second sample must stay in this order; the
        // difference between the samples is the activity during the wait.
        getCpuStatFromFile(lastCpuStats);
        MatrixTime(1000); // 1 second delay
        getCpuStatFromFile(currentCpuStats);
        // The five differences map to the user, nice, system, idle and iowait counters stored by
        // getCpuStatFromFile, and their sum is the interval's total.
        for (int i = 0; i < diffCpuStats.length; i++) {
            diffCpuStats[i] = currentCpuStats[i] - lastCpuStats[i];
            totalTime += diffCpuStats[i];
        }
        for (int i = 0; i < percentCPU.length; i++) {
            // diff * 100 is long arithmetic before the double division, so no fraction is lost;
            // entry 0 is the user share only, not total busy time.
            percentCPU[i] = diffCpuStats[i] * 100 / (double) totalTime;
        }
        return percentCPU;
    }

    /**
     * Reads CPU statistics from the "/proc/stat" file.
     *
     * @param lastCpuStats An array to store the read CPU stats.
     */
    public void getCpuStatFromFile(long[] lastCpuStats) {
        try {
            // Reads /proc/stat through a cat child process; only the leading tokens of the text,
            // the aggregate "cpu" line, are parsed.
            String[] cmd = {"/system/bin/cat", "/proc/stat"};
            ProcessBuilder bd = new ProcessBuilder(cmd);
            Process process = bd.start();
            try (InputStream in = process.getInputStream()) {
                // A single read of at most 1024 bytes; bytes the read does not fill stay zero in
                // the buffer and are decoded along with the rest.
                byte[] re = new byte[1024];
                in.read(re);
                String reultString = new String(re);
                // Splitting on spaces collapses the double space after "cpu". "cpu  4705 356 584
                // 3699 23 23 0 0" yields the tokens cpu, 4705, 356, 584, 3699, 23, 23 and stores
                // 4705, 356, 584, 3699, 23, 23 at indices 0 to 5.
                StringTokenizer st = new StringTokenizer(reultString, " ");
                String[] tokens = new String[st.countTokens()];
                int i = 0, j = 0;
                while (st.hasMoreTokens()) {
                    tokens[i] = st.nextToken();
                    // Token 0 is the "cpu" label and is not parsed.
                    if (i != 0) {
                        try {
                            // The index j++ is evaluated before Long.parseLong runs, so a
                            // non-numeric token leaves its slot untouched (zero in the fresh
                            // arrays calculateCpu passes) and the following values keep their
                            // positions.
                            lastCpuStats[j++] = Long.parseLong(tokens[i]);
                        } catch (NumberFormatException e) {
                            // Ignore non-numeric values
                        }
                        // Stopping after token 6 means at most six values are written, so the
                        // target array needs a length of six or more.
                        if (i == 6) {
                            break;
                        }
                    }
                    ++i;
                }
            } finally {
                // The child process is destroyed whether parsing finishes or throws.
                process.destroy();
            }
        } catch (IOException ex) {
            // Only IOException, such as a failure to start the process, is caught; the array then
            // keeps its prior contents.
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }
    }

    /**
     * A simple busy-wait delay function.
     *
     * @param time The time to wait in milliseconds.
     */
    public void MatrixTime(int time) {
        // Spins on the calling thread until at least time ms of wall clock have passed. Because
        // now starts at 0, the loop always runs at least once, and a time of 0 or less returns
        // after that single read.
        long now, begin;
        begin = System.currentTimeMillis();
        now = 0;
        while (!((now - begin) >= time)) {
            now = System.currentTimeMillis();
        }
    }

    /**
     * Gets the local IP address of the device.
     *
     * @return A string containing the comma-separated IPv4 addresses, or null if none is found or an error occurs.
     */
    public static String getNetAddressInfo() {
        int index = 0;
        try {
            StringBuilder retval = new StringBuilder();
            // Every interface is scanned whatever its state, and each non-loopback address on it
            // is considered.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String tmp = inetAddress.getHostAddress();
                        // A colon after the first character marks an IPv6 text form, which is
                        // skipped; dotted IPv4 forms contain none.
                        if (tmp.indexOf(":") > 0) {
                            continue; //filter ipv6
                        }
                        if (index == 0) {
                            retval.append(tmp);
                        } else {
                            retval.append(", ").append(tmp);
                        }
                        index++;
                    }
                }
            }
            String retvalstr = retval.toString();
            // When no address was found, the result is null rather than an empty string.
            if (TextUtils.isEmpty(retvalstr)) {
                return null;
            }
            return retvalstr;

        } catch (SocketException ex) {
            // A SocketException from listing the interfaces is logged, and null is returned.
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }
        return null;
    }

    /**
     * Gets information about the device's RAM.
     *
     * @param context The application context.
     * @return A long array containing total RAM and available RAM.
     */
    public long[] getSimpleRamInfo(Context context) {
        // Starts as {0, 0}, so a missing ActivityManager yields zeros rather than null.
        long[] ramInfo = new long[2];
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return ramInfo;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Both values are byte counts taken from ActivityManager.MemoryInfo.
        ramInfo[0] = memoryInfo.totalMem; // Total RAM
        ramInfo[1] = memoryInfo.availMem; // Available RAM
        return ramInfo;
    }

    /**
     * Checks if the external storage is available for read and write operations.
     *
     * @return true if the external storage is available, false otherwise.
     */
    private static boolean isExternalStorageAvailable() {
        // MEDIA_MOUNTED is the read-write mounted state; read-only mounts report
        // MEDIA_MOUNTED_READ_ONLY instead, so this returns false for them.
        String extstorage = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extstorage);
    }

    /**
     * Checks if the external storage is available for read-only operations.
     *
     * @return true if the external storage is available for read-only, false otherwise.
     */
    private static boolean isExternalStorageReadOnly() {
        // True only for the read-only mounted state, so this method and isExternalStorageAvailable
        // never both return true for the same state value.
        String extstorage = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extstorage);
    }

    /**
     * Called when the fragment is first created.
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state,
     *                           this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so requireActivity succeeds here; only the
        // application context is kept for the background work.
        mContext = requireActivity().getApplicationContext();
        // Shared consent manager obtained through getInstance with the activity.
        googleMobileAdsConsentManager =
                GoogleMobileAdsConsentManager.getInstance(requireActivity());

        // Logs the GDPR, can-request-ads and privacy-options flags nested in one message.
        Logger.d(LOG_TAG1, LOG_TAG2,
                LogBuilder.build(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->",
                        new Object[]{LogBuilder.build(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->",
                                new Object[]{"onCreate() ADS UMP SDK:isGDPR()->"
                                        + googleMobileAdsConsentManager.isGDPR(requireActivity())})
                                .append(googleMobileAdsConsentManager.canRequestAds()).toString()})
                        .append(googleMobileAdsConsentManager.isPrivacyOptionsRequired()).toString());
    }

    /**
     * Called to create the fragment's view hierarchy.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to.
     *                           The fragment should not add the view itself, but this can be used to generate LayoutParams
     *                           of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_system_info, container, false);
    }

    /**
     * Called when the fragment is no longer in use.
     */
    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        super.onDestroy();
    }

    /**
     * Called when the fragment is visible to the user and actively running.
     */
    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        // Title index 2 and drawer item left_main_menu_03 are set on every resume, so they follow
        // this fragment each time it returns; a host that is not MainActivity is left alone.
        super.onResume();
        // set MainActivity action bar title for current fragment
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitleNum(2);
        }
        // set MainActivity Left Drawer Radio Menu for current fragment
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_03);
        }
        // resume Admob banner
        if (bannerAdManager != null) {
            // The manager is null until showBanner runs after the first layout pass, and null
            // again after onDestroyView.
            bannerAdManager.resume();
        }
    }

    /**
     * Called to save the fragment's current state.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // No fragment data is added to the bundle; onViewCreated reloads everything each time the
        // view is created.
        Logger.d(LOG_TAG1, LOG_TAG2, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    /**
     * Called when the fragment is visible to the user.
     */
    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        if (getActivity() == null) return;
        // From API 33 a runtime receiver must declare whether it is exported, so the flag is
        // passed there, and older levels use the two-argument form. Because ACTION_BATTERY_CHANGED
        // is sticky, batteryReceiver is invoked soon after registering, with the current battery
        // state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    /**
     * Called when the fragment is visible to the user but not actively running.
     */
    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // Call AdView.pause() on your AdView to ensure that your ads will resume correctly.
        if (bannerAdManager != null) {
            // Pauses the banner before super.onPause, mirroring the resume in onResume.
            bannerAdManager.pause();
        }
        super.onPause();
    }

    /**
     * Called when the Fragment is detached from activity or when the Activity that hosts the
     * Fragment is destroyed.
     */
    @Override
    public void onDetach() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDetach()");
        super.onDetach();
    }

    /**
     * Called when the fragment is no longer visible to the user.
     */
    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        // Paired with the registration in onStart. The catch absorbs the exception thrown when the
        // receiver was never registered, for example if onStart returned early without an
        // activity.
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(this.batteryReceiver);
            }
        } catch (Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }
        super.onStop();
    }

    /**
     * Called immediately after the fragment's view has been created.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);

        // firebase record screen view
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("FILE_SystemInfoFragment", "FILE_SystemInfoFragment");

        // Initialize views
        setupMenu();
        // Each lookup goes through requireView, which is valid here because onCreateView returned
        // the inflated layout. A missing id gives null, and the subscriber's try blocks later
        // absorb the resulting exception.
        main_layout = (LinearLayout) requireView().findViewById(R.id.main_layout);
        batteryLevel = (ProgressBar) requireView().findViewById(R.id.batteryLevel);
        ramProgressBar = (ProgressBar) requireView().findViewById(R.id.ramProgressBar);
        intStorageProgressBar = (ProgressBar) requireView().findViewById(R.id.intStorageProgressBar);
        extStorageProgressBar = (ProgressBar) requireView().findViewById(R.id.extStorageProgressBar);
        sysCacheProgressBar = (ProgressBar) requireView().findViewById(R.id.sysCacheProgressBar);
        text_value_sys_bat_01 = (TextView) requireView().findViewById(R.id.text_value_sys_bat_01);       //系统电池-温度
        text_value_sys_bat_02 = (TextView) requireView().findViewById(R.id.text_value_sys_bat_02);       //系统电池-华氏温度
        text_value_sys_bat_03 = (TextView) requireView().findViewById(R.id.text_value_sys_bat_03);       //系统电池-电量
        text_value_sys_bat_04 = (TextView) requireView().findViewById(R.id.text_value_sys_bat_04);       //系统电池-健康度
        text_value_sys_bat_05 = (TextView) requireView().findViewById(R.id.text_value_sys_bat_05);       //系统电池-状态
        text_value_sys_bat_06 = (TextView) requireView().findViewById(R.id.text_value_sys_bat_06);       //系统电池-电量2
        text_value_sys_ram_01 = (TextView) requireView().findViewById(R.id.text_value_sys_ram_01);       //系统内存-总量
        text_value_sys_ram_02 = (TextView) requireView().findViewById(R.id.text_value_sys_ram_02);       //系统内存-已用
        text_value_sys_ram_03 = (TextView) requireView().findViewById(R.id.text_value_sys_ram_03);       //系统内存-可用
        text_value_sys_ram_04 = (TextView) requireView().findViewById(R.id.text_value_sys_ram_04);       //系统内存-用量
        text_value_int_sto_01 = (TextView) requireView().findViewById(R.id.text_value_int_sto_01);       //内部存储-总量
        text_value_int_sto_02 = (TextView) requireView().findViewById(R.id.text_value_int_sto_02);       //内部存储-已用
        text_value_int_sto_03 = (TextView) requireView().findViewById(R.id.text_value_int_sto_03);       //内部存储-可用
        text_value_int_sto_04 = (TextView) requireView().findViewById(R.id.text_value_int_sto_04);       //内部存储-用量
        text_value_ext_sto_01 = (TextView) requireView().findViewById(R.id.text_value_ext_sto_01);       //外部存储-总量
        text_value_ext_sto_02 = (TextView) requireView().findViewById(R.id.text_value_ext_sto_02);       //外部存储-已用
        text_value_ext_sto_03 = (TextView) requireView().findViewById(R.id.text_value_ext_sto_03);       //外部存储-可用
        text_value_ext_sto_04 = (TextView) requireView().findViewById(R.id.text_value_ext_sto_04);       //外部存储-用量
        text_value_sys_cac_01 = (TextView) requireView().findViewById(R.id.text_value_sys_cac_01);       //系统缓存-总量
        text_value_sys_cac_02 = (TextView) requireView().findViewById(R.id.text_value_sys_cac_02);       //系统缓存-已用
        text_value_sys_cac_03 = (TextView) requireView().findViewById(R.id.text_value_sys_cac_03);       //系统缓存-可用
        text_value_sys_cac_04 = (TextView) requireView().findViewById(R.id.text_value_sys_cac_04);       //系统缓存-用量
        text_value_sys_inf_01 = (TextView) requireView().findViewById(R.id.text_value_sys_inf_01);       //系统信息-品牌
        text_value_sys_inf_02 = (TextView) requireView().findViewById(R.id.text_value_sys_inf_02);       //系统信息-制造商
        text_value_sys_inf_03 = (TextView) requireView().findViewById(R.id.text_value_sys_inf_03);       //系统信息-型号
        text_value_sys_inf_04 = (TextView) requireView().findViewById(R.id.text_value_sys_inf_04);       //系统信息-版本
        text_value_sys_inf_05 = (TextView) requireView().findViewById(R.id.text_value_sys_inf_05);       //系统信息-API

        text_value_net_inf_01 = (TextView) requireView().findViewById(R.id.text_value_net_inf_01);       //网络信息-网络连接类型
        text_value_net_inf_02 = (TextView) requireView().findViewById(R.id.text_value_net_inf_02);       //网络信息-网络接口名称
        text_value_net_inf_04 = (TextView) requireView().findViewById(R.id.text_value_net_inf_04);       //网络信息-IPv4
        text_value_net_inf_05 = (TextView) requireView().findViewById(R.id.text_value_net_inf_05);       //网络信息-外网IP

        text_value_scrn_inf_01 = (TextView) requireView().findViewById(R.id.text_value_scrn_inf_01);   //屏幕信息-分辨率
        text_value_scrn_inf_02 = (TextView) requireView().findViewById(R.id.text_value_scrn_inf_02);   //屏幕信息-像素密度
        text_value_cpu_inf_01 = (TextView) requireView().findViewById(R.id.text_value_cpu_inf_01);   //CPU-信息

        batteryIcon = requireView().findViewById(R.id.battery_icon);
        ramIcon = requireView().findViewById(R.id.ram_icon);
        internalStorageIcon = requireView().findViewById(R.id.internal_storage_icon);
        externalStorageIcon = requireView().findViewById(R.id.external_storage_icon);
        cacheIcon = requireView().findViewById(R.id.cache_icon);

        // Set background colors using ContextCompat for better compatibility
        main_layout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_common_page));

        // Start data loading tasks
        mStart01 = System.currentTimeMillis();
        // mStart01 is stamped just before this call, so the logged load time covers the dialog
        // setup, the io work and the view updates. The banner is then started from a post on its
        // container, which runs after layout.
        BackgroundTaskLoadPage();

        // Initialize Ads
        adContainerView = requireView().findViewById(R.id.ad_view_container);
        // Start ad loading after the layout pass to ensure the container has been measured.
        adContainerView.post(() -> this.showBanner());
    }

    /**
     * Called when the fragment's view has been detached.
     */
    @Override
    public void onDestroyView() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroyView()");
        // Dispose background tasks to prevent memory leaks
        if (BackgroundTaskLoadPage != null && !BackgroundTaskLoadPage.isDisposed()) {
            // Once disposed, the subscriber is no longer called, so a load still running cannot
            // write into views that are about to be destroyed.
            BackgroundTaskLoadPage.dispose();
            BackgroundTaskLoadPage = null;
        }
        if (backgroundTaskPublicIP != null && !backgroundTaskPublicIP.isDisposed()) {
            backgroundTaskPublicIP.dispose();
            backgroundTaskPublicIP = null;
        }
        if (bannerAdManager != null) {
            // Destroyed and cleared, so a recreated view gets a new manager from showBanner, bound
            // to its new container.
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
        super.onDestroyView();
    }

    /**
     * Called when all saved state has been restored into the view hierarchy of the fragment.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewStateRestored()");
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Creates the banner ad manager if needed and shows the banner when allowed.
     */
    private void showBanner() {
        // Created at most once per view and bound to this fragment and the current container;
        // showBannerIfAllowed is called on every invocation.
        if (bannerAdManager == null) {
            bannerAdManager = new AdmobBannerManager(this, adContainerView,
                    "ca-app-pub-0000000000000000/0000000000");
        }
        bannerAdManager.showBannerIfAllowed();
    }

    /**
     * Sets up the new menu provider (for overflow options).
     */
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing first removes items that were added to the menu before this provider's
                // turn, so the helper's common items are not appended to them.
                menu.clear();
                Context context = getContext();
                // Without a context the menu stays empty.
                if (context == null) return;

                OverflowMenuHelper.addCommonMenuItems(menu, context);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();

                // Common items are handled by the helper; returning false for anything else lets
                // the activity and other providers process the item.
                if (OverflowMenuHelper.handleCommonMenuItem(SystemInfoFragment.this, itemId)) {
                    return true;
                }

                return false;
            }
        };
        // Tied to the view lifecycle at RESUMED, so the items appear only while the view is
        // resumed, and the provider is removed when the view is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * The {@link BroadcastReceiver} that listens for battery changes.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // Runs on the main thread for each battery broadcast between onStart and onStop, which lie
        // within the view's lifetime, so the text views are bound. It repeats the loader's text
        // conversions but leaves batLevel, the progress bar and its colour unchanged.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Same level text as the loader: "-1%" if the extra is missing.
                infoBattLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) + "%";
            } catch (Exception ex) {
                Logger.e(LOG_TAG1, LOG_TAG2, ex);
            }
            try {
                // Same int division as the loader, so 315 gives "31℃". nf is null until the loader
                // sets it, so an early broadcast fails here and in the next block, and the
                // previous texts stay.
                infoTemperature = nf.format(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10) + "℃";
            } catch (Exception ex) {
                Logger.e(LOG_TAG1, LOG_TAG2, ex);
            }
            try {
                infoTemperatureF = nf.format(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10d * 1.8d + 32.0d) + "℉";
            } catch (Exception ex) {
                Logger.e(LOG_TAG1, LOG_TAG2, ex);
            }
            try {
                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                // The unknown text first, then the same five health mappings as the loader.
                infoBattHealth = getString(R.string.text_unknown);
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        infoBattHealth = getString(R.string.text_bat_stat_good);
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        infoBattHealth = getString(R.string.text_bat_stat_dead);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        infoBattHealth = getString(R.string.text_bat_stat_over_heat);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        infoBattHealth = getString(R.string.text_bat_stat_over_volt);
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        infoBattHealth = getString(R.string.text_bat_stat_failure);
                        break;
                }
            } catch (Exception ex) {
                Logger.e(LOG_TAG1, LOG_TAG2, ex);
            }

            // Are we charging / charged?
            try {
                // How are we charging?
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // The same four status mappings; any other code keeps the unknown text.
                infoBattStatus = getString(R.string.text_unknown);
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        infoBattStatus = getString(R.string.text_bat_stat_charging);
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        infoBattStatus = getString(R.string.text_bat_stat_discharg);
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        infoBattStatus = getString(R.string.text_bat_stat_full);
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        infoBattStatus = getString(R.string.text_bat_stat_not_charg);
                        break;
                }
            } catch (Exception ex) {
                Logger.e(LOG_TAG1, LOG_TAG2, ex);
            }
            try {
                // Writes all six battery texts directly, so the display follows broadcasts even
                // after the loader has finished; _03 and _06 show the same level string.
                text_value_sys_bat_01.setText(infoTemperature);
                text_value_sys_bat_02.setText(infoTemperatureF);
                text_value_sys_bat_03.setText(infoBattLevel);
                text_value_sys_bat_04.setText(infoBattHealth);
                text_value_sys_bat_05.setText(infoBattStatus);
                text_value_sys_bat_06.setText(infoBattLevel);
            } catch (Exception ex) {
                Logger.e(LOG_TAG1, LOG_TAG2, ex);
            }
        }
    };
}
