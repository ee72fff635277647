/*
 * Opens the city database at version 1 and routes every version change to CityDao.migrate;
 * onCreate adds no tables.
 */
package com.first.shiy.circleweather.citydata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CityDatabaseHelper extends SQLiteOpenHelper {

    private Context context;

    public CityDatabaseHelper(Context context, String dataBaseName) {

        super(context, dataBaseName, null, 1);

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CityDao.migrate(db, oldVersion, newVersion);

    }

    /**
     * migrate acts only when old is below new, so a downgrade passes through here without changing
     * any table.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.onUpgrade(db, oldVersion, newVersion);
    }
}
