/*
 * Renders one city's weather page: current conditions, a five-day row with a temperature line, an
 * AQI dial with pollutant arcs, a UV bubble chart and a settings panel. Data come either from the
 * six-item list given to the constructor or through the WeatherView callbacks of a
 * CityWeatherPresenter made in onViewCreated; each show method fills its views once and sets a
 * loaded flag. A pull-to-refresh calls reloadData, which clears those flags and starts a
 * DataWaiter thread that polls them and messages the handler to end the refresh. Unit and bubble
 * choices persist in the "data" preferences, and page, drawer and restart requests go to the
 * MainActivity host.
 */
package com.first.shiy.circleweather.weathercallback;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.first.shiy.circleweather.App;
import com.first.shiy.circleweather.R;
import com.first.shiy.circleweather.activity.CheeseActivity;
import com.first.shiy.circleweather.activity.MainActivity;
import com.first.shiy.circleweather.bean.CityPollutionBean;
import com.first.shiy.circleweather.bean.CityWatherBean;
import com.first.shiy.circleweather.bean.UvBean;
import com.first.shiy.circleweather.bean.UvForcastBean;
import com.first.shiy.circleweather.bean.weatherForcastBean;
import com.first.shiy.circleweather.citydata.City;
import com.first.shiy.circleweather.dynamicavatarview.ratio.DynamicAvatarView;
import com.first.shiy.circleweather.dynamicavatarview.ratio.RatioLayout;
import com.first.shiy.circleweather.dynamicweather.DynamicWeatherTypes;
import com.first.shiy.circleweather.util.AppConfig;
import com.first.shiy.circleweather.util.Logger;
import com.first.shiy.circleweather.util.TempConverter;
import com.first.shiy.circleweather.util.TimeUtil;
import com.first.shiy.circleweather.util.WeatherIconMapper;
import com.first.shiy.circleweather.layouts.AstroView;
import com.first.shiy.circleweather.view.ArcProgressStackView;
import com.first.shiy.circleweather.view.WeatherTemperatureLine;
import com.first.shiy.circleweather.view.circleprogress.CircleProgress;
import com.github.mikephil.charting.charts.BubbleChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.ScrollViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields below are shared by the view callbacks, the posted runnables and the DataWaiter
 * thread; the beans hold the latest data and the views are looked up once in initViews.
 */
public class WeatherHomeFragment extends Fragment implements WeatherContract.WeatherView {

    /**
     * Set from the constructor list and replaced by the first showCurrentWeather after each
     * reload; updateBackgroundType and refreshIfStale read it.
     */
    private CityWatherBean weatherBean;
    /**
     * Only the constructor sets this; showForecast takes its days from the presenter's arrays
     * instead.
     */
    private weatherForcastBean forecastBean;
    /**
     * Today's UV reading, drawn by bubbleRunnable as the first bubble at x 0.
     */
    private UvBean uvBean;
    /**
     * Forecast UV readings, drawn from x 1 upward, each with its own label slot in xAxisLabels.
     */
    private List<UvForcastBean> uvForecastList;
    /**
     * Besides the AQI and pollutant values, this supplies the time zone that the forecast and
     * chart date labels are formatted in.
     */
    private CityPollutionBean pollutionBean;
    /**
     * The five day columns are filled by showForecast, the six pollutant texts by showPollution,
     * and the two unit labels once in initViews.
     */
    private TextView dayWeek1, date1, weather1, dayWeek2, date2, weather2, dayWeek3, date3, weather3, dayWeek4, date4,
            weather4, dayWeek5, date5, weather5, so2Text, pm25Text, pm10Text, o3Text, no2Text, coText, tempUnitTitle, tempUnitDetail;
    private DynamicAvatarView dynamicAvatar;
    private RatioLayout ratioLayout;
    /**
     * Settings panel and its rows; the settings button toggles settingList between VISIBLE and
     * GONE, and the temperature row hides it again after switching units.
     */
    private LinearLayout settingList, addList, deleteList, changeTempList, storeList;
    //for astro
    private AstroView astroView;
    /**
     * One flag per data kind, each set only by its show method and cleared together by reloadData;
     * DataWaiter reads all five from its own thread to decide when a refresh is done.
     */
    private boolean uvLoaded, weatherLoaded, forecastLoaded, pollutionLoaded, uvForecastLoaded;
    private RelativeLayout rootLayout;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Raw constructor list in the order City, CityWatherBean, forecast, UvBean, UV forecast list,
     * CityPollutionBean; it is handed unchanged to presenter.setUvForecast and is null when the
     * constructor got null.
     */
    private ArrayList arguments = new ArrayList<>();
    /**
     * Lines such as humidity, visibility, pressure and AQI, appended by showCurrentWeather and
     * showPollution and cleared on reload and in onDestroyView; ratioLayout shows them while
     * bubbleShown is true.
     */
    private List<String> detailItems = new ArrayList<>();
    /**
     * Never filled, so passing it to ratioLayout.setTexts clears the shown texts.
     */
    private List<String> emptyDetails = new ArrayList<>();
    private ArcProgressStackView arcProgressStack;
    private CircleProgress aqiProgress;
    private BubbleChart bubbleChart;
    /**
     * Arc models for the stack view: six equal arcs at first, then rebuilt by showPollution with
     * one arc per pollutant present.
     */
    private ArrayList<ArcProgressStackView.Model> pollutantModels = new ArrayList<>();
    /**
     * Foreground and background colors indexed 0 to 5 in the order SO2, PM2.5, PM10, O3, NO2, CO,
     * parsed from the rainbow and bg resource arrays in initViews.
     */
    final int[] pollutantColors = new int[6];
    final int[] pollutantBgColors = new int[6];

    private BubbleData bubbleData = new BubbleData();
    private ArrayList<BubbleEntry> bubbleEntries = new ArrayList<>();
    /**
     * Nine x-axis labels: index 0 for today's UV and 1 to 8 for forecast days; bubbleRunnable
     * overwrites the slots it has data for and the rest keep their initial text.
     */
    private String[] xAxisLabels = new String[]{
            "2/1", "1/1", "1/1", "1/1", "1/1", "1/1", "1/1", "1/1", "1/1"};
    private String placeholderText = "null";
    private int hiddenVisibility = View.GONE;

