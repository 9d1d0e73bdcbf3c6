package com.synovex.buradio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database file that the screens fill through openOrCreateDatabase. The screens create
 * their own tables, so onCreate only makes sure the "Program" table is there.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "RadioDataBase";

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // IF NOT EXISTS keeps this from failing when a screen has already made "Program" in the
        // same file.
        database.execSQL("CREATE TABLE IF NOT EXISTS Program(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "ShowName VARCHAR, ShowImage VARCHAR, ShowTimeImage VARCHAR);");
    }

    /**
     * Nothing migrates here, so raising the version above 1 changes no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
