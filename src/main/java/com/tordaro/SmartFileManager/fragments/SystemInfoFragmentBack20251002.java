/*
 * Collects a snapshot of the device and shows it on a system-information screen. It covers
 * battery, RAM, internal, external and cache storage, CPU load, build, network, screen and CPU
 * details, with colored progress bars. onViewCreated binds every view and starts
 * BackgroundTaskLoadPage, whose callable fills plain instance fields on an RxJava io thread; its
 * main-thread subscriber then copies those fields into the views, picks a color band for each
 * gauge, and one second later starts BackgroundTaskPublicIP for the public-address label. Between
 * onStart and onPause, batteryReceiver rewrites the battery labels on each battery broadcast,
 * reusing the same fields and the number formatter that the load task creates.
 */
package com.tordaro.SmartFileManager.fragments;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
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
import android.view.WindowManager;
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
import com.tordaro.SmartFileManager.utils.AdmobBannerManager;
import com.tordaro.SmartFileManager.utils.CommonUtils;
import com.tordaro.SmartFileManager.utils.CustomProgressDialog;
import com.tordaro.SmartFileManager.utils.DelayedProgressHelper;
import com.tordaro.SmartFileManager.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.utils.Logger;
import com.tordaro.SmartFileManager.utils.SmartAppsUtils;
import com.tordaro.SmartFileManager.utils.StorageUtils;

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
import java.util.StringTokenizer;

/**
 * Holds both the one-shot loading pipeline and the live battery receiver. Every measured value
 * lives in a field, so the background callable, the main-thread subscriber and the receiver share
 * results through fields rather than return values.
 */
public class SystemInfoFragmentBack20251002 extends Fragment implements View.OnClickListener {
    private final static String LOG_TAG1 = "SystemInfoFragment";
    private final static String LOG_TAG2 = "FM";
    /**
     * Item id used both when the item is added in onCreateMenu and when onMenuItemSelected matches
     * the tapped item; the two uses must stay equal.
     */
    private static final int MENU_RECOMMEND = 1008;
    /**
     * Created lazily in the post callback of onViewCreated, then paused, resumed and destroyed
     * from the matching lifecycle methods; each of those checks for null because the post may not
     * have run yet.
     */
    private AdmobBannerManager bannerAdManager;
    private FrameLayout adContainerView;
    Context mContext = null;
    LinearLayout main_layout;
    //Views
    ProgressBar batteryLevel, ramProgressBar, intStorageProgressBar, extStorageProgressBar, sysCacheProgressBar;
    ImageView batteryIcon, ramIcon, internalStorageIcon, externalStorageIcon, cacheIcon;
    TextView text_value_sys_bat_01, text_value_sys_bat_02, text_value_sys_bat_03, text_value_sys_bat_04, text_value_sys_bat_05, text_value_sys_bat_06;
    TextView text_value_sys_ram_01, text_value_sys_ram_02, text_value_sys_ram_03, text_value_sys_ram_04;
    TextView text_value_int_sto_01, text_value_int_sto_02, text_value_int_sto_03, text_value_int_sto_04, text_value_ext_sto_01, text_value_ext_sto_02, text_value_ext_sto_03, text_value_ext_sto_04;
    TextView text_value_sys_cac_01, text_value_sys_cac_02, text_value_sys_cac_03, text_value_sys_cac_04;
    TextView text_value_sys_inf_01, text_value_sys_inf_02, text_value_sys_inf_03, text_value_sys_inf_04, text_value_sys_inf_05;
    TextView text_value_net_inf_01, text_value_net_inf_02, text_value_net_inf_04, text_value_net_inf_05;
    TextView text_value_scrn_inf_01, text_value_scrn_inf_02, text_value_cpu_inf_01;

    /**
     * Battery text fields start as "NA", so a label keeps that placeholder when the sticky battery
     * intent is missing or its read throws; both the load task and batteryReceiver overwrite them.
     */
    String infoBattLevel = "NA";
    String infoTemperature = "NA";
    String infoTemperatureF = "NA";
    String infoBattHealth = "NA";
    String infoBattStatus = "NA";

    /**
     * Created by the load task on its background thread. batteryReceiver also formats temperatures
     * with it, so a broadcast that arrives before the task has run finds it null, throws inside
     * its own try and leaves the previous temperature text.
     */
    NumberFormat nf;
    /**
     * Sticky ACTION_BATTERY_CHANGED intent returned by registering a null receiver; when the
     * system returns none, each battery read below throws and is logged, leaving the placeholders.
     */
    Intent bat;

    /**
     * Raw EXTRA_LEVEL value used as the battery bar's progress and to pick its color band; it is
     * -1 when the extra is absent, which lands in the lowest band.
     */
    int batLevel = 0;
    /**
     * Byte counts for RAM and the three storage areas; the used figure in each group is total
     * minus available, computed once per load.
     */
    long infoTotalRam, infoAvailRam, infoRealUsedRam;
    long infoTotalInt, infoAvailInt, infoUsedInt;
    long infoTotalExt, infoAvailExt, infoUsedExt;
    long infoTotalCac, infoAvailCac, infoUsedCac;
    /**
     * In each group, Value1 holds the total in whole megabytes (bar max) and Value2 the used
     * megabytes (bar progress). Value3 holds the truncated used percentage that picks the color
     * band, except ramValue3, which holds available megabytes.
     */
    int ramValue1 = 0, ramValue2 = 0, ramValue3 = 0;
    int intStoValue1 = 0, intStoValue2 = 0, intStoValue3 = 0;
    int extStoValue1 = 0, extStoValue2 = 0, extStoValue3 = 0;
    int sysCacheValue1 = 0, sysCacheValue2 = 0, sysCacheValue3 = 0;
    int cpuValue1 = 0, cpuValue2 = 0, cpuValue3 = 0;
    /**
     * Filled by calculateCpu with five percentages, one per counter difference.
     */
    double cpuValue[];
    /**
     * Two-element array from getSimpleRamInfo: total bytes at index 0, available bytes at index 1.
     */
    long getRamUsage[];

    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    String infoBrand = "NA";
    String infoManufacturer = "NA";
    String infoModel = "NA";
    String infoVersion = "NA";
    String infoSDK = "NA";
    String netType = "NA";
    String netSubType = "NA";
    @SuppressLint("NewApi")
    String netLocal = "NA";

    /**
     * Start stamp taken just before the load task starts. The subscriber subtracts it from mEnd01
     * and logs the difference in seconds, so 2350 ms logs 2.35.
     */
    long mStart01 = 0;
    long mEnd01 = 0;

    /**
     * Handle of the load subscription, disposed by its own subscriber after the UI is filled. The
     * field is assigned on the main thread before any result can run, because observeOn posts the
     * result to the main looper, where it waits until the current main-thread work (onViewCreated)
     * returns.
     */
    Disposable BackgroundTaskLoadPage;
    /**
     * Last public-address text; it starts empty and keeps its previous value when the lookup
     * throws.
     */
    String response02 = "";
    Disposable backgroundTaskPublicIP;

    /**
     * Set only from the message of an IllegalArgumentException caught by the callable's outer
     * handler; when non-null, the subscriber shows it as a toast.
     */
    String error01 = null;

    public SystemInfoFragmentBack20251002() {
        // Required empty public constructor
    }

