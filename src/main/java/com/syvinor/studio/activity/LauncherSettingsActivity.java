/*
 * Runs the launcher's settings screen. The activity hosts SettingsFragment, which inflates the
 * preference XML and fills the grid-size and label-colour lists from AppPreferences2. Changes to
 * those lists are written back through AppPreferences2. The PIN row opens HideAppSetPin in set or
 * change mode, and its title is refreshed on each resume.
 */
package com.syvinor.studio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.util.AppConstants;
import com.syvinor.studio.util.AppPreferences2;

/**
 * The launcher's settings: the values the launcher reads from its default preferences, each under
 * the key and type its reader uses, and the app PIN. MainActivity applies them when this closes.
 */
public class LauncherSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Only on first creation: after a recreation the fragment manager restores the fragment it
        // already holds, and replacing it here would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.launcher_settings, rootKey);
            final Context context = requireContext();

            // Grid size and label colour are ints in the store, so their lists keep no string: the
            // choice is written through AppPreferences2.
            ListPreference gridSize = findPreference("grid_size");
            // The stored grid position is an int, so it is turned into the list's string form
            // before the list can show it as selected.
            gridSize.setValue(String.valueOf(AppPreferences2.getGridPos(context)));
            gridSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int pos = Integer.parseInt((String) newValue);
                    // Picking the size already stored changes nothing, so the launcher does not
                    // lay out its grid again.
                    if (pos != AppPreferences2.getGridPos(context)) {
                        AppPreferences2.setGridPos(context, pos);
                        // The desktop cells are laid out afresh when the launcher comes back.
                        AppPreferences2.setRefreshGrid(context, true);
                    }
                    // Returning true lets the list keep the new choice as its shown value.
                    return true;
                }
            });

            ListPreference labelColor = findPreference("desktop_app_color_1");
            // The ARGB int is shown as #RRGGBB with its alpha masked off; for example, 0x80FF0000
            // gives "#FF0000".
            labelColor.setValue(String.format("#%06X", 0xFFFFFF & AppPreferences2.getDesktopAppColor(context)));
            labelColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A six-digit string parses to a fully opaque colour, so any alpha of the
                    // earlier colour is not kept.
                    AppPreferences2.setDesktopAppColor(context, Color.parseColor((String) newValue));
                    return true;
                }
            });

            findPreference("app_pin_screen").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(context, HideAppSetPin.class);
                    // The same screen is opened in change mode once a PIN exists, and in set mode
                    // before.
                    intent.putExtra("screen", hasPin(context) ? AppConstants.CHANGE_PIN : AppConstants.SET_PIN);
                    startActivity(intent);
                    return true;
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // Back from HideAppSetPin: a PIN once set can then be changed.
            findPreference("app_pin_screen").setTitle(hasPin(requireContext()) ? R.string.settings_change_pin : R.string.settings_set_pin);
        }

        /**
         * A PIN counts as set when the stored string has any characters.
         */
        private static boolean hasPin(Context context) {
            return !AppPreferences2.getAppPin(context).isEmpty();
        }
    }
}
