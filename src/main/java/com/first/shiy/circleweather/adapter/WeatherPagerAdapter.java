/*
 * Serves one WeatherHomeFragment per entry of a shared city map, looked up by integer page
 * position, and the page count follows the map's size. getItemPosition returns POSITION_NONE so
 * pages are rebuilt on notifyDataSetChanged. Item ids are shifted by idOffset so fragments cached
 * under old ids are not reused.
 */
package com.first.shiy.circleweather.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.first.shiy.circleweather.weathercallback.WeatherHomeFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class WeatherPagerAdapter extends FragmentPagerAdapter {
    private long idOffset = 0;
    private HashMap cityMap = new HashMap();
    public WeatherPagerAdapter(FragmentManager fm, HashMap map) {
        super(fm);
        cityMap=map;
    }

    @Override
    public Fragment getItem(int i) {
        return WeatherHomeFragment.newInstance((ArrayList) cityMap.get(i));
    }

    @Override
    public int getCount() {
        return cityMap.size();
    }
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        return idOffset+ position;
    }

    public void bumpIdOffset(int bumpDistance) {
        // With 4 pages and a distance of 0, the offset grows by 4, so position 0 moves from id 0
        // to id 4.
        idOffset += getCount() + bumpDistance;
    }
}
