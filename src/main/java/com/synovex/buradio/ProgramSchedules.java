/*
 * Shows the program schedule grid. onCreate takes the cached JSON string stored under json_data in
 * RADiOPref, recreates and empties the Program table, and then runs StoreJSonDataInToSQLiteClass.
 * That task writes each entry of the program_data array into a table named by the entry's type.
 * When the task finishes on the UI thread, it closes its connection and calls show(), which reads
 * the Program table through SQLiteHelper into the parallel lists behind the grid. Tapping a cell
 * opens ProgramSchedulesDetails with that row's name and time image, and the background follows
 * the theme index saved in themePref under key a.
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

public class ProgramSchedules extends Activity {

    TeamGridViewAdapter listAdapter;
    SQLiteHelper sqLiteHelper;

    /**
     * Connection opened in onCreate for writing. The background task uses it and onPostExecute
     * closes it before show() reads through a separate connection.
     */
    SQLiteDatabase sqLiteDatabase;

    /**
     * Connection obtained from SQLiteHelper and used only to read the rows shown in the grid.
     */
    SQLiteDatabase sqLiteDatabaseForShowingData;

    Cursor cursor;

    GridView listView;

    /**
     * Column names shared by the CREATE, INSERT and SELECT statements, so every table built here
     * has the same four columns.
     */
    public static final String Table_Column_ID = "id";

    public static final String Table_Column_1 = "ShowName";

    public static final String Table_Column_2 = "ShowImage";

    public static final String Table_Column_3 = "ShowTimeImage";

    /**
     * Table read by ShowSQLiteDBdata; show() sets it before the query runs.
     */
    String TABLE_NAME;

    /**
     * Lists handed to TeamGridViewAdapter; they are cleared and refilled on each read.
     */
    ArrayList<String> ID_Array = new ArrayList<>();
    ArrayList<String> Show_Name_Array = new ArrayList<>();
    ArrayList<String> Show_Image_Array = new ArrayList<>();
    ArrayList<String> Show_Time_Image_Array = new ArrayList<>();
    /**
     * Read by grid position in the click listener to fill the details intent; they are filled in
     * the same row order as the adapter lists.
     */
    ArrayList<String> ListViewClickItemName = new ArrayList<>();
    ArrayList<String> ListViewClickItemImage = new ArrayList<>();
    ArrayList<String> ListViewClickItemTimeImage = new ArrayList<>();

    private AdView adView;
    AdRequest adRequest;

    SharedPreferences pref;
    /**
     * Cached JSON text. It is null when nothing has been stored under json_data, which makes the
     * task show an error toast.
     */
    String FinalJSonResult;
    RelativeLayout relativeLayout;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_schedules);

        adView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        relativeLayout = findViewById(R.id.rl);
        // Must be set, together with relativeLayout, before setTheUserDefinedTheme runs, because
        // that method reads this preference and paints that layout.
        sharedPreferences = this.getApplicationContext().getSharedPreferences("themePref", MODE_PRIVATE);
        setTheUserDefinedTheme();

        findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        findViewById(R.id.logo_to_website).setOnClickListener(
                new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://buradio.org/"));
                        startActivity(intent);
                    }
                });

        pref = getApplicationContext().getSharedPreferences("RADiOPref", MODE_PRIVATE);
        FinalJSonResult = pref.getString("json_data",null);
        // Order matters here. The database must be open before the table statements run. The
        // Program table is also created and emptied before the task starts, so a null or
        // unparsable cache leaves an empty Program table rather than old rows.
        SQLiteDataBaseBuild();
        SQLiteTableBuild();
        DeletePreviousData();
        // The activity is passed as context so the task can show its error toast.
        StoreJSonDataInToSQLiteClass storeJSonDataInToSQLiteClass= new StoreJSonDataInToSQLiteClass(ProgramSchedules.this);
        storeJSonDataInToSQLiteClass.execute();
    }

    public void SQLiteDataBaseBuild(){

        // Opens the file named by SQLiteHelper.DATABASE_NAME directly, creating it if it is
        // absent.
        sqLiteDatabase = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);

    }

    public void SQLiteTableBuild(){
        // Creates the Program table if needed, so the DELETE below and the SELECT in
        // ShowSQLiteDBdata have a table even when the JSON holds no Program entries.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "
                +"Program"+"("
                +Table_Column_ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                +Table_Column_1+" VARCHAR, "
                +Table_Column_2+" VARCHAR, "
                +Table_Column_3+" VARCHAR);");
    }

    public void DeletePreviousData(){
        // Empties the Program table. With AUTOINCREMENT, SQLite keeps its id counter, so new ids
        // continue from the last one rather than restarting at 1.
        sqLiteDatabase.execSQL("DELETE FROM "+"Program");
    }

    /**
     * Wraps a name in double quotes and doubles any quote inside it, so a JSON type string is used
     * as one SQL identifier; for example a"b becomes "a""b". A type containing spaces or matching
     * a keyword still names a single table.
     */
    private static String quoteIdentifier(String name){
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Writes the cached JSON into SQLite off the UI thread, then hands control back to show() on
     * the UI thread.
     */
    private class StoreJSonDataInToSQLiteClass extends AsyncTask<Void, Void, Void> {

        public Context context;

        public StoreJSonDataInToSQLiteClass(Context context){

            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            JSONObject jsonObject;
            JSONArray jsonArray;

            // With no cache there is nothing to parse. The toast is posted to the UI thread, and
            // onPostExecute still runs, so the grid shows the empty Program table.
            if(FinalJSonResult != null){
                try {
                    jsonObject = new JSONObject(FinalJSonResult);
                    // Expects a top-level object whose program_data value is an array of objects
                    // with type, program_name, program_image and program_time_image strings; a
                    // missing key throws JSONException.
                    jsonArray = jsonObject.getJSONArray("program_data");

                    // The first pass creates and empties one table per type before any insert, so
                    // entries that share a type are not wiped by a later DELETE. With types
                    // Program, Program, Episode, the Program table is cleared twice and Episode
                    // once, and the second pass then adds two rows and one row.
                    for(int count=0; count < jsonArray.length(); count++) {
                        jsonObject = jsonArray.getJSONObject(count);
                        String type = quoteIdentifier(jsonObject.getString("type"));

                        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "
                                +type+"("
                                +Table_Column_ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                +Table_Column_1+" VARCHAR, "
                                +Table_Column_2+" VARCHAR, "
                                +Table_Column_3+" VARCHAR);");

                        sqLiteDatabase.execSQL("DELETE FROM "+type);
                    }



                    // The second pass inserts each entry into its type's table. The values go
                    // through bound placeholders, and only the quoted table name is built into the
                    // SQL text.
                    for(int count=0; count < jsonArray.length(); count++) {
                        jsonObject = jsonArray.getJSONObject(count);

                        String InsertSQLite_Data_Table_Query =
                                "INSERT INTO "+quoteIdentifier(jsonObject.getString("type"))+" ('"
                                        +Table_Column_1+"','"
                                        +Table_Column_2+"','"
                                        +Table_Column_3+"') " +
                                        "VALUES(?, ?, ?);";

                        sqLiteDatabase.execSQL(InsertSQLite_Data_Table_Query, new Object[]{
                                jsonObject.getString("program_name"),
                                jsonObject.getString("program_image"),
                                jsonObject.getString("program_time_image")});
                    }

                } catch (JSONException e) {
                    // A JSONException stops both passes at the failing entry. Tables already
                    // cleared stay cleared, rows already inserted stay, and onPostExecute still
                    // runs.
                    e.printStackTrace();
                }

            }else{

                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,"Error", Toast.LENGTH_SHORT).show();
                    }
                });

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the UI thread after the inserts; the write connection is closed before
            // show() reads through SQLiteHelper.
            sqLiteDatabase.close();
            show();

        }
    }

    public void show () {

        // A new helper is created on each call, and onDestroy closes the last one.
        sqLiteHelper = new SQLiteHelper(this);

        listView = findViewById(R.id.list_view);
        // The grid shows the table of the "Program" type; entries of other types are stored but
        // not listed here.
        TABLE_NAME="Program";

        ShowSQLiteDBdata();

        // The position indexes ListViewClickItemName and ListViewClickItemTimeImage, which line up
        // with the cells the adapter shows.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getApplicationContext(), ProgramSchedulesDetails.class);
                intent.putExtra("show_name", ListViewClickItemName.get(position));
                intent.putExtra("show_time_image", ListViewClickItemTimeImage.get(position));

                startActivity(intent);
            }
        });
    }

    private void ShowSQLiteDBdata() {

        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();
        try {
            // TABLE_NAME is a fixed literal, so it is concatenated directly. Rows come back in
            // table order, since the query has no ORDER BY.
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM " + TABLE_NAME, null);

            ID_Array.clear();
            Show_Name_Array.clear();
            Show_Image_Array.clear();
            Show_Time_Image_Array.clear();

            // An empty table skips the loop, which leaves the adapter with empty lists and a blank
            // grid.
            if (cursor.moveToFirst()) {
                do {
                    // Columns are looked up by name, so the read does not depend on the column
                    // order in the table.
                    ID_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_ID)));
                    ListViewClickItemName.add(cursor.getString(cursor.getColumnIndex(Table_Column_1)));
                    ListViewClickItemImage.add(cursor.getString(cursor.getColumnIndex(Table_Column_2)));
                    ListViewClickItemTimeImage.add(cursor.getString(cursor.getColumnIndex(Table_Column_3)));

                    Show_Name_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_1)));

                    Show_Image_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_2)));

                    Show_Time_Image_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_3)));

                } while (cursor.moveToNext());
            }

            listAdapter = new TeamGridViewAdapter(ProgramSchedules.this, ID_Array, Show_Name_Array, Show_Image_Array, Show_Time_Image_Array);

            listView.setAdapter(listAdapter);

            cursor.close();
        }catch (Exception ex){
            // Any failure while reading, such as a missing table, ends in a toast asking the user
            // to connect to the internet once.
            ex.printStackTrace();
            Toast.makeText(this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the theme so that a change made in SettingsActivity shows when the user
        // returns to this screen.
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

    /**
     * Reads key a from themePref, with 1 as the default when it is unset. A value of 0 or 1 picks
     * the first or second theme, and any other value, such as 2 or 7, falls to the third.
     */
    public void setTheUserDefinedTheme(){
        int defaultTheme = 1;
        if(sharedPreferences.getInt("a",defaultTheme)==0){
            changetheme(0);
        }else if(sharedPreferences.getInt("a",defaultTheme)==1){
            changetheme(1);
        }else{
            changetheme(2);
        }
    }

    /**
     * Sets the layout background to one of three drawables; any index other than 0 or 1 picks
     * app_theme_03.
     */
    public void changetheme(int themeIndex){
        if(themeIndex==0){
            relativeLayout.setBackgroundResource(R.drawable.app_theme_01);
        }else if(themeIndex==1){
            relativeLayout.setBackgroundResource(R.drawable.app_theme_02);
        }else{
            relativeLayout.setBackgroundResource(R.drawable.app_theme_03);
        }
    }
}
