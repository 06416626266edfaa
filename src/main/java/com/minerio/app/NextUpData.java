/*
 * The widget's stored item: title, subtitle, urgency and appearance, kept in the private
 * "minerio_next_up" preferences.
 */
package com.minerio.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Immutable snapshot: load reads every field once and nothing changes them afterwards.
 */
public final class NextUpData {
    private static final String PREFS = "minerio_next_up";

    public final String title;
    public final String subtitle;
    public final String urgency;
    public final WidgetAppearance appearance;

    private NextUpData(String title, String subtitle, String urgency, WidgetAppearance appearance) {
        this.title = title;
        this.subtitle = subtitle;
        this.urgency = urgency;
        this.appearance = appearance;
    }

    /**
     * Missing text keys come back as null; appearance defaults to "light", and forValue maps
     * anything but "dark" to LIGHT, so a stored null or unknown value still gives a usable
     * appearance.
     */
    public static NextUpData load(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new NextUpData(sp.getString("title", null), sp.getString("subtitle", null),
            sp.getString("urgency", null), WidgetAppearance.forValue(sp.getString("appearance", "light")));
    }

    /**
     * All four keys go into one apply(), which persists asynchronously; a null argument removes
     * that key, so load returns null for it.
     */
    public static void save(Context context, String title, String subtitle, String urgency, String appearance) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("title", title)
            .putString("subtitle", subtitle)
            .putString("urgency", urgency)
            .putString("appearance", appearance)
            .apply();
    }
}
