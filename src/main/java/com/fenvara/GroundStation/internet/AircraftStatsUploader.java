package com.fenvara.GroundStation.internet;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.data.stats.AircraftStats;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * Posts one aircraft's stats as JSON to the stats server. The server's base URL is
 * GroundStationManager.AZURE_BASE_URL unless the system property of the same name
 * (BASE_URL_PROPERTY) points elsewhere, as runs and tests do with a local server.
 */
public class AircraftStatsUploader {

    private static final String TAG = "AircraftStatsUploader";

    public static final String BASE_URL_PROPERTY = "com.fenvara.GroundStation.AZURE_BASE_URL";
    private static final String STATS_PATH = "aircraftstats";
    private static final int TIMEOUT_MS = 10000;

    /**
     * Blocks until the server answers; returns true when it took the stats (HTTP 2xx).
     */
    public boolean postStats(AircraftStats stats) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(System.getProperty(BASE_URL_PROPERTY, GroundStationManager.AZURE_BASE_URL) + STATS_PATH);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new Gson().toJson(stats).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            Timber.tag(TAG).v("Stats of " + stats.getHardwareId() + " posted, HTTP " + code);
            return code >= 200 && code < 300;
        } catch (IOException e) {
            Timber.tag(TAG).e("Posting stats failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