    //Admob banner
    private AdView adView;
    /**
     * Rebuilt on every reloadData, together with a fresh listener, before the banner is loaded
     * again.
     */
    private AdRequest adRequest;
    private AdListener adListener;

    /**
     * Static, so every instance of this fragment shares one value; updateBackgroundType overwrites
     * it only when that instance has weather, otherwise the last value set by any page stays.
     */
    private static DynamicWeatherTypes.BackgroundType backgroundType = DynamicWeatherTypes.BackgroundType.UNKNOWN_D;

    /**
     * Root view kept across view recreation: onCreateView inflates it only once and onDestroyView
     * detaches it so it can be attached again.
     */
    private View fragmentView;

    //weather data
    private ImageView currentIcon;
    private TextView currentTemp, currentMain, maxTemp, minTemp;
    /**
     * Created in onViewCreated and null before that; the temperature line's layout listener and
     * getBackgroundType check for null.
     */
    private WeatherContract.WeatherPresenter presenter;
    /**
     * Draws forecast temperatures and precipitation; it pulls its data from the presenter in its
     * layout-change listener.
     */
    private WeatherTemperatureLine temperatureLine;
    private Button settingsButton;
    private ImageView refreshButton;
    private TextView areaText;
    /**
     * Spacer whose minimum height onCreateView sets to the screen height left below the forecast
     * block.
     */
    private View blackView;
    private LinearLayout forecastLayout;
    /**
     * City from the constructor list; named in areaText, reloaded by refreshIfStale and passed to
     * setCurrentCity by the delete row.
     */
    private City location;

    /**
     * Scroll container whose refresh gesture starts reloadData; finishRefresh ends its refreshing
     * state.
     */
    private PullToRefreshScrollView pullRefreshScrollView;

    /**
     * Persisted as isShowbuble; true means the detail texts are shown and the avatar bubbles are
     * paused.
     */
    private boolean bubbleShown = false;

    /**
     * Posted one second after an AQI dial tap that set the dial to 0, to set it back to the
     * current AQI; nothing happens when no pollution data is held.
     */
    private Runnable aqiRunnable = new Runnable() {
        @Override
        public void run() {
            if (pollutionBean != null) {
                aqiProgress.setValue(pollutionBean.getData().getAqi());
            }
        }
    };

    /**
     * Rebuilds the UV bubble chart from uvBean and uvForecastList and runs on the handler's thread
     * 2 s after each showUvForecast. The entry list is always rebuilt, but the axes, limit lines
     * and data set are applied only when a forecast list is held.
     */
    private Runnable bubbleRunnable = new Runnable() {
        @Override
        public void run() {
            // The field list is reused across runs, so clearing it first keeps old bubbles from
            // being drawn twice.
            bubbleEntries.clear();
            if (uvBean != null) {
                // Dates are formatted in the time zone taken from pollutionBean, like the forecast
                // row.
                xAxisLabels[0] = TimeUtil.formatMonthDay(uvBean.getDate(), TimeUtil.getTimeZoneId(pollutionBean));
                // Today's reading gets bubble size 1 at x 0, while each forecast entry below gets
                // size 0.
                BubbleEntry entry = new BubbleEntry(0,
                        (float) uvBean.getValue(), 1f,
                        getResources().getDrawable(R.drawable.weathy_01));
                bubbleEntries.add(entry);
            }
            if (uvForecastList != null) {
                int i;
                for (i = 0; i < uvForecastList.size(); i++) {
                    UvForcastBean forecastbean = uvForecastList.get(i);
                    float value = (float) forecastbean.getValue();
                    // Forecast entry i goes to x i + 1 and label slot i + 1; for example the third
                    // entry, i 2, lands at x 3 with xAxisLabels[3]. With nine slots, a list of
                    // more than eight entries throws ArrayIndexOutOfBoundsException here.
                    BubbleEntry uventry = new BubbleEntry(i + 1, value, 0f,
                            getResources().getDrawable(R.drawable.weathy_01));
                    bubbleEntries.add(uventry);
                    xAxisLabels[i + 1] = TimeUtil.formatMonthDay(forecastbean.getDate(), TimeUtil.getTimeZoneId(pollutionBean));
                    Logger.logDebug("BubbleData", "uvforcastdata " + xAxisLabels[i + 1] + "uv=" + forecastbean.getDate_iso());
                }

                // Five dashed horizontal lines mark UV band edges at 2.9, 5.9, 7.9, 10.9 and 11; a
                // reading of 6.5 sits between the Moderate and High lines. Every label sits at the
                // bottom right of its line except Extreme, which sits at the top right.
                LimitLine low = new LimitLine(2.9f, "Low");
                low.setLineWidth(4f);
                low.setLineColor(Color.GREEN);
                low.enableDashedLine(10f, 10f, 0f);
                low.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                low.setTextSize(10f);

                LimitLine moderate = new LimitLine(5.9f, "Moderate");
                moderate.setLineWidth(4f);
                moderate.setLineColor(Color.YELLOW);
                moderate.enableDashedLine(10f, 10f, 0f);
                moderate.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                moderate.setTextSize(10f);

                LimitLine high = new LimitLine(7.9f, "High");
                high.setLineWidth(4f);
                high.setLineColor(getResources().getColor(R.color.orange));
                high.enableDashedLine(10f, 10f, 0f);
                high.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                high.setTextSize(10f);

                // Very High and Extreme set no line color, so they keep the library's default.
                LimitLine veryhigh = new LimitLine(10.9f, "Very High");
                veryhigh.setLineWidth(4f);
                veryhigh.enableDashedLine(10f, 10f, 0f);
                veryhigh.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                veryhigh.setTextSize(10f);

                LimitLine extreme = new LimitLine(11, "Extreme");
                extreme.setLineWidth(4f);
                extreme.enableDashedLine(10f, 10f, 0f);
                extreme.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                extreme.setTextSize(10f);

                YAxis leftAxis = bubbleChart.getAxisLeft();
                // The runnable runs after every showUvForecast, so the old limit lines are removed
                // before the five are added again.
                leftAxis.removeAllLimitLines();
                leftAxis.addLimitLine(low);
                leftAxis.addLimitLine(moderate);
                leftAxis.addLimitLine(high);
                leftAxis.addLimitLine(veryhigh);
                leftAxis.addLimitLine(extreme);

                leftAxis.enableGridDashedLine(10f, 10f, 0f);
                leftAxis.setTextColor(Color.WHITE);
                leftAxis.setAxisLineColor(Color.WHITE);
                leftAxis.setDrawZeroLine(false);
                // Limit lines are drawn behind the bubbles, so they never cover them.
                leftAxis.setDrawLimitLinesBehindData(true);

                YAxis rightAxis = bubbleChart.getAxisRight();
                // Only the left axis shows values.
                rightAxis.setEnabled(false);

                XAxis bottomAxis = bubbleChart.getXAxis();
                bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
                // Minimum 0 and granularity 1 keep axis labels on whole x values, which match the
                // entry positions and label slots.
                bottomAxis.setAxisMinimum(0);
                bottomAxis.setGranularity(1);
                bottomAxis.setAxisLineColor(Color.WHITE);
                bottomAxis.setTextColor(Color.WHITE);
                bottomAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        // The float value is truncated to an int and wrapped by the array length;
                        // 3.0 gives xAxisLabels[3] and 10.0 gives slot 1.
                        return xAxisLabels[(int) value % xAxisLabels.length];
                    }
                });
                // The data set wraps the bubbleEntries field itself, which the next run clears and
                // refills.
                BubbleDataSet dataSet = new BubbleDataSet(bubbleEntries, getResources().getString(R.string.pollutionlable));
                dataSet.setColor(Color.WHITE);
                dataSet.setDrawIcons(true);
                dataSet.setHighlightCircleWidth(0f);
                // Icons are drawn instead of value numbers.
                dataSet.setDrawValues(false);

