/*
 * Gathers device battery, RAM, storage, cache, CPU load, build, network, screen and /proc/cpuinfo
 * data off the main thread and shows it on one screen as text, progress bars and threshold-colored
 * percentage labels. onViewCreated binds every view and then starts BackgroundTaskLoadPage, whose
 * RxJava callable fills plain instance fields on an io thread; its main-thread subscriber copies
 * those fields into the views and, one second later, starts BackgroundTaskPublicIP to fill the
 * public-IP label. A battery receiver registered in onStart and unregistered in onPause rewrites
 * the same battery fields and labels on each battery broadcast. The fragment also adds a one-item
 * options menu tied to its view lifecycle, and owns a banner ad manager whose resume, pause and
 * destroy calls follow the fragment's own callbacks.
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
 * Gathered values live in package-private instance fields that three writers share: the loader's
 * io-thread callable, its main-thread subscriber and the battery receiver. There is no locking;
 * the loader's fields are safe to read in the subscriber only because the Rx chain delivers onNext
 * after the callable has returned and hands it across threads through observeOn.
 */
public class SystemInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * Both tags are passed together on every Logger call in this class, so log filtering can use
     * either one.
     */
    private static final String LOG_TAG1 = "SystemInfoFragment";
    private static final String LOG_TAG2 = "FM";
    /**
     * Set in onCreate to the application context, which outlives the hosting activity.
     */
    Context mContext=null;
    LinearLayout main_layout;
    /**
     * Sticky ACTION_BATTERY_CHANGED intent captured by the loader; it is a snapshot taken once and
     * is not refreshed afterwards.
     */
    Intent bat;
    /**
     * Created in the loader's callable and also read by the battery receiver to format
     * temperatures; until the loader has assigned it, the receiver's format calls throw and are
     * logged, so the temperature labels keep their earlier text.
     */
    NumberFormat nf;
    /**
     * Full text of /proc/cpuinfo as read by the loader; stays null if that read fails, which shows
     * as an empty label.
     */
    String cpu_info;
    ProgressBar ramProgressBar,intStorageProgressBar,extStorageProgressBar,sysCacheProgressBar, batteryLevel;
    ImageView batteryIcon,ramIcon,internalStorageIcon,externalStorageIcon,cacheIcon;
    /**
     * Each label's suffix matches the layout id it is bound to in onViewCreated; all of them must
     * be bound before the loader's subscriber or the battery receiver writes to them.
     */
    TextView text_value_sys_bat_01,text_value_sys_bat_02,text_value_sys_bat_03,text_value_sys_bat_04,text_value_sys_bat_05,text_value_sys_bat_06,text_value_sys_ram_01,text_value_sys_ram_02,text_value_sys_ram_03,text_value_sys_ram_04,text_value_int_sto_01,text_value_int_sto_02,text_value_int_sto_03,text_value_int_sto_04,text_value_ext_sto_01,text_value_ext_sto_02,text_value_ext_sto_03,text_value_ext_sto_04,text_value_sys_cac_01,text_value_sys_cac_02,text_value_sys_cac_03,text_value_sys_cac_04,text_value_sys_inf_01,text_value_sys_inf_02,text_value_sys_inf_03,text_value_sys_inf_04,text_value_sys_inf_05,text_value_net_inf_01,text_value_net_inf_02,text_value_net_inf_04,text_value_net_inf_05,text_value_scrn_inf_01,text_value_scrn_inf_02,text_value_cpu_inf_01;
    /**
     * The "NA" defaults are what the screen shows for any battery value whose read throws before
     * it is assigned.
     */
    String infoBattLevel="NA";
    String infoTemperature="NA";
    String infoTemperatureF="NA";
    String infoBattHealth="NA";
    String infoBattStatus="NA";
    /**
     * Raw EXTRA_LEVEL value, -1 when the extra is absent; it drives both the battery bar's
     * progress and its label color band.
     */
    int batLevel=0;
    /**
     * Byte counts from ActivityManager.MemoryInfo; used RAM is derived as total minus available.
     */
    long infoTotalRam,infoAvailRam,infoRealUsedRam;
    int ramValue1=0,ramValue2=0,ramValue3=0;//ProgressBar values: max, used, free
    /**
     * Internal storage byte counts; value1 is the total in MB, value2 the used MB and value3 the
     * used share as a whole percent computed from those MB values.
     */
    long infoTotalInt,infoAvailInt,infoUsedInt;
    int intStoValue1=0,intStoValue2=0,intStoValue3=0;
    /**
     * External storage byte counts, laid out the same way as the internal ones with the ext
     * prefix.
     */
    long infoTotalExt,infoAvailExt,infoUsedExt;
    int extStoValue1=0,extStoValue2=0,extStoValue3=0;
    /**
     * Cache storage byte counts, laid out the same way as the internal ones with the sysCache
     * prefix.
     */
    long infoTotalCac,infoAvailCac,infoUsedCac;
    int sysCacheValue1=0,sysCacheValue2=0,sysCacheValue3=0;
    /**
     * cpuValue1 is fixed at 100, cpuValue2 is the first /proc/stat field's share as a truncated
     * percent, and cpuValue3 scales value2 by value1 and back, so it ends equal to value2, for
     * example 37 stays 37.
     */
    int cpuValue1=0,cpuValue2=0,cpuValue3=0;
    /**
     * Both ad fields are instance-scoped; the consent manager is fetched in onCreate and the
     * banner manager is created lazily after the view exists.
     */
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private AdmobBannerManager bannerAdManager;
    private FrameLayout adContainerView;
    /**
     * System fields keep "NA" if reading Build throws.
     */
    String infoBrand="NA", infoManufacturer="NA",infoModel="NA",infoVersion="NA",infoSDK="NA";
    /**
     * Network fields keep "NA" while no active network exists, but are reset to null and then
     * refilled once one is found; a null value shows as an empty label.
     */
    String netType="NA",netSubType="NA",netLocal="NA";
    /**
     * Two-element result of getSimpleRamInfo: index 0 is total bytes, index 1 is available bytes.
     */
    long[] getRamUsage;
    /**
     * Five percentages returned by calculateCpu; only index 0 is read by the loader.
     */
    double[] cpuValue;
    /**
     * mStart01 is stamped in onViewCreated just before the loader starts and mEnd01 in the
     * loader's subscriber; their difference is logged as the page loading time.
     */
    long mStart01=0,mEnd01=0;
    /**
     * Message from an IllegalArgumentException that reaches the loader's outer handler; the
     * subscriber shows it as a toast when it is not null.
     */
    String error01=null;
    /**
     * Item id used when adding and when matching the single menu entry.
     */
    private static final int MENU_RECOMMEND = 1008;
    /**
     * Starts the page load: prepares a progress dialog behind a DelayedProgressHelper, then runs
     * one Observable.fromCallable on Schedulers.io that reads every data source into fields, each
     * inside its own try so one failure leaves only its section at defaults. The subscriber, on
     * the main thread, writes those fields into the views, colors each percentage by band,
     * schedules the public-IP lookup, dismisses the progress helper and disposes its own
     * subscription, which is stored in the Disposable field of the same name.
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void BackgroundTaskLoadPage() {
        try {
            Logger.d(LOG_TAG1,LOG_TAG2,"BackgroundTaskLoadPage onPreExecute");
            // Built on the calling thread, which is the main thread via onViewCreated, before any
            // background work starts, so both lambdas below can refer to it.
            CustomProgressDialog progressDialog = (CustomProgressDialog) CommonUtils.CustomProgressDialog(requireActivity());
            // The helper receives a show action, a dismiss action and the value 2000; this method
            // only calls showDelayed now and dismiss from the subscriber, leaving the timing of
            // the actual show to the helper.
            DelayedProgressHelper progressHelper = new DelayedProgressHelper(
                    () -> {
                        // Showing a dialog on a detached or finishing activity throws a window
                        // token error, so the show is skipped then and any remaining failure is
                        // only logged.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            try {
                                progressDialog.show();
                            } catch (Exception e) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                        }
                    },
                    () -> {
                        // Checking isShowing makes dismissal a no-op when the dialog was never
                        // shown, for instance when loading ends before the helper displays it.
                        if (progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e){
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                        }
                    }, 2000);
            progressHelper.showDelayed();
            // The callable communicates only through fields; its Boolean result is always false
            // and the subscriber ignores it.
            BackgroundTaskLoadPage = Observable.fromCallable(() -> {
                        /* Code to run in a background thread */
                        Logger.d(LOG_TAG1,LOG_TAG2,"BackgroundTaskLoadPage doInBackground");
                        try {
                            /***<<<>>>Battery*/
                            nf = NumberFormat.getNumberInstance();
                            // Registering a null receiver for a sticky broadcast returns the last
                            // ACTION_BATTERY_CHANGED intent without registering anything; if that
                            // intent is null, each battery block below throws on bat and is
                            // logged, leaving its "NA" default.
                            bat = requireActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                            try {
                                // The level extra is shown as-is with a percent sign, so a missing
                                // extra shows as "-1%".
                                infoBattLevel = bat.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)+"%";
                            } catch (Exception e) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                            try{
                                // EXTRA_TEMPERATURE is in tenths of a degree Celsius and the
                                // division here is integer, so 287 becomes 28 and the label reads
                                // "28℃".
                                infoTemperature=nf.format(bat.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)/10)+"\u2103";
                            } catch (Exception e){
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                            try{
                                // Dividing by 10. keeps the fraction: 287 gives 28.7, then
                                // 28.7*1.8+32 = 83.66, which the default NumberFormat renders as
                                // "83.66℉" in the device locale's number style.
                                double temperature=bat.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)/10.;
                                double fTemperature=(temperature*1.8)+32;
                                infoTemperatureF = nf.format(fTemperature)+"\u2109";
                            } catch (Exception e){
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                            try{
                                // The unknown text is assigned first so any health code without a
                                // case, such as BATTERY_HEALTH_COLD, ends up showing it; getString
                                // throws if the fragment has been detached, and that is logged
                                // here.
                                int health=bat.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                                infoBattHealth=getString(R.string.text_bat_stat_unknown);
                                switch (health) {
                                    case BatteryManager.BATTERY_HEALTH_GOOD:
                                        infoBattHealth=getString(R.string.text_bat_stat_good);
                                        break;
                                    case BatteryManager.BATTERY_HEALTH_DEAD:
                                        infoBattHealth=getString(R.string.text_bat_stat_dead);
                                        break;
                                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                                        infoBattHealth=getString(R.string.text_bat_stat_over_heat);
                                        break;
                                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                                        infoBattHealth=getString(R.string.text_bat_stat_over_volt);
                                        break;
                                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                                        infoBattHealth=getString(R.string.text_bat_stat_failure);
                                        break;
                                }
                            } catch (Exception e){
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                            try{
                                // As with health, status codes that match no case keep the unknown
                                // text set just below.
                                int status=bat.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                                infoBattStatus=getString(R.string.text_bat_stat_unknown);
                                switch (status) {
                                    case BatteryManager.BATTERY_STATUS_CHARGING:
                                        infoBattStatus=getString(R.string.text_bat_stat_discharg);
                                        break;
                                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                                        infoBattStatus=getString(R.string.text_bat_stat_discharg);
                                        break;
                                    case BatteryManager.BATTERY_STATUS_FULL:
                                        infoBattStatus=getString(R.string.text_bat_stat_full);
                                        break;
                                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                                        infoBattStatus=getString(R.string.text_bat_stat_not_charg);
                                        break;
                                }
                            } catch (Exception e){
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                            /***<<<>>>Battery batLevel*/
                            try {
                                // Same extra as infoBattLevel, kept as an int so the subscriber
                                // can set bar progress and pick a color band from it.
                                batLevel = bat.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);//Battery level
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value batLevel : " + batLevel);
                            } catch (Exception e){
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                            /***<<<>>>RAM*/
                            try {
                                // Index 0 is total and index 1 available, matching
                                // getSimpleRamInfo's layout; a failure anywhere in this block
                                // leaves all RAM fields at zero.
                                getRamUsage = getSimpleRamInfo(requireContext());
                                infoTotalRam = getRamUsage[0];//Total
                                infoAvailRam = getRamUsage[1];//Available
                                infoRealUsedRam = infoTotalRam - infoAvailRam;//Used
                                /***<<<>>>Memory values transferred to ProgressBar values (in MB)*/
                                ramValue1 = (int) (infoTotalRam / 1024 / 1024);//max
                                // Bytes become MB by two truncating divisions, so 2,147,483,648
                                // used bytes gives 2048; MB values are used for the bar so its max
                                // and progress fit in an int.
                                ramValue2 = (int) (infoRealUsedRam / 1024 / 1024);//used
                                ramValue3 = (int) (infoAvailRam / 1024 / 1024);//free
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value ramValue3 : " + ramValue3);
                            } catch (Exception e){
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                            /***<<<>>>Internal Storage*/
                            try {
                                // Read as total at index 0 and available at index 1, both in
                                // bytes; used space is derived from them.
                                long[] storageInternalInfo = StorageUtils.getInternalStorageInfo(requireActivity());//in bytes
                                infoTotalInt = storageInternalInfo[0];
                                infoAvailInt = storageInternalInfo[1];
                                infoUsedInt = infoTotalInt - infoAvailInt;
                                intStoValue1 = (int) (infoTotalInt / 1024 / 1024);//INTERNAL Total convert to mb
                                intStoValue2 = (int) (infoUsedInt / 1024 / 1024);//INTERNAL Used convert to mb
                                // Whole-percent share from the MB values, e.g. 45,000 used of
                                // 120,000 total gives 37.5, truncated to 37; a zero total makes
                                // 0.0/0.0 NaN, which the int cast turns into 0.
                                intStoValue3 = (int) ((double) intStoValue2 / (double) intStoValue1 * 100);
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value intStoValue3 : " + intStoValue3);
                            } catch (Exception e){
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                            /***<<<>>>External Storage*/
                            try {
                                // Same layout as the internal read: index 0 total, index 1
                                // available, in bytes.
                                long[] storageExternalInfo = StorageUtils.getExternalStorageInfo(requireActivity());//in bytes
                                infoTotalExt = storageExternalInfo[0];
                                infoAvailExt = storageExternalInfo[1];//free
                                infoUsedExt = infoTotalExt - infoAvailExt;//used
                                extStoValue1 = (int) (infoTotalExt / 1024 / 1024);//EXTERNAL Total convert to mb //max
                                extStoValue2 = (int) (infoUsedExt / 1024 / 1024);//EXTERNAL Used convert to mb
                                // Computed like the internal percentage; it only selects the
                                // external label's color band, while the label text is computed
                                // from bytes in the subscriber.
                                extStoValue3 = (int) ((double) extStoValue2 / (double) extStoValue1 * 100);
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value extStoValue3 : " + extStoValue3);
                            } catch (Exception e){
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                            /***<<<>>>Cache Storage*/
                            try {
                                // Same two-element layout, giving total and available cache bytes.
                                long[] storageCacheInfo = StorageUtils.getCacheStorageInfo(requireActivity());
                                infoTotalCac = storageCacheInfo[0];
                                infoAvailCac = storageCacheInfo[1];
                                infoUsedCac = infoTotalCac - infoAvailCac;
                                sysCacheValue1 = (int) (infoTotalCac / 1024 / 1024);//SYS Cache Total convert to mb //max
                                sysCacheValue2 = (int) (infoUsedCac / 1024 / 1024);//SYS Cache Used convert to mb
                                // Computed like the internal percentage; a zero cache total yields
                                // 0 through the NaN-to-int cast.
                                sysCacheValue3 = (int) ((double) sysCacheValue2 / (double) sysCacheValue1 * 100);
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value extStoValue3 : " + sysCacheValue3);
                            } catch (Exception e){
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                            /***<<<CPU*/
                            try {
                                // calculateCpu busy-waits for about one second, so this block
                                // alone delays the whole page load by at least that long on the io
                                // thread.
                                cpuValue = new double[4];
                                cpuValue = calculateCpu();
                                cpuValue1 = 100;//max
                                // Index 0 is the share of the first /proc/stat field over the
                                // sample; a NaN share, from a zero total, casts to 0.
                                cpuValue2 = (int) cpuValue[0];//used
                                cpuValue3 = (int) ((double) cpuValue2 / (double) cpuValue1 * 100);
                                Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage progress value cpuValue3 : " + cpuValue3);
                            } catch (Exception e){
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                            /***<<<>>>System Information*/
                            try{
                                // toUpperCase without a locale uses the device's default locale
                                // for the brand.
                                infoBrand = android.os.Build.BRAND.toUpperCase();
                                infoManufacturer = android.os.Build.MANUFACTURER;
                                infoModel = android.os.Build.MODEL;
                                infoVersion = android.os.Build.VERSION.RELEASE;
                                infoSDK = "" + android.os.Build.VERSION.SDK_INT;
                            } catch (Exception e){
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                            /***<<<>>>Network*/
                            try {
                                // getActiveNetwork returns null when nothing is connected; that
                                // case is only logged, so the network labels keep their "NA"
                                // defaults.
                                ConnectivityManager connManager = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                                Network network = connManager.getActiveNetwork();
                                if (network != null) {
                                    NetworkCapabilities nc = connManager.getNetworkCapabilities(network);
                                    LinkProperties lp = connManager.getLinkProperties(network);
                                    // Reset to null so a missing capabilities object shows an
                                    // empty label instead of a stale value.
                                    netType=null;
                                    if (nc != null) {
                                        // Checked in this order, so a network reporting both Wi-Fi
                                        // and cellular transports is shown as WIFI; transports
                                        // other than these three show as OTHER.
                                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                            netType = "WIFI";
                                        } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                            netType = "MOBILE";
                                        } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                                            netType = "ETHERNET";
                                        } else {
                                            netType = "OTHER";
                                        }
                                    }
                                    netSubType = null;
                                    if (lp != null) {
                                        // Interface name of the active network's link, or null
                                        // when link properties are unavailable.
                                        netSubType = lp.getInterfaceName();
                                    }
                                    netLocal = null;
                                    // getNetAddressInfo lists IPv4 addresses from every
                                    // non-loopback interface on the device, not only the active
                                    // network's interface, and returns null when it finds none.
                                    netLocal = getNetAddressInfo();//comma-separated IPv4 addresses
                                    Logger.d(LOG_TAG1, LOG_TAG2, "netType: " + netType + ", netSubType: " + netSubType + ", netLocal: " + netLocal);
                                } else {
                                    Logger.d(LOG_TAG1, LOG_TAG2, "No active network.");
                                }
                            } catch (Exception e){
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                            /***<<<>>>cpu_info*/
                            try{
                                    // Runs cat as a child process and reads its standard output
                                    // until end of stream in 4096-byte chunks, appending each
                                    // chunk decoded with the default charset.
                                    String[] DATA = {"/system/bin/cat", "/proc/cpuinfo"};
                                    ProcessBuilder processBuilder = new ProcessBuilder(DATA);
                                    Process process = processBuilder.start();
                                    InputStream inputStream = process.getInputStream();
                                    byte[] byteArray = new byte[4096];
                                    int size;
                                    cpu_info = "";
                                    while ((size = inputStream.read(byteArray)) != -1) {
                                        cpu_info = cpu_info + new String(byteArray, 0, size);
                                    }
                                    inputStream.close();
                                } catch (Exception e){
                                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                                }
                        } catch (IllegalArgumentException e) {
                            error01 = e.getMessage();
                        } // Return result
                        // The result value carries no meaning; returning lets the chain emit once
                        // so the subscriber runs.
                        return false;
                    }).subscribeOn(Schedulers.io()) // Run on background thread
                    .observeOn(AndroidSchedulers.mainThread()) // Update UI on the Main thread
                    .subscribe(result ->{
                        /* Code to run after the background task completes (UI thread)*/
                        try {
                            // A null error01, the normal case, skips the toast.
                            if (error01 != null) {
                                Toast.makeText(requireActivity(), error01, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                        /***<<<>>>Battery*/
                        try{
                            // Labels 01 and 02 show Celsius and Fahrenheit, while 03 and 06 both
                            // show the battery level text.
                            text_value_sys_bat_01.setText(infoTemperature);
                            text_value_sys_bat_02.setText(infoTemperatureF);
                            text_value_sys_bat_03.setText(infoBattLevel);
                            text_value_sys_bat_04.setText(infoBattHealth);
                            text_value_sys_bat_05.setText(infoBattStatus);
                            text_value_sys_bat_06.setText(infoBattLevel);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                        /***<<<>>>Battery set*/
                        try{
                            // A max of 100 lets the raw level be used as progress directly.
                            batteryLevel.setMax(100);
                            // Change the progress bar color
                            if (batLevel >= 80) {
                                // Bands are 80 and up, 60–79, 40–59, 20–39 and below 20, which
                                // includes -1 when the level is missing; every band sets the same
                                // drawable and differs only in the level label's text color, so 55
                                // falls in the 40 band.
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_battery));
                                int blueColor = Color.parseColor("#FFE082");
                                text_value_sys_bat_06.setTextColor(blueColor);
                            } else if (batLevel >= 60) {
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_battery));
                                int greenColor = Color.parseColor("#FFCC02");
                                text_value_sys_bat_06.setTextColor(greenColor);
                            } else if (batLevel >= 40) {
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_battery));
                                int yellowColor = Color.parseColor("#FF9800");
                                text_value_sys_bat_06.setTextColor(yellowColor);
                            } else if (batLevel >= 20) {
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_battery));
                                int orangeColor = Color.parseColor("#FF5722");
                                text_value_sys_bat_06.setTextColor(orangeColor);
                            } else {
                                batteryLevel.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_battery));
                                int redColor = Color.parseColor("#F44336");
                                text_value_sys_bat_06.setTextColor(redColor);
                            }
                            // A negative level sets progress below zero, which ProgressBar treats
                            // as an empty bar.
                            batteryLevel.setProgress(batLevel);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                        /***<<<>>>Memory*/
                        try{
                            text_value_sys_ram_01.setText(getFileSize(infoTotalRam));
                            text_value_sys_ram_02.setText(getFileSize(infoRealUsedRam));
                            text_value_sys_ram_03.setText(getFileSize(infoAvailRam));
                            // Used share from bytes with two decimals in the default locale: total
                            // 4,000,000,000 and available 1,500,000,000 give "62.50%"; a zero
                            // total, as when the RAM read failed, shows "NaN%".
                            text_value_sys_ram_04.setText(String.format("%.2f",((double)(infoTotalRam-infoAvailRam)/infoTotalRam)*100)+"%");
                            // Max and progress are both MB values from the loader, so the bar's
                            // fill ratio matches the used share.
                            ramProgressBar.setMax(ramValue1);
                            // Change the progress bar color
                            double tPercent=((double)(infoTotalRam-infoAvailRam)/infoTotalRam*100);
                            // The int cast truncates before comparing, so 89.99 percent falls in
                            // the 80 band; bands step down from 90 by tens, with everything below
                            // 60 in the last branch.
                            if ((int)tPercent >= 90) {
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_ram));
                                int redColor = Color.parseColor("#F44336");
                                text_value_sys_ram_04.setTextColor(redColor);
                            } else if ((int)tPercent >= 80) {
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_ram));
                                int yellowColor = Color.parseColor("#FF9800");
                                text_value_sys_ram_04.setTextColor(yellowColor);
                            } else if ((int)tPercent >= 70) {
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_ram));
                                int blueColor = Color.parseColor("#FFC107");
                                text_value_sys_ram_04.setTextColor(blueColor);
                            } else if ((int)tPercent >= 60) {
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_ram));
                                int greenColor = Color.parseColor("#FFEB3B");
                                text_value_sys_ram_04.setTextColor(greenColor);
                            } else {
                                ramProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_ram));
                                int orangeColor = Color.parseColor("#FFF176");
                                text_value_sys_ram_04.setTextColor(orangeColor);
                            }
                            // Used MB, so on an 8000 MB max a value of 6000 fills three quarters
                            // of the bar.
                            ramProgressBar.setProgress(ramValue2);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                        /***<<<>>>Internal Storage*/
                        try{
                            text_value_int_sto_01.setText(getFileSize(infoTotalInt));
                            text_value_int_sto_02.setText(getFileSize(infoUsedInt));
                            text_value_int_sto_03.setText(getFileSize(infoAvailInt));
                            // Text percentage is from bytes, while the color band below uses
                            // intStoValue3, the truncated MB-based percent computed in the loader.
                            double intPercent=((double)infoUsedInt/infoTotalInt*100);
                            text_value_int_sto_04.setText(String.format("%.2f",intPercent)+"%");
                            // Bar max and progress are MB, matching how the loader scaled them.
                            intStorageProgressBar.setMax(intStoValue1);
                            if (intStoValue3 >= 90) {
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_internal));
                                int redColor = Color.parseColor("#F44336");
                                text_value_int_sto_04.setTextColor(redColor);
                            } else if (intStoValue3 >= 80) {
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_internal));
                                int orangeColor = Color.parseColor("#FF9800");
                                text_value_int_sto_04.setTextColor(orangeColor);
                            } else if (intStoValue3 >= 70) {
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_internal));
                                int yellowColor = Color.parseColor("#FFC107");
                                text_value_int_sto_04.setTextColor(yellowColor);
                            } else if (intStoValue3 >= 60) {
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_internal));
                                int blueColor = Color.parseColor("#FFEB3B");
                                text_value_int_sto_04.setTextColor(blueColor);
                            } else {
                                intStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_internal));
                                int greenColor = Color.parseColor("#FFD54F");
                                text_value_int_sto_04.setTextColor(greenColor);
                            }
                            intStorageProgressBar.setProgress(intStoValue2);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                        /***<<<>>>External Storage*/
                        try{
                            // getFileSize returns null when the fragment is detached, which leaves
                            // these labels empty.
                            text_value_ext_sto_01.setText(getFileSize(infoTotalExt));
                            text_value_ext_sto_02.setText(getFileSize(infoUsedExt));
                            text_value_ext_sto_03.setText(getFileSize(infoAvailExt));
                            // A zero total gives NaN here, shown as "NaN%", while extStoValue3
                            // becomes 0 and selects the lowest band.
                            double extPercent=((double)infoUsedExt/infoTotalExt*100);
                            text_value_ext_sto_04.setText(String.format("%.2f",extPercent)+"%");
                            // Bands use the same 90/80/70/60 cut points as internal storage but
                            // their own set of colors and the external drawable.
                            extStorageProgressBar.setMax(extStoValue1);
                            if (extStoValue3 >= 90) {
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_external));
                                int redColor = Color.parseColor("#D32F2F");
                                text_value_ext_sto_04.setTextColor(redColor);
                            } else if (extStoValue3 >= 80) {
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_external));
                                int orangeColor = Color.parseColor("#1976D2");
                                text_value_ext_sto_04.setTextColor(orangeColor);
                            } else if (extStoValue3 >= 70) {
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_external));
                                int yellowColor = Color.parseColor("#303F9F");
                                text_value_ext_sto_04.setTextColor(yellowColor);
                            } else if (extStoValue3 >= 60) {
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_external));
                                int blueColor = Color.parseColor("#512DA8");
                                text_value_ext_sto_04.setTextColor(blueColor);
                            } else {
                                extStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_external));
                                int greenColor = Color.parseColor("#90CAF9");
                                text_value_ext_sto_04.setTextColor(greenColor);
                            }
                            extStorageProgressBar.setProgress(extStoValue2);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                        /***<<<>>>Cache Storage*/
                        try{
                            text_value_sys_cac_01.setText(getFileSize(infoTotalCac));
                            text_value_sys_cac_02.setText(getFileSize(infoUsedCac));
                            text_value_sys_cac_03.setText(getFileSize(infoAvailCac));
                            // Same byte-based calculation as for internal storage, applied to the
                            // cache totals.
                            double cacPercent=((double)infoUsedCac/infoTotalCac*100);
                            text_value_sys_cac_04.setText(String.format("%.2f",cacPercent)+"%");
                            // Max and progress are the cache MB values; the band comes from
                            // sysCacheValue3.
                            sysCacheProgressBar.setMax(sysCacheValue1);
                            if (sysCacheValue3 >= 90) {
                                sysCacheProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_cache));
                                int redColor = Color.parseColor("#F44336");
                                text_value_sys_cac_04.setTextColor(redColor);
                            } else if (sysCacheValue3 >= 80) {
                                sysCacheProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_cache));
                                int orangeColor = Color.parseColor("#E65100");
                                text_value_sys_cac_04.setTextColor(orangeColor);
                            } else if (sysCacheValue3 >= 70) {
                                sysCacheProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_cache));
                                int yellowColor = Color.parseColor("#FF6F00");
                                text_value_sys_cac_04.setTextColor(yellowColor);
                            } else if (sysCacheValue3 >= 60) {
                                sysCacheProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_cache));
                                int blueColor = Color.parseColor("#FF8F00");
                                text_value_sys_cac_04.setTextColor(blueColor);
                            } else {
                                sysCacheProgressBar.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.modern_progress_bar_cache));
                                int greenColor = Color.parseColor("#FFAB40");
                                text_value_sys_cac_04.setTextColor(greenColor);
                            }
                            sysCacheProgressBar.setProgress(sysCacheValue2);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                        /***<<<>>>System Information*/
                        try{
                            // Build values assigned in the loader; if that block threw, the "NA"
                            // defaults appear.
                            text_value_sys_inf_01.setText(infoBrand);
                            text_value_sys_inf_02.setText(infoManufacturer);
                            text_value_sys_inf_03.setText(infoModel);
                            text_value_sys_inf_04.setText(infoVersion);
                            text_value_sys_inf_05.setText(infoSDK);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                        /***<<<>>>Network Information*/
                        try{
                            // TextView shows a null value as empty text, which is how a missing
                            // capabilities object, link or address list appears.
                            text_value_net_inf_01.setText(netType);
                            text_value_net_inf_02.setText(netSubType);
                            text_value_net_inf_04.setText(netLocal);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                        /***<<<>>>Screen Information*/
                        try {
                            // On API 30 and later the size comes from WindowMetrics bounds minus
                            // system bar insets, counted even when the bars are hidden: bounds of
                            // 1080 by 2400 with 80 top and 48 bottom insets display as
                            // "1080*2272"; the dpi comes from the system resources' display
                            // metrics.
                            if (Build.VERSION.SDK_INT >= 30) {
                                WindowMetrics windowMetrics = requireActivity().getWindowManager().getCurrentWindowMetrics();
                                Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                                int insetsWidth = insets.right + insets.left;
                                int insetsHeight = insets.top + insets.bottom;
                                Rect bounds = windowMetrics.getBounds();
                                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                                int dpi = displayMetrics.densityDpi;
                                int height = bounds.height() - insetsHeight;
                                int width = bounds.width() - insetsWidth;
                                text_value_scrn_inf_01.setText(width + "*" + height);
                                text_value_scrn_inf_02.setText("" + dpi);
                            } else {
                                // Before API 30 the deprecated Display.getMetrics path supplies
                                // width, height and dpi directly, with no inset subtraction here.
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                int dpi = displayMetrics.densityDpi;
                                int height = displayMetrics.heightPixels;
                                int width = displayMetrics.widthPixels;
                                text_value_scrn_inf_01.setText(width + "*" + height);
                                text_value_scrn_inf_02.setText("" + dpi);
                            }
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                        /***<<<>>>Cpu Information*/
                        try {
                            // The whole /proc/cpuinfo text goes into a single label.
                            text_value_cpu_inf_01.setText(cpu_info);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                       // The public-IP lookup starts one second after the page has rendered, on
                       // the main looper; its own callable then moves the network call to an io
                       // thread.
                       new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> { SystemInfoFragment.this.BackgroundTaskPublicIP();},1000);
                       /***<<<>>>Progressbar*/
                        mEnd01=System.currentTimeMillis();
                        // Elapsed time is logged in seconds, so 2350 ms appears as 2.35.
                        Logger.d(LOG_TAG1,LOG_TAG2,"BackgroundTaskLoadPage onPostExecute() mEnd01");
                        Logger.d(LOG_TAG1,LOG_TAG2,"BackgroundTaskLoadPage onPostExecute() " + "LOADING TIME : " + (mEnd01 - mStart01) / 1000.0);
                        try {
                            // Ends the progress helper's cycle; if the dialog was never shown, the
                            // isShowing check in the dismiss action makes this harmless.
                            progressHelper.dismiss();
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                        // The field is already assigned here because subscribe returns before this
                        // posted main-thread callback can run; disposing after the single emission
                        // releases the subscription.
                        BackgroundTaskLoadPage.dispose();
                    });
        } catch (Exception e){
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }
    /**
     * Holds the public-IP lookup's subscription so its subscriber can dispose it after the single
     * emission.
     */
    Disposable backgroundTaskPublicIP;
    /**
     * Written on the io thread and read on the main thread after observeOn hands it over; stays at
     * its previous value, empty at first, if the lookup throws.
     */
    String response02="";
    /**
     * Fetches the public IP through CommonUtils.getPublicIp on an io thread and shows it in the
     * net_inf_05 label on the main thread; it is called only from the page loader's delayed
     * handler.
     */
    private void BackgroundTaskPublicIP() {
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskPublicIP onPreExecute");
            backgroundTaskPublicIP = Observable.fromCallable(() -> {
                        /* Code to run in a background thread */
                        Logger.d(LOG_TAG1,LOG_TAG2,"BackgroundTaskPublicIP doInBackground");
                        try {
                            // Any exception from the lookup is logged and the label keeps its
                            // earlier text.
                            response02 = CommonUtils.getPublicIp();
                            Logger.d(LOG_TAG1,LOG_TAG2,"BackgroundTaskPublicIP onPostExecute() - response02 : " + response02);
                        } catch (Exception e){
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                        // Return result
                        return false;
                    }).subscribeOn(Schedulers.io()) // Run on background thread
                    .observeOn(AndroidSchedulers.mainThread()) // Update UI on the Main thread
                    .subscribe(result -> {
                        /* Code to run after the background task completes (UI thread)*/
                        try {
                            // Runs on the main thread because of observeOn, as TextView updates
                            // require.
                            text_value_net_inf_05.setText(response02);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                        // As in the page loader, subscribe has already returned and assigned the
                        // field by the time this posted callback runs.
                        backgroundTaskPublicIP.dispose();
                    });
        } catch (Exception e){
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }
    /**
     * Shares its name with the method above; Java keeps field and method names apart, and the
     * method stores its subscription here.
     */
    Disposable BackgroundTaskLoadPage;//<---------LOAD PAGE---------->
    /**
     * Registered in onStart without a handler, so onReceive runs on the main thread; because the
     * broadcast is sticky, it fires once right after registration with the current state. It
     * rebuilds the same battery strings as the loader and rewrites the six text labels, but leaves
     * batLevel, the progress bar and the label color unchanged.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Overwrites the field the loader may also write from the io thread; whichever
                // runs last wins until the next broadcast.
                infoBattLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)+"%";
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            try{
                // Integer division by 10 truncates tenths, as in the loader; nf is null until the
                // loader creates it, in which case this throws and is logged.
                infoTemperature=nf.format(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)/10)+"\u2103";
            } catch (Exception e){
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            try{
                // Same Fahrenheit conversion as the loader: 310 tenths gives 31.0, then 87.8℉.
                double temperature=intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)/10.;
                double fTemperature=(temperature*1.8)+32;
                infoTemperatureF = nf.format(fTemperature)+"\u2109";
            } catch (Exception e){
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            try{
                // Same mapping as the loader: unmatched codes keep the unknown text.
                int health=intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                infoBattHealth=getString(R.string.text_bat_stat_unknown);
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        infoBattHealth=getString(R.string.text_bat_stat_good);
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        infoBattHealth=getString(R.string.text_bat_stat_dead);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        infoBattHealth=getString(R.string.text_bat_stat_over_heat);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        infoBattHealth=getString(R.string.text_bat_stat_over_volt);
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        infoBattHealth=getString(R.string.text_bat_stat_failure);
                        break;
                }
            } catch (Exception e){
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            try{
                // Same status mapping as the loader, with unmatched codes keeping the unknown
                // text.
                int status=intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                infoBattStatus=getString(R.string.text_bat_stat_unknown);
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        infoBattStatus=getString(R.string.text_bat_stat_discharg);
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        infoBattStatus=getString(R.string.text_bat_stat_discharg);
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        infoBattStatus=getString(R.string.text_bat_stat_full);
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        infoBattStatus=getString(R.string.text_bat_stat_not_charg);
                        break;
                }
            } catch (Exception e){
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            /***<<<>>>Update Textview<<<>>>***/
            try{
                // Views are bound in onViewCreated, which the fragment lifecycle runs before
                // onStart, where this receiver is registered.
                text_value_sys_bat_01.setText(infoTemperature);
                text_value_sys_bat_02.setText(infoTemperatureF);
                text_value_sys_bat_03.setText(infoBattLevel);
                text_value_sys_bat_04.setText(infoBattHealth);
                text_value_sys_bat_05.setText(infoBattStatus);
                text_value_sys_bat_06.setText(infoBattLevel);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
    };
    /******************************A.Custom Method Block*******************************/
    /* (1) */
    private String getFileSize(long size) {
        try{
            // Formats the byte count for display using the activity's context; returns null when
            // the fragment is not attached, since requireActivity then throws.
            return Formatter.formatFileSize(requireActivity(), size);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return null;
    }
    /* (2) Comma-separated non-loopback IPv4 addresses, or null if none */
    static String getNetAddressInfo() {
        // Walks every network interface and each of its addresses, keeping only non-loopback ones,
        // and joins the IPv4 text forms with ", ".
        try {
            StringBuilder addressResult = new StringBuilder();
            for (Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces(); networks.hasMoreElements(); ) {
                NetworkInterface netAddessInteface = networks.nextElement();
                for (Enumeration<InetAddress> intfcAddresses = netAddessInteface.getInetAddresses(); intfcAddresses.hasMoreElements(); ) {
                    InetAddress inetAdress = intfcAddresses.nextElement();
                    if (!inetAdress.isLoopbackAddress()) {
                        String netAddress = inetAdress.getHostAddress();
                        if(netAddress.indexOf(":") > 0)
                            continue;
                        if(addressResult.length() == 0)
                            addressResult.append(netAddress);
                        else
                            addressResult.append(", ").append(netAddress);
                    }
                }
            }
            String netAddressInfo = addressResult.toString();
            // An empty builder means no IPv4 address was found, which falls through to the null
            // return.
            if(!TextUtils.isEmpty(netAddressInfo))
                return netAddressInfo;
        } catch (SocketException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return null;
    }
    /***<<<>>>Storage<<<>>>***/
    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // True only for MEDIA_MOUNTED; a read-only mount returns false here and true from
        // isExternalStorageReadOnly.
        return Environment.MEDIA_MOUNTED.equals(state);
    }
    /* Checks if external storage is mounted read-only */
    private static boolean isExternalStorageReadOnly() {
        String state = Environment.getExternalStorageState();
        // Only the MEDIA_MOUNTED_READ_ONLY state counts; writable or unmounted storage returns
        // false.
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
    /***<<<>>>MENU<<<>>>***/
    private void setupMenu() {
        // The provider is attached with the view lifecycle owner and the RESUMED state, so its
        // item appears while the view is resumed and is removed when the view drops below that
        // state; this is why setupMenu must run after the view exists, in onViewCreated.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Add menu items here
                menu.clear();
                // menu.clear() just above removes whatever was in the menu before this provider
                // ran, leaving this single entry with its first letter capitalised.
                menu.add(0, MENU_RECOMMEND, 0, CommonUtils.stringFirstUpper(getString(R.string.text_recommend)));
            }
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int id = menuItem.getItemId();
                // Returning false for other ids lets the activity or other providers handle them.
                if (id == MENU_RECOMMEND) {
                    SmartAppsUtils.linkAppShare(requireActivity());
                    return true;
                }
                return false;
            }
        };
        // Add the MenuProvider to the Fragment's lifecycle
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }
    /***<<<>>>CPU<<<>>>***/
    /* Busy-waits for the given number of milliseconds */
    public void MatrixTime(int ms) {
        // Spins on System.currentTimeMillis until at least ms milliseconds have passed, keeping
        // the calling thread busy the whole time; calculateCpu calls it on the loader's io thread.
        long lStart = System.currentTimeMillis();
        while (true) {
            long lMatrixTime = System.currentTimeMillis();
            if ((lMatrixTime - lStart) >= ms) {
                break;
            }
        }
    }
    /* Percentages of the first five /proc/stat cpu fields over a one-second sample */
    public double[] calculateCpu() {
        // Each snapshot array has room for ten values, but getCpuStatFromFile fills at most the
        // first six.
        long staus_1[] = new long[10];
        long staus_2[] = new long[10];
        long load[] = new long[5];
        double percent[] = new double[5];
        // Two snapshots of the aggregate cpu line taken about one second apart; the counters are
        // cumulative, so only their differences describe the sample.
        getCpuStatFromFile(staus_1);
        /*just create delay*/
        MatrixTime(1000);
        getCpuStatFromFile(staus_2);
        long total = 0;
        // Only the first five fields contribute to the total, so each percent is a share of their
        // combined growth: deltas 30, 0, 10, 60 and 0 give a total of 100 and percent[0] of 30.
        for (int i = 0; i < 5; i++) {
            load[i] = staus_2[i] - staus_1[i];
            total = total + load[i];
        }
        for (int i = 0; i < 5; i++) {
            // The multiplication by 100 happens in long before conversion; if both snapshots are
            // identical, total is 0 and every percent becomes NaN.
            double mlong = (100 * load[i]);
            percent[i] = mlong / total;
        }
        return percent;
    }
    public void getCpuStatFromFile(long[] staus) {
        try {
            // Reads only the first 1024 bytes of /proc/stat with one read call, which covers the
            // aggregate cpu line at the top of the file.
            String[] DATA = {"/system/bin/cat", "/proc/stat"};
            ProcessBuilder processBuilder = new ProcessBuilder(DATA);
            Process process = processBuilder.start();
            InputStream inputStream = process.getInputStream();
            byte[] byteArray = new byte[1024];
            inputStream.read(byteArray);
            String get_cpu_string = new String(byteArray);
            // Splits on single spaces; StringTokenizer skips empty tokens, so the double space
            // after the "cpu" label causes no blank entries.
            StringTokenizer stk = new StringTokenizer(get_cpu_string, " ");
            int i = 0;
            // Sized from the token count of the whole buffer, which is always more than the seven
            // tokens this loop uses.
            String str[] = new String[stk.countTokens()];
            int j = 0;
            while (stk.hasMoreTokens()) {
                str[i] = stk.nextToken();
                // Token 0 is the "cpu" label and is skipped; tokens 1 to 6 go into staus[0] to
                // staus[5], so "cpu  100 5 50 800 10 0 2" yields 100, 5, 50, 800, 10, 0.
                if (i != 0) {
                    staus[j] = Long.parseLong(str[i]);
                    j++;
                    // Stops after the sixth number so later tokens, which may span line breaks,
                    // are never parsed.
                    if (i == 6) {
                        break;
                    }
                }
                i++;
            }
            inputStream.close();
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }
    public long[] getSimpleRamInfo(Context context) {
        // Returns total and available RAM in bytes from ActivityManager.MemoryInfo, at indexes 0
        // and 1; callers rely on that order.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        long[] memInfo = new long[2];
        memInfo[0] = mi.totalMem;
        memInfo[1] = mi.availMem;
        return memInfo;
    }
    /*********************************************/
    public void onCreate(Bundle bundle) {
        Logger.d(LOG_TAG1,LOG_TAG2,"onCreate()");
        super.onCreate(bundle);
        // requireActivity succeeds here because onCreate runs while the fragment is attached to
        // its host.
        mContext=requireActivity().getApplicationContext();
        /***<<<>>>ADS SDK UMP***/
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        // These three calls only log the consent manager's state; the banner itself is created
        // after the view exists, in onViewCreated.
        Logger.d(LOG_TAG1,LOG_TAG2,"onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
        Logger.d(LOG_TAG1,LOG_TAG2,"onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1,LOG_TAG2,"onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
    }
    /**
     * Registers the battery receiver, which is unregistered again in onPause; on Android 13 and
     * later the overload that takes an export flag is used, passing RECEIVER_EXPORTED.
     */
    public void onStart() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onStart()");
        super.onStart();
        //BATTERY
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);
        } else {
            requireActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }
    /**
     * Logs a screen view, then casts the host to MainActivity to set the action bar title index
     * and the checked drawer item, so the host must be a MainActivity or a ClassCastException
     * follows.
     */
    public void onResume() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onResume()");
        super.onResume();
        /***<<<Firebase Analytics>>***/
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("FILE_SystemInfoFragment", "FILE_SystemInfoFragment");
        ((MainActivity)requireContext()).setActionBarTitleNum(2);
        ((MainActivity) requireActivity()).setDrawerMenuChecked(R.id.left_main_menu_03);
        /***ADS SDK UMP***/
        if (bannerAdManager != null) {
            // The banner manager exists only once the post in onViewCreated has run, hence the
            // null check.
            bannerAdManager.resume();
        }
    }
    /**
     * Unregisters the receiver before pausing the banner; the try catches the
     * IllegalArgumentException thrown when the receiver is not currently registered.
     */
    public void onPause() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onPause()");
        /** <<<BATTERY>>> **/
        try {
            requireActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        /***ADS SDK UMP***/
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        super.onPause();
    }
    public void onStop() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onStop()");
        super.onStop();
    }
    /**
     * Destroys the banner manager with the fragment, not with its view, matching its creation once
     * per fragment instance.
     */
    public void onDestroy() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onDestroy()");
        /***ADS SDK UMP***/
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
        super.onDestroy();
    }
    public void onDetach() {
        super.onDetach();
    }
    public void onDestroyView() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onDestroyView()");
        super.onDestroyView();
    }
    /**
     * Required by View.OnClickListener; the body is empty.
     */
    public void onClick(View view) {
    }
    /********************************************************************************/
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        Logger.d(LOG_TAG1,LOG_TAG2,"onCreateView()");
         // attachToRoot is false because the fragment manager attaches the returned view to the
         // container itself.
         return layoutInflater.inflate(R.layout.fragment_system_info, container, false);
    }
    /********************************************************************************/
    public void onViewCreated(@NonNull View view, Bundle bundle) {
        Logger.d(LOG_TAG1,LOG_TAG2,"onViewCreated()");
        super.onViewCreated(view, bundle);
        // Must follow super.onViewCreated so that getViewLifecycleOwner is available when the menu
        // provider is added.
        setupMenu();
        main_layout=(LinearLayout) requireView().findViewById(R.id.main_layout);
        /***<<<>>>ProgressBar***/
        batteryLevel = (ProgressBar) requireView().findViewById(R.id.batteryLevel);
        ramProgressBar = (ProgressBar) requireView().findViewById(R.id.ramProgressBar);
        intStorageProgressBar = (ProgressBar) requireView().findViewById(R.id.intStorageProgressBar);
        extStorageProgressBar = (ProgressBar) requireView().findViewById(R.id.extStorageProgressBar);
        sysCacheProgressBar = (ProgressBar) requireView().findViewById(R.id.sysCacheProgressBar);
        /***<<<>>>TextView***/
        text_value_sys_bat_01= (TextView) requireView().findViewById(R.id.text_value_sys_bat_01);
        text_value_sys_bat_02= (TextView) requireView().findViewById(R.id.text_value_sys_bat_02);
        text_value_sys_bat_03= (TextView) requireView().findViewById(R.id.text_value_sys_bat_03);
        text_value_sys_bat_04= (TextView) requireView().findViewById(R.id.text_value_sys_bat_04);
        text_value_sys_bat_05= (TextView) requireView().findViewById(R.id.text_value_sys_bat_05);
        text_value_sys_bat_06= (TextView) requireView().findViewById(R.id.text_value_sys_bat_06);
        text_value_sys_ram_01= (TextView) requireView().findViewById(R.id.text_value_sys_ram_01);
        text_value_sys_ram_02= (TextView) requireView().findViewById(R.id.text_value_sys_ram_02);
        text_value_sys_ram_03= (TextView) requireView().findViewById(R.id.text_value_sys_ram_03);
        text_value_sys_ram_04= (TextView) requireView().findViewById(R.id.text_value_sys_ram_04);
        text_value_int_sto_01= (TextView) requireView().findViewById(R.id.text_value_int_sto_01);
        text_value_int_sto_02= (TextView) requireView().findViewById(R.id.text_value_int_sto_02);
        text_value_int_sto_03= (TextView) requireView().findViewById(R.id.text_value_int_sto_03);
        text_value_int_sto_04= (TextView) requireView().findViewById(R.id.text_value_int_sto_04);
        text_value_ext_sto_01= (TextView) requireView().findViewById(R.id.text_value_ext_sto_01);
        text_value_ext_sto_02= (TextView) requireView().findViewById(R.id.text_value_ext_sto_02);
        text_value_ext_sto_03= (TextView) requireView().findViewById(R.id.text_value_ext_sto_03);
        text_value_ext_sto_04= (TextView) requireView().findViewById(R.id.text_value_ext_sto_04);
        text_value_sys_cac_01= (TextView) requireView().findViewById(R.id.text_value_sys_cac_01);
        text_value_sys_cac_02= (TextView) requireView().findViewById(R.id.text_value_sys_cac_02);
        text_value_sys_cac_03= (TextView) requireView().findViewById(R.id.text_value_sys_cac_03);
        text_value_sys_cac_04= (TextView) requireView().findViewById(R.id.text_value_sys_cac_04);
        text_value_sys_inf_01= (TextView) requireView().findViewById(R.id.text_value_sys_inf_01);
        text_value_sys_inf_02= (TextView) requireView().findViewById(R.id.text_value_sys_inf_02);
        text_value_sys_inf_03= (TextView) requireView().findViewById(R.id.text_value_sys_inf_03);
        text_value_sys_inf_04= (TextView) requireView().findViewById(R.id.text_value_sys_inf_04);
        text_value_sys_inf_05= (TextView) requireView().findViewById(R.id.text_value_sys_inf_05);
        text_value_net_inf_01= (TextView) requireView().findViewById(R.id.text_value_net_inf_01);
        text_value_net_inf_02= (TextView) requireView().findViewById(R.id.text_value_net_inf_02);
        text_value_net_inf_04 =(TextView) requireView().findViewById(R.id.text_value_net_inf_04);
        text_value_net_inf_05 =(TextView) requireView().findViewById(R.id.text_value_net_inf_05);
        text_value_scrn_inf_01 = (TextView) requireView().findViewById(R.id.text_value_scrn_inf_01);
        text_value_scrn_inf_02 = (TextView) requireView().findViewById(R.id.text_value_scrn_inf_02);
        text_value_cpu_inf_01 = (TextView) requireView().findViewById(R.id.text_value_cpu_inf_01);
        /***<<<>>>ImageView***/
        batteryIcon = (ImageView) requireView().findViewById(R.id.battery_icon);
        ramIcon = (ImageView) requireView().findViewById(R.id.ram_icon);
        internalStorageIcon = (ImageView) requireView().findViewById(R.id.internal_storage_icon);
        externalStorageIcon = (ImageView) requireView().findViewById(R.id.external_storage_icon);
        cacheIcon = (ImageView) requireView().findViewById(R.id.cache_icon);
        // Sets a white background on the root layout at runtime, regardless of the layout's own
        // background.
        main_layout.setBackgroundColor(Color.WHITE);
        // Start time for the loading-time log written by the loader's subscriber.
        mStart01=System.currentTimeMillis();
        // Called only after every view field above is bound, since the loader's subscriber writes
        // all of them.
        BackgroundTaskLoadPage();//do background operation
        /***<<<>>>ADS SDK UMP: BannerAd***/
        adContainerView = requireView().findViewById(R.id.ad_view_container);
        // Post in the main thread queue to give the container view a chance to initialize.
        adContainerView.post(() -> {
            // Created once per fragment instance and reused if the view is recreated;
            // showBannerIfAllowed runs on every view creation.
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(SystemInfoFragment.this, adContainerView, "ca-app-pub-0000000000000000/0000000000");
            }
            // Runs inside the posted block so the container has been laid out before the banner is
            // requested.
            bannerAdManager.showBannerIfAllowed();
        });
    }
    public void onViewStateRestored(Bundle bundle) {
        Logger.d(LOG_TAG1,LOG_TAG2,"onViewStateRestored()");
        super.onViewStateRestored(bundle);
    }
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }
}