    /**
     * Runs the whole page load. It builds a progress dialog and hands it to a delayed helper with
     * a 2000 ms delay, then gathers all readings on an io thread. On the main thread it writes
     * them into the views, colors each gauge, schedules the public-address lookup one second
     * later, logs the load time and dismisses the dialog. Each reading and each view update sits
     * in its own try, so one failing source keeps its fields at their earlier values while the
     * rest still load.
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void BackgroundTaskLoadPage() {
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage onPreExecute");

            // The factory result is cast to CustomProgressDialog; requireActivity throws when the
            // fragment is detached, and the method's outer catch logs that and skips the whole
            // load.
            CustomProgressDialog mPd = (CustomProgressDialog) CommonUtils.CustomProgressDialog(requireActivity());

            // The first lambda shows the dialog and the second dismisses it. The show action
            // checks that the activity still exists and is not finishing, since showing a dialog
            // for a finishing activity can throw.
            DelayedProgressHelper progressHelper = new DelayedProgressHelper(
                    () -> {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            try {
                                mPd.show();
                            } catch (Exception e01) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e01);
                            }
                        }
                    },
                    () -> {
                        // The dismiss action only touches a dialog that is currently showing, so
                        // it does nothing when the delayed show has not happened.
                        if (mPd.isShowing()) {
                            try {
                                mPd.dismiss();
                            } catch (Exception e02) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e02);
                            }
                        }
                    },
                    2000 // 2초 지연
            );
            // Started before the background work so the dialog timer runs alongside the load;
            // progressHelper.dismiss() at the end of the subscriber closes it.
            progressHelper.showDelayed();


            // fromCallable runs this block once per subscription on the io scheduler. It writes
            // every result into fields instead of returning them; both return points yield false,
            // and the subscriber ignores that value.
            BackgroundTaskLoadPage = Observable.fromCallable(() -> {
                        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage doInBackground");

                        // Only statements outside the per-section try blocks can reach the outer
                        // IllegalArgumentException handler: creating the formatter and fetching
                        // the battery intent are the two that are not wrapped.
                        try {
                            //Get Formater
                            nf = NumberFormat.getNumberInstance();
                            // Registering a null receiver subscribes to nothing; it only returns
                            // the current sticky battery broadcast, so these values are a snapshot
                            // taken at load time.
                            bat = requireActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                            //Get Battery Level
                            try {
                                // Level is shown as reported with a percent sign appended: 73
                                // becomes "73%", and a missing extra gives "-1%".
                                infoBattLevel = bat.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) + "%";
                            } catch (Exception e01) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e01);
                            }

                            //Get Temperature
                            try {
                                // Temperature arrives in tenths of a degree Celsius. Integer
                                // division drops the fraction, so 315 becomes 31 and the label
                                // reads "31℃".
                                infoTemperature = nf.format(bat.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10) + "\u2103";
                            } catch (Exception e02) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e02);
                            }

                            //Get Temperature Fahrenheit
                            try {
                                // Dividing by 10.0 keeps the fraction here: 315 gives 31.5 × 1.8 +
                                // 32 = 88.7, formatted by the default-locale number format as
                                // "88.7℉".
                                infoTemperatureF = nf.format(bat.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0 * 1.8 + 32) + "\u2109";
                            } catch (Exception e03) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e03);
                            }

                            //Get Battery Health
                            try {
                                // The localized unknown text is assigned first, so any health code
                                // outside the five handled cases, including the default used when
                                // the extra is missing, shows as unknown.
                                int health = bat.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                                infoBattHealth = getString(R.string.text_bat_stat_unknown);
                                switch (health) {
                                    case BatteryManager.BATTERY_HEALTH_DEAD:
                                        infoBattHealth = getString(R.string.text_bat_stat_dead);
                                        break;

                                    case BatteryManager.BATTERY_HEALTH_GOOD:
                                        infoBattHealth = getString(R.string.text_bat_stat_good);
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

                                    default:
                                        break;
                                }
                            } catch (Exception e04) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e04);
                            }

                            //Get Battery Status
                            try {
                                // Same pattern as health: unknown text first, then one of four
                                // status codes replaces it; any other code keeps the unknown text.
                                int status = bat.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                                infoBattStatus = getString(R.string.text_bat_stat_unknown);
                                switch (status) {
                                    case BatteryManager.BATTERY_STATUS_CHARGING:
                                        infoBattStatus = getString(R.string.text_bat_stat_discharg);
                                        break;
                                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                                        infoBattStatus = getString(R.string.text_bat_stat_discharg);
                                        break;
                                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                                        infoBattStatus = getString(R.string.text_bat_stat_not_charg);
                                        break;
                                    case BatteryManager.BATTERY_STATUS_FULL:
                                        infoBattStatus = getString(R.string.text_bat_stat_full);
                                        break;
                                }
                            } catch (Exception e05) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e05);
                            }

                            //Get BatLevel
                            try {
                                // Kept separately as an int because the subscriber compares it
                                // against the band thresholds and feeds it to the progress bar.
                                batLevel = bat.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value batLevel : " + batLevel);
                            } catch (Exception e06) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e06);
                            }

                            //Get RamUsage
                            try {
                                // requireContext throws when the fragment is detached; the catch
                                // then leaves all RAM fields at their earlier values.
                                getRamUsage = getSimpleRamInfo(requireContext());
                                infoTotalRam = getRamUsage[0];
                                infoAvailRam = getRamUsage[1];
                                infoRealUsedRam = infoTotalRam - infoAvailRam;

                                // Dividing twice by 1024 turns bytes into whole mebibytes so the
                                // value fits a ProgressBar int: 8,589,934,592 bytes gives 8192.
                                ramValue1 = (int) (infoTotalRam / 1024 / 1024);
                                ramValue2 = (int) (infoRealUsedRam / 1024 / 1024);
                                ramValue3 = (int) (infoAvailRam / 1024 / 1024);
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value ramValue3 : " + ramValue3);
                            } catch (Exception e07) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e07);
                            }

                            //Get Internal Storage
                            try {
                                // The returned array is read as total bytes at index 0 and
                                // available bytes at index 1, the same layout as getSimpleRamInfo.
                                long[] getInStorUsage = StorageUtils.getInternalStorageInfo(requireActivity());
                                infoTotalInt = getInStorUsage[0];
                                infoAvailInt = getInStorUsage[1];
                                infoUsedInt = infoTotalInt - infoAvailInt;

                                intStoValue1 = (int) (infoTotalInt / 1024 / 1024);
                                intStoValue2 = (int) (infoUsedInt / 1024 / 1024);
                                // The percentage comes from the truncated megabyte values, not the
                                // bytes, and is truncated again. For example, 95367 used of 122070
                                // MB gives 78.12… and so 78. When the total is under 1 MB, both
                                // ints are 0; 0.0/0 is NaN, which casts to 0.
                                intStoValue3 = (int) ((double) intStoValue2 / intStoValue1 * 100);
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value intStoValue3 : " + intStoValue3);
                            } catch (Exception e08) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e08);
                            }

                            //Get External Storage
                            try {
                                // Same calculation as internal storage, applied to the external
                                // storage reading.
                                long[] getExStorUsage = StorageUtils.getExternalStorageInfo(requireActivity());
                                infoTotalExt = getExStorUsage[0];
                                infoAvailExt = getExStorUsage[1];
                                infoUsedExt = infoTotalExt - infoAvailExt;

                                extStoValue1 = (int) (infoTotalExt / 1024 / 1024);
                                extStoValue2 = (int) (infoUsedExt / 1024 / 1024);
                                extStoValue3 = (int) ((double) extStoValue2 / extStoValue1 * 100);
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value extStoValue3 : " + extStoValue3);
                            } catch (Exception e09) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e09);
                            }

                            //Get Cache Storage
                            try {
                                // Same calculation again for the cache area, feeding the cache
                                // gauge that only the second styling pass touches.
                                long[] getCacheStorUsage = StorageUtils.getCacheStorageInfo(requireActivity());
                                infoTotalCac = getCacheStorUsage[0];
                                infoAvailCac = getCacheStorUsage[1];
                                infoUsedCac = infoTotalCac - infoAvailCac;

                                sysCacheValue1 = (int) (infoTotalCac / 1024 / 1024);
                                sysCacheValue2 = (int) (infoUsedCac / 1024 / 1024);
                                sysCacheValue3 = (int) ((double) sysCacheValue2 / sysCacheValue1 * 100);
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value extStoValue3 : " + sysCacheValue3);
                            } catch (Exception e10) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e10);
                            }

                            //CPU Calculation
                            try {
                                // calculateCpu keeps this io thread busy for about one second
                                // between its two samples, so the load cannot finish sooner than
                                // that.
                                cpuValue = new double[4];
                                cpuValue = calculateCpu();
                                // With a fixed denominator of 100, cpuValue3 equals cpuValue2,
                                // which is the truncated share of the first counter difference
                                // (user time). A user share of 10.0 gives 10 for both.
                                cpuValue1 = 100;
                                cpuValue2 = (int) cpuValue[0];
                                cpuValue3 = (int) ((double) cpuValue2 / cpuValue1 * 100);
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value cpuValue3 : " + cpuValue3);
                            } catch (Exception e11) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e11);
                            }

                            //GET Phone Info
                            try {
                                // Build constants do not change at runtime; the brand is
                                // upper-cased while the other fields are shown as reported.
                                infoBrand = Build.BRAND.toUpperCase();
                                infoManufacturer = Build.MANUFACTURER;
                                infoModel = Build.MODEL;
                                infoVersion = Build.VERSION.RELEASE;
                                infoSDK = Build.VERSION.SDK_INT + "";
                            } catch (Exception e12) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e12);
                            }

                            //GET Network Info
                            try {
                                // Connectivity readings use only the active default network; the
                                // MissingPermission suppression covers calls that need
                                // network-state access.
                                @SuppressLint("MissingPermission") ConnectivityManager connectivityManager = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

                                // getActiveNetwork returns null when there is no default network.
                                // In that case all three network fields keep their previous
                                // values, "NA" on the first load.
                                Network network = connectivityManager.getActiveNetwork();

                                if (network != null) {
                                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                                    LinkProperties linkProperties = connectivityManager.getLinkProperties(network);

                                    // Reset to null before the check, so when capabilities are
                                    // unavailable the label receives null rather than keeping
                                    // "NA". Transports are tested in the order Wi-Fi, cellular,
                                    // Ethernet, so a network carrying more than one reports the
                                    // first match.
                                    netType = null;
                                    if (capabilities != null) {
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

                                    // The link's interface name, for example wlan0, is what the
                                    // subtype label shows; it stays null when link properties are
                                    // unavailable.
                                    netSubType = null;
                                    if (linkProperties != null) {
                                        netSubType = linkProperties.getInterfaceName();
                                    }

                                    // getNetAddressInfo lists every non-loopback IPv4 address on
                                    // every interface, not only those of the active network.
                                    netLocal = null;
                                    netLocal = getNetAddressInfo();

                                    Logger.d(LOG_TAG1, LOG_TAG2, "netType: " + netType + ", netSubType: " + netSubType + ", netLocal: " + netLocal);
                                } else {
                                    Logger.d(LOG_TAG1, LOG_TAG2, "No active network.");
                                }
                            } catch (Exception e13) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e13);
                            }

                            try {
                                @SuppressLint("NewApi") ProcessBuilder cmd;
                                InputStream in = null;
                                // Runs cat as a child process to read /proc/cpuinfo; the full text
                                // is kept for the CPU label.
                                String[] args = {"/system/bin/cat", "/proc/cpuinfo"};

                                cmd = new ProcessBuilder(args);
                                Process process = cmd.start();

                                in = process.getInputStream();
                                // Reads in 4096-byte chunks and appends each decoded chunk to
                                // cpu_info using the platform default charset.
                                byte[] re = new byte[4096];
                                cpu_info = "";
                                int len;
                                while ((len = in.read(re)) != -1) {
                                    cpu_info = cpu_info + new String(re, 0, len);
                                }

                                try {
                                    in.close();
                                    in = null;
                                } catch (Exception e) {
                                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                                }

                            } catch (Exception e) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }

                        } catch (IllegalArgumentException e) {
                            // Recorded for the subscriber to show as a toast; the callable still
                            // completes normally with false.
                            error01 = e.getMessage();
                            return false;
                        }

                        return false;
                    }).subscribeOn(Schedulers.io()) // 백그라운드 작업 스레드
                    .observeOn(AndroidSchedulers.mainThread()) // UI 스레드에서 동작
                    .subscribe(result -> {
                        //onPostExecuted
                        if (error01 != null) {
                            // The toast uses requireActivity, which throws after detachment; the
                            // catch stops that from skipping the view updates below.
                            try {
                                Toast.makeText(requireActivity(), error01, Toast.LENGTH_SHORT).show();
                            } catch (Exception e00) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e00);
                            }
                        }

                        // The level string feeds both the plain level label and the label under
                        // the battery bar.
                        try {
                            //Update UI
                            text_value_sys_bat_01.setText(infoTemperature);
                            text_value_sys_bat_02.setText(infoTemperatureF);
                            text_value_sys_bat_03.setText(infoBattLevel);
                            text_value_sys_bat_04.setText(infoBattHealth);
                            text_value_sys_bat_05.setText(infoBattStatus);
                            text_value_sys_bat_06.setText(infoBattLevel);
                        } catch (Exception e00) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e00);
                        }

                        try {
                            batteryLevel.setMax(100);

                            // Battery bands run from best at high charge to worst at low charge:
                            // 80 and up, 60–79, 40–59, 20–39, below 20. Each band pairs a progress
                            // drawable with a color applied to the icon and the level text. For
                            // example, a level of 65 selects progressbar_style2_02 and level_good.
                            if (batLevel >= 80) {
                                // 레벨 1: 매우 높음 (80-100%)
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_01));
                                int excellentColor01 = ContextCompat.getColor(requireContext(), R.color.level_excellent); // 최고 색상
                                batteryIcon.setColorFilter(excellentColor01);
                                text_value_sys_bat_06.setTextColor(excellentColor01);
                            } else if (batLevel >= 60) {
                                // 레벨 2: 높음 (60-79%)
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_02));
                                int goodColor02 = ContextCompat.getColor(requireContext(), R.color.level_good); // 좋은 색상
                                batteryIcon.setColorFilter(goodColor02);
                                text_value_sys_bat_06.setTextColor(goodColor02);
                            } else if (batLevel >= 40) {
                                // 레벨 3: 중간 (40-59%)
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_03));
                                int warningColor03 = ContextCompat.getColor(requireContext(), R.color.level_warning); // 경고 색상
                                batteryIcon.setColorFilter(warningColor03);
                                text_value_sys_bat_06.setTextColor(warningColor03);
                            } else if (batLevel >= 20) {
                                // 레벨 4: 낮음 (20-39%)
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_04));
                                int criticalColor04 = ContextCompat.getColor(requireContext(), R.color.level_critical); // 심각한 경고 색상
                                batteryIcon.setColorFilter(criticalColor04);
                                text_value_sys_bat_06.setTextColor(criticalColor04);
                            } else {
                                // 레벨 5: 매우 낮음 (0-19%)
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_05));
                                int dangerColor05 = ContextCompat.getColor(requireContext(), R.color.level_danger); // 위험 색상

                                batteryIcon.setColorFilter(dangerColor05);
                                text_value_sys_bat_06.setTextColor(dangerColor05);
                            }
                            // Max is fixed at 100, and the raw level becomes the progress.
                            batteryLevel.setProgress(batLevel);
                        } catch (Exception e01) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e01);
                        }

                        try {
                            text_value_sys_ram_01.setText(getFileSize(infoTotalRam));
                            text_value_sys_ram_02.setText(getFileSize(infoRealUsedRam));
                            text_value_sys_ram_03.setText(getFileSize(infoAvailRam));
                            // Percent text is computed in double from bytes and formatted to two
                            // decimals in the default locale: 6 GiB used of 8 GiB gives "75.00%".
                            text_value_sys_ram_04.setText(String.format("%.2f", (((double) infoTotalRam - (double) infoAvailRam) / infoTotalRam) * 100) + "%");

                            // 1. ProgressBar 기본 설정
                            ramProgressBar.setMax(ramValue1);
                            // RAM bands run the other way from the battery bands, since higher
                            // usage is worse. The int cast truncates, so 89.99% falls in the 80–89
                            // band and 75% in the warning band. The bar's max is total megabytes
                            // and its progress is used megabytes, so it fills in roughly the same
                            // proportion as this percentage.
                            int percentage = (int) (((double) infoTotalRam - (double) infoAvailRam) / infoTotalRam * 100);

                            // 3. 배경 및 상태 색상 설정
                            if (percentage >= 90) {
                                // 레벨 5: 매우 높음 (90-100%)
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_05));
                                int dangerColor05 = ContextCompat.getColor(requireContext(), R.color.level_danger); // 위험 색상
                                ramIcon.setColorFilter(dangerColor05);
                                text_value_sys_ram_04.setTextColor(dangerColor05);
                            } else if (percentage >= 80) {
                                // 레벨 4: 높음 (80-89%)
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_04));
                                int criticalColor04 = ContextCompat.getColor(requireContext(), R.color.level_critical); // 심각한 경고 색상
                                ramIcon.setColorFilter(criticalColor04);
                                text_value_sys_ram_04.setTextColor(criticalColor04);
                            } else if (percentage >= 70) {
                                // 레벨 3: 중간 (70-79%)
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_03));
                                int warningColor03 = ContextCompat.getColor(requireContext(), R.color.level_warning); // 경고 색상
                                ramIcon.setColorFilter(warningColor03);
                                text_value_sys_ram_04.setTextColor(warningColor03);
                            } else if (percentage >= 60) {
                                // 레벨 2: 낮음 (60-69%)
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_02));
                                int goodColor02 = ContextCompat.getColor(requireContext(), R.color.level_good); // 좋은 색상
                                ramIcon.setColorFilter(goodColor02);
                                text_value_sys_ram_04.setTextColor(goodColor02);
                            } else {
                                // 레벨 1: 매우 낮음 (0-59%)
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_01));
                                int excellentColor01 = ContextCompat.getColor(requireContext(), R.color.level_excellent); // 최고 색상
                                ramIcon.setColorFilter(excellentColor01);
                                text_value_sys_ram_04.setTextColor(excellentColor01);
                            }

                            // Progress is used megabytes, set after the drawable so the new
                            // drawable shows the current level.
                            ramProgressBar.setProgress(ramValue2);

                        } catch (Exception e01) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e01);
                        }

                        try {
                            //Set Labels
                            text_value_int_sto_01.setText(getFileSize(infoTotalInt));
                            text_value_int_sto_02.setText(getFileSize(infoUsedInt));
                            text_value_int_sto_03.setText(getFileSize(infoAvailInt));
                            // The label uses the exact byte ratio, while the band below uses
                            // intStoValue3 from rounded megabytes. Near a band edge the two can
                            // differ slightly, for example text "78.13%" while the band tests 78.
                            text_value_int_sto_04.setText(String.format("%.2f", ((double) infoUsedInt / infoTotalInt) * 100) + "%");
                            //Calculate used percentage

                            intStorageProgressBar.setMax(intStoValue1);
                            // Bands are 90 and up, 80–89, 70–79, 60–69 and below 60, with the
                            // highest usage getting the danger color; 78 selects
                            // progressbar_style2_03 and level_warning.
                            if (intStoValue3 >= 90) {
                                // 레벨 5: 매우 높음 (90-100%)
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_05));
                                int dangerColor05 = ContextCompat.getColor(requireContext(), R.color.level_danger); // 위험 색상
                                internalStorageIcon.setColorFilter(dangerColor05);
                                text_value_int_sto_04.setTextColor(dangerColor05);
                            } else if (intStoValue3 >= 80) {
                                // 레벨 4: 높음 (80-89%)
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_04));
                                int criticalColor04 = ContextCompat.getColor(requireContext(), R.color.level_critical); // 심각한 경고 색상
                                internalStorageIcon.setColorFilter(criticalColor04);
                                text_value_int_sto_04.setTextColor(criticalColor04);
                            } else if (intStoValue3 >= 70) {
                                // 레벨 3: 중간 (70-79%)
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_03));
                                int warningColor03 = ContextCompat.getColor(requireContext(), R.color.level_warning); // 경고 색상
                                internalStorageIcon.setColorFilter(warningColor03);
                                text_value_int_sto_04.setTextColor(warningColor03);
                            } else if (intStoValue3 >= 60) {
                                // 레벨 2: 낮음 (60-69%)
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_02));
                                int goodColor02 = ContextCompat.getColor(requireContext(), R.color.level_good); // 좋은 색상
                                internalStorageIcon.setColorFilter(goodColor02);
                                text_value_int_sto_04.setTextColor(goodColor02);
                            } else {
                                // 레벨 1: 매우 낮음 (0-59%)
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_01));
                                int excellentColor01 = ContextCompat.getColor(requireContext(), R.color.level_excellent); // 최고 색상
                                internalStorageIcon.setColorFilter(excellentColor01);
                                text_value_int_sto_04.setTextColor(excellentColor01);
                            }

                            // Progress in used megabytes against a max of total megabytes gives
                            // the same ratio as intStoValue3.
                            intStorageProgressBar.setProgress(intStoValue2);

                        } catch (Exception e01) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e01);
                        }

                        // Only logs whether external storage is mounted read-write or read-only;
                        // the external figures below are written either way.
                        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage onPostExecute() isExternalStorageAvailable():" + isExternalStorageAvailable());
                        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage onPostExecute() isExternalStorageReadOnly():" + isExternalStorageReadOnly());

                        try {
                            //Set Labels
                            text_value_ext_sto_01.setText(getFileSize(infoTotalExt));
                            text_value_ext_sto_02.setText(getFileSize(infoUsedExt));
                            text_value_ext_sto_03.setText(getFileSize(infoAvailExt));
                            // Same rules as internal storage. A total of 0 bytes gives NaN in the
                            // percent text, and extStoValue3 of 0 selects the lowest band.
                            text_value_ext_sto_04.setText(String.format("%.2f", ((double) infoUsedExt / infoTotalExt) * 100) + "%");
                            //Calculate used percentage

                            extStorageProgressBar.setMax(extStoValue1);
                            if (extStoValue3 >= 90) {
                                // 레벨 5: 매우 높음 (90-100%)
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_05));
                                int dangerColor05 = ContextCompat.getColor(requireContext(), R.color.level_danger); // 위험 색상
                                externalStorageIcon.setColorFilter(dangerColor05);
                                text_value_ext_sto_04.setTextColor(dangerColor05);
                            } else if (extStoValue3 >= 80) {
                                // 레벨 4: 높음 (80-89%)
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_04));
                                int criticalColor04 = ContextCompat.getColor(requireContext(), R.color.level_critical); // 심각한 경고 색상
                                externalStorageIcon.setColorFilter(criticalColor04);
                                text_value_ext_sto_04.setTextColor(criticalColor04);
                            } else if (extStoValue3 >= 70) {
                                // 레벨 3: 중간 (70-79%)
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_03));
                                int warningColor03 = ContextCompat.getColor(requireContext(), R.color.level_warning); // 경고 색상
                                externalStorageIcon.setColorFilter(warningColor03);
                                text_value_ext_sto_04.setTextColor(warningColor03);
                            } else if (extStoValue3 >= 60) {
                                // 레벨 2: 낮음 (60-69%)
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_02));
                                int goodColor02 = ContextCompat.getColor(requireContext(), R.color.level_good); // 좋은 색상
                                externalStorageIcon.setColorFilter(goodColor02);
                                text_value_ext_sto_04.setTextColor(goodColor02);
                            } else {
                                // 레벨 1: 매우 낮음 (0-59%)
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_01));
                                int excellentColor01 = ContextCompat.getColor(requireContext(), R.color.level_excellent); // 최고 색상
                                externalStorageIcon.setColorFilter(excellentColor01);
                                text_value_ext_sto_04.setTextColor(excellentColor01);
                            }

                            extStorageProgressBar.setProgress(extStoValue2);

                        } catch (Exception e01) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e01);
                        }

                        //아이콘 색상변경 새로운 view를 불러와서 해당 뷰에 적용 시킴
                        View view_batteryIcon = requireView().findViewById(R.id.battery_icon);
                        // The icons are looked up again by id from the current view. The battery,
                        // RAM and storage updates that follow apply the same rules through these
                        // references, so their colors are the ones left on screen.
                        ImageView iv_batteryIcon = (ImageView) view_batteryIcon;
                        View view_ramIcon = requireView().findViewById(R.id.ram_icon);
                        ImageView iv_ramIcon = (ImageView) view_ramIcon;
                        View view_internalStorageIcon = requireView().findViewById(R.id.internal_storage_icon);
                        ImageView iv_internalStorageIcon = (ImageView) view_internalStorageIcon;
                        View view_externalStorageIcon = requireView().findViewById(R.id.external_storage_icon);
                        ImageView iv_externalStorageIcon = (ImageView) view_externalStorageIcon;
                        View view_cacheIcon = requireView().findViewById(R.id.cache_icon);
                        ImageView iv_cacheIcon = (ImageView) view_cacheIcon;

                        // Same battery thresholds and drawables as above, applied through the
                        // freshly looked-up battery icon.
                        try {
                            batteryLevel.setMax(100);

                            if (batLevel >= 80) {
                                // 레벨 1: 매우 높음 (80-100%)
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_01));
                                int excellentColor01 = ContextCompat.getColor(requireContext(), R.color.level_excellent); // 최고 색상
                                iv_batteryIcon.setColorFilter(excellentColor01);
                                text_value_sys_bat_06.setTextColor(excellentColor01);
                            } else if (batLevel >= 60) {
                                // 레벨 2: 높음 (60-79%)
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_02));
                                int goodColor02 = ContextCompat.getColor(requireContext(), R.color.level_good); // 좋은 색상
                                iv_batteryIcon.setColorFilter(goodColor02);
                                text_value_sys_bat_06.setTextColor(goodColor02);
                            } else if (batLevel >= 40) {
                                // 레벨 3: 중간 (40-59%)
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_03));
                                int warningColor03 = ContextCompat.getColor(requireContext(), R.color.level_warning); // 경고 색상
                                iv_batteryIcon.setColorFilter(warningColor03);
                                text_value_sys_bat_06.setTextColor(warningColor03);
                            } else if (batLevel >= 20) {
                                // 레벨 4: 낮음 (20-39%)
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_04));
                                int criticalColor04 = ContextCompat.getColor(requireContext(), R.color.level_critical); // 심각한 경고 색상
                                iv_batteryIcon.setColorFilter(criticalColor04);
                                text_value_sys_bat_06.setTextColor(criticalColor04);
                            } else {
                                // 레벨 5: 매우 낮음 (0-19%)
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_05));
                                int dangerColor05 = ContextCompat.getColor(requireContext(), R.color.level_danger); // 위험 색상
                                iv_batteryIcon.setColorFilter(dangerColor05);
                                text_value_sys_bat_06.setTextColor(dangerColor05);
                            }
                            batteryLevel.setProgress(batLevel);
                        } catch (Exception e01) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e01);
                        }

                        // Same RAM text and band rules as the earlier pass, colored through the
                        // looked-up RAM icon.
                        try {
                            text_value_sys_ram_01.setText(getFileSize(infoTotalRam));
                            text_value_sys_ram_02.setText(getFileSize(infoRealUsedRam));
                            text_value_sys_ram_03.setText(getFileSize(infoAvailRam));
                            text_value_sys_ram_04.setText(String.format("%.2f", (((double) infoTotalRam - (double) infoAvailRam) / infoTotalRam) * 100) + "%");

                            // 1. ProgressBar 기본 설정
                            ramProgressBar.setMax(ramValue1);
                            int percentage = (int) (((double) infoTotalRam - (double) infoAvailRam) / infoTotalRam * 100);

                            // 3. 배경 및 상태 색상 설정
                            if (percentage >= 90) {
                                // 레벨 5: 매우 높음 (90-100%)
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_05));
                                int dangerColor05 = ContextCompat.getColor(requireContext(), R.color.level_danger); // 위험 색상
                                iv_ramIcon.setColorFilter(dangerColor05);
                                text_value_sys_ram_04.setTextColor(dangerColor05);
                            } else if (percentage >= 80) {
                                // 레벨 4: 높음 (80-89%)
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_04));
                                int criticalColor04 = ContextCompat.getColor(requireContext(), R.color.level_critical); // 심각한 경고 색상
                                iv_ramIcon.setColorFilter(criticalColor04);
                                text_value_sys_ram_04.setTextColor(criticalColor04);
                            } else if (percentage >= 70) {
                                // 레벨 3: 중간 (70-79%)
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_03));
                                int warningColor03 = ContextCompat.getColor(requireContext(), R.color.level_warning); // 경고 색상
                                iv_ramIcon.setColorFilter(warningColor03);
                                text_value_sys_ram_04.setTextColor(warningColor03);
                            } else if (percentage >= 60) {
                                // 레벨 2: 낮음 (60-69%)
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_02));
                                int goodColor02 = ContextCompat.getColor(requireContext(), R.color.level_good); // 좋은 색상
                                iv_ramIcon.setColorFilter(goodColor02);
                                text_value_sys_ram_04.setTextColor(goodColor02);
                            } else {
                                // 레벨 1: 매우 낮음 (0-59%)
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_01));
                                int excellentColor01 = ContextCompat.getColor(requireContext(), R.color.level_excellent); // 최고 색상
                                iv_ramIcon.setColorFilter(excellentColor01);
                                text_value_sys_ram_04.setTextColor(excellentColor01);
                            }

                            ramProgressBar.setProgress(ramValue2);

                        } catch (Exception e01) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e01);
                        }

                        // Same internal-storage text and bands as the earlier pass, colored
                        // through the looked-up icon.
                        try {
                            //Set Labels
                            text_value_int_sto_01.setText(getFileSize(infoTotalInt));
                            text_value_int_sto_02.setText(getFileSize(infoUsedInt));
                            text_value_int_sto_03.setText(getFileSize(infoAvailInt));
                            text_value_int_sto_04.setText(String.format("%.2f", ((double) infoUsedInt / infoTotalInt) * 100) + "%");
                            //Calculate used percentage

                            intStorageProgressBar.setMax(intStoValue1);
                            if (intStoValue3 >= 90) {
                                // 레벨 5: 매우 높음 (90-100%)
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_05));
                                int dangerColor05 = ContextCompat.getColor(requireContext(), R.color.level_danger); // 위험 색상
                                iv_internalStorageIcon.setColorFilter(dangerColor05);
                                text_value_int_sto_04.setTextColor(dangerColor05);
                            } else if (intStoValue3 >= 80) {
                                // 레벨 4: 높음 (80-89%)
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_04));
                                int criticalColor04 = ContextCompat.getColor(requireContext(), R.color.level_critical); // 심각한 경고 색상
                                iv_internalStorageIcon.setColorFilter(criticalColor04);
                                text_value_int_sto_04.setTextColor(criticalColor04);
                            } else if (intStoValue3 >= 70) {
                                // 레벨 3: 중간 (70-79%)
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_03));
                                int warningColor03 = ContextCompat.getColor(requireContext(), R.color.level_warning); // 경고 색상
                                iv_internalStorageIcon.setColorFilter(warningColor03);
                                text_value_int_sto_04.setTextColor(warningColor03);
                            } else if (intStoValue3 >= 60) {
                                // 레벨 2: 낮음 (60-69%)
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_02));
                                int goodColor02 = ContextCompat.getColor(requireContext(), R.color.level_good); // 좋은 색상
                                iv_internalStorageIcon.setColorFilter(goodColor02);
                                text_value_int_sto_04.setTextColor(goodColor02);
                            } else {
                                // 레벨 1: 매우 낮음 (0-59%)
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_01));
                                int excellentColor01 = ContextCompat.getColor(requireContext(), R.color.level_excellent); // 최고 색상
                                iv_internalStorageIcon.setColorFilter(excellentColor01);
                                text_value_int_sto_04.setTextColor(excellentColor01);
                            }

                            intStorageProgressBar.setProgress(intStoValue2);

                        } catch (Exception e01) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e01);
                        }

                        // Same external-storage text and bands as the earlier pass, colored
                        // through the looked-up icon.
                        try {
                            //Set Labels
                            text_value_ext_sto_01.setText(getFileSize(infoTotalExt));
                            text_value_ext_sto_02.setText(getFileSize(infoUsedExt));
                            text_value_ext_sto_03.setText(getFileSize(infoAvailExt));
                            text_value_ext_sto_04.setText(String.format("%.2f", ((double) infoUsedExt / infoTotalExt) * 100) + "%");
                            //Calculate used percentage

                            extStorageProgressBar.setMax(extStoValue1);
                            if (extStoValue3 >= 90) {
                                // 레벨 5: 매우 높음 (90-100%)
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_05));
                                int dangerColor05 = ContextCompat.getColor(requireContext(), R.color.level_danger); // 위험 색상
                                iv_externalStorageIcon.setColorFilter(dangerColor05);
                                text_value_ext_sto_04.setTextColor(dangerColor05);
                            } else if (extStoValue3 >= 80) {
                                // 레벨 4: 높음 (80-89%)
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_04));
                                int criticalColor04 = ContextCompat.getColor(requireContext(), R.color.level_critical); // 심각한 경고 색상
                                iv_externalStorageIcon.setColorFilter(criticalColor04);
                                text_value_ext_sto_04.setTextColor(criticalColor04);
                            } else if (extStoValue3 >= 70) {
                                // 레벨 3: 중간 (70-79%)
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_03));
                                int warningColor03 = ContextCompat.getColor(requireContext(), R.color.level_warning); // 경고 색상
                                iv_externalStorageIcon.setColorFilter(warningColor03);
                                text_value_ext_sto_04.setTextColor(warningColor03);
                            } else if (extStoValue3 >= 60) {
                                // 레벨 2: 낮음 (60-69%)
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_02));
                                int goodColor02 = ContextCompat.getColor(requireContext(), R.color.level_good); // 좋은 색상
                                iv_externalStorageIcon.setColorFilter(goodColor02);
                                text_value_ext_sto_04.setTextColor(goodColor02);
                            } else {
                                // 레벨 1: 매우 낮음 (0-59%)
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_01));
                                int excellentColor01 = ContextCompat.getColor(requireContext(), R.color.level_excellent); // 최고 색상
                                iv_externalStorageIcon.setColorFilter(excellentColor01);
                                text_value_ext_sto_04.setTextColor(excellentColor01);
                            }

                            extStorageProgressBar.setProgress(extStoValue2);

                        } catch (Exception e01) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e01);
                        }

                        // The cache gauge is labeled and colored only here, using the same five
                        // usage bands as the storage gauges.
                        try {
                            //Set Labels
                            text_value_sys_cac_01.setText(getFileSize(infoTotalCac));
                            text_value_sys_cac_02.setText(getFileSize(infoUsedCac));
                            text_value_sys_cac_03.setText(getFileSize(infoAvailCac));
                            // Percent text is used over total bytes at two decimals, as for the
                            // other storage gauges.
                            text_value_sys_cac_04.setText(String.format("%.2f", ((double) infoUsedCac / infoTotalCac) * 100) + "%");
                            //Calculate used percentage

                            sysCacheProgressBar.setMax(sysCacheValue1);
                            if (sysCacheValue3 >= 90) {
                                // 레벨 5: 매우 높음 (90-100%)
                                sysCacheProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_05));
                                int dangerColor05 = ContextCompat.getColor(requireContext(), R.color.level_danger); // 위험 색상
                                iv_cacheIcon.setColorFilter(dangerColor05);
                                text_value_sys_cac_04.setTextColor(dangerColor05);
                            } else if (sysCacheValue3 >= 80) {
                                // 레벨 4: 높음 (80-89%)
                                sysCacheProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_04));
                                int criticalColor04 = ContextCompat.getColor(requireContext(), R.color.level_critical); // 심각한 경고 색상
                                iv_cacheIcon.setColorFilter(criticalColor04);
                                text_value_sys_cac_04.setTextColor(criticalColor04);
                            } else if (sysCacheValue3 >= 70) {
                                // 레벨 3: 중간 (70-79%)
                                sysCacheProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_03));
                                int warningColor03 = ContextCompat.getColor(requireContext(), R.color.level_warning); // 경고 색상
                                iv_cacheIcon.setColorFilter(warningColor03);
                                text_value_sys_cac_04.setTextColor(warningColor03);
                            } else if (sysCacheValue3 >= 60) {
                                // 레벨 2: 낮음 (60-69%)
                                sysCacheProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_02));
                                int goodColor02 = ContextCompat.getColor(requireContext(), R.color.level_good); // 좋은 색상
                                iv_cacheIcon.setColorFilter(goodColor02);
                                text_value_sys_cac_04.setTextColor(goodColor02);
                            } else {
                                // 레벨 1: 매우 낮음 (0-59%)
                                sysCacheProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.progressbar_style2_01));
                                int excellentColor01 = ContextCompat.getColor(requireContext(), R.color.level_excellent); // 최고 색상
                                iv_cacheIcon.setColorFilter(excellentColor01);
                                text_value_sys_cac_04.setTextColor(excellentColor01);
                            }

                            sysCacheProgressBar.setProgress(sysCacheValue2);

                        } catch (Exception e01) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e01);
                        }

                        // Build values gathered on the io thread are shown as captured; each stays
                        // "NA" only if reading Build threw.
                        try {
                            //set Phone Info
                            text_value_sys_inf_01.setText(infoBrand);
                            text_value_sys_inf_02.setText(infoManufacturer);
                            text_value_sys_inf_03.setText(infoModel);
                            text_value_sys_inf_04.setText(infoVersion);
                            text_value_sys_inf_05.setText(infoSDK);
                        } catch (Exception e00) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e00);
                        }


                        // These labels may receive null when capabilities or link properties were
                        // missing or no IPv4 address was found. text_value_net_inf_05 is filled
                        // later by the public-address task.
                        try {
                            //Set Net Info
                            text_value_net_inf_01.setText(netType);
                            text_value_net_inf_02.setText(netSubType);
                            text_value_net_inf_04.setText(netLocal);
                        } catch (Exception e00) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e00);
                        }

                        //Get Screen Info
                        try {
                            // From API 30, the window bounds are reduced by the system-bar insets,
                            // ignoring their visibility, so hidden bars still count. Bounds of
                            // 1080×2400 with an 80 px top bar and a 48 px bottom bar show
                            // "1080*2272".
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                WindowManager wm = requireActivity().getWindowManager();
                                WindowMetrics metrics01 = wm.getCurrentWindowMetrics();
                                final WindowInsets insets01 = metrics01.getWindowInsets();

                                Insets ins01 = insets01.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                                int spaceHorizontal = ins01.right + ins01.left;
                                int spaceVertical = ins01.top + ins01.bottom;
                                Rect bounds = metrics01.getBounds();
                                // On this branch, density comes from the system-wide Resources
                                // display metrics rather than the window metrics.
                                int densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
                                int height = bounds.height() - spaceVertical;
                                int width = bounds.width() - spaceHorizontal;

                                text_value_scrn_inf_01.setText(width + "*" + height);
                                text_value_scrn_inf_02.setText(densityDpi + "");
                            } else {
                                // Below API 30, Display.getMetrics supplies widthPixels and
                                // heightPixels directly, with no inset arithmetic.
                                DisplayMetrics dm = new DisplayMetrics();
                                requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                int density2 = dm.densityDpi;
                                int height2 = dm.heightPixels;
                                int width2 = dm.widthPixels;

                                text_value_scrn_inf_01.setText(width2 + "*" + height2);
                                text_value_scrn_inf_02.setText(density2 + "");
                            }
                        } catch (Exception e01) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e01);
                        }

                        //Get CPU Info
                        try {
                            // Puts the raw /proc/cpuinfo text into one label; cpu_info is null if
                            // the cat process could not be started.
                            text_value_cpu_inf_01.setText(cpu_info);
                        } catch (Exception e01) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e01);
                        }

                        //지연 함수 호출
                        Handler delayhandler = new Handler(Looper.getMainLooper());
                        // The public-address lookup starts one second after the page is filled and
                        // is posted to the main looper, so its subscription is also created on the
                        // main thread.
                        delayhandler.postDelayed(SystemInfoFragmentBack20251002.this::BackgroundTaskPublicIP, 1000);

                        // Measured load time runs from the stamp in onViewCreated to here, so it
                        // includes the one-second CPU sampling.
                        mEnd01 = System.currentTimeMillis();
                        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage onPostExecute() mEnd01");
                        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage onPostExecute() " + "LOADING TIME : " + ((double) (mEnd01 - mStart01) / 1000));

                        // Dismiss the dialog
                        try {
                            // Hands control back to the helper, whose dismiss action closes the
                            // dialog only if it is showing.
                            progressHelper.dismiss();
                        } catch (Exception e99) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e99);
                        }

                        // Disposes the subscription after its single emission, using the handle
                        // assigned when the load began.
                        BackgroundTaskLoadPage.dispose();
                    });

        } catch (Exception e00) {
            Logger.e(LOG_TAG1, LOG_TAG2, e00);
        }
    }

    /**
     * Fetches the public address on an io thread through CommonUtils.getPublicIp and writes it to
     * the last network label on the main thread, then disposes its own subscription. A failed
     * lookup is logged, and the label gets the previous response02 text, which is empty on the
     * first run.
     */
    private void BackgroundTaskPublicIP() {
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskPublicIP onPreExecute");

            backgroundTaskPublicIP = Observable.fromCallable(() -> {
                        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskPublicIP doInBackground");

                        try {
                            // The result crosses threads through the response02 field; the false
                            // return carries nothing.
                            response02 = CommonUtils.getPublicIp();
                            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskPublicIP onPostExecute() - response02 : " + response02);
                        } catch (Exception e00) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e00);
                        }

                        return false;
                    }).subscribeOn(Schedulers.io()) // 백그라운드 작업 스레드
                    .observeOn(AndroidSchedulers.mainThread()) // UI 스레드에서 동작
                    .subscribe(result -> {
                        //onPostExecute
                        try {
                            //set Public IP
                            text_value_net_inf_05.setText(response02);

                        } catch (Exception e00) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e00);
                        }

                        // As in the load task, the field is assigned on the main thread before
                        // this posted result can run.
                        backgroundTaskPublicIP.dispose();
                    });

        } catch (Exception e00) {
            Logger.e(LOG_TAG1, LOG_TAG2, e00);
        }
    }

    /**
     * Formats a byte count in human-readable units through Formatter.formatFileSize. It returns
     * null when the fragment is no longer attached, since requireActivity then throws.
     */
    private String getFileSize(long size) {
        try {
            return Formatter.formatFileSize(requireActivity(), size);
        } catch (Exception e01) {
            Logger.e(LOG_TAG1, LOG_TAG2, e01);
            return null;
        }
    }

    //배터리 상태 정보 표시
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // Runs on the main thread for the sticky battery broadcast delivered right after
        // registration and for each later change while registered. Only the six battery labels are
        // refreshed; the battery bar, its colors and batLevel keep the values the load task set.
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                //Get Battery Level
                try {
                    // Same parsing as the load task, applied to the broadcast intent instead of
                    // the sticky snapshot: tenths of a degree for temperature, a raw level with
                    // "%" appended.
                    infoBattLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) + "%";
                } catch (Exception e01) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e01);
                }

                //Get Temperature
                try {
                    // Uses the shared formatter. If this broadcast arrives before the load task
                    // created nf, this line throws, and both temperature labels keep their
                    // previous text.
                    infoTemperature = nf.format(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10) + "\u2103";
                } catch (Exception e02) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e02);
                }
                //Get Temperature Fahrenheit
                try {
                    infoTemperatureF = nf.format(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0 * 1.8 + 32) + "\u2109";
                } catch (Exception e03) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e03);
                }
                //Get Battery Health
                try {
                    int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                    // Unknown first; then the five handled health codes override it, with the same
                    // mapping as the load task.
                    infoBattHealth = getString(R.string.text_bat_stat_unknown);
                    switch (health) {
                        case BatteryManager.BATTERY_HEALTH_DEAD:
                            infoBattHealth = getString(R.string.text_bat_stat_dead);
                            break;

                        case BatteryManager.BATTERY_HEALTH_GOOD:
                            infoBattHealth = getString(R.string.text_bat_stat_good);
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

                        default:
                            break;
                    }
                } catch (Exception e04) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e04);
                }

                //Get Battery Status
                try {
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                    // Unknown first; then the four handled status codes override it, with the same
                    // mapping as the load task.
                    infoBattStatus = getString(R.string.text_bat_stat_unknown);
                    switch (status) {
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                            infoBattStatus = getString(R.string.text_bat_stat_discharg);
                            break;
                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                            infoBattStatus = getString(R.string.text_bat_stat_discharg);
                            break;
                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                            infoBattStatus = getString(R.string.text_bat_stat_not_charg);
                            break;
                        case BatteryManager.BATTERY_STATUS_FULL:
                            infoBattStatus = getString(R.string.text_bat_stat_full);
                            break;
                    }
                } catch (Exception e05) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e05);
                }

                // Writes go straight to the views because onReceive runs on the main thread. The
                // views are bound by then, since registration happens in onStart, which follows
                // onViewCreated.
                try {
                    text_value_sys_bat_01.setText(infoTemperature);
                    text_value_sys_bat_02.setText(infoTemperatureF);
                    text_value_sys_bat_03.setText(infoBattLevel);
                    text_value_sys_bat_04.setText(infoBattHealth);
                    text_value_sys_bat_05.setText(infoBattStatus);
                    text_value_sys_bat_06.setText(infoBattLevel);
                } catch (Exception e00) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e00);
                }
            } catch (Exception ed00) {
                Logger.e(LOG_TAG1, LOG_TAG2, ed00);
            }
        }
    };

    /**
     * Queries ActivityManager once and returns total and available bytes from MemoryInfo.
     * Available is the system's estimate of memory usable without pressure, so the caller's used
     * RAM is total minus that estimate.
     */
    public long[] getSimpleRamInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return new long[]{memoryInfo.totalMem, memoryInfo.availMem};
    }

    //네트워크 IP 얻는 함수
    static String getNetAddressInfo() {
        try {
            StringBuilder result = new StringBuilder();
            int index = 0;

            for (Enumeration<NetworkInterface> inf = NetworkInterface.getNetworkInterfaces(); inf.hasMoreElements(); ) {
                NetworkInterface netinf = inf.nextElement();

                for (Enumeration<InetAddress> enuIPAddress = netinf.getInetAddresses(); enuIPAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enuIPAddress.nextElement();

                    // Loopback addresses are dropped before the text is built, so only real
                    // interface addresses can appear.
                    if (!inetAddress.isLoopbackAddress()) {
                        String curAddr = inetAddress.getHostAddress();

                        // IPv6 주소 제외
                        if (curAddr.indexOf(":") > 0) {
                            continue;
                        }

                        // index counts accepted addresses so the separator goes only between
                        // entries, never before the first.
                        if (index == 0) {
                            result.append(curAddr);
                        } else {
                            result.append(", ").append(curAddr);
                        }

                        index++;
                    }
                }
            }

            String netLoc = result.toString();

            // An empty result is returned as null rather than as an empty string.
            if (!TextUtils.isEmpty(netLoc)) {
                return netLoc;
            } else {
                return null;
            }
        } catch (SocketException ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
            return null;
        }
    }

    /**
     * True only for the fully mounted state; read-only media give false here and true in
     * isExternalStorageReadOnly.
     */
    private static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }

    private static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    /**
     * Samples the aggregate CPU counters, busy-waits one second, samples again, and turns the
     * first five counter deltas into percentages of their sum. Deltas of user 50, nice 0, system
     * 30, idle 400 and iowait 20 sum to 500, giving 10.0, 0.0, 6.0, 80.0 and 4.0. It blocks for a
     * second, so it belongs off the main thread. If the counters did not move, the sum is 0 and
     * every entry is NaN.
     */
    public double[] calculateCpu() {
        long[] previousStat = new long[10];
        long[] currentStat = new long[10];
        long[] diffStat = new long[5];
        double[] cpuPercent = new double[5];

        // Each sample fills only the first six slots of the ten-slot arrays; unfilled slots stay
        // zero.
        getCpuStatFromFile(previousStat);
        //Wait one second
        MatrixTime(1000);
        getCpuStatFromFile(currentStat);

        long totalDiff = 0;

        // The bound of 5 covers user, nice, system, idle and iowait; the sixth stored counter is
        // read but left out of the total.
        for (int i = 0; i < 5; i++) {
            diffStat[i] = currentStat[i] - previousStat[i];

            totalDiff += diffStat[i];
        }

        for (int i = 0; i < 5; i++) {
            // Multiplying by 100 as a long before dividing by the double total keeps the fraction:
            // 30 × 100 / 500.0 = 6.0.
            cpuPercent[i] = ((diffStat[i] * 100L) / ((double)totalDiff));
        }

        return cpuPercent;
    }

    // Busy-waits for the given number of milliseconds
    public void MatrixTime(int customTime) {
        // Spins on System.currentTimeMillis until customTime ms have passed, keeping the calling
        // thread busy instead of sleeping; a backwards jump of the wall clock lengthens the wait.
        long curTime = System.currentTimeMillis();
        long lastTime = curTime;
        while ((lastTime - curTime) < customTime) {
            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * Reads the first line of /proc/stat by running cat and parses the counters after the leading
     * "cpu" token into stat[0] to stat[5], in the kernel's field order: user, nice, system, idle,
     * iowait, irq. If the process cannot be started, the IOException is logged and stat is left as
     * it was, so the caller computes from zeros.
     */
    public void getCpuStatFromFile(long[] stat) {
        try {
            @SuppressLint("NewApi") ProcessBuilder cmd;
            InputStream in = null;
            // cat runs as a separate process; its standard output is the file text.
            String[] args = {"/system/bin/cat", "/proc/stat"};

            cmd = new ProcessBuilder(args);
            Process process = cmd.start();

            in = process.getInputStream();
            // Only one read of at most 1024 bytes is parsed, and the first line fits well within
            // it. new String(re) decodes the whole buffer, including unused zero bytes, but
            // parsing stops before reaching them.
            byte[] re = new byte[1024];
            in.read(re);
            String result = new String(re);

            // StringTokenizer skips runs of delimiters, so the two spaces after "cpu" produce no
            // empty token. Splitting is on spaces only, so line breaks stay inside tokens, which
            // does not matter because parsing stops within the first line.
            StringTokenizer st = new StringTokenizer(result, " ");

            String[] back = new String[st.countTokens()];

            int count01 = 0;
            int count02 = 0;

            // Skips the leading "cpu" label and stores the following counters
            while (st.hasMoreTokens()) {
                back[count01] = st.nextToken();
                // Token 0 is the "cpu" label and is skipped; tokens 1 to 6 are parsed into stat[0]
                // to stat[5].
                if (count01 != 0) {
                    stat[count02] = Long.parseLong(back[count01]);
                    count02++;
                    // Stopping at the seventh token leaves the remaining counters and lines
                    // unparsed.
                    if (count01 == 6) {
                        st = null;
                        break;
                    }
                }
                count01++;
            }
            try {
                in.close();
                in = null;
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    //CPU 정보를 나타내는 스트링
    String cpu_info;

    /**
     * Captures the application context and logs three ad-consent values; none of them changes what
     * this fragment does.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

        super.onCreate(savedInstanceState);

        // requireActivity is usable in onCreate because the fragment is already attached.
        mContext = requireActivity().getApplicationContext();

        // Log ad consent information
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");

        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_system_info, container, false);
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

        // Null when the view's post callback never ran, for example when the fragment is destroyed
        // right after its view was created.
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
        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        // Paired with registration in onStart. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, which the catch logs.
        try {
            requireActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

        super.onResume();

        // Each resume logs a screen view and updates the host's title and drawer selection; the
        // casts require the host activity to be MainActivity.
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("FILE_SystemInfoFragment", "FILE_SystemInfoFragment");

        ((MainActivity) requireContext()).setActionBarTitleNum(2);
        ((MainActivity) requireActivity()).setDrawerMenuChecked(R.id.left_main_menu_03);

        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");

        super.onStart();

        // From API 33, registerReceiver takes an export flag; below that the two-argument form is
        // used. Registration at once delivers the current sticky battery broadcast to onReceive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);
        } else {
            requireActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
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

        // Menu setup runs here so the provider is bound to this view's lifecycle owner, which
        // exists only from onViewCreated on.
        setupMenu();

        //Main layout
        main_layout = requireView().findViewById(R.id.main_layout);

        //ProgressBar Initiated
        batteryLevel = requireView().findViewById(R.id.batteryLevel);
        // Each view is bound before BackgroundTaskLoadPage starts; its subscriber and
        // batteryReceiver write to these fields without null checks, relying on their try blocks.
        ramProgressBar = requireView().findViewById(R.id.ramProgressBar);
        intStorageProgressBar = requireView().findViewById(R.id.intStorageProgressBar);
        extStorageProgressBar = requireView().findViewById(R.id.extStorageProgressBar);
        sysCacheProgressBar = requireView().findViewById(R.id.sysCacheProgressBar);

        //Labels Initiated
        //Battery info labels
        text_value_sys_bat_01 = requireView().findViewById(R.id.text_value_sys_bat_01);
        text_value_sys_bat_02 = requireView().findViewById(R.id.text_value_sys_bat_02);
        text_value_sys_bat_03 = requireView().findViewById(R.id.text_value_sys_bat_03);
        text_value_sys_bat_04 = requireView().findViewById(R.id.text_value_sys_bat_04);
        text_value_sys_bat_05 = requireView().findViewById(R.id.text_value_sys_bat_05);
        text_value_sys_bat_06 = requireView().findViewById(R.id.text_value_sys_bat_06);

        //Memory info labels
        text_value_sys_ram_01 = requireView().findViewById(R.id.text_value_sys_ram_01);
        text_value_sys_ram_02 = requireView().findViewById(R.id.text_value_sys_ram_02);
        text_value_sys_ram_03 = requireView().findViewById(R.id.text_value_sys_ram_03);
        text_value_sys_ram_04 = requireView().findViewById(R.id.text_value_sys_ram_04);

        //Storage info labels
        text_value_int_sto_01 = requireView().findViewById(R.id.text_value_int_sto_01);
        text_value_int_sto_02 = requireView().findViewById(R.id.text_value_int_sto_02);
        text_value_int_sto_03 = requireView().findViewById(R.id.text_value_int_sto_03);
        text_value_int_sto_04 = requireView().findViewById(R.id.text_value_int_sto_04);
        text_value_ext_sto_01 = requireView().findViewById(R.id.text_value_ext_sto_01);
        text_value_ext_sto_02 = requireView().findViewById(R.id.text_value_ext_sto_02);
        text_value_ext_sto_03 = requireView().findViewById(R.id.text_value_ext_sto_03);
        text_value_ext_sto_04 = requireView().findViewById(R.id.text_value_ext_sto_04);

        //Cache info labels
        text_value_sys_cac_01 = requireView().findViewById(R.id.text_value_sys_cac_01);
        text_value_sys_cac_02 = requireView().findViewById(R.id.text_value_sys_cac_02);
        text_value_sys_cac_03 = requireView().findViewById(R.id.text_value_sys_cac_03);
        text_value_sys_cac_04 = requireView().findViewById(R.id.text_value_sys_cac_04);

        //Phone info labels
        text_value_sys_inf_01 = requireView().findViewById(R.id.text_value_sys_inf_01);
        text_value_sys_inf_02 = requireView().findViewById(R.id.text_value_sys_inf_02);
        text_value_sys_inf_03 = requireView().findViewById(R.id.text_value_sys_inf_03);
        text_value_sys_inf_04 = requireView().findViewById(R.id.text_value_sys_inf_04);
        text_value_sys_inf_05 = requireView().findViewById(R.id.text_value_sys_inf_05);

        //Network info labels
        text_value_net_inf_01 = requireView().findViewById(R.id.text_value_net_inf_01);
        text_value_net_inf_02 = requireView().findViewById(R.id.text_value_net_inf_02);
        text_value_net_inf_04 = requireView().findViewById(R.id.text_value_net_inf_04);
        text_value_net_inf_05 = requireView().findViewById(R.id.text_value_net_inf_05);

        //Screen info labels
        text_value_scrn_inf_01 = requireView().findViewById(R.id.text_value_scrn_inf_01);
        text_value_scrn_inf_02 = requireView().findViewById(R.id.text_value_scrn_inf_02);

        //CPU info labels
        text_value_cpu_inf_01 = requireView().findViewById(R.id.text_value_cpu_inf_01);

        //Icons
        batteryIcon = requireView().findViewById(R.id.battery_icon);
        ramIcon = requireView().findViewById(R.id.ram_icon);
        internalStorageIcon = requireView().findViewById(R.id.internal_storage_icon);
        externalStorageIcon = requireView().findViewById(R.id.external_storage_icon);
        cacheIcon = requireView().findViewById(R.id.cache_icon);

        //Layout Settings
        main_layout.setBackgroundColor(Color.WHITE);

        //Get System starting time
        mStart01 = System.currentTimeMillis();

        //load page...
        BackgroundTaskLoadPage();

        // The banner is created inside post so it runs after the container has been attached and
        // laid out. The null check creates the manager only on the first post for this fragment
        // instance; later posts reuse it and only ask it to show.
        adContainerView = requireView().findViewById(R.id.ad_view_container);
        // 애드뷰 컨테이너를 기다렸다가 배너 로드 (레이아웃 초기화 보장)
        adContainerView.post(() -> {
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            }
            bannerAdManager.showBannerIfAllowed();
        });
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewStateRestored()");

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Registers a menu provider on the host activity, tied to the view lifecycle owner and the
     * RESUMED state. The item therefore appears while this fragment's view is resumed and is
     * removed when it drops below that state or the view is destroyed.
     */
    private void setupMenu() {
        MenuProvider mMenuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing first discards items added earlier to the shared activity menu, leaving
                // only the recommend item.
                menu.clear();
                menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_link_menu_recommend)));
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                final int id = item.getItemId();
                // Returning true marks the tap as handled; any other id returns false so the host
                // and other providers can handle it.
                switch (id) {
                    case MENU_RECOMMEND:
                        SmartAppsUtils.linkAppShare(requireActivity());
                        return true;

                    default:
                        return false;
                }
            }
        };
        requireActivity().addMenuProvider(mMenuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }
}