                BubbleData chartData = new BubbleData(dataSet);
                bubbleChart.setData(chartData);
                bubbleChart.setDescription(null);

                bubbleChart.invalidate();
            }
            Logger.logDebug("BubbleData", "handler run refresh ");

        }
    };
    //定义Handler对象
    public Handler handler = new Handler() {
        //当有消息发送出来的时候就执行Handler的这个方法
        @Override
        public void handleMessage(Message msg) {
            // A refresh that ends after its page has closed has nothing left to show.
            if (getActivity() == null) {
                return;
            }
            // Runs on the looper of the thread that created the fragment. DataWaiter sends 1 when
            // all five loaded flags are set and 2 when its 7 s wait runs out; both end the
            // pull-to-refresh through finishRefresh(2), and 2 also shows an error toast.
            switch (msg.what) {
                case 1://finish refreshing
                    // 更新view
                    finishRefresh(2);
                    break;
                case 2://refresh failed
                    finishRefresh(2);
                    Toast.makeText(App.getContext(), getResources().getString(R.string.title_refresh_error), Toast.LENGTH_SHORT)
                            .show();


                    break;

            }

            super.handleMessage(msg);
        }

        @Override
        public String getMessageName(Message msg) {
            return super.getMessageName(msg);
        }
    };

    private static final String appDirectory = Environment.getExternalStorageDirectory()
            + "/POPWeather/";
    private static final String apkPath = appDirectory + "POPWeather.apk";


    /**
     * Unpacks the list by position with unchecked casts, so it must hold the six items in the
     * order given for arguments: a wrong order throws ClassCastException and fewer items throw
     * IndexOutOfBoundsException. A null list leaves every bean null and arguments null.
     */
    public WeatherHomeFragment(ArrayList list) {
        arguments = list;
        if (list != null) {
            location = (City) list.get(0);
            weatherBean = (CityWatherBean) list.get(1);
            forecastBean = (weatherForcastBean) list.get(2);
            uvBean = (UvBean) list.get(3);
            uvForecastList = (List<UvForcastBean>) list.get(4);
            pollutionBean = (CityPollutionBean) list.get(5);
        }
    }

    /**
     * The platform recreates fragments through a public no-argument constructor; an instance made
     * this way keeps the empty arguments list and holds no data until the presenter delivers some.
     */
    public WeatherHomeFragment() {
    }


    /**
     * Besides returning the shared background type, this asks the presenter to load again from
     * arguments, sets the scroll view refreshing and back off, and recomputes the type from this
     * page's weather. Before onViewCreated and onCreateView have run, only the recompute takes
     * place.
     */
    public DynamicWeatherTypes.BackgroundType getBackgroundType() {
        if (presenter != null) {
            presenter.setUvForecast(3, arguments);
        }
        if (pullRefreshScrollView != null) {
            pullRefreshScrollView.setRefreshing(true);
            pullRefreshScrollView.setRefreshing(false);
        }
        Logger.logDebug("FragmentOnviewCreated", "getDrawerType ");
        updateBackgroundType();
        return backgroundType;
    }

    /**
     * The list is held only in fields, not in the fragment's argument Bundle.
     */
    public static WeatherHomeFragment newInstance(ArrayList resultArray) {
        WeatherHomeFragment weatherHomeFragment = new WeatherHomeFragment(resultArray);
        return weatherHomeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug("FragmentOnviewCreated", "oncreate ");
    }

    /**
     * Creates a presenter for each new view, attaches this fragment as its view and asks it to
     * load from arguments; the presenter's callbacks then fill the views.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter gets the application context, not the activity.
        presenter = new CityWeatherPresenter(getActivity().getApplicationContext());
        presenter.attachView(this);
        Logger.logDebug("FragmentOnviewCreated", "on ");
        presenter.setUvForecast(3, arguments);
        // ratioLayout comes from the cached view, so it first gets the current detail texts and
        // then, when the bubble view was left hidden, an empty list.
        ratioLayout.setTexts(detailItems);
        if (!bubbleShown)
            ratioLayout.setTexts(emptyDetails);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logDebug("FragmentOnviewCreated", "onActivityCreated ");
    }

    /**
     * The chart, AQI and refresh work still waiting is dropped with the page.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * detailItems is cleared with the view, and the next show callbacks refill it. The cached root
     * is taken out of its parent so a later onCreateView can attach it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        detailItems.clear();
        if (fragmentView != null) {
            ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
        }
    }

    /**
     * Only logs; the empty check comes first, so arguments.get(0) is never reached on a null or
     * empty list.
     */
    @Override
    public void onResume() {
        if (arguments == null || arguments.isEmpty()) {
            Logger.logDebug("FragmentOnviewCreated", "onResume() list is null   ");
        } else {
            Logger.logDebug("FragmentOnviewCreated", "onResume " + arguments.isEmpty() + "   " + arguments.get(0).toString());
        }

        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.logDebug("FragmentOnviewCreated", "onResume ");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logDebug("FragmentOnviewCreated", "onstart ");
    }

    /**
     * The first call inflates and wires the layout; later calls reuse fragmentView, first
     * detaching it from any old parent because a view can have only one parent. The spacer height,
     * area name and pull-to-refresh setup run on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDebug("FragmentOnviewCreated", "oncreateview");
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.main_fragment, container, false);
            initViews(fragmentView);
        } else if (fragmentView != null) {

            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }


        //set black space in current view
        WindowManager wm = (WindowManager) (getActivity()).getSystemService(Context.WINDOW_SERVICE);
        // Full display height in pixels, captured for the posted runnable below.
        final int height = wm.getDefaultDisplay().getHeight();
        // The forecast block has its top and height once a layout pass has run.
        forecastLayout.post(new Runnable() {
            @Override
            public void run() {
                int uptotop = forecastLayout.getTop();
                int fchh = forecastLayout.getHeight();
                // Space left below the forecast block: a 1920 px display with the block at top
                // 1400 and 300 px high leaves 220 px.
                int black = height - uptotop - fchh;
                blackView.setMinimumHeight(black);
                Logger.logDebug("shiyong", "height=" + height + "    uptotop=" + uptotop + "     forcastheight=" + fchh);
            }
        });
        //end set black space
        if (location != null) {
            // Without a city the label keeps the text from the layout.
            areaText.setText(location.getName());
        }

        // Runs on each view creation; the setters replace the earlier labels and listeners.
        initPullToRefresh();
        return fragmentView;
    }


    /**
     * Looks up every view once and installs the listeners; it needs an attached activity for
     * preferences, resources and the window service.
     */
    public void initViews(View mainfragmentView) {
        ViewStub wStub = (ViewStub) mainfragmentView.findViewById(R.id.viewstub_wea);
        // A ViewStub's layout is not in the hierarchy until it is inflated, and this happens
        // before the lookups below.
        wStub.inflate();
        //read config
        SharedPreferences mySharePreferences =
                getActivity().getSharedPreferences("data", Activity.MODE_PRIVATE);
        // isSetC defaults to false, so without a stored choice the unit labels below start on
        // Fahrenheit; the value is handed to AppConfig.
        boolean issetc = mySharePreferences.getBoolean("isSetC", false);
        AppConfig.setUseCelsius(issetc);
        // Restores the detail-text toggle, which onViewCreated applies to ratioLayout.
        bubbleShown = mySharePreferences.getBoolean("isShowbuble", false);
        Logger.logDebug("preferences", "issetC: " + issetc + " showbuble:" + bubbleShown);

        // The banner is hidden when an ad fails to load and shown on load, open, click, impression
        // or leaving the app.
        adView = (AdView) mainfragmentView.findViewById(R.id.adView);
        adRequest = new AdRequest.Builder()
                .build();
        adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                adView.setVisibility(View.VISIBLE);
            }
        };
        adView.setAdListener(adListener);
        adView.loadAd(adRequest);


        bubbleChart = (BubbleChart) mainfragmentView.findViewById(R.id.bubble_chart);
        aqiProgress = (CircleProgress) mainfragmentView.findViewById(R.id.circle_progress_bar);
        // A tap zeroes the dial, then aqiRunnable sets the AQI again after 1000 ms.
        aqiProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aqiProgress.setValue(0);
                handler.postDelayed(aqiRunnable, 1000);
            }
        });
        arcProgressStack = (ArcProgressStackView) mainfragmentView.findViewById(R.id.apsv_presentation);
        arcProgressStack.setShadowColor(Color.argb(200, 0, 0, 0));
        arcProgressStack.setAnimationDuration(1000);

        String[] rainbow = getResources().getStringArray(R.array.rainbow);
        String[] bgrainbow = getResources().getStringArray(R.array.bg);

        // Both arrays need at least six entries, and each must be a color string that
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        for (int i = 0; i < 6; i++) {
            pollutantColors[i] = Color.parseColor(rainbow[i]);
            pollutantBgColors[i] = Color.parseColor(bgrainbow[i]);
        }

        // 构造一些初始化数据
        pollutantModels.clear();
        // Every model starts at value 1, so the stack draws six equal arcs until showPollution
        // replaces them.
        pollutantModels.add(new ArcProgressStackView.Model("SO2", 1f, pollutantBgColors[0], pollutantColors[0]));
        pollutantModels.add(new ArcProgressStackView.Model("PM2.5", 1f, pollutantBgColors[1], pollutantColors[1]));
        pollutantModels.add(new ArcProgressStackView.Model("PM10", 1f, pollutantBgColors[2], pollutantColors[2]));
        pollutantModels.add(new ArcProgressStackView.Model("O3", 1f, pollutantBgColors[3], pollutantColors[3]));
        pollutantModels.add(new ArcProgressStackView.Model("NO2", 1f, pollutantBgColors[4], pollutantColors[4]));
        pollutantModels.add(new ArcProgressStackView.Model("CO", 1f, pollutantBgColors[5], pollutantColors[5]));
