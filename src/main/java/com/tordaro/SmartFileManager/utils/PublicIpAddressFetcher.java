/*
 * Fetches a JSON body from a fixed HTTP endpoint on a background thread and hands either the raw
 * text or the exception to a callback on the main thread. All requests from one instance share a
 * single-thread executor, so calls made in a row run one after another in submission order.
 */
package com.tordaro.SmartFileManager.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PublicIpAddressFetcher {

    private static final String LOG_TAG1 = "PublicIpAddressFetcher";
    private static final String LOG_TAG2 = "FM";

    private static final String IP_API_URL = "http://ip-api.com/json";
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface IpAddressCallback {
        void onIpAddressFetched(String json);

        void onError(Exception e);
    }

    public void fetchPublicIpAddress(IpAddressCallback callback) {
        executorService.execute(() -> {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(IP_API_URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(5000);
                // Connecting and reading each give up after five seconds. The timeout surfaces as
                // an exception and is reported through onError.
                urlConnection.setReadTimeout(5000);

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    // Lines are joined without separators, so a multi-line body arrives as one
                    // string.
                    response.append(inputLine);
                }
                in.close();

                String json = response.toString();
                // Posting through the main-looper handler makes both callback methods run on the
                // UI thread, where views can be touched directly.
                mainHandler.post(() -> callback.onIpAddressFetched(json));
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                mainHandler.post(() -> callback.onError(e));
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        });
    }
}
