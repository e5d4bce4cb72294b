/*
 * Stores and reads single named settings in the setting table, using the open and close calls and
 * the database field from DatabaseService. Each public method opens the connection, runs one
 * statement and then closes it.
 */
package com.d6.tabata.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SettingDao extends DatabaseService {

    private final static String SETTING_TABLE = "setting";

    private String[] settingColumns = { "id", "name", "value" };

    public SettingDao(Context context) {
        super(context);
    }

    public void saveSetting(Setting setting) {

        open();

        ContentValues values = new ContentValues();
        values.put("name", setting.getName().toString());
        values.put("value", setting.getValue());

        // Because name is unique, CONFLICT_REPLACE deletes any row with the same name and inserts
        // a new one, so the returned row id changes on every save; -1 is returned if the insert
        // fails.
        long settingId = database.insertWithOnConflict(SETTING_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        setting.setId(settingId);

        close();
    }

    public Setting getSetting(Setting.Name key) {
        // Stays null when no row has this name.
        Setting setting = null;
        try {
            open();

            Cursor cursor = database.query(SETTING_TABLE, settingColumns, "name = ?", new String[] { key.toString() }, null, null, null);

            if (cursor.moveToFirst()) {
                setting = loadSetting(cursor);
            }
            cursor.close();
        } finally {
            close();
        }
        return setting;
    }

    private Setting loadSetting(Cursor cursor) {
        Setting setting = new Setting();

        setting.setId(cursor.getLong(0));
        // valueOf throws IllegalArgumentException if the stored name matches no Setting.Name
        // constant.
        setting.setName(Setting.Name.valueOf(cursor.getString(1)));
        setting.setValue(cursor.getString(2));

        return setting;
    }
}
