/*
 * Reads and writes the user's saved cities and their cached weather, storing City fields as
 * columns and weather data as JSON text. insert, delete and update work on whatever table name the
 * caller passes, while loadAll always reads the table named stored. loadAll rebuilds each row into
 * a list of decoded objects, keyed in the map by the row's 0-based position in the query result.
 */
package com.first.shiy.circleweather.citydata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.first.shiy.circleweather.R;
import com.first.shiy.circleweather.bean.CityPollutionBean;
import com.first.shiy.circleweather.bean.CityWatherBean;
import com.first.shiy.circleweather.bean.UvBean;
import com.first.shiy.circleweather.bean.UvForcastBean;
import com.first.shiy.circleweather.bean.weatherForcastBean;
import com.first.shiy.circleweather.util.AppConfig;
import com.first.shiy.circleweather.util.DbFileHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoredCityDao {

    private SQLiteDatabase database;

    public StoredCityDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Sets one column to newValue on every row whose whereColum equals whereValue; the value is
     * bound as an argument, but both column names go into the SQL as given.
     */
    public void update(String tableName, String column, String newValue, String whereColum, String whereValue) {
        ContentValues values = new ContentValues();
        values.put(column, newValue);
        String selection = whereColum + "=?";
        String[] selectionArgs = {String.valueOf(whereValue)};
        database.update(tableName, values, selection, selectionArgs);
    }

    /**
     * Writes only the six City columns, so the weather JSON columns start empty until update fills
     * them. Returns the new row id, or -1 if SQLite rejects the insert.
     */
    public long insert(String tableName, City city) {
        ContentValues values = new ContentValues();
        values.put("city", city.getName());
        values.put("country", city.getCountry());
        values.put("id", city.getId());
        values.put("lat", city.getLat());
        values.put("lon", city.getLon());
        values.put("prov", city.getProvince());


        return database.insert(tableName, null, values);
    }


    public long delete(String tableName, City city) {

        String whereClause = "id=?";
        return database.delete(tableName, whereClause, new String[]{String.valueOf(city.getId())});
    }

    public HashMap loadAll() {
        Gson gson = new Gson();

        Cursor c;
        // If the query throws, the raw user_cities database is copied to its path and the query
        // runs once more on this same database object; a second failure reaches the caller.
        try {
            c = database.rawQuery("select * from stored", null);
        } catch (Exception e) {
            DbFileHelper.copyRawToFile(R.raw.user_cities, AppConfig.USER_CITIES_DB_PATH);
            c = database.rawQuery("select * from stored", null);
        }

        // Each value is a six-item list in fixed order: City, current weather, forecast, UV, UV
        // forecast list, pollution.
        HashMap cityBeans = new HashMap<Integer, List>();
        int initialKey = 0;
        // Any exception while reading ends the loop silently, so the map holds only the rows
        // decoded before it; e.g. if the third row has malformed JSON, only keys 0 and 1 come
        // back.
        try {
            while (c.moveToNext()) {
                List beans = new ArrayList();
                City city = new City();
                city.name = c.getString(c.getColumnIndex("city"));
                city.id = c.getString(c.getColumnIndex("id"));
                city.country = c.getString(c.getColumnIndex("country"));
                city.lat = c.getString(c.getColumnIndex("lat"));
                city.lon = c.getString(c.getColumnIndex("lon"));
                city.province = c.getString(c.getColumnIndex("prov"));

                beans.add(city);

                //当前天气
                CityWatherBean cityWatherBean = gson.fromJson(c.getString(c.getColumnIndex("CurrentWeather")), CityWatherBean.class);
                beans.add(cityWatherBean);

                // Gson returns null for a null string, so an empty JSON column leaves null in its
                // slot.
                weatherForcastBean forcastBeans = gson.fromJson(c.getString(c.getColumnIndex("ForcastWeather")), weatherForcastBean.class);
                beans.add(forcastBeans);

                String JsonUv = c.getString(c.getColumnIndex("UV"));
                UvBean uvBean = gson.fromJson(JsonUv, UvBean.class);
                beans.add(uvBean);


                String JsonUVForecast = c.getString(c.getColumnIndex("UVForcast"));

                // A null UVForcast column puts null in slot five; otherwise the JSON array is
                // decoded one element at a time into UvForcastBean objects.
                if (JsonUVForecast != null) {
                    // 1.解析List<UvForcastBean>
                    JsonArray array = new JsonParser().parse(JsonUVForecast).getAsJsonArray();
                    List<UvForcastBean> list = new ArrayList<>();
                    for (JsonElement element : array) {
                        //2.转成UvForcastBean对象
                        UvForcastBean uvForcastBean = gson.fromJson(element, UvForcastBean.class);
                        //3.存放到List中
                        list.add(uvForcastBean);
                    }

                    beans.add(list);
                } else {
                    beans.add(JsonUVForecast);
                }

                CityPollutionBean pollutionBean = gson.fromJson(c.getString(c.getColumnIndex("pollution")), CityPollutionBean.class);

                beans.add(pollutionBean);
                cityBeans.put(initialKey++, beans);
            }
        } catch (Exception e) {
        }
        c.close();
        return cityBeans;
    }
}
