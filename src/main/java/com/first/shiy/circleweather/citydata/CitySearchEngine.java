/*
 * Makes sure the bundled city list database is on disk, copying it from a raw resource when the
 * file check fails. It then opens that file and forwards keyword searches to CityDao.
 */
package com.first.shiy.circleweather.citydata;

import android.content.Context;

import com.first.shiy.circleweather.R;
import com.first.shiy.circleweather.util.AppConfig;
import com.first.shiy.circleweather.util.DbFileHelper;
import com.first.shiy.circleweather.util.Logger;

import java.util.List;

public class CitySearchEngine {

    private CityDatabaseHelper dbHelper;
    private CityDao cityDao;

    public CitySearchEngine(Context context) {
        Logger.logDebug("CheeseSearchEngine", "result"+DbFileHelper.isDatabaseValid(AppConfig.CITY_LIST_DB_PATH));
        // The copy has to come before opening, because opening a missing file would create an
        // empty database with no cities table.
        if(!DbFileHelper.isDatabaseValid(AppConfig.CITY_LIST_DB_PATH)){
            DbFileHelper.copyRawToFile(R.raw.circleweather_citylist, AppConfig.CITY_LIST_DB_PATH);
        }
        dbHelper = new CityDatabaseHelper(context, AppConfig.CITY_LIST_DB_PATH);
        cityDao = new CityDao(dbHelper.getWritableDatabase());
    }

    public List<City> searchCities(String keyword) {
        return cityDao.searchCities(keyword);
    }
}
