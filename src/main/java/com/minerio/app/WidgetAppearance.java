/*
 * Background drawable and text colours for the widget, in a light and a dark variant.
 */
package com.minerio.app;

public final class WidgetAppearance {
    public final int backgroundRes;
    public final int labelColor;
    public final int titleColor;
    public final int subtitleColor;

    public static final WidgetAppearance LIGHT =
        new WidgetAppearance(R.drawable.widget_bg_light, 0xFF5B6472, 0xFF101828, 0xFF475467);
    public static final WidgetAppearance DARK =
        new WidgetAppearance(R.drawable.widget_bg_dark, 0xFF98A2B3, 0xFFFFFFFF, 0xFFD0D5DD);

    private WidgetAppearance(int backgroundRes, int labelColor, int titleColor, int subtitleColor) {
        this.backgroundRes = backgroundRes;
        this.labelColor = labelColor;
        this.titleColor = titleColor;
        this.subtitleColor = subtitleColor;
    }

    /** "dark" (any case) gives DARK; anything else, including null, gives LIGHT. */
    public static WidgetAppearance forValue(String value) {
        return "dark".equalsIgnoreCase(value) ? DARK : LIGHT;
    }
}
