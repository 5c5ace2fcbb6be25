package app.weather;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.ComputerAppication;
import com.syvinor.studio.model.weather.WeatherReport;
import com.syvinor.studio.model2.WeatherInfo;
import com.syvinor.studio.util.AppConstants;
import com.syvinor.studio.util.StudioUtils;

import java.util.Random;

/**
 * Asks the weather service for the current weather at a place, reads its answer into a
 * WeatherReport and keeps it as a WeatherInfo (StudioUtils.SaveWeather). The service's address is
 * the "weather_api_url" preference, else the string resource of that name (this machine's
 * replacement server), else, when that is empty, AppConstants.WEATHER_API.
 */
public class WeatherUpdater {
    public static final String PREF_WEATHER_API_URL = "weather_api_url";

    public interface Callback {
        void onWeather(WeatherInfo weatherInfo);

        void onError(String message);
    }

    /**
     * The request for lat and lon with one of the API keys, picked at random.
     */
    public static String buildUrl(Context context, double lat, double lon) {
        String base = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_WEATHER_API_URL, context.getString(R.string.weather_api_url));
        if (base.isEmpty()) base = AppConstants.WEATHER_API;
        String key = AppConstants.WEATHER_API_KEY[new Random().nextInt(AppConstants.WEATHER_API_KEY.length)];
        return base + lat + "&lon=" + lon + "&appid=" + key;
    }

    /**
     * Temperature (Kelvin, as sent), place name, and the first condition's group and icon code.
     * Null when the report has no temperature.
     */
    public static WeatherInfo toWeatherInfo(WeatherReport report) {
        if (report == null || report.getMain() == null || report.getMain().getTemp() == null) {
            return null;
        }
        WeatherInfo weatherInfo = new WeatherInfo();
        weatherInfo.setTemprature(report.getMain().getTemp());
        weatherInfo.setLocation(report.getName());
        if (report.getWeather() != null && !report.getWeather().isEmpty()) {
            weatherInfo.setWeatherConditiongString(report.getWeather().get(0).getMain());
            weatherInfo.setWeatherIcon(report.getWeather().get(0).getIcon());
        }
        return weatherInfo;
    }

    /**
     * Fetches and saves the weather; the callback runs on the main thread.
     */
    public static void update(final Context context, double lat, double lon, final Callback callback) {
        String url = buildUrl(context, lat, lon);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                WeatherInfo weatherInfo;
                try {
                    weatherInfo = toWeatherInfo(new Gson().fromJson(response, WeatherReport.class));
                } catch (JsonParseException e) {
                    weatherInfo = null;
                }
                if (weatherInfo == null) {
                    callback.onError("No weather in the answer");
                    return;
                }
                StudioUtils.SaveWeather(context, weatherInfo);
                callback.onWeather(weatherInfo);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(String.valueOf(error.getMessage()));
            }
        });
        request.setRetryPolicy(StudioUtils.getRequestRetryPolicy());
        request.setShouldCache(false);
        ComputerAppication.getInstance().addToRequestQueue(request);
    }
}
