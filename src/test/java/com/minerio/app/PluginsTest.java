/*
 * Checks, through AppRule, that the Appearance plugin's setNightMode puts the activity into local
 * night mode and tints both the navigation bar and the window background. It also checks that an
 * unparsable colour still resolves but leaves the earlier navigation bar tint.
 */
package com.minerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    @Test
    public void darkModeTintsTheWindowAndSkipsABadColour() {
        AppRule app = new AppRule();
        String js = app.call("Appearance", "setNightMode", "{\"dark\":true,\"color\":\"#FF112233\"}");
        assertTrue(js, js.contains("\"success\":true"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, app.activity.getDelegate().getLocalNightMode());
        Window window = app.activity.getWindow();
        assertEquals(0xFF112233, window.getNavigationBarColor());
        assertEquals(0xFF112233, ((ColorDrawable) window.getDecorView().getBackground()).getColor());

        // Same activity and window as above, so 0xFF112233 is the tint that the ignored colour
        // must leave untouched.
        js = app.call("Appearance", "setNightMode", "{\"dark\":true,\"color\":\"not-a-colour\"}");
        assertTrue(js, js.contains("\"success\":true"));
        assertEquals(0xFF112233, window.getNavigationBarColor());
    }
}
