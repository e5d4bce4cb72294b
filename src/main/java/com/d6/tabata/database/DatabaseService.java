package com.d6.tabata.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens and closes the app's database through DatabaseHelper for the DAOs built on it.
 */
public class DatabaseService {

    /**
     * Null until open() is called, so subclasses must open before they query.
     */
    protected SQLiteDatabase database;

    private DatabaseHelper databaseHelper;

    public DatabaseService(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    public void open() {
        database = databaseHelper.getWritableDatabase();
    }

    /**
     * Closes through the helper, which owns the connection that open() handed out.
     */
    public void close() {
        databaseHelper.close();
    }
}
