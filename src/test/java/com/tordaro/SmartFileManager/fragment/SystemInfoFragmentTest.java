/*
 * Checks that the system info screen shows battery details from a sticky battery broadcast and the
 * public address returned by a local lookup server. The server's address is stored in the
 * preference before the screen opens. The test waits for the address row, then reads the battery
 * rows, and stops the server in finally.
 */
package com.tordaro.SmartFileManager.fragment;

import static com.tordaro.SmartFileManager.ShellHost.*;
import static com.tordaro.SmartFileManager.fragment.ToolScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import publicip.PublicIpServer;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsBatteryStateAndThePublicAddressFromTheLookupServer() throws Exception {
        // Port 0 makes the system pick a free port, which is read back through getPort.
        PublicIpServer server = new PublicIpServer(0).start();
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("PREFERENCE_PUBLIC_IP_HOST", "127.0.0.1:" + server.getPort()).commit();
            // A sticky broadcast stays available, so a receiver registered later still gets it
            // even though it was sent first.
            context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 85)
                    .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                    .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                    .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

            SystemInfoFragment screen = open(R.id.left_main_menu_03);
            // The address arrives asynchronously, so the test waits on this row; the battery rows
            // are read after it.
            waitFor(() -> "127.0.0.1".equals(text(screen, R.id.text_value_net_inf_05)));

            // The temperature extra is in tenths of a degree: 315 shows as 31℃, with the fraction
            // dropped.
            assertEquals("31℃", text(screen, R.id.text_value_sys_bat_01));
            assertEquals("85%", text(screen, R.id.text_value_sys_bat_03));
            assertEquals("Good", text(screen, R.id.text_value_sys_bat_04));
            assertEquals("Charging", text(screen, R.id.text_value_sys_bat_05));
        } finally {
            server.stop();
        }
    }
}
