/*
 * Converts Unix-second timestamps and date strings for a target time zone. formatDateTime renders
 * seconds as a "yyyy-MM-dd HH:mm:ss" string in the given zone. formatTime, formatMonthDay,
 * isSameDay and getWeekdayResAt then re-parse that string through formatDate or getWeekdayRes.
 * Those methods parse and format in the device's default zone, so the clock fields of the target
 * zone are carried through. getTimeZoneId supplies a zone ID from air-quality data, and isDaytime
 * compares the current second with the sunrise and sunset values.
 */
package com.first.shiy.circleweather.util;

import com.first.shiy.circleweather.R;
import com.first.shiy.circleweather.bean.CityPollutionBean;
import com.first.shiy.circleweather.bean.CityWatherBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
    // 将多种格式的日期字符串转换成自定义时间格式
    public static String formatDate(String strDate, String format) {

        // Null and empty input are returned as given; the null check comes before strDate.length()
        // is reached.
        if ("".equals(strDate) || strDate == null)
            return strDate;

        String inFormat;
        // The input pattern is chosen from the length alone, and a '-' or '/' check separates
        // layouts of equal length. For example, a 19-character string with '-' is read as
        // yyyy-MM-dd HH:mm:ss. Any unlisted length falls back to yyyyMMddHHmmss.
        switch (strDate.length()) {
            case 5:
                inFormat = strDate.contains("/") ? "MM/dd" : "HH:mm";
                break;
            case 8:
                inFormat = "yyyyMMdd";
                break;
            case 10:
                inFormat = strDate.contains("-") ? "yyyy-MM-dd" : "yyyy/MM/dd";
                break;
            case 12:
                inFormat = "yyyyMMddHHmm";
                break;
            case 14:
                inFormat = "yyyyMMddHHmmss";
                break;
            case 16:
                inFormat = strDate.contains("-") ? "yyyy-MM-dd HH:mm" : "yyyy/MM/dd HH:mm";
                break;
            case 17:
                inFormat = "yyyyMMddHHmmssSSS";
                break;
            case 19:
                inFormat = strDate.contains("-") ? "yyyy-MM-dd HH:mm:ss" : "yyyy/MM/dd HH:mm:ss";
                break;
            case 20:
                inFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
                break;
            default:
                inFormat = "yyyyMMddHHmmss";
                break;
        }
        SimpleDateFormat pTime = new SimpleDateFormat(format);
        try {
            // If parsing fails, the stack trace is printed and the input is returned unchanged
            // instead of the requested format.
            Date time = new SimpleDateFormat(inFormat).parse(strDate);
            strDate = pTime.format(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strDate;
    }
    public static String formatTime(long dt, String timeZoneId) {
        return formatDate(formatDateTime(dt, timeZoneId), "HH:mm");
    }

    public static String formatDateTime(long dt, String timeZoneId) {
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(timeZone);
        // dt is in seconds; multiplying by 1000 gives the milliseconds that Date expects.
        return format.format(new Date(dt * 1000));
    }

    public static boolean isSameDay(String dateTime, String timeZoneId) {
        String day1 = formatDate(dateTime, "yyyy/MM/dd");
        // Today is the current second rendered in the target zone, and both sides are compared as
        // yyyy/MM/dd strings.
        String day2 = formatDate(formatDateTime(System.currentTimeMillis() / 1000, timeZoneId), "yyyy/MM/dd");

        return day1.equals(day2);
    }

    public static String formatMonthDay(long dt, String timeZoneId) {
        return formatDate(formatDateTime(dt, timeZoneId), "MM/dd");
    }

    public static int getWeekdayResAt(long dt, String timeZoneId) {
        return getWeekdayRes(formatDateTime(dt, timeZoneId));
    }

    public static int getWeekdayRes(String dateTime) {
        int resId = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        // If parsing fails, the calendar keeps the current device time, so the weekday of now is
        // returned. DAY_OF_WEEK is always one of the seven checked values, so the result is never
        // left at 0.
        try {
            c.setTime(sdf.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            resId = R.string.sunday;
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
            resId = R.string.monday;
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
            resId = R.string.tuesday;
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
            resId = R.string.wednesday;
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
            resId = R.string.thursday;
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
            resId = R.string.friday;
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
            resId = R.string.saturday;

        return resId;
    }

    public static String getTimeZoneId(CityPollutionBean pollutionBean) {
        if (pollutionBean != null) {
            // The tz value is appended to "GMT"; a value of "+08:00" would give "GMT+08:00".
            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
            String timeZone = "GMT" + pollutionBean.getData().getTime().getTz();
            return timeZone;
        } else {
            //获取当前时区
            String currentTimeZone = TimeZone.getDefault().getID();
            return currentTimeZone;
        }
    }
    public static boolean isDaytime(CityWatherBean cityWather) {
        long now = System.currentTimeMillis() / 1000;
        // Both bounds are inclusive and in Unix seconds, which matches the division by 1000 above.
        return now >= cityWather.getSys().getSunrise() && now <= cityWather.getSys().getSunset();
    }


}
