/*
 * Looks up cities in a SQLite table named cities by a substring of their name, and manages that
 * table's schema. migrate and createTables are static and work on whatever database is passed in,
 * while searchCities uses the one given to the constructor. A search turns each matching row into
 * a City, in name order, and never returns an empty list: with no match it returns one placeholder
 * City.
 */
package com.first.shiy.circleweather.citydata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CityDao {

    private SQLiteDatabase database;

    public CityDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Only a rise in version rebuilds anything: it drops cities and entity_image, then recreates
     * only cities, empty; an equal or lower version changes nothing.
     */
    public static void migrate(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            database.execSQL("DROP TABLE IF EXISTS cities;");
            database.execSQL("DROP TABLE IF EXISTS entity_image;");

            createTables(database);
        }
    }

    public static void createTables(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS cities "
                + "(city TEXT, country TEXT, id TEXT, lat TEXT, lon TEXT, prov TEXT);");
    }


    public List<City> searchCities(String word) {
        String[] projection = {
                "city",
                "country",
                "id",
                "lat",
                "lon",
                "prov"
        };
        List<City> cities = new ArrayList<City>();
        String selection = "city like ?";
        // The word is wrapped in % so any name containing it matches, e.g. "ber" finds "Berlin"; a
        // % or _ typed inside word also acts as a wildcard.
        String[] selectionArgs = {"%" + word + "%"};
        Cursor c = database.query("cities", projection, selection, selectionArgs, null, null, "city");

        // With no rows, the result gets one City whose name is never set and whose other fields
        // hold fixed digit strings.
        if (c.getCount() < 1 || !c.moveToFirst()) {
            // No match: return a single placeholder city
            c.close();
            City city = new City();
            city.id = "00000";
            city.country = "0000";
            city.lat = "0000";
            city.lon = "00000";
            city.province = "00";
            cities.add(city);
            c.close();
        } else {
            do {
                City city = new City();
                city.name = c.getString(c.getColumnIndex("city"));
                city.id = c.getString(c.getColumnIndex("id"));
                city.country = c.getString(c.getColumnIndex("country"));
                city.lat = c.getString(c.getColumnIndex("lat"));
                city.lon = c.getString(c.getColumnIndex("lon"));
                city.province = c.getString(c.getColumnIndex("prov"));
                cities.add(city);
            } while (c.moveToNext());
            c.close();
            if (cities.isEmpty()) {
                City city = new City();
                city.id = "00000";
                city.country = "0000";
                city.lat = "0000";
                city.lon = "00000";
                city.province = "00";
                cities.add(city);
            }
        }

        return cities;
    }
}
