/*
 * Capacitor plugin method that reads a dark flag and an optional color string from the JavaScript
 * call. On the UI thread it sets the activity's local night mode, tints the window background and
 * navigation bar with the parsed color, and picks the status bar icon appearance from the flag.
 * The call is resolved only after all of that has run on the UI thread.
 */
package com.minerio.app;

import android.graphics.Color;
import android.os.Build;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Applies the requested day / night mode to the activity and tints the
 * window and the system navigation bar to match.
 */
@CapacitorPlugin(name = "Appearance")
public class AppearancePlugin extends Plugin {

    @PluginMethod()
    public void setNightMode(PluginCall call) {
        // A missing dark flag means light mode, and a missing color skips the tinting step.
        boolean dark = call.getBoolean("dark", false);
        String bg = call.getString("color", null);
        int mode = dark ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;

        AppCompatActivity activity = getActivity();
        activity.runOnUiThread(() -> {
            // Only this activity's night mode is changed, not the global default.
            AppCompatDelegate delegate = activity.getDelegate();
            // Comparing first avoids setting the same mode again, since setLocalNightMode can
            // recreate the activity when the mode actually changes.
            if (delegate.getLocalNightMode() != mode) {
                delegate.setLocalNightMode(mode);
            }

            Window window = activity.getWindow();
            // Tint the window and the navigation bar with the given color.
            if (bg != null) {
                try {
                    // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; any other string
                    // throws IllegalArgumentException.
                    int color = Color.parseColor(bg);
                    window.getDecorView().setBackgroundColor(color);
                    window.setNavigationBarColor(color);
                } catch (IllegalArgumentException ignored) {
                    // invalid color: the icons below are still synced to the theme
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.setNavigationBarContrastEnforced(false);
            }

            // Light icons on the dark theme, dark icons on the light theme.
            WindowInsetsControllerCompat controller =
                    new WindowInsetsControllerCompat(window, window.getDecorView());
            controller.setAppearanceLightStatusBars(!dark);
            call.resolve();
        });
    }
}
