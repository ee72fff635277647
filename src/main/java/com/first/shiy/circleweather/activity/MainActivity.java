/*
 * Shows one weather page per stored city in a ViewPager, with a row of dot indicators and a
 * DynamicWeatherView background that follows the current page. cityMap is loaded from the
 * user-cities SQLite file through StoredCityDao and shared with WeatherPagerAdapter. It maps a
 * page index to a list whose first element is the City. setupPager must run before
 * setupIndicators, which reads cityMap and opens the city search when the map is empty. A city
 * returned by that search either selects its existing page or is inserted into the database and
 * appended to cityMap, after which the dots and pages are rebuilt.
 */
package com.first.shiy.circleweather.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.first.shiy.circleweather.R;
import com.first.shiy.circleweather.adapter.WeatherPagerAdapter;
import com.first.shiy.circleweather.citydata.City;
import com.first.shiy.circleweather.citydata.CityDatabaseHelper;
import com.first.shiy.circleweather.citydata.StoredCityDao;
import com.first.shiy.circleweather.dynamicweather.DynamicWeatherView;
import com.first.shiy.circleweather.util.AppConfig;
import com.first.shiy.circleweather.util.DbFileHelper;
import com.first.shiy.circleweather.util.Logger;
import com.first.shiy.circleweather.weathercallback.WeatherHomeFragment;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is the main activity of this app
 * which contains a view to display info of current weather and city
 * and allows users to slide to display different cities
 */
public class MainActivity extends Activity {

