/*
 * Runs each screen in Robolectric on the sample data, which is cached before every test, and
 * checks what the user sees. It covers the names in each grid and the intents a tap starts. It
 * also covers the theme that Settings stores under key "a" of "themePref" and the background each
 * screen draws from it. The last checks are the ways out that end the process, the error toasts,
 * and the SQLite tables the screens fill, one per program type.
 */
package com.synovex.buradio;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    SharedPreferences themePref;

    /**
     * Robolectric gives each test a fresh application, so the cache is written again before each
     * one.
     */
    @Before
    public void cacheTheSample() throws Exception {
        Station.cache(Station.sample());
        themePref = RuntimeEnvironment.getApplication().getSharedPreferences("themePref", 0);
    }

    @Test
    public void programSchedulesShowTheProgramsAndOpenTheirDetails() {
        GridView grid = Station.start(ProgramSchedules.class, new Intent()).findViewById(R.id.list_view);
        assertEquals(asList("music_adda", "Morning Show"), Station.names(grid));

        // Tapping row 1 passes that program's name and schedule image link as extras.
        Intent details = Station.tap(grid, 1);
        assertEquals(ProgramSchedulesDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("Morning Show", details.getStringExtra("show_name"));
        assertEquals("https://station.example/images/morning_show_time.png", details.getStringExtra("show_time_image"));
    }

    @Test
    public void detailsShowTheReadableTitleAndLoadTheScheduleImage() throws Exception {
        File image = File.createTempFile("schedule", ".png");
        Files.copy(Paths.get("src/main/res/drawable/app_theme_01.png"), image.toPath(), REPLACE_EXISTING);
        ProgramSchedulesDetails details = Station.start(ProgramSchedulesDetails.class, new Intent()
                .putExtra("show_name", "music_adda").putExtra("show_time_image", "file://" + image.getPath()));
        // Here "music_adda" is shown as "Music Adda", while the second start below shows "Morning
        // Show" left as it is.
        assertEquals("Music Adda", ((TextView) details.findViewById(R.id.show_name)).getText().toString());
        View progressBar = details.findViewById(R.id.progressBar);
        // The progress bar turns invisible once the image has loaded; waitFor polls up to 100
        // times, sleeping and advancing the looper 100 ms each time.
        Station.waitFor(() -> progressBar.getVisibility() == View.INVISIBLE);

        details = Station.start(ProgramSchedulesDetails.class, new Intent()
                .putExtra("show_name", "Morning Show").putExtra("show_time_image", "file://" + image.getPath()));
        assertEquals("Morning Show", ((TextView) details.findViewById(R.id.show_name)).getText().toString());
    }

    @Test
    public void oldProgramsOpenTheEpisodesOfTheTappedProgram() {
        GridView grid = Station.start(ListenOldPrograms.class, new Intent()).findViewById(R.id.list_view);
        assertEquals(asList("music_adda", "Morning Show"), Station.names(grid));

        // Only the program name goes along as an extra; the episodes screen finds its rows by that
        // name.
        Intent episodes = Station.tap(grid, 0);
        assertEquals(ListenOldProgramsEpisodes.class.getName(), episodes.getComponent().getClassName());
        assertEquals("music_adda", episodes.getStringExtra("show_name"));
    }

    @Test
    public void episodesShowTheProgramsRowsAndOpenTheDownloadLink() {
        GridView grid = Station.start(ListenOldProgramsEpisodes.class, new Intent().putExtra("show_name", "music_adda"))
                .findViewById(R.id.list_view);
        assertEquals(asList("Episode 1", "Episode 2"), Station.names(grid));

        // Row 1 opens that episode's download link with ACTION_VIEW.
        Intent download = Station.tap(grid, 1);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://station.example/episodes/music_adda_2.mp3", download.getDataString());
    }

    @Test
    public void teamShowsTheTeamMembersAndOpensTheProfile() {
        GridView grid = Station.start(TeamMembers.class, new Intent()).findViewById(R.id.team_list_view);
        assertEquals(asList("Nadia Rahman", "Tanvir Hasan"), Station.names(grid));

        Intent profile = Station.tap(grid, 1);
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals("https://station.example/team/tanvir", profile.getDataString());
    }

    @Test
    public void theChosenThemeIsStoredAndShownOnTheScreens() {
        // A StopApp screen is built first, so the test can see when an already running screen
        // picks up a changed theme.
        ActivityController<StopApp> other = Robolectric.buildActivity(StopApp.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With no theme stored, the second radio button is checked, and the other screen shows the
        // second background.
        assertEquals(R.id.radia_id2, ((RadioGroup) settings.findViewById(R.id.groupradio)).getCheckedRadioButtonId());

        // The third button stores index 2 and Settings redraws at once. The StopApp built earlier
        // keeps app_theme_02 until it goes through pause and resume.
        settings.findViewById(R.id.radia_id3).performClick();
        assertEquals(2, themePref.getInt("a", -1));
        assertEquals(R.drawable.app_theme_03, background(settings));
        assertEquals(R.drawable.app_theme_02, background(other.get()));
        other.pause().resume();
        assertEquals(R.drawable.app_theme_03, background(other.get()));

        settings.findViewById(R.id.radia_id1).performClick();
        assertEquals(0, themePref.getInt("a", -1));
        // A fresh Settings screen reads index 0 back and checks the first button to match.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(R.id.radia_id1, ((RadioGroup) settings.findViewById(R.id.groupradio)).getCheckedRadioButtonId());
        assertEquals(R.drawable.app_theme_01, background(settings));
    }

    @Test
    public void theExitButtonTheBackArrowAndTheBackKeyEndTheProcess() {
        SecurityManager before = System.getSecurityManager();
        // This security manager turns System.exit into a SecurityException with message "exit", so
        // the test JVM goes on. Its empty checkPermission refuses no other check, including
        // putting the earlier manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            StopApp screen = Robolectric.buildActivity(StopApp.class).setup().get();
            ArrayList<View> exit = new ArrayList<>();
            screen.getWindow().getDecorView().findViewsWithText(exit, "Exit", View.FIND_VIEWS_WITH_TEXT);
            // Three ways out are tried, each on a fresh StopApp: the Exit text button, the back
            // view, and a full back key press, down then up.
            assertEndsTheProcess(exit.get(0)::performClick);

            screen = Robolectric.buildActivity(StopApp.class).setup().get();
            assertEndsTheProcess(screen.findViewById(R.id.back)::performClick);

            StopApp backKey = Robolectric.buildActivity(StopApp.class).setup().get();
            assertEndsTheProcess(() -> {
                backKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                backKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            });
        } finally {
            // The earlier security manager is put back even when an assertion fails, so later
            // tests run under it.
            System.setSecurityManager(before);
        }
    }

    /**
     * Passes only if the action ends in the "exit" exception and also called Process.killProcess
     * on its own pid before System.exit threw. fail throws an AssertionError, which the
     * RuntimeException catch lets through, so an action that returns normally fails the test.
     */
    private static void assertEndsTheProcess(Runnable action) {
        ShadowProcess.clearKilledProcesses();
        try {
            action.run();
            fail("the process goes on");
        } catch (RuntimeException e) {
            Throwable cause = e;
            // A click may hand the exception on wrapped in others, so the innermost cause is the
            // one compared.
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertEquals("exit", cause.getMessage());
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backFinishesEachScreenAndTheLogoOpensTheWebsite() {
        List<Activity> screens = asList(
                Station.start(ProgramSchedules.class, new Intent()),
                Station.start(ProgramSchedulesDetails.class, new Intent()
                        .putExtra("show_name", "music_adda").putExtra("show_time_image", "https://station.example/a.png")),
                Station.start(ListenOldPrograms.class, new Intent()),
                Station.start(ListenOldProgramsEpisodes.class, new Intent().putExtra("show_name", "music_adda")),
                Station.start(TeamMembers.class, new Intent()),
                Station.start(SettingsActivity.class, new Intent()),
                Station.start(StopApp.class, new Intent()));
        for (Activity screen : screens) {
            screen.findViewById(R.id.logo_to_website).performClick();
            Intent website = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, website.getAction());
            assertEquals("https", website.getData().getScheme());
            // StopApp is left out here because its back view ends the process, as the test above
            // checks.
            if (!(screen instanceof StopApp)) {
                screen.findViewById(R.id.back).performClick();
                assertTrue(screen.isFinishing());
            }
        }
    }

    @Test
    public void withNoCachedDataTheScreensSayError() {
        Station.cache(null);
        for (Class<? extends Activity> screen : asList(ProgramSchedules.class, ListenOldPrograms.class,
                ListenOldProgramsEpisodes.class, TeamMembers.class)) {
            // Toasts are reset on each pass, so a toast from an earlier screen cannot pass the
            // check for the next one.
            ShadowToast.reset();
            Station.start(screen, new Intent().putExtra("show_name", "music_adda"));
            assertTrue(screen.getSimpleName(), ShadowToast.showedToast("Error"));
        }
    }

    @Test
    public void aProgramWithNoEpisodesTableAsksToConnectOnce() {
        // horror_special has no table of episodes, so the screen shows this toast instead of rows.
        Station.start(ListenOldProgramsEpisodes.class, new Intent().putExtra("show_name", "horror_special"));
        assertEquals("Please Connect Once to Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTypeHasItsOwnTableAndALaunchReplacesTheRows() {
        Station.start(ProgramSchedules.class, new Intent());
        // A second launch still shows two rows, not four, because each launch replaces the rows it
        // stored before.
        GridView grid = Station.start(ProgramSchedules.class, new Intent()).findViewById(R.id.list_view);
        assertEquals(asList("music_adda", "Morning Show"), Station.names(grid));
        // Rows go to a table named after their type: horror_special lands in Special and stays out
        // of the Program grid above.
        assertEquals(singletonList("horror_special"), showNames("SELECT ShowName FROM Special"));

        Station.start(TeamMembers.class, new Intent());
        assertEquals(singletonList("Farhana Akter"), showNames("SELECT ShowName FROM Advisor"));
    }

    @Test
    public void namesWithAQuoteStayOneTableName() throws Exception {
        // A type and a name with double quotes, and a name with a single quote, check that table
        // names and values built from the data each stay whole in SQL.
        Station.cache(new JSONObject()
                .put("program_data", new JSONArray()
                        .put(program("Program", "Rock \"n\" Roll"))
                        .put(program("Late\"Night", "Owl's Hour")))
                .put("program_download_data", new JSONArray().put(new JSONObject()
                        .put("program_name", "Rock \"n\" Roll").put("episode_no", "Episode 1")
                        .put("download_link", "https://station.example/rock.mp3").put("rj_name", "RJ Nadia")))
                .put("team_data", new JSONArray())
                .toString());

        GridView programs = Station.start(ListenOldPrograms.class, new Intent()).findViewById(R.id.list_view);
        assertEquals(singletonList("Rock \"n\" Roll"), Station.names(programs));
        // In SQL a double quote inside a quoted name is written twice, so the type Late"Night is
        // the one table "Late""Night".
        assertEquals(singletonList("Owl's Hour"), showNames("SELECT ShowName FROM \"Late\"\"Night\""));

        // The episodes screen starts from the tap's own intent, so the quoted name reaches it
        // unchanged and still finds its table.
        GridView episodes = Station.start(ListenOldProgramsEpisodes.class, Station.tap(programs, 0))
                .findViewById(R.id.list_view);
        assertEquals(singletonList("Episode 1"), Station.names(episodes));
    }

    @Test
    public void storedThemeZeroAndOneDrawTheFirstTwoBackgroundsAndAnyOtherTheThird() {
        // Each pair is a stored index and the background expected; 7 stands for a value past 1 and
        // gets the third background.
        int[][] themes = {{0, R.drawable.app_theme_01}, {1, R.drawable.app_theme_02}, {7, R.drawable.app_theme_03}};
        for (int[] theme : themes) {
            themePref.edit().putInt("a", theme[0]).commit();
            assertEquals(theme[1], background(Robolectric.buildActivity(StopApp.class).setup().get()));
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With 7 stored, no radio button matches, so none is checked and the group reports -1.
        assertEquals(-1, ((RadioGroup) settings.findViewById(R.id.groupradio)).getCheckedRadioButtonId());
    }

    /**
     * Builds one program_data entry with the given type and name and two fixed image links.
     */
    private static JSONObject program(String type, String name) throws Exception {
        return new JSONObject().put("type", type).put("program_name", name)
                .put("program_image", "https://station.example/p.png").put("program_time_image", "https://station.example/t.png");
    }

    private static List<String> showNames(String query) {
        List<String> names = new ArrayList<>();
        // Opens the same RadioDataBase file the screens write, through SQLiteHelper, and reads the
        // first column of each row; the try closes the cursor.
        try (Cursor cursor = new SQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    private static int background(Activity screen) {
        // Gives the drawable resource id that the root layout's background was created from, read
        // through Robolectric's shadow.
        return shadowOf(screen.findViewById(R.id.rl).getBackground()).getCreatedFromResId();
    }
}
