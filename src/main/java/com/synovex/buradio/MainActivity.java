package com.synovex.buradio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The start: downloads the station's data on create, caches it under "json_data" in the
 * "RADiOPref" preferences that the other screens read, and opens each screen from its button.
 */
public class MainActivity extends Activity {

    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A "data_url" stored in the preferences takes the place of the station's address
        pref = getApplicationContext().getSharedPreferences("RADiOPref", MODE_PRIVATE);
        // Runs on every create, so the download repeats whenever the system recreates this screen.
        // When no "data_url" is stored, the built-in address is used.
        new DownloadJSonDataClass().execute(pref.getString("data_url", getString(R.string.data_url)));
    }

    /**
     * Fetches the data off the UI thread. When the fetch fails, the earlier cache stays, so the
     * screens go on working offline.
     */
    private class DownloadJSonDataClass extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... url) {
            try {
                // getInputStream throws an IOException for error statuses such as 404, so an error
                // page is never cached.
                HttpURLConnection connection = (HttpURLConnection) new URL(url[0]).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    // The whole body is gathered before anything is stored, so a read that fails
                    // midway leaves the earlier cache in place.
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    pref.edit().putString("json_data", body.toString("UTF-8")).commit();
                } finally {
                    // Runs on success and on failure.
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public void openProgramSchedules(View view) {
        startActivity(new Intent(this, ProgramSchedules.class));
    }

    public void openListenOldPrograms(View view) {
        startActivity(new Intent(this, ListenOldPrograms.class));
    }

    public void openTeamMembers(View view) {
        startActivity(new Intent(this, TeamMembers.class));
    }

    public void openSettings(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void openStopApp(View view) {
        startActivity(new Intent(this, StopApp.class));
    }
}
