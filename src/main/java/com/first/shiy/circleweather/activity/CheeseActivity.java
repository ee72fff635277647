/*
 * Lets the user find a city and hands the chosen City back to the caller as the extra "back", with
 * RESULT_FIRST_USER. Two input streams feed the same pipeline: search-button clicks, and text
 * edits that are filtered and debounced. Each query shows the progress bar on the main thread and
 * runs CitySearchEngine.searchCities on an I/O thread. It then hides the bar and shows the matches
 * back on the main thread. The streams are built on the first window focus change, after the base
 * class has bound the views, and are disposed in onDestroy, which runs their cancel actions.
 */
package com.first.shiy.circleweather.activity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.first.shiy.circleweather.citydata.City;
import com.first.shiy.circleweather.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Show an activity to let user search for a city
 */
public class CheeseActivity extends BaseSearchActivity {
    /**
     * The search streams, made at the first window focus; they end with the activity.
     */
    private final CompositeDisposable searches = new CompositeDisposable();

    /**
     * Show user clicked item and back to previous activity.
     */
    @Override
    void onCitySelected(City city) {
        // The result the caller reads is the City, put in the intent under the key "back" and
        // returned with RESULT_FIRST_USER just before finishing.
        Logger.logDebug("WeatherDebug", "clicked"+city.id+city.name+city.country+city.latitude+city.longitude+city.province);
        Intent intent = new Intent();
        intent.putExtra("back",city);
        setResult(RESULT_FIRST_USER,intent);
        finish();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Later focus changes keep the streams already listening.
        if (searches.size() > 0) {
            return;
        }
        // The guard lets this run on the first call whether focus was gained or lost; by then the
        // base onCreate has bound the buttons and the edit text these observables use.
        Observable<String> textObservable = createTextObservable();
        Observable<String> buttonObservable = createClickObservable();
        // Click pipeline: the first observeOn moves to the main thread because showProgress
        // touches a view. map then runs the blocking search on Schedulers.io(), and the last
        // observeOn returns to the main thread for hideProgress and showResults.
        searches.add(buttonObservable.observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String query) {
                        showProgress();
                    }
                })
                .observeOn(Schedulers.io()).map(new Function<String, List<City>>() {
            @Override
            public List<City> apply(String query) {
                return citySearcher.searchCities(query);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<City>>() {
                    @Override
                    public void accept(List<City> list) {
                        hideProgress();
                        showResults(list);
                    }
                }));
        // Same pipeline for typed text. Here the first observeOn also matters because debounce
        // delivers its values on RxJava's computation scheduler rather than the main thread.
        searches.add(textObservable.observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String query) {
                        showProgress();
                    }
                })
                .observeOn(Schedulers.io()).map(new Function<String, List<City>>() {
            @Override
            public List<City> apply(String query) {
                return citySearcher.searchCities(query);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<City>>() {
                    @Override
                    public void accept(List<City> list) {
                        hideProgress();
                        showResults(list);
                    }
                }));
    }

    /**
     * Create observable of click events
     *
     * @return an observable emitting the query text when the search button is clicked
     */
    private Observable<String> createClickObservable() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) {
                // The listeners are installed only when the stream is subscribed. Each click emits
                // whatever text the field holds at that moment, even an empty or one-character
                // query, since this stream has no filter.
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        e.onNext(queryEditText.getText().toString());
                    }
                });
                // The back button is wired here as well. It takes the default back handling, which
                // finishes without a result intent, so the caller's onActivityResult sees null
                // data.
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                // Disposal clears only the search button's listener; the back button keeps its
                // own.
                e.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        searchButton.setOnClickListener(null);
                    }
                });
            }
        });
    }

    /**
     * Create observable of text typed events
     *
     * @return an observable with text changed accepted events
     */
    private Observable<String> createTextObservable() {
        // The filter and debounce sit after the emitter, so a query passes only once it has stood
        // 1000 ms with no newer edit. Typing "bei" quickly therefore yields one search for "bei",
        // not a separate one for "be".
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) {
                final TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Emits on every change, carrying the field's full current text rather
                        // than just the changed part.
                        e.onNext(s.toString());
                    }
                };
                queryEditText.addTextChangedListener(textWatcher);
                e.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        queryEditText.removeTextChangedListener(textWatcher);
                    }
                });
            }
        }).filter(new Predicate<String>() {
            @Override
            public boolean test(String s) throws UnsupportedEncodingException {
                // Keeps text of at least two UTF-8 bytes: "a" (1 byte) is dropped, "ab" (2 bytes)
                // passes, and a single CJK character (3 bytes) passes on its own.
                return s.getBytes("utf-8").length >= 2;
            }
        }).debounce(1000, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Disposing runs each stream's cancel action, removing the text watcher and the search
        // click listener before the views are torn down.
        searches.dispose();
        super.onDestroy();
    }
}
