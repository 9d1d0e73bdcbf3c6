/*
 * Shows a grid of radio programs read from a local SQLite database, after copying program entries
 * from JSON cached in shared preferences into per-type tables. onCreate opens a database
 * connection, makes sure the Program table exists and empties it, then starts a background task.
 * The task parses the cached JSON, creates and empties one table per program type, and inserts
 * each entry's name, image and time image. When the task finishes it closes its connection and
 * calls show(). show() gets a database from SQLiteHelper, loads the Program table into parallel
 * lists for TeamGridViewAdapter, and opens ListenOldProgramsEpisodes with the tapped row's name.
 */
package com.synovex.buradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenOldPrograms extends Activity {
    /**
     * Parallel lists handed to the adapter: index i of each list describes the same database row,
     * so they must be added to together and kept the same length.
     */
    ArrayList<String> ID_Array = new ArrayList<>();
    ArrayList<String> Show_Name_Array = new ArrayList<>();
    ArrayList<String> Show_Image_Array = new ArrayList<>();
    ArrayList<String> Show_Time_Image_Array = new ArrayList<>();

    /**
     * Filled in the same loop as the adapter lists; the click handler reads the name at the tapped
     * grid position from here.
     */
    ArrayList<String> ListViewClickItemName = new ArrayList<>();
    ArrayList<String> ListViewClickItemImage = new ArrayList<>();
    ArrayList<String> ListViewClickItemTimeImage = new ArrayList<>();

    GridView listView;
    TeamGridViewAdapter listAdapter;
    Cursor cursor;

    SQLiteHelper sqLiteHelper;
    SQLiteDatabase sqLiteDatabase, sqLiteDatabaseForShowingData;
    /**
     * These column names are shared by the table definitions, the insert statement and the cursor
     * reads, so renaming one means changing all three.
     */
    public static final String Table_Column_ID = "id";
    public static final String Table_Column_1 = "ShowName";
    public static final String Table_Column_2 = "ShowImage";
    public static final String Table_Column_3 = "ShowTimeImage";
    /**
     * Set by show() just before ShowSQLiteDBdata reads it; always the fixed "Program" table in
     * this screen.
     */
    String TABLE_NAME;
    /**
     * Raw JSON read from the "json_data" preference; it stays null when nothing was ever stored,
     * which makes the background task show an error toast instead of parsing.
     */
    String FinalJSonResult;
    SharedPreferences pref;
    private AdView adView;
    AdRequest adRequest;
    RelativeLayout relativeLayout;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_old_programs);

        adView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        relativeLayout = findViewById(R.id.rl);
        // Theme index storage, read again on every resume.
        sharedPreferences = getApplicationContext().getSharedPreferences("themePref", MODE_PRIVATE);
        setTheUserDefinedTheme();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.logo_to_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://station.example/")));
            }
        });

        pref = getApplicationContext().getSharedPreferences("RADiOPref", MODE_PRIVATE);
        FinalJSonResult = pref.getString("json_data", null);

        // Order matters: the connection must exist before the table statements run, and the task
        // uses the same connection.
        SQLiteDataBaseBuild();

        SQLiteTableBuild();

        DeletePreviousData();

        new StoreJSonDataInToSQLiteClass(ListenOldPrograms.this).execute();

    }

    /**
     * Creates the database file if it is missing; the connection kept in sqLiteDatabase is used by
     * the background task and closed in its onPostExecute.
     */
    public void SQLiteDataBaseBuild() {
        sqLiteDatabase = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public void SQLiteTableBuild() {
        // IF NOT EXISTS lets this run on every launch without failing once the table exists.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "Program" + "(" + Table_Column_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                Table_Column_1 + " VARCHAR, " + Table_Column_2 + " VARCHAR, " + Table_Column_3 + " VARCHAR" + ");");
    }

    public void DeletePreviousData() {
        // Removes every row but keeps the table.
        sqLiteDatabase.execSQL("DELETE FROM " + "Program");
    }

    /**
     * Wraps a JSON-supplied name in double quotes and doubles any quote inside it, so a"b becomes
     * "a""b" and is read by SQLite as one table name.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * doInBackground runs the database writes on a worker thread; onPostExecute then runs on the
     * main thread, where touching views is allowed.
     */
    private class StoreJSonDataInToSQLiteClass extends AsyncTask<Void, Void, Void> {

        public Context context;

        public StoreJSonDataInToSQLiteClass(Context context) {

            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Toasts need the main thread, so the null case posts one through runOnUiThread
            // instead of showing it here.
            if (FinalJSonResult != null) {

                JSONObject jsonObject;
                JSONArray jsonArray = null;
                try {
                    jsonObject = new JSONObject(FinalJSonResult);

                    // Throws JSONException if the key is missing, which skips both loops below.
                    jsonArray = jsonObject.getJSONArray("program_data");

                    // One table per program type, emptied before it is refilled
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject program = jsonArray.getJSONObject(i);
                        String table = program.getString("type");

                        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + quoteIdentifier(table) + "(" + Table_Column_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                Table_Column_1 + " VARCHAR, " + Table_Column_2 + " VARCHAR, " + Table_Column_3 + " VARCHAR" + ");");

                        sqLiteDatabase.execSQL("DELETE FROM " + quoteIdentifier(table));

                    }


                    // Clearing happens in a separate first pass so that two entries with the same
                    // type both survive: with clearing inside this loop, a second entry of type
                    // "Talk" would delete the row the first one just inserted.
                    for (int j = 0; j < jsonArray.length(); j++) {

                        JSONObject program = jsonArray.getJSONObject(j);

                        String table = program.getString("type");

                        // Values go in through ? placeholders, so quotes inside names or image
                        // strings do not break the statement.
                        String InsertSQLite_Data_Table_Query = "INSERT INTO " + quoteIdentifier(table) + " ('" + Table_Column_1 + "','" + Table_Column_2 + "','" +
                                Table_Column_3 + "') VALUES(?, ?, ?);";

                        // A missing key makes getString throw, which ends the loop; rows inserted
                        // before that point stay in their tables.
                        sqLiteDatabase.execSQL(InsertSQLite_Data_Table_Query, new Object[]{
                                program.getString("program_name"),
                                program.getString("program_image"),
                                program.getString("program_time_image")});
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Closed before show(), which reads through its own connection from SQLiteHelper.
            sqLiteDatabase.close();

            show();

        }

    }

    public void show() {

        sqLiteHelper = new SQLiteHelper(ListenOldPrograms.this);

        listView = findViewById(R.id.list_view);

        TABLE_NAME = "Program";

        ShowSQLiteDBdata();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                Intent intent = new Intent(getApplicationContext(), ListenOldProgramsEpisodes.class);
                // The grid position i equals the list index because rows were added in cursor
                // order.
                intent.putExtra("show_name", ListViewClickItemName.get(i));
                startActivity(intent);
            }
        });

    }

    private void ShowSQLiteDBdata() {

        // getColumnIndex below looks columns up by name, so the column order of SELECT * does not
        // matter.
        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();

        try {
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM " + TABLE_NAME, null);

            ID_Array.clear();
            Show_Name_Array.clear();
            Show_Image_Array.clear();
            Show_Time_Image_Array.clear();

            // moveToFirst returns false for an empty table; the lists then stay empty and the grid
            // shows no items.
            if (cursor.moveToFirst()) {
                do {
                    ID_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_ID)));
                    ListViewClickItemName.add(cursor.getString(cursor.getColumnIndex(Table_Column_1)));
                    ListViewClickItemImage.add(cursor.getString(cursor.getColumnIndex(Table_Column_2)));
                    ListViewClickItemTimeImage.add(cursor.getString(cursor.getColumnIndex(Table_Column_3)));

                    Show_Name_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_1)));
                    Show_Image_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_2)));
                    Show_Time_Image_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_3)));

                } while (cursor.moveToNext());
            }

            listAdapter = new TeamGridViewAdapter(ListenOldPrograms.this,
                    ID_Array,
                    Show_Name_Array,
                    Show_Image_Array,
                    Show_Time_Image_Array
            );
            listView.setAdapter(listAdapter);
            // Closing after the adapter is built is fine because the lists hold the strings
            // already read.
            cursor.close();
        } catch (Exception e) {
            // Any failure, such as a missing table, ends up here with a toast and no adapter set.
            e.printStackTrace();
            Toast.makeText(ListenOldPrograms.this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplying on resume makes a theme change made on another screen visible when the user
        // comes back.
        setTheUserDefinedTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper exists once the background task has shown the grid; closing it closes the
        // connection that show() opened.
        if (sqLiteHelper != null) {
            sqLiteHelper.close();
        }
    }

    public void setTheUserDefinedTheme() {
        // Reads the stored index with a default of 1, so a user who never picked a theme gets
        // app_theme_02.
        if (sharedPreferences.getInt("a", 1) == 0) {
            changetheme(0);
        } else if (sharedPreferences.getInt("a", 1) == 1) {
            changetheme(1);
        } else {
            changetheme(2);
        }
    }

    /**
     * Indexes 0 and 1 pick the first two backgrounds; any other value, such as 5, falls through to
     * app_theme_03.
     */
    public void changetheme(int themeIndex) {
        if (themeIndex == 0) {
            relativeLayout.setBackgroundResource(R.drawable.app_theme_01);
        } else if (themeIndex == 1) {
            relativeLayout.setBackgroundResource(R.drawable.app_theme_02);
        } else {
            relativeLayout.setBackgroundResource(R.drawable.app_theme_03);
        }
    }
}