    private ViewPager viewPager;
    private LinearLayout pointContainer;
    private CityDatabaseHelper dbHelper;
    /**
     * Static, so it outlives a single instance of this activity; the first back press sets it and
     * exitHandler clears it two seconds later.
     */
    private static boolean exitPending = false;
    private StoredCityDao cityDao;
    private WeatherPagerAdapter pagerAdapter;
    /**
     * The same map object the pager adapter reads, so entries added here appear after
     * notifyDataSetChanged without handing the adapter a new map.
     */
    private HashMap cityMap;
    private ArrayList<ImageView> pointViews;
    private DynamicWeatherView weatherView;
    /**
     * Any message clears the exit flag; handleBackPress posts one with a 2000 ms delay.
     */
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitPending = false;
        }
    };



    /**
     * Creates the view for activity and view pager
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        setupPager();  // load data from database
        setupIndicators();  //Initialize indicators
    }

    /**
     * Try to find the database for stored cities and show the stored weather info
     */
    private void setupPager() {
        // Clears a map left from an earlier load; on a fresh activity the field is still null and
        // this is skipped.
        if (null != cityMap)
            cityMap.clear();
        // If the user database file is missing or unusable, the bundled raw copy is written to
        // that path before the helper opens it.
        if (!DbFileHelper.isDatabaseValid(AppConfig.USER_CITIES_DB_PATH)) {
            DbFileHelper.copyRawToFile(R.raw.user_cities, AppConfig.USER_CITIES_DB_PATH);
        }
        dbHelper = new CityDatabaseHelper(this, AppConfig.USER_CITIES_DB_PATH);
        cityDao = new StoredCityDao(dbHelper.getWritableDatabase());
        cityMap = cityDao.loadAll();
        setStatusBarTransparent(this);
        pointContainer = (LinearLayout) findViewById(R.id.pointfilter);
        weatherView = (DynamicWeatherView) findViewById(R.id.main_dynamicweatherview);
        viewPager = (ViewPager) findViewById(R.id.vPager);
        viewPager.setOffscreenPageLimit(0);
        // The adapter keeps this reference to cityMap rather than a copy, so later puts are
        // visible to it.
        pagerAdapter = new WeatherPagerAdapter(getFragmentManager(), cityMap);
        viewPager.setAdapter(pagerAdapter);
        //sets an action to update background of canvas when sliding to another city
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int size) {

                Logger.logDebug("WeatherDebug", "position=" + i + "   size" + pointViews.size()+"   weizhi="+i % (pointViews.size()));
                // Highlights the dot whose index equals the page position modulo the dot count, so
                // with 3 dots position 4 selects dot 1. This runs on every scroll callback, so the
                // background is refreshed while dragging too.
                for (int index = 0; index < pointViews.size(); index++) {
                    if (i % (pointViews.size()) == index) {
                        pointViews.get(index).setImageResource(R.drawable.point_selected);
                    } else {
                        pointViews.get(index).setImageResource(R.drawable.point);
                    }
                }
                updateDrawer();
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void updateDrawer() {
        // getItem builds a new WeatherHomeFragment from the current page's city list on each call,
        // so the background type is read from that fresh instance rather than from the fragment on
        // screen.
        weatherView.setDrawerType(((WeatherHomeFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).getBackgroundType());
    }

    public void refreshPages() {
        // bumpIdOffset moves every item id past those in use: with 3 pages, ids 0..2 become 3..5.
        // FragmentPagerAdapter then finds no cached fragment under the new ids, and since
        // getItemPosition returns POSITION_NONE, each page is rebuilt on notifyDataSetChanged.
        pagerAdapter.bumpIdOffset(0);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Initialize the indicators for view pager
     * If the data is not found in database, then go to search activity .
     */
    private void setupIndicators() {
        pointViews = new ArrayList<ImageView>();
        // With no stored cities, the search screen opens for request code 1, which
        // onActivityResult handles; the dot setup below still runs and simply adds no dots.
        if (cityMap.size() <= 0) {
            Intent mainActivityIntent = new Intent(this, CheeseActivity.class);
            startActivityForResult(mainActivityIntent, 1);
        }
        //初始化指示器，循环加载所有点
        pointContainer.removeAllViews();
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metric);
        int screenWidth = (int) (metric.widthPixels / metric.density);  //把像素转换成dp
        // Dot size is one twenty-fifth of the screen width in dp: 1080 px at density 3 gives 360
        // dp and a size of 14. That number is then passed to the layout params, which take pixels.
        int pointWidth = screenWidth / 25;
        for (int i = 0; i < cityMap.size(); i++) {
            ImageView pointImageView = new ImageView(this);
            if (i == 0) {
                //第一张为默认选中
                pointImageView.setImageResource(R.drawable.point_selected);
            } else {
                pointImageView.setImageResource(R.drawable.point);
            }

            //设置点与点之间的间距
            DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(pointWidth, pointWidth);
            params.setMargins(5, 0, 5, 0); //设置控件四周留白
            pointContainer.addView(pointImageView, params);
            pointViews.add(pointImageView);
            Logger.logDebug("WeatherDebug", "position=" + pointViews.size());
        }
        // Lets the pager pick up the page count of the freshly loaded cityMap.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the same dot row as setupIndicators, but empties pointViews first and neither opens
     * the search nor notifies the adapter; onActivityResult notifies after calling it. Dot 0
     * starts selected, and the scroll listener re-marks the dots once the pager moves.
     */
    private void rebuildIndicators() {
        //初始化指示器，循环加载所有点

        pointContainer.removeAllViews();
        pointViews.clear();
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metric);
        int screenWidth = (int) (metric.widthPixels / metric.density);  //把像素转换成dp
        int pointWidth = screenWidth / 25;
        for (int i = 0; i < cityMap.size(); i++) {
            ImageView pointImageView = new ImageView(this);
            if (i == 0) {
                //第一张为默认选中
                pointImageView.setImageResource(R.drawable.point_selected);
            } else {
                pointImageView.setImageResource(R.drawable.point);
            }

            //设置点与点之间的间距
            DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(pointWidth, pointWidth);
            params.setMargins(5, 0, 5, 0); //设置控件四周留白
            pointContainer.addView(pointImageView, params);
            pointViews.add(pointImageView);
            Logger.logDebug("WeatherDebug", "position=" + pointViews.size()+"     params size=: "+pointWidth);
        }
    }
    public void restart() {
        recreateActivity();
    }

    /**
     * Finishing before starting a new instance makes that instance run onCreate again, reloading
     * cityMap from the database.
     */
    private void recreateActivity() {
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the search request is handled. A search left with the back button returns no
        // intent, so data is null and nothing changes.
        if (requestCode == 1 && data != null) {
            City backData = (City) data.getSerializableExtra("back");
            // Every page is matched by its city's id, the stored ones and those added since this
            // activity started.
            for(int i=0;i<cityMap.size();i++){
                // A city already shown is matched by id using equals, and its page is selected
                // instead of the city being stored a second time.
                if(((City) ((List) cityMap.get(i)).get(0)).id.equals(backData.id)){
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
            // The helper is closed and reopened before the insert, copying the bundled file again
            // first if the database has become invalid.
            dbHelper.close();
            if (!DbFileHelper.isDatabaseValid(AppConfig.USER_CITIES_DB_PATH)) {
                DbFileHelper.copyRawToFile(R.raw.user_cities, AppConfig.USER_CITIES_DB_PATH);
            }
            dbHelper = new CityDatabaseHelper(this, AppConfig.USER_CITIES_DB_PATH);
            cityDao = new StoredCityDao(dbHelper.getWritableDatabase());
            cityDao.insert("stored", backData);
            // The new page's list holds the City at index 0 followed by five null slots, six
            // entries in all.
            List list = new ArrayList<City>();
            list.add(0, backData);
            list.add(1, null);
            list.add(2, null);
            list.add(3, null);
            list.add(4, null);
            list.add(5, null);
            // Keyed by the current size, so with pages 0..2 the new city becomes key 3, the next
            // pager position.
            cityMap.put(cityMap.size(), list);
            Logger.logDebug("WeatherDebug", "getdata: " + backData.longitude + " " + backData.latitude);
            rebuildIndicators();
            pagerAdapter.notifyDataSetChanged();
            // Selects the appended page, which is the last index.
            viewPager.setCurrentItem(cityMap.size() - 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        weatherView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        weatherView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        weatherView.onDestroy();
        super.onDestroy();
    }

    private void setStatusBarTransparent(Activity activity) {
        // Same status bar handling as the search screens: transparent and drawn under on Lollipop
        // and later, translucent on KitKat, unchanged below that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                final int FLAG_TRANSPARENT_STATUS = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= FLAG_TRANSPARENT_STATUS;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * Handle back presses
     */
    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Require confirm of exiting for two taps
     */
    private void handleBackPress() {
        // The first press only warns and arms the flag. A second press before exitHandler clears
        // it 2000 ms later finishes the activity and ends the process.
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.title_exit), Toast.LENGTH_SHORT).show();
            exitHandler.sendEmptyMessageDelayed(0, 2 * 1000);
        } else {
            finish();
            System.exit(0);
        }
    }
}