// 设置给下它
        arcProgressStack.setModels(pollutantModels);
        settingList = (LinearLayout) mainfragmentView.findViewById(R.id.settinglist);
        addList = (LinearLayout) mainfragmentView.findViewById(R.id.settinglist_add);
        deleteList = (LinearLayout) mainfragmentView.findViewById(R.id.settinglist_delete);
        changeTempList = (LinearLayout) mainfragmentView.findViewById(R.id.settinglist_change_temp);
        storeList = (LinearLayout) mainfragmentView.findViewById(R.id.settinglist_refresh);
        tempUnitTitle = (TextView) mainfragmentView.findViewById(R.id.settinglist_change_temp_title);
        tempUnitDetail = (TextView) mainfragmentView.findViewById(R.id.settinglist_change_temp_detail);

        // The title names the unit in use and the detail offers the other one.
        if (AppConfig.getUseCelsius()) {
            tempUnitTitle.setText(getResources().getString(R.string.temp_c));
            tempUnitDetail.setText(getResources().getString(R.string.temp_change_to) + " " + getResources().getString(R.string.temp_f));
        } else {
            tempUnitTitle.setText(getResources().getString(R.string.temp_f));
            tempUnitDetail.setText(getResources().getString(R.string.temp_change_to) + " " + getResources().getString(R.string.temp_c));
        }

        dayWeek1 = (TextView) mainfragmentView.findViewById(R.id.txtdayweek1);
        date1 = (TextView) mainfragmentView.findViewById(R.id.txtmdayonth1);
        weather1 = (TextView) mainfragmentView.findViewById(R.id.txtdayweather1);
        dayWeek2 = (TextView) mainfragmentView.findViewById(R.id.txtdayweek2);
        date2 = (TextView) mainfragmentView.findViewById(R.id.txtmdayonth2);
        weather2 = (TextView) mainfragmentView.findViewById(R.id.txtdayweather2);
        dayWeek3 = (TextView) mainfragmentView.findViewById(R.id.txtdayweek3);
        date3 = (TextView) mainfragmentView.findViewById(R.id.txtmdayonth3);
        weather3 = (TextView) mainfragmentView.findViewById(R.id.txtdayweather3);
        dayWeek4 = (TextView) mainfragmentView.findViewById(R.id.txtdayweek4);
        date4 = (TextView) mainfragmentView.findViewById(R.id.txtmdayonth4);
        weather4 = (TextView) mainfragmentView.findViewById(R.id.txtdayweather4);
        dayWeek5 = (TextView) mainfragmentView.findViewById(R.id.txtdayweek5);
        date5 = (TextView) mainfragmentView.findViewById(R.id.txtmdayonth5);
        weather5 = (TextView) mainfragmentView.findViewById(R.id.txtdayweather5);
        so2Text = (TextView) mainfragmentView.findViewById(R.id.txtso2);
        pm25Text = (TextView) mainfragmentView.findViewById(R.id.txtpm25);
        pm10Text = (TextView) mainfragmentView.findViewById(R.id.txtpm10);
        o3Text = (TextView) mainfragmentView.findViewById(R.id.txto3);
        no2Text = (TextView) mainfragmentView.findViewById(R.id.txtno2);
        coText = (TextView) mainfragmentView.findViewById(R.id.txtco);
        dynamicAvatar = (DynamicAvatarView) mainfragmentView.findViewById(R.id.dynamic);
        dynamicAvatar.setImageDrawable(getResources().getDrawable(R.drawable.snow_day));
        ratioLayout = (RatioLayout) mainfragmentView.findViewById(R.id.ratio);
        WindowManager wm = (WindowManager) (getActivity()).getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        rootLayout = (RelativeLayout) mainfragmentView.findViewById(R.id.rlRelayout);
        // The root fills the screen width and the display height less 60 dp; at density 3 that
        // takes 180 px off.
        int tabHeight = dpToPx(getActivity(), 60);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height - tabHeight);
        rootLayout.setLayoutParams(layoutParams);

        // Toggles the detail texts: showing them pauses the avatar bubbles and hiding them resumes
        // the bubbles. The choice is written with commit, which writes synchronously.
        dynamicAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editor editor = getActivity().getSharedPreferences("data",
                        Activity.MODE_PRIVATE).edit();
                if (!bubbleShown) {
                    bubbleShown = true;
                    ratioLayout.pauseBubbles();
                    ratioLayout.setTexts(detailItems);
                    editor.putBoolean("isShowbuble", true);
                    editor.commit();
                } else {
                    bubbleShown = false;
                    ratioLayout.resumeBubbles();
                    ratioLayout.setTexts(emptyDetails);
                    editor.putBoolean("isShowbuble", false);
                    editor.commit();

                }
            }
        });

        settingsButton = (Button) mainfragmentView.findViewById(R.id.settings);
        refreshButton = (ImageView) mainfragmentView.findViewById(R.id.refresh);
        temperatureLine = (WeatherTemperatureLine) mainfragmentView.findViewById(R.id.line);
        // A tap replays the line's animation.
        temperatureLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temperatureLine.startAnimation();
            }
        });
        // Each layout pass hands the presenter's icons, temperatures and precipitation to the line
        // and restarts its animation; it does nothing until onViewCreated has made the presenter.
        temperatureLine.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                if (presenter != null) {
                    temperatureLine.setWeahterIcon(presenter.getIconCodes());
                    temperatureLine.setData(presenter.getTemperatures(), presenter.getPrecipitation());
                    temperatureLine.startAnimation();
                }
            }
        });
        pullRefreshScrollView = (PullToRefreshScrollView) mainfragmentView.findViewById(R.id.pull_refresh_scrollview);
        areaText = (TextView) mainfragmentView.findViewById(R.id.aretx);
        blackView = mainfragmentView.findViewById(R.id.black);
        forecastLayout = (LinearLayout) mainfragmentView.findViewById(R.id.forcast);
        //weather data
        currentIcon = (ImageView) mainfragmentView.findViewById(R.id.current_icon);
        currentTemp = (TextView) mainfragmentView.findViewById(R.id.current_maintemp);
        currentMain = (TextView) mainfragmentView.findViewById(R.id.current_main);
        maxTemp = (TextView) mainfragmentView.findViewById(R.id.current_maxtemp);
        minTemp = (TextView) mainfragmentView.findViewById(R.id.current_mintemp);
        //astroview
        astroView = (AstroView) mainfragmentView.findViewById(R.id.w_astroView);
        // First fill from the constructor data; showCurrentWeather updates it again.
        astroView.updateData(weatherBean, pollutionBean);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug("Refresh", "Onclick");
                // Puts the scroll view into its refreshing state.
                pullRefreshScrollView.setRefreshing(true);
            }


        });



        settingsButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  if (settingList.getVisibility() == View.GONE) {
                                                      settingList.setVisibility(View.VISIBLE);
                                                  } else
                                                      settingList.setVisibility(View.GONE);
                                              }
                                          }
        );
        // Flips the unit, stores it as isSetC, closes the panel, reloads the city if its weather
        // is older than 3 h, and asks the host to refresh its pages when this page is visible.
        changeTempList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean temp = false;
                if (!AppConfig.getUseCelsius()) {
                    temp = true;
                } else
                    temp = false;
                AppConfig.setUseCelsius(temp);
                Editor editor = getActivity().getSharedPreferences("data",
                        Activity.MODE_PRIVATE).edit();
                editor.putBoolean("isSetC", temp);
                editor.commit();
                settingList.setVisibility(View.GONE);
                refreshIfStale();
                refreshActivityPages();
            }
        });

        addList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity with request code 1, so the result goes to the
                // activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(new Intent(getActivity(), CheeseActivity.class), 1);
            }
        });

        deleteList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands this page's city to the presenter and restarts the host; the host must be
                // a MainActivity or the cast throws ClassCastException.
                presenter.setCurrentCity(location);
                Activity a = getActivity();
                if (a != null) {
                    ((MainActivity) a).restart();
                }

            }
        });
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Despite its id, this row opens the store listing for the app's own package.
        storeList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherHomeFragment.openMarket(getActivity(), getActivity().getPackageName());
            }
        });
    }//end init views

    public static void openMarket(Context context, String appName) {
        Uri marketUri = Uri.parse("market://details?id=" + appName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * getDt is compared in seconds, so data older than 3 h (10800 s) triggers a reload. For
     * example, dt 1000000 is stale once the clock passes 1010800. Before any weather has come,
     * the load already under way stands.
     */
    private void refreshIfStale() {
        if (weatherBean != null && weatherBean.getDt() + 60 * 60 * 3 < System.currentTimeMillis() / 1000) {
            //data is stale. Let's update it
            presenter.setCity(3, location);
        }
    }


    /**
     * 设置加载标签，并注册下拉刷新监听器和滑动监听器
     */
    private void initPullToRefresh() {
        //加载标签设置
        pullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pulling));
        pullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.refreshing));
        pullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.leave_to_refresh));
        // 滑动监听
        pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            // reloadData clears the loaded flags and starts the waiter before the presenter is
            // asked to load; the other order would let reloadData clear flags already set by
            // callbacks that arrive first.
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                reloadData();
                presenter.setUvForecast(3, arguments);
                Logger.logDebug("Refresh", "refreshing...");
            }
        });

        pullRefreshScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                // AstroView is redrawn on every scroll step.
                astroView.invalidate();
                Logger.logDebug("shiyong", "x" + x + "y" + y + "oldx" + oldx + "oldy" + oldy);
            }
        });
    }

    /**
     * The handler passes 2 in both outcomes, so onRefreshComplete ends the refresh; any other
     * value calls i on the scroll view instead.
     */
    public void finishRefresh(int msg) {
        switch (msg) {
            case 2:
                pullRefreshScrollView.onRefreshComplete();
                break;
            default:
                pullRefreshScrollView.i();
                break;
        }
    }

    /**
     * Ignores null, and any call after the first since construction or the last reload. The first
     * call stores the bean, formats the three temperatures with TempConverter, sets the
     * description and icon, appends detail lines, then updates the astro view, the shared
     * background type and, when this page is visible, the host's drawer.
     */
    @Override
    public void showCurrentWeather(CityWatherBean weather) {
        if (weather != null) {
            if (!weatherLoaded) {
                this.weatherBean = weather;
                currentTemp.setText(TempConverter.formatTemp(weather.getMain().getTemp()));
                minTemp.setText(TempConverter.formatTemp(weather.getMain().getTemp_min()));
                maxTemp.setText(TempConverter.formatTemp(weather.getMain().getTemp_max()));
                // Only the first condition entry is used; its id picks the description and,
                // together with isDaytime, a day or night icon.
                int id = weather.getWeather().get(0).getId();
                currentMain.setText(getResources().getString(WeatherIconMapper.getWeatherDescRes(id)));
                currentIcon.setImageResource(WeatherIconMapper.getWeatherIconRes(id, TimeUtil.isDaytime(weather)));
                //add values to detailitems

                if (weather.getMain() != null && weather.getMain().getHumidity() > 0) {
                    // A zero or negative reading adds no line.
                    detailItems.add(getResources().getString(R.string.humanlity) + ":" + weather.getMain().getHumidity());
                }
                if (weather.getVisibility() > 0) {
                    // Visibility is divided by 1000f, so 10000 shows as 10.0km.
                    detailItems.add(getResources().getString(R.string.visibility) + ":" + weather.getVisibility() / 1000f + "km");
                }
                if (weather.getMain() != null && weather.getMain().getPressure() > 0) {
                    detailItems.add(getResources().getString(R.string.pressure) + ":" + weather.getMain().getPressure() + "hPa");
                }

                astroView.updateData(weatherBean, pollutionBean);
                // The flag is set only after the views are filled, so DataWaiter counts this data
                // as done only then.
                weatherLoaded = true;
                updateBackgroundType();
                updateActivityDrawer();
            }

        }
    }

    /**
     * The forecast argument is only checked for null; the five columns read the presenter's update
     * times and UV level resource ids, which need at least five entries each.
     */
    @Override
    public void showForecast(weatherForcastBean forecast) {
        if (forecast != null) {
            if (!forecastLoaded) {
                forecastLoaded = true;
                // Formatted in the zone of whatever pollution data is held when this runs, from
                // the constructor or an earlier showPollution.
                String timezoneID = TimeUtil.getTimeZoneId(pollutionBean);
                dayWeek1.setText(getResources().getString(TimeUtil.getWeekdayResAt(presenter.getUpdateTimes()[0], timezoneID)));
                dayWeek2.setText(getResources().getString(TimeUtil.getWeekdayResAt(presenter.getUpdateTimes()[1], timezoneID)));
                dayWeek3.setText(getResources().getString(TimeUtil.getWeekdayResAt(presenter.getUpdateTimes()[2], timezoneID)));
                dayWeek4.setText(getResources().getString(TimeUtil.getWeekdayResAt(presenter.getUpdateTimes()[3], timezoneID)));
                dayWeek5.setText(getResources().getString(TimeUtil.getWeekdayResAt(presenter.getUpdateTimes()[4], timezoneID)));
                date1.setText(TimeUtil.formatMonthDay(presenter.getUpdateTimes()[0], timezoneID));
                date2.setText(TimeUtil.formatMonthDay(presenter.getUpdateTimes()[1], timezoneID));
                date3.setText(TimeUtil.formatMonthDay(presenter.getUpdateTimes()[2], timezoneID));
                date4.setText(TimeUtil.formatMonthDay(presenter.getUpdateTimes()[3], timezoneID));
                date5.setText(TimeUtil.formatMonthDay(presenter.getUpdateTimes()[4], timezoneID));
                // These labels take string resource ids from getUvLevels.
                weather1.setText(getResources().getString(presenter.getUvLevels()[0]));
                weather2.setText(getResources().getString(presenter.getUvLevels()[1]));
                weather3.setText(getResources().getString(presenter.getUvLevels()[2]));
                weather4.setText(getResources().getString(presenter.getUvLevels()[3]));
                weather5.setText(getResources().getString(presenter.getUvLevels()[4]));
                // A new layout pass hands the new days to the temperature line.
                temperatureLine.requestLayout();
            }

        }
    }

    /**
     * Only the visible page asks the host to refresh its pages; the host must be a MainActivity.
     */
    protected void refreshActivityPages() {
        if (getUserVisibleHint()) {
            Activity a = getActivity();
            if (a != null) {
                ((MainActivity) a).refreshPages();
            }
        }
    }

    /**
     * The first call after construction or a reload colors and labels the AQI dial by band, adds
     * an AQI detail line, and rebuilds the pollutant arcs and texts.
     */
    @Override
    public void showPollution(CityPollutionBean pollution) {
        if (pollution != null) {
            if (!pollutionLoaded) {
                this.pollutionBean = pollution;
                // Bands close at 50, 100, 150, 200 and 300, each bound inclusive, with anything
                // above 300 in the last band. AQI 120 gets orange and airlv3, and exactly 50 stays
                // green; a NaN AQI matches no branch and keeps the previous colors.
                float aqi = pollutionBean.getData().getAqi();
                //aqi value
                if (aqi <= 50) {
                    aqiProgress.setValueColor(Color.GREEN);
                    aqiProgress.setUnitColor(Color.GREEN);
                    aqiProgress.setUnit(getResources().getString(R.string.airlv1));
                } else if (aqi > 50 && aqi <= 100) {
                    aqiProgress.setValueColor(Color.YELLOW);
                    aqiProgress.setUnitColor(Color.YELLOW);
                    aqiProgress.setUnit(getResources().getString(R.string.airlv2));
                } else if (aqi > 100 && aqi <= 150) {
                    aqiProgress.setValueColor(getResources().getColor(R.color.orange));
                    aqiProgress.setUnitColor(getResources().getColor(R.color.orange));
                    aqiProgress.setUnit(getResources().getString(R.string.airlv3));
                } else if (aqi > 150 && aqi <= 200) {
                    aqiProgress.setValueColor(getResources().getColor(R.color.red));
                    aqiProgress.setUnitColor(getResources().getColor(R.color.red));
                    aqiProgress.setUnit(getResources().getString(R.string.airlv4));
                } else if (aqi > 200 && aqi <= 300) {
                    aqiProgress.setValueColor(getResources().getColor(R.color.purple));
                    aqiProgress.setUnitColor(getResources().getColor(R.color.purple));
                    aqiProgress.setUnit(getResources().getString(R.string.airlv5));
                } else if (aqi > 300) {
                    aqiProgress.setValueColor(getResources().getColor(R.color.darkred));
                    aqiProgress.setUnitColor(getResources().getColor(R.color.darkred));
                    aqiProgress.setUnit(getResources().getString(R.string.airlv6));
                }
//add values
                if (aqi > 0) {
                    // A zero AQI adds no detail line, but the dial is still set below.
                    detailItems.add(getResources().getString(R.string.aqi) + ":" + aqi);
                }
                aqiProgress.setValue(aqi);
                //refresh progress bars.
                pollutantModels.clear();
                // Only pollutants present in the data get an arc, so the stack holds zero to six
                // arcs in the fixed order, and an absent pollutant keeps its earlier text. SO2 is
                // added even at 0; the others need a value above 0.
                if (pollutionBean.getData().getIaqi().getSo2() != null) {
                    float so2 = (float) pollutionBean.getData().getIaqi().getSo2().getV();
                    pollutantModels.add(new ArcProgressStackView.Model("SO2", so2, pollutantBgColors[0], pollutantColors[0]));
                    so2Text.setText("SO2:     " + so2);
                }
                if (pollutionBean.getData().getIaqi().getPm25() != null) {
                    float pm25 = pollutionBean.getData().getIaqi().getPm25().getV();
                    if (pm25 > 0) {
                        // The PM2.5 and PM10 arcs use a third of the value: PM2.5 of 90 draws 30,
                        // while the text shows 90.0.
                        pollutantModels.add(new ArcProgressStackView.Model("PM2.5", pm25 / 3f, pollutantBgColors[1], pollutantColors[1]));
                        pm25Text.setText("PM2.5: " + pm25);
                    }
                }
                if (pollutionBean.getData().getIaqi().getPm10() != null) {
                    float pm10 = pollutionBean.getData().getIaqi().getPm10().getV();
                    if (pm10 > 0) {
                        pollutantModels.add(new ArcProgressStackView.Model("PM10", pm10 / 3f, pollutantBgColors[2], pollutantColors[2]));
                        pm10Text.setText("PM10:  " + pm10);
                    }
                }
                if (pollutionBean.getData().getIaqi().getO3() != null) {
                    float o3 = pollutionBean.getData().getIaqi().getO3().getV();
                    if (o3 > 0) {
                        pollutantModels.add(new ArcProgressStackView.Model("O3", o3, pollutantBgColors[3], pollutantColors[3]));
                        o3Text.setText("O3:       " + o3);
                    }
                }
                if (pollutionBean.getData().getIaqi().getNo2() != null) {
                    float no2 = (float) pollutionBean.getData().getIaqi().getNo2().getV();
                    if (no2 > 0) {
                        pollutantModels.add(new ArcProgressStackView.Model("NO2", no2, pollutantBgColors[4], pollutantColors[4]));
                        no2Text.setText("NO2:     " + no2);
                    }
                }
                if (pollutionBean.getData().getIaqi().getCo() != null) {
                    float co = (float) pollutionBean.getData().getIaqi().getCo().getV();
                    if (co > 0) {
                        pollutantModels.add(new ArcProgressStackView.Model("CO", co, pollutantBgColors[5], pollutantColors[5]));
                        // The CO text is multiplied by 1000, so 0.4 reads 400.0, while the arc
                        // keeps 0.4.
                        coText.setText("CO:       " + co * 1000);
                    }
                }
                arcProgressStack.setModels(pollutantModels);
                arcProgressStack.invalidate();
                Logger.logDebug("mArcProgressStackView", "mArcProgressStackView reset models");
                pollutionLoaded = true;
            }
        }
    }

    /**
     * Only stores the reading; bubbleRunnable draws it on its next run.
     */
    @Override
    public void showUv(UvBean uv) {
        if (uv != null) {
            if (!uvLoaded) {
                this.uvBean = uv;
                uvLoaded = true;
            }
        }
    }

    /**
     * There is no loaded guard: every call replaces the list and posts another bubbleRunnable 2 s
     * later. The runnable reads uvBean and pollutionBean when it runs, so values set within those
     * 2 s are used.
     */
    @Override
    public void showUvForecast(List<UvForcastBean> uvforecast) {
        if (uvforecast != null) {
            Logger.logDebug("BubbleData", "fresh uvforcas" + uvforecast.size() + "  i=" + 1);
            this.uvForecastList = uvforecast;
            handler.postDelayed(bubbleRunnable, 2000);
            uvForecastLoaded = true;
        }
    }

    /**
     * Starts a refresh: requests a new banner, clears every loaded flag and detail line so the
     * next callbacks refill the page, and starts a DataWaiter to end the refresh.
     */
    private void reloadData() {
        adRequest = new AdRequest.Builder()
                .build();

        adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                adView.setVisibility(View.VISIBLE);
            }
        };
        adView.setAdListener(adListener);
        adView.loadAd(adRequest);

        uvLoaded = false;
        uvForecastLoaded = false;
        weatherLoaded = false;
        pollutionLoaded = false;
        forecastLoaded = false;
        detailItems.clear();
        // Each refresh starts its own thread; a waiter from an earlier refresh may still be
        // polling and will send its own message.
        Thread t1 = new Thread(new DataWaiter());
        t1.start();

    }

    /**
     * Polls the loaded flags every 500 ms for up to 7 s and reports success or timeout to the handler.
     */
    public class DataWaiter implements Runnable {

        @Override
        public void run() {

            Boolean result = false;
            Logger.logDebug("refreshout", "status" + pollutionLoaded + weatherLoaded + uvLoaded + forecastLoaded + uvForecastLoaded);
            // Gives this worker thread a looper; the messages below still go to the fragment's
            // handler and run on that handler's looper.
            Looper.prepare();
            long timeBefore = System.currentTimeMillis();
            long maxWaitTime = 7000;
            // Each pass sleeps 500 ms before it checks, so a full wait makes about fourteen checks
            // and ends near 7 s.
            while (System.currentTimeMillis() - timeBefore <= maxWaitTime) {
                try {
                    // An interrupted sleep is ignored and the loop goes on.
                    Thread.sleep(500);
                } catch (Exception e) {

                }
                Logger.logDebug("refreshin", "status" + pollutionLoaded + weatherLoaded + uvLoaded + forecastLoaded + uvForecastLoaded);
                // All five flags must be set; a single kind that never arrives, such as the UV
                // forecast, ends in the timeout message.
                if (pollutionLoaded && weatherLoaded && uvLoaded && forecastLoaded && uvForecastLoaded) {
                    handler.sendEmptyMessage(1);
                    result = true;
                    break;
                }
            }
            // Reached only when time ran out before all flags were set.
            if (!result) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Maps the first condition's id, along with day or night, to a background; without weather the
     * shared value is left as it is.
     */
    private void updateBackgroundType() {
        if (weatherBean != null) {
            int id = weatherBean.getWeather().get(0).getId();
            DynamicWeatherTypes.BackgroundType type = WeatherIconMapper.getWeatherBackground(id, TimeUtil.isDaytime(weatherBean));
            Logger.logDebug("shiyong", "background" + weatherBean.getWeather().get(0).getId());
            backgroundType = type;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

    }

    /**
     * Like refreshActivityPages, only the visible page asks a MainActivity host to update its
     * drawer.
     */
    protected void updateActivityDrawer() {
        if (getUserVisibleHint()) {
            Activity a = getActivity();
            if (a != null) {
                ((MainActivity) a).updateDrawer();
            }
        }
    }

    /**
     * Pixels are dp times the display density, rounded half up by adding 0.5 before the cast; 60
     * dp at density 2.625 gives 157.5 + 0.5 = 158.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


}
