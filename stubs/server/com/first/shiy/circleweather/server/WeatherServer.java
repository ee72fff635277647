package com.first.shiy.circleweather.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the weather service (weather, forecast, uvi, uvi/forecast) and the air-quality
 * service (feed/geo:lat;lon/), which can't be reached from here: a small HTTP server on loopback
 * that computes its answers from the request's coordinates and the current time. Temperatures
 * follow latitude, season and hour; sunrise and sunset follow the sun's declination; clouds, rain
 * and snow, wind, pressure and air quality drift with time and place; the time zone follows
 * longitude. Run it alone with: java ... WeatherServer [port]
 */
public class WeatherServer {
    private static final double KELVIN = 273.15;
    private static final long DAY = 24 * 60 * 60;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("weather stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts the server on loopback; port 0 takes a free port.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", WeatherServer::answer);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "weather-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        if (path.startsWith("/feed/geo:")) {
            String[] geo = path.substring("/feed/geo:".length()).replace("/", "").split(";");
            query.put("lat", geo[0]);
            query.put("lon", geo.length > 1 ? geo[1] : null);
            path = "/feed";
        }
        String body;
        int status = 200;
        try {
            // Only lat and lon are read; the real weather service answers 401 without an appid key
            // and converts from Kelvin when units is given, while this server ignores every other
            // parameter and always gives Kelvin.
            Place place = new Place(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
            long now = System.currentTimeMillis() / 1000;
            switch (path) {
                case "/weather":
                    body = place.current(now).toString();
                    break;
                case "/forecast":
                    body = place.forecast(now).toString();
                    break;
                case "/uvi":
                    body = place.uv(now).toString();
                    break;
                case "/uvi/forecast":
                    body = place.uvForecast(now).toString();
                    break;
                case "/feed":
                    body = place.pollution(now).toString();
                    break;
                default:
                    status = 404;
                    body = "{\"message\":\"unknown path " + path + "\"}";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"message\":\"lat and lon are needed\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double round(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    /**
     * A place on the globe and the weather computed for it.
     */
    static class Place {
        private final double lat;
        private final double lon;

        Place(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        private static int dayOfYear(long time) {
            return Instant.ofEpochSecond(time).atZone(ZoneOffset.UTC).getDayOfYear();
        }

        /**
         * The sun's declination in degrees.
         */
        private static double declination(long time) {
            return 23.44 * Math.sin(2 * Math.PI * (284 + dayOfYear(time)) / 365.0);
        }

        /**
         * Local solar time in hours, 0 to 24.
         */
        private double solarHour(long time) {
            double hour = (time % DAY) / 3600.0 + lon / 15;
            return ((hour % 24) + 24) % 24;
        }

        /**
         * Sunrise and sunset around the solar noon nearest to time, in Unix seconds.
         */
        long[] sunriseSunset(long time) {
            double noon = time - time % DAY + 43200 - lon / 15 * 3600;
            noon += Math.round((time - noon) / DAY) * DAY;
            double phi = Math.toRadians(lat);
            double delta = Math.toRadians(declination((long) noon));
            double cosHourAngle = Math.max(-1, Math.min(1, -Math.tan(phi) * Math.tan(delta)));
            double halfDay = Math.toDegrees(Math.acos(cosHourAngle)) / 15 * 3600;
            return new long[]{Math.round(noon - halfDay), Math.round(noon + halfDay)};
        }

        /**
         * Mean temperature of the day in Kelvin: warm at the equator, with summer and winter
         * stronger towards the poles.
         */
        private double dailyMean(long time) {
            double season = Math.cos(2 * Math.PI * (dayOfYear(time) - 200) / 365.0) * Math.signum(lat);
            return KELVIN + 28 - 0.35 * Math.abs(lat) + 0.22 * Math.abs(lat) * season
                    + 2 * Math.sin(lat * 3.1 + lon * 1.7);
        }

        double temperature(long time) {
            return dailyMean(time) + 4 * Math.cos(2 * Math.PI * (solarHour(time) - 15) / 24);
        }

        /**
         * 0 for clear skies up to 1 for heavy rain or snow; it drifts over a few days.
         */
        double cloudiness(long time) {
            return 0.5 + 0.5 * Math.sin(2 * Math.PI * time / (3.3 * DAY) + lat * 0.7 + lon * 0.3);
        }

        int weatherCode(long time) {
            double clouds = cloudiness(time);
            boolean frozen = temperature(time) < KELVIN;
            if (clouds < 0.25) {
                return 801;
            } else if (clouds < 0.3) {
                return 741;
            } else if (clouds < 0.45) {
                return 802;
            } else if (clouds < 0.6) {
                return 803;
            } else if (clouds < 0.7) {
                return 804;
            } else if (clouds < 0.8) {
                return frozen ? 600 : 500;
            } else if (clouds < 0.9) {
                return frozen ? 601 : 501;
            }
            return frozen ? 602 : temperature(time) > KELVIN + 22 ? 201 : 502;
        }

        /**
         * Rain or snow of 3 hours in mm.
         */
        double precipitation(long time) {
            double clouds = cloudiness(time);
            return clouds < 0.7 ? 0 : round((clouds - 0.7) * 10, 2);
        }

        private int humidity(long time) {
            return (int) Math.round(45 + 50 * cloudiness(time));
        }

        private int pressure(long time) {
            return (int) Math.round(1013 + 12 * Math.sin(2 * Math.PI * time / (5 * DAY) + lon));
        }

        private JsonObject main(long time, double min, double max) {
            JsonObject main = new JsonObject();
            main.addProperty("temp", round(temperature(time), 2));
            main.addProperty("temp_min", round(min, 2));
            main.addProperty("temp_max", round(max, 2));
            main.addProperty("humidity", humidity(time));
            main.addProperty("pressure", pressure(time));
            return main;
        }

        private JsonArray weather(long time) {
            // Each weather object carries only an id here; the real service also gives main,
            // description and icon.
            JsonObject weather = new JsonObject();
            weather.addProperty("id", weatherCode(time));
            JsonArray list = new JsonArray();
            list.add(weather);
            return list;
        }

        private JsonObject wind(long time) {
            JsonObject wind = new JsonObject();
            wind.addProperty("speed", round(1 + 4.5 * (1 + Math.sin(2 * Math.PI * time / (2 * DAY) + lat)), 1));
            wind.addProperty("deg", (int) (((lon * 3 + time / 3600 * 5) % 360 + 360) % 360));
            return wind;
        }

        /**
         * The real current-weather answer also holds fields such as coord, name, clouds and, when
         * it falls, rain or snow, which this one leaves out.
         */
        JsonObject current(long now) {
            JsonObject answer = new JsonObject();
            answer.add("weather", weather(now));
            answer.add("main", main(now, dailyMean(now) - 4, dailyMean(now) + 4));
            int code = weatherCode(now);
            answer.addProperty("visibility", code == 741 ? 800 : code >= 500 && code < 700 ? 6000 : 10000);
            answer.add("wind", wind(now));
            long[] sun = sunriseSunset(now);
            JsonObject sys = new JsonObject();
            sys.addProperty("sunrise", sun[0]);
            sys.addProperty("sunset", sun[1]);
            answer.add("sys", sys);
            answer.addProperty("dt", now);
            return answer;
        }

        /**
         * 40 entries, one every 3 hours from the next full 3 hours.
         */
        JsonObject forecast(long now) {
            JsonArray list = new JsonArray();
            long first = (now / 10800 + 1) * 10800;
            for (int i = 0; i < 40; i++) {
                long time = first + i * 10800L;
                JsonObject entry = new JsonObject();
                entry.addProperty("dt", time);
                entry.add("main", main(time, temperature(time) - 1, temperature(time) + 1));
                entry.add("weather", weather(time));
                entry.add("wind", wind(time));
                if (precipitation(time) > 0) {
                    JsonObject volume = new JsonObject();
                    volume.addProperty("3h", precipitation(time));
                    entry.add(temperature(time) < KELVIN ? "snow" : "rain", volume);
                }
                list.add(entry);
            }
            // The real forecast answer also gives a city object with its name, coordinates,
            // sunrise and sunset; here only cnt and list are sent.
            JsonObject answer = new JsonObject();
            answer.addProperty("cnt", list.size());
            answer.add("list", list);
            return answer;
        }

        /**
         * UV index at noon of the UTC day holding time: from the sun's height, less under clouds.
         */
        JsonObject uv(long time) {
            long noon = time - time % DAY + DAY / 2;
            double elevation = Math.toRadians(90 - Math.abs(lat - declination(noon)));
            double value = elevation <= 0 ? 0 : 12.5 * Math.pow(Math.sin(elevation), 2.5) * (1 - 0.5 * cloudiness(noon));
            JsonObject answer = new JsonObject();
            answer.addProperty("lat", lat);
            answer.addProperty("lon", lon);
            answer.addProperty("date_iso", Instant.ofEpochSecond(noon).toString());
            answer.addProperty("date", noon);
            answer.addProperty("value", round(value, 2));
            return answer;
        }

        /**
         * Eight days from today.
         */
        JsonArray uvForecast(long now) {
            JsonArray days = new JsonArray();
            for (int day = 0; day < 8; day++) {
                days.add(uv(now + day * DAY));
            }
            return days;
        }

        JsonObject pollution(long now) {
            int aqi = (int) Math.round(30 + 60 * (1 + Math.sin(lat * 1.3 + lon * 0.7))
                    + 20 * Math.sin(2 * Math.PI * now / (2 * DAY) + lon));
            JsonObject iaqi = new JsonObject();
            iaqi.add("pm25", value(Math.round(aqi * 0.8)));
            iaqi.add("pm10", value(Math.round(aqi * 0.6)));
            iaqi.add("o3", value(Math.round(15 + 20 * (1 + Math.sin(lon)))));
            iaqi.add("so2", value(round(2 + aqi / 20.0, 1)));
            iaqi.add("no2", value(round(5 + aqi / 8.0, 1)));
            iaqi.add("co", value(round(0.2 + aqi / 400.0, 2)));
            int offset = (int) Math.round(lon / 15);
            JsonObject time = new JsonObject();
            time.addProperty("tz", String.format(Locale.ROOT, "%s%02d:00", offset < 0 ? "-" : "+", Math.abs(offset)));
            time.addProperty("v", now + offset * 3600L);
            JsonObject data = new JsonObject();
            data.addProperty("aqi", aqi);
            data.add("time", time);
            data.add("iaqi", iaqi);
            JsonObject answer = new JsonObject();
            // The status is always ok here; the real air-quality feed needs a token and answers
            // with an error status without one.
            answer.addProperty("status", "ok");
            answer.add("data", data);
            return answer;
        }

        private static JsonObject value(Number v) {
            JsonObject value = new JsonObject();
            value.addProperty("v", v);
            return value;
        }
    }
}
