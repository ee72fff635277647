/*
 * Lists each weather background as an enum constant that carries the two ends of a vertical sky
 * gradient and the kind of particle motion to animate. DynamicWeatherView reads the
 * package-private fields directly.
 */
package com.first.shiy.circleweather.dynamicweather;

/**
 * The backgrounds DynamicWeatherView paints: _D by day, _N by night. Each has its sky colours,
 * from the top of the screen to the bottom, and what moves in it.
 */
public class DynamicWeatherTypes {
    /**
     * Chooses how DynamicWeatherView moves and draws its particles; RAIN_SNOW alternates rain and
     * snow by particle index.
     */
    enum Motion {
        SUN, STARS, RAIN, SNOW, RAIN_SNOW, WIND, FOG, DUST, CLOUDS
    }

    public enum BackgroundType {
        CLEAR_D(0xFF1E6FC0, 0xFF63A9E6, Motion.SUN),
        CLEAR_N(0xFF0B1A3A, 0xFF23386B, Motion.STARS),
        WIND_D(0xFF3C6E8F, 0xFF7FA7BF, Motion.WIND),
        WIND_N(0xFF142634, 0xFF2E4A5E, Motion.WIND),
        RAIN_SNOW_D(0xFF4A5E73, 0xFF8597A8, Motion.RAIN_SNOW),
        RAIN_SNOW_N(0xFF1A2430, 0xFF37475A, Motion.RAIN_SNOW),
        RAIN_D(0xFF35506B, 0xFF6B8299, Motion.RAIN),
        RAIN_N(0xFF101C2A, 0xFF2A3B4F, Motion.RAIN),
        SNOW_D(0xFF5C7A99, 0xFFA7BCD1, Motion.SNOW),
        SNOW_N(0xFF1C2940, 0xFF3E5170, Motion.SNOW),
        FOG_D(0xFF6E7C85, 0xFFA2ADB3, Motion.FOG),
        FOG_N(0xFF262D33, 0xFF4A545C, Motion.FOG),
        /**
         * Haze uses fog's motion and differs from FOG only in its colours.
         */
        HAZE_D(0xFF7D7262, 0xFFB0A48F, Motion.FOG),
        HAZE_N(0xFF2E2920, 0xFF544B3C, Motion.FOG),
        SAND_D(0xFF8C6A3A, 0xFFC49A5C, Motion.DUST),
        SAND_N(0xFF3A2A14, 0xFF634A28, Motion.DUST),
        CLOUDY_D(0xFF3F78A8, 0xFF86AFD0, Motion.CLOUDS),
        CLOUDY_N(0xFF16233B, 0xFF33476B, Motion.CLOUDS),
        OVERCAST_D(0xFF55626E, 0xFF8C98A3, Motion.CLOUDS),
        OVERCAST_N(0xFF1E2429, 0xFF3C464F, Motion.CLOUDS),
        /**
         * The only type without a night counterpart; it is also the view's starting type.
         */
        UNKNOWN_D(0xFF2C4F70, 0xFF5D84A6, Motion.CLOUDS);

        /**
         * topColor and bottomColor are the two ends of the view's vertical LinearGradient.
         */
        final int topColor;
        final int bottomColor;
        final Motion motion;

        BackgroundType(int topColor, int bottomColor, Motion motion) {
            this.topColor = topColor;
            this.bottomColor = bottomColor;
            this.motion = motion;
        }
    }
}
