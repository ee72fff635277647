package com.first.shiy.circleweather.base;

/**
 * A presenter that hands its results to one view.
 */
public abstract class BasePresenter<V> {
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }
}
