/*
 * Provides the shared screen for picking a city: a query field, search and back buttons, a
 * progress bar and a RecyclerView of results. onCreate must run first, because it binds every
 * view, wires the result adapter and builds the CitySearchEngine that subclasses reach through the
 * protected fields. A subclass starts searches itself and brackets them with showProgress and
 * hideProgress. It passes the matches to showResults and receives a tapped row as a City through
 * onCitySelected.
 */
package com.first.shiy.circleweather.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.first.shiy.circleweather.R;
import com.first.shiy.circleweather.adapter.TextItemAdapter;
import com.first.shiy.circleweather.citydata.City;
import com.first.shiy.circleweather.citydata.CitySearchEngine;

import java.util.List;

/**
 * Base activity that searches cities with a custom search engine
 * and shows the results in a list
 */
public abstract class BaseSearchActivity extends AppCompatActivity {
    /**
     * Built in onCreate with this activity as its context; subclasses run their queries through
     * it.
     */
    protected CitySearchEngine citySearcher;
    protected EditText queryEditText;
    protected Button searchButton;
    protected Button backButton;
    private ProgressBar progressBar;
    private TextItemAdapter resultAdapter;

    /**
     * Create search engine and views
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the list, query_edit_text, search_button, btnback and
        // progress_bar ids, since each lookup below casts the found view to its widget type.
        setContentView(R.layout.activity_cheeses);
        setStatusBarTransparent(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new TextItemAdapter();
        // A tapped row reports its adapter position, which is looked up in the adapter's current
        // list, the one last passed to showResults.
        resultAdapter.setClickListener(new TextItemAdapter.OnItemClickListener() {
              @Override
              public void onItemClick(View v, int position) {
                onCitySelected(resultAdapter.getItems().get(position));
            }
        });
        recyclerView.setAdapter(resultAdapter);
        queryEditText = (EditText) findViewById(R.id.query_edit_text);
        searchButton = (Button) findViewById(R.id.search_button);
        backButton = (Button) findViewById(R.id.btnback);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        citySearcher = new CitySearchEngine(this);
    }


    /**
     * Show a progress bar for ui to indicate loading
     */
    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hide progress bar
     */
    protected void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Show matched cities
     */
    protected void showResults(List<City> matched) {
        // An empty result leaves the previous matches on screen instead of clearing the list.
        if (!matched.isEmpty()) {
            resultAdapter.setItems(matched);
        }
    }

    /**
     * Called when the user clicks a searched city.
     */
    abstract void onCitySelected(City city);

    /**
     * Set the status bar transparent
     *
     * @param activity activity to set transparent status bar
     */
    private void setStatusBarTransparent(Activity activity) {
        // Below KitKat nothing changes. From Lollipop on, content is laid out under the status bar
        // and the bar is drawn fully transparent. On KitKat only the translucent-status flag
        // exists, so it is OR-ed into the window attributes instead.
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
}
