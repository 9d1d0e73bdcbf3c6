/*
 * Drives the app end to end in Robolectric and prints what it sees, with no assertions. It starts
 * MainActivity as the launcher would and reports how much data the download cached. It then lists
 * the main layout's buttons, follows each button's intent to start that screen, and prints the
 * rows or the checked theme the screen shows.
 */
package com.synovex.buradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test (surefire runs it only when named): runs the app in Robolectric from its
 * launcher against the station's data at -Ddata_url, then presses each button but Exit and prints
 * what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("RADiOPref", 0);
        // With no -Ddata_url the property is null, and putting null removes the key, so
        // MainActivity falls back to its built-in address.
        pref.edit().putString("data_url", System.getProperty("data_url")).commit();
        MainActivity main = Station.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        String data = pref.getString("json_data", null);
        System.out.println("Downloaded from " + System.getProperty("data_url") + ": "
                + (data == null ? "nothing" : data.length() + " characters"));

        // The first child of the content frame is the layout's root, and all of its children are
        // taken to be the buttons, in screen order.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            System.out.println("[" + ((Button) buttons.getChildAt(i)).getText() + "]");
        }
        for (int i = 0; i < buttons.getChildCount() - 1; i++) {
            View button = buttons.getChildAt(i);
            button.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The screen is started from the clicked intent itself, so its extras carry over.
            Activity screen = Station.start(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent);
            System.out.println(((Button) button).getText() + ": " + shows(screen));
        }
    }

    private static String shows(Activity screen) {
        if (screen instanceof SettingsActivity) {
            RadioGroup group = screen.findViewById(R.id.groupradio);
            return "checked " + ((RadioButton) screen.findViewById(group.getCheckedRadioButtonId())).getText();
        }
        // Team members sit in their own grid id; every other screen but Settings uses list_view.
        GridView grid = screen.findViewById(screen instanceof TeamMembers ? R.id.team_list_view : R.id.list_view);
        // String.valueOf prints the list as "[a, b]".
        return String.valueOf(Station.names(grid));
    }
}
