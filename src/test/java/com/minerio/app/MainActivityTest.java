package com.minerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startHostsTheWebAppWithItsPlugins() {
        AppRule app = new AppRule();
        assertEquals("http://localhost:8080/", app.webView().getLastLoadedUrl());
        List<String> plugins = new ArrayList<>(app.activity.bridge.v.keySet());
        assertEquals(List.of("SuiteSso", "WidgetBridge", "FocusMode", "Appearance", "SaveFile", "App"), plugins);
        assertNotNull(app.js());
        assertNotNull(app.webView().getJavascriptInterface("androidBridge"));
    }

    @Test
    public void pageCallsAPluginAndGetsItsAnswer() {
        AppRule app = new AppRule();
        String answer = app.call("Appearance", "setNightMode", "{\"mode\":\"dark\"}");
        assertTrue(answer, answer.contains("\"callbackId\":\"7\"") && answer.contains("\"success\":true"));
        answer = app.call("Nope", "x", "{}");
        assertTrue(answer, answer.contains("\"success\":false") && answer.contains("UNIMPLEMENTED"));
    }
}
