package com.first.shiy.circleweather.bean;

/**
 * One day of the UV forecast; the service answers with a JSON array of these.
 */
public class UvForcastBean extends UvBean {
}
