package com.tordaro.SmartFileManager.network;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;


import androidx.fragment.app.Fragment;

import com.tordaro.SmartFileManager.ShellHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** Sets up this machine as the device's Wi-Fi (a loopback address) and opens a network screen from the drawer. */
public final class NetworkTestHost {
    /** The device's Wi-Fi address: loopback, but not the 127.0.0.1 that the screens treat as "none". */
    public static final String WIFI_IP = "127.0.0.2";

    private NetworkTestHost() {}

    /** Starts MainActivity with Wi-Fi up and opens the drawer item's screen. */
    public static <F extends Fragment> F open(int drawerItemId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(WIFI_IP));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        return ShellHost.open(drawerItemId);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
