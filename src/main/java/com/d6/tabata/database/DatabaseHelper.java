/*
 * Defines the SQLite schema for pedometer.db: a setting table of name/value pairs with unique
 * names, and a step table holding step, calorie and distance counts per date and hour.
 * SQLiteOpenHelper calls onCreate only when the database file is first created, so both tables are
 * made together in one pass.
 */
package com.d6.tabata.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String CREATE_SETTING_TABLE =
            "create table setting " +
                    "(id integer primary key autoincrement, " +
                    "name text unique not null, " +
                    "value text)";

    // Pedometer related
    private static final String CREATE_STEP_TABLE =
            "create table step " +
                    "(id integer primary key autoincrement, " +
                    "date int, " +
                    "hour int, " +
                    "steps int, " +
                    "calories int, " +
                    "distance int)";

    /**
     * onUpgrade has an empty body, so raising this number leaves any existing tables unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, "pedometer.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SETTING_TABLE);
        db.execSQL(CREATE_STEP_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
