/*
 * Checks that TimeUtil formats a Unix time in the device's default zone when there is no pollution
 * record to give a zone.
 */
package com.first.shiy.circleweather.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.TimeZone;

public class TimeUtilTest {
    @Test
    public void withoutPollutionTheTimesAreTheDevicesOwn() {
        TimeZone device = TimeZone.getDefault();
        // The default zone is changed only for this check and restored in finally, so a failure
        // cannot leave later tests running in São Paulo time.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        try {
            // 2023-11-14 22:13:20 UTC, 19:13 in São Paulo
            assertEquals("19:13", TimeUtil.formatTime(1700000000L, TimeUtil.getTimeZoneId(null)));
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
