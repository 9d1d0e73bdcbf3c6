/*
 * Checks MainActivity against a local HTTP server on the loopback address: a good download is
 * cached under "json_data", a failed one leaves the earlier cache, and each button starts its
 * screen. Every test points "data_url" at this server or at a dead port before starting the
 * activity. Station.start runs the download task to its end, so the cache can be read right after.
 */
package com.synovex.buradio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    SharedPreferences pref;
    HttpServer server;

    @Before
    public void startTheStation() throws Exception {
        pref = RuntimeEnvironment.getApplication().getSharedPreferences("RADiOPref", 0);
        byte[] sample = Station.sample().getBytes(UTF_8);
        // Port 0 lets the system pick a free port, which the tests read back with
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/station.json", exchange -> {
            exchange.sendResponseHeaders(200, sample.length);
            exchange.getResponseBody().write(sample);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopTheStation() {
        // A delay of 0 stops the server at once, and the next test gets a new one on a new port.
        server.stop(0);
    }

    private String address(int port, String path) {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + path;
    }

    @Test
    public void openingTheAppDownloadsAndCachesTheStationData() throws Exception {
        pref.edit().putString("data_url", address(server.getAddress().getPort(), "/station.json")).commit();
        Station.start(MainActivity.class, new Intent());
        assertEquals(Station.sample(), pref.getString("json_data", null));
    }

    @Test
    public void aFailedDownloadKeepsTheEarlierCache() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket right away leaves a port that nothing here listens
        // on, so connecting to it fails.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Station.cache("{\"earlier\":true}");
        // Two failures are tried. The first is a failed connection. The second is a 404 for a path
        // the server has no context for, where getInputStream throws FileNotFoundException. Both
        // end in the download task's catch, so "json_data" keeps the earlier value.
        for (String url : new String[]{address(closedPort, "/station.json"),
                address(server.getAddress().getPort(), "/missing.json")}) {
            pref.edit().putString("data_url", url).commit();
            Station.start(MainActivity.class, new Intent());
            assertEquals(url, "{\"earlier\":true}", pref.getString("json_data", null));
        }
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // The download still runs on create, so it is pointed at the local server here too.
        pref.edit().putString("data_url", address(server.getAddress().getPort(), "/station.json")).commit();
        MainActivity main = Station.start(MainActivity.class, new Intent());
        String[][] buttons = {{"Program Schedules", ProgramSchedules.class.getName()},
                {"Listen Old Programs", ListenOldPrograms.class.getName()},
                {"Team Members", TeamMembers.class.getName()},
                {"Settings", SettingsActivity.class.getName()},
                {"Exit", StopApp.class.getName()}};
        for (String[] button : buttons) {
            ArrayList<View> found = new ArrayList<>();
            main.getWindow().getDecorView().findViewsWithText(found, button[0], View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            // getNextStartedActivity takes each intent off the queue, so each pass sees only the
            // one its own click started.
            assertEquals(button[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
