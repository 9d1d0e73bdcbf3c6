/*
 * Shows the episodes of one program in a grid and opens an episode's download link when it is
 * tapped. onCreate opens a database connection, makes sure the Program table exists and empties
 * it, then starts a background task. The task parses the cached JSON array of downloads, creates
 * and empties one table per program name, and inserts each episode into its program's table. When
 * the task finishes it closes its connection and calls show(), which reads the table named by the
 * "show_name" extra that ListenOldPrograms sends. The rows are loaded into parallel lists for
 * TeamGridViewAdapter. The background theme is reapplied from a stored index on create and resume.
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

public class ListenOldProgramsEpisodes extends Activity {

    /**
     * Parallel lists handed to the adapter: index i of each list describes the same row, here
     * episode number, download link and RJ name.
     */
    ArrayList<String> ID_Array = new ArrayList<>();
    ArrayList<String> Show_Name_Array = new ArrayList<>();
    ArrayList<String> Show_Image_Array = new ArrayList<>();
    ArrayList<String> Show_Time_Image_Array = new ArrayList<>();

    /**
     * Filled alongside the adapter lists; the click handler takes the download link at the tapped
     * position from ListViewClickItemImage.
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
     * Shared by the table definitions, the insert and the cursor reads; renaming one means
     * changing all three.
     */
    public static final String Table_Column_ID = "id";
    public static final String Table_Column_1 = "ShowName";
    public static final String Table_Column_2 = "ShowImage";
    public static final String Table_Column_3 = "ShowTimeImage";
    /**
     * Set in show() from the "show_name" extra, so it names a per-program table filled by the
     * background task.
     */
    String TABLE_NAME;
    /**
     * Cached JSON from the "json_data" preference, null when nothing was ever stored.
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
        setContentView(R.layout.activity_listen_old_programs_episodes);

        adView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        relativeLayout = findViewById(R.id.rl);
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

        // The connection must exist before the table statements run, and the background task
        // reuses it.
        SQLiteDataBaseBuild();

        SQLiteTableBuild();

        DeletePreviousData();

        new StoreJSonDataInToSQLiteClass(ListenOldProgramsEpisodes.this).execute();

    }

    public void SQLiteDataBaseBuild() {
        // Creates the database file if missing; the background task uses this connection and
        // onPostExecute closes it.
        sqLiteDatabase = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public void SQLiteTableBuild() {
        // IF NOT EXISTS keeps this from failing on later launches.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "Program" + "(" + Table_Column_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                Table_Column_1 + " VARCHAR, " + Table_Column_2 + " VARCHAR, " + Table_Column_3 + " VARCHAR" + ");");
    }

    public void DeletePreviousData() {
        // Empties the Program table but keeps it.
        sqLiteDatabase.execSQL("DELETE FROM " + "Program");
    }

    /**
     * Quotes a table name taken from JSON or the intent: "Morning Show" becomes "\"Morning
     * Show\"", and an embedded quote is doubled so the name stays a single identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Database writes run in doInBackground on a worker thread; onPostExecute continues on the
     * main thread.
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

            // The null branch posts its toast through runOnUiThread because doInBackground is not
            // on the main thread.
            if (FinalJSonResult != null) {

                JSONObject jsonObject;
                JSONArray jsonArray = null;
                try {
                    jsonObject = new JSONObject(FinalJSonResult);

                    // A missing key throws JSONException and skips both loops.
                    jsonArray = jsonObject.getJSONArray("program_download_data");

                    // One table per program, emptied before it is refilled
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject episode = jsonArray.getJSONObject(i);
                        String table = episode.getString("program_name");

                        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + quoteIdentifier(table) + "(" + Table_Column_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                Table_Column_1 + " VARCHAR, " + Table_Column_2 + " VARCHAR, " + Table_Column_3 + " VARCHAR" + ");");

                        sqLiteDatabase.execSQL("DELETE FROM " + quoteIdentifier(table));

                    }


                    // Inserting only after every table was cleared keeps all episodes of one
                    // program: clearing inside this loop would let the second episode of a program
                    // delete the first.
                    for (int j = 0; j < jsonArray.length(); j++) {

                        JSONObject episode = jsonArray.getJSONObject(j);

                        String table = episode.getString("program_name");

                        // Columns are reused: episode number, download link, RJ name
                        String InsertSQLite_Data_Table_Query = "INSERT INTO " + quoteIdentifier(table) + " ('" + Table_Column_1 + "','" + Table_Column_2 + "','" +
                                Table_Column_3 + "') VALUES(?, ?, ?);";

                        // A missing key in any entry throws and stops the loop; earlier inserts
                        // remain.
                        sqLiteDatabase.execSQL(InsertSQLite_Data_Table_Query, new Object[]{
                                episode.getString("episode_no"),
                                episode.getString("download_link"),
                                episode.getString("rj_name")});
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

            // Closed before show(), which opens its own connection through SQLiteHelper.
            sqLiteDatabase.close();

            show();

        }

    }

    public void show() {

        sqLiteHelper = new SQLiteHelper(ListenOldProgramsEpisodes.this);

        listView = findViewById(R.id.list_view);

        // getStringExtra returns null when the extra is absent; quoteIdentifier then throws inside
        // the try below, and the user sees the connect toast.
        TABLE_NAME = getIntent().getStringExtra("show_name");

        ShowSQLiteDBdata();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                // Column 2 holds the download link, so the tap hands that URL to whichever app
                // handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ListViewClickItemImage.get(i)));
                startActivity(intent);
            }
        });

    }

    private void ShowSQLiteDBdata() {

        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();

        try {
            // The name is quoted because program names can contain spaces or quotes.
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM " + quoteIdentifier(TABLE_NAME), null);

            ID_Array.clear();
            Show_Name_Array.clear();
            Show_Image_Array.clear();
            Show_Time_Image_Array.clear();

            // An empty table leaves the lists empty and the grid blank.
            if (cursor.moveToFirst()) {
                do {
                    // Columns are found by name, so the column order of SELECT * does not matter.
                    ID_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_ID)));
                    ListViewClickItemName.add(cursor.getString(cursor.getColumnIndex(Table_Column_1)));
                    ListViewClickItemImage.add(cursor.getString(cursor.getColumnIndex(Table_Column_2)));
                    ListViewClickItemTimeImage.add(cursor.getString(cursor.getColumnIndex(Table_Column_3)));

                    Show_Name_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_1)));
                    Show_Image_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_2)));
                    Show_Time_Image_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_3)));

                } while (cursor.moveToNext());
            }

            listAdapter = new TeamGridViewAdapter(ListenOldProgramsEpisodes.this,
                    ID_Array,
                    Show_Name_Array,
                    Show_Image_Array,
                    Show_Time_Image_Array
            );
            listView.setAdapter(listAdapter);
            // The lists already hold copies of the strings, so closing the cursor here does not
            // affect the adapter.
            cursor.close();
        } catch (Exception e) {
            // Failures such as a missing table land here with a toast and no adapter set.
            e.printStackTrace();
            Toast.makeText(ListenOldProgramsEpisodes.this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied so a theme chosen on another screen shows after returning.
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
        // Default 1 means a user who never chose a theme gets app_theme_02.
        if (sharedPreferences.getInt("a", 1) == 0) {
            changetheme(0);
        } else if (sharedPreferences.getInt("a", 1) == 1) {
            changetheme(1);
        } else {
            changetheme(2);
        }
    }

    /**
     * 0 and 1 pick the first two backgrounds; any other index, such as 7, gives app_theme_03.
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
