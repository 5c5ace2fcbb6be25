/*
 * Builds a weather card from a layout and fills it from a WeatherInfo: temperature, location,
 * condition text and a condition icon. The constructor registers itself on the hosting
 * MainActivity, so the context must be that activity, and a tap on the refresh icon asks the
 * activity for location permission. It then shows whatever WeatherInfo StudioUtils returns for the
 * context, skipping this when that is null. updateWeather can be called again with new data and
 * reads the unit preference on each call.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.model2.WeatherInfo;
import com.syvinor.studio.util.StudioUtils;

public class WeatherWidget {
    private View viewContainer;

    private TextView tv_weather_cond;
    private TextView tv_temp;
    private TextView tv_weather_loc;
    private ImageView iv_weather_cond;

    public WeatherWidget(final Context context) {
        viewContainer = LayoutInflater.from(context).inflate(R.layout.weather_widget, null, false);
        WidgetSupport.paintBackground(context, viewContainer.findViewById(R.id.ll_bg));
        tv_weather_cond = viewContainer.findViewById(R.id.tv_weather_cond);
        tv_temp = viewContainer.findViewById(R.id.tv_temp);
        tv_weather_loc = viewContainer.findViewById(R.id.tv_weather_loc);
        iv_weather_cond = viewContainer.findViewById(R.id.iv_weather_cond);
        ImageView iv_refresh_weather_loc = viewContainer.findViewById(R.id.iv_refresh_weather_loc);
        ((MainActivity)context).weatherWidget = this;
        // The refresh tap only requests location permission through the activity, passing true;
        // nothing in this handler updates the card itself.
        iv_refresh_weather_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)context).getLocationPermission(true);
            }
        });
        WeatherInfo retrivedWeather = StudioUtils.RetriveWeatherInfo(context);
        if (retrivedWeather!=null){
            updateWeather(retrivedWeather, context);
        }
    }

    public View getViewContainer() {
        return viewContainer;
    }

    /**
     * A null WeatherInfo leaves every view unchanged. Each field is written separately, so a
     * missing or unparsable temperature still lets the location, condition text and icon update.
     */
    public void updateWeather(WeatherInfo weatherInfo, Context context) {
        if (weatherInfo == null) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // isFahrenheitUnit defaults to false, so Celsius is shown until that preference is set.
        boolean areFahrenheitUnits = preferences.getBoolean("isFahrenheitUnit", false);
        // Temperature is given in Kelvin
        if (!areFahrenheitUnits) {
            if (weatherInfo.getTemprature() != null) {
                try {
                    // Subtracts 273 and casts to int, which truncates toward zero: 300.9 K gives
                    // 27.9, shown as 27°C, and 272.5 K gives -0.5, shown as 0°C. A non-numeric
                    // string throws NumberFormatException, which is caught and logged, leaving the
                    // previous text in place.
                    String s = String.valueOf((int) (Float.parseFloat(weatherInfo.getTemprature()) - 273));
                    tv_temp.setText(s + "°C");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (weatherInfo.getTemprature() != null) {
                try {
                    // Computes (K - 273) × 1.8 + 32 and rounds up: 300 K gives 27 × 1.8 + 32 =
                    // 80.6, shown as 81°F. Parse failures are caught and logged, as in the Celsius
                    // branch.
                    String s = String.valueOf((int)Math.ceil((((Float.parseFloat(weatherInfo.getTemprature()) - 273)*1.8f)+32)));
                    tv_temp.setText(s + "°F");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Location and condition text are set even when the temperature was skipped or failed to
        // parse.
        tv_weather_loc.setText(weatherInfo.getLocation());
        tv_weather_cond.setText(weatherInfo.getWeatherConditiongString());

        // A null icon code becomes "null", which has no case. Codes without a case leave the
        // previous image in place.
        switch (String.valueOf(weatherInfo.getWeatherIcon())) {
            // Day codes end in d and night codes in n; several night codes reuse the day images,
            // and 13n has no case, so it keeps the previous image.
            case "01d":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_sunny);
                break;
            case "02d":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_partly_cloudy);
                break;
            case "03d":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_cloudy);
                break;
            case "04d":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_smoky);
                break;
            case "09d":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_showers);
                break;
            case "10d":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_scattered_thunderstorms);
                break;
            case "11d":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_thunderstorms);
                break;
            case "13d":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_heavy_snow);
                break;
            case "50d":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_windy);
                break;
            case "01n":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_partly_cloudy_night);
                break;
            case "02n":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_mostly_cloudy_night);
                break;
            case "03n":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_cloudy);
                break;
            case "04n":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_smoky);
                break;
            case "09n":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_showers);
                break;
            case "10n":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_drizzle);
                break;
            case "11n":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_thunderstorms);
                break;
            case "50n":
                iv_weather_cond.setImageResource(R.drawable.weather_icon_windy);
                break;
        }
    }
}
