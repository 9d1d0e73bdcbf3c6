/*
 * Shows a grid of team members built from JSON cached in shared preferences. onCreate reads the
 * cached string, prepares the database and starts a background task. That task stores members in
 * one table per "type" value. When it finishes on the UI thread, it closes its connection and
 * calls show(), which reads the TeamMember table through SQLiteHelper into parallel lists handed
 * to TeamGridViewAdapter. Tapping a cell opens that member's stored profile URI, and the screen
 * background is picked from a theme preference on create and again on each resume.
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

public class TeamMembers extends Activity {

    GridView t_listView;
    /**
     * Column names used alike when creating each table, inserting rows and reading them back;
     * Table_Column_3 holds each member's "profile_uri" value, which the click handler opens.
     */
    public static final String Table_Column_ID = "id";
    public static final String Table_Column_1 = "ShowName";
    public static final String Table_Column_2 = "ShowImage";
    public static final String Table_Column_3 = "ShowTimeImage";
    ArrayList<String> ID_Array = new ArrayList<String>();
    ArrayList<String> Show_Name_Array = new ArrayList<String>();
    ArrayList<String> Show_Image_Array = new ArrayList<String>();
    ArrayList<String> Show_Time_Image_Array = new ArrayList<String>();
    ArrayList<String> ListViewClickItemName = new ArrayList<String>();
    ArrayList<String> ListViewClickItemImage = new ArrayList<String>();
    ArrayList<String> ListViewClickItemTimeImage = new ArrayList<String>();
    String TABLE_NAME;
    /**
     * Parallel lists filled row by row in ShowSQLiteDBdata; t_ID_Array and the t_Show_ lists feed
     * the adapter, while t_ListViewClickItemTimeImage is indexed by grid position on click.
     */
    ArrayList<String> t_ID_Array = new ArrayList<String>();
    ArrayList<String> t_Show_Name_Array = new ArrayList<String>();
    ArrayList<String> t_Show_Image_Array = new ArrayList<String>();
    ArrayList<String> t_Show_Time_Image_Array = new ArrayList<String>();
    ArrayList<String> t_ListViewClickItemName = new ArrayList<String>();
    ArrayList<String> t_ListViewClickItemImage = new ArrayList<String>();
    ArrayList<String> t_ListViewClickItemTimeImage = new ArrayList<String>();
    /**
     * sqLiteDatabase is opened directly in onCreate and used by the background task for writes;
     * this one comes from the helper and is only read in ShowSQLiteDBdata.
     */
    SQLiteDatabase sqLiteDatabaseForShowingData;
    private AdView adView;
    AdRequest adRequest;
    SQLiteHelper sqLiteHelper;
    SQLiteDatabase sqLiteDatabase;
    Cursor cursor;
    TeamGridViewAdapter listAdapter;

    SharedPreferences pref, sharedPreferences;
    RelativeLayout relativeLayout;

    /**
     * Cached JSON text from RADiOPref; null when nothing was stored under json_data, in which case
     * the task inserts nothing and shows an error toast.
     */
    String FinalJSonResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_members);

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

        //JSON Parsing
        pref = getApplicationContext().getSharedPreferences("RADiOPref", MODE_PRIVATE); // 0 - for private mode
        FinalJSonResult = pref.getString("json_data", null);
        // These three calls must run in this order: the connection must exist before the Program
        // table is created, and the table must exist before its rows are deleted; the task started
        // next writes through the same connection.
        SQLiteDataBaseBuild();
        SQLiteTableBuild();
        DeletePreviousData();
        StoreJSonDataInToSQLiteClass storeJSonDataInToSQLiteClass = new StoreJSonDataInToSQLiteClass(TeamMembers.this);
        // execute() returns at once, so the grid is filled only later, from onPostExecute.
        storeJSonDataInToSQLiteClass.execute();

    }

    /**
     * Turns a JSON-supplied name into one SQL identifier by wrapping it in double quotes and
     * doubling any quote inside, so Team"A becomes "Team""A" and the whole value names a single
     * table.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    // SQLite Database Creation
    public void SQLiteDataBaseBuild() {
        sqLiteDatabase = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    // SQLite Table Creation
    public void SQLiteTableBuild() {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Program(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + Table_Column_1 + " VARCHAR, " + Table_Column_2 + " VARCHAR, " + Table_Column_3 + " VARCHAR);");
    }

    // Deleting Previous Data from Database Table
    public void DeletePreviousData() {
        sqLiteDatabase.execSQL("DELETE FROM Program");
    }

    //Show List View Data
    public void show() {
        // Kept in a field so onDestroy can close it.
        sqLiteHelper = new SQLiteHelper(TeamMembers.this);

        t_listView = findViewById(R.id.team_list_view);

        // Only the TeamMember table is displayed; rows stored under other type values stay in
        // their own tables.
        ShowSQLiteDBdata("TeamMember");

        t_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // position indexes t_ListViewClickItemTimeImage, which was filled in the same row
            // order as the adapter's lists, so the tapped cell opens its own row's profile URI.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Open the clicked member's profile link
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(t_ListViewClickItemTimeImage.get(position)));
                startActivity(intent);


            }
        });
    }

    // Show SQLite Database Saved Data on ListView
    private void ShowSQLiteDBdata(String t_TABLE_NAME) {
        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();
        try {
            // The table name is concatenated rather than bound because SQLite cannot bind
            // identifiers; if the table does not exist, for example when no JSON was ever cached,
            // rawQuery throws and the catch below shows the toast.
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM " + t_TABLE_NAME, null);

            // Emptied so the adapter gets only the rows of this read.
            t_ID_Array.clear();
            t_Show_Name_Array.clear();
            t_Show_Image_Array.clear();
            t_Show_Time_Image_Array.clear();

            // moveToFirst is false on an empty table, which leaves the lists empty and the grid
            // blank.
            if (cursor.moveToFirst()) {

                do {

                    t_ID_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_ID)));
                    t_ListViewClickItemName.add(cursor.getString(cursor.getColumnIndex(Table_Column_1)));
                    t_ListViewClickItemImage.add(cursor.getString(cursor.getColumnIndex(Table_Column_2)));
                    t_ListViewClickItemTimeImage.add(cursor.getString(cursor.getColumnIndex(Table_Column_3)));

                    t_Show_Name_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_1)));
                    t_Show_Image_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_2)));
                    t_Show_Time_Image_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_3)));

                } while (cursor.moveToNext());
            }

            listAdapter = new TeamGridViewAdapter(TeamMembers.this,
                    t_ID_Array,
                    t_Show_Name_Array,
                    t_Show_Image_Array,
                    t_Show_Time_Image_Array
            );

            t_listView.setAdapter(listAdapter);

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(TeamMembers.this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on resume so a theme chosen on another screen shows when the user returns
        // here.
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
        // Key "a" defaults to 1 when unset, giving app_theme_02; 0 gives app_theme_01, and any
        // other value, such as 2 or 7, falls through to app_theme_03.
        if (sharedPreferences.getInt("a", 1) == 0) {
            changetheme(0);
        } else if (sharedPreferences.getInt("a", 1) == 1) {
            changetheme(1);
        } else {
            changetheme(2);
        }
    }

    public void changetheme(int selectedTheme) {
        if (selectedTheme == 0) {
            relativeLayout.setBackgroundResource(R.drawable.app_theme_01);
        } else if (selectedTheme == 1) {
            relativeLayout.setBackgroundResource(R.drawable.app_theme_02);
        } else {
            relativeLayout.setBackgroundResource(R.drawable.app_theme_03);
        }
    }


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

            String tempShowName, tempShowImage, tempShowTimeImage;

            // With no cached JSON the toast is posted through runOnUiThread, because
            // doInBackground runs off the main thread.
            if (FinalJSonResult != null) {
                try {

                    JSONObject jsonObject;

                    JSONArray jsonArray = null;
                    jsonObject = new JSONObject(FinalJSonResult);

                    // getJSONArray throws JSONException when team_data is missing, which skips
                    // every insert.
                    jsonArray = jsonObject.getJSONArray("team_data");

                    // Each member's "type" names the table it is stored in
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject teamMember = jsonArray.getJSONObject(i);

                        String type = quoteIdentifier(teamMember.getString("type"));

                        String CreateAllTables = "CREATE TABLE IF NOT EXISTS " + type + "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                + Table_Column_1 + " VARCHAR, " + Table_Column_2 + " VARCHAR, " + Table_Column_3 + " VARCHAR);";

                        // All tables are created and emptied in this first pass, before any
                        // insert. With two members of type TeamMember, a single combined loop
                        // would delete the first member's row while handling the second.
                        sqLiteDatabase.execSQL(CreateAllTables);

                        String DeleteTableData = "DELETE FROM " + type;

                        sqLiteDatabase.execSQL(DeleteTableData);

                    }

                    for (int i = 0; i < jsonArray.length(); i++) {

                        jsonObject = jsonArray.getJSONObject(i);
                        String tableName = quoteIdentifier(jsonObject.getString("type"));

                        tempShowName = jsonObject.getString("name");
                        tempShowImage = jsonObject.getString("image");
                        tempShowTimeImage = jsonObject.getString("profile_uri");

                        // Only the quoted table name is built into the string; the three values
                        // are bound as ? arguments, so names or URIs containing quotes are stored
                        // as given.
                        String SQLiteDataBaseQueryHolder = "INSERT INTO "
                                + tableName
                                + " ("
                                + "'"
                                + Table_Column_1
                                + "','"
                                + Table_Column_2
                                + "','"
                                + Table_Column_3
                                + "'"
                                + ") VALUES(?, ?, ?);";

                        sqLiteDatabase.execSQL(SQLiteDataBaseQueryHolder,
                                new Object[]{tempShowName, tempShowImage, tempShowTimeImage});

                    }

                } catch (JSONException e) {

                    // A parse error ends the loops where it occurs, and rows inserted before it
                    // stay in their tables.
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

            // Runs on the UI thread after all writes are done. The direct connection is closed
            // before show() reads through the helper, and reading only at this point lets the grid
            // see the rows just inserted.
            sqLiteDatabase.close();
            show();

        }
    }


}
