/*
 * Tests MainActivity as host of the web app: each test starts it through AppRule, sends plugin
 * calls as the page's Capacitor runtime does, and reads the JavaScript the bridge evaluates in
 * reply. The tests cover the loaded URL and plugin registration, answers for known and unknown
 * plugins, app-state events on pause and resume, a SaveFile call kept across recreation, the
 * document picker with UTF-8 output, argument checks, and results for request codes that are not
 * SaveFile's. Every call uses callbackId "7", so answers are told apart by their plugin and method
 * text.
 */
package com.minerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.apache.cordova.CordovaPlugin;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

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
        List<String> plugins = new ArrayList<>(app.activity.bridge.plugins.keySet());
        // List equality also checks the order in which keySet yields the plugin names.
        assertEquals(List.of("SuiteSso", "WidgetBridge", "FocusMode", "Appearance", "SaveFile", "App"), plugins);
        assertNotNull(app.js());
        assertNotNull(app.webView().getJavascriptInterface("androidBridge"));
    }

    @Test
    public void pageCallsAPluginAndGetsItsAnswer() {
        AppRule app = new AppRule();
        String answer = app.call("Appearance", "setNightMode", "{\"dark\":true}");
        assertTrue(answer, answer.contains("\"callbackId\":\"7\"") && answer.contains("\"success\":true"));
        // An unregistered plugin id still gets an answer, failed with UNIMPLEMENTED, instead of no
        // reply.
        answer = app.call("Nope", "x", "{}");
        assertTrue(answer, answer.contains("\"success\":false") && answer.contains("UNIMPLEMENTED"));
    }

    @Test
    public void lifecycleCallbacksReachTheAppPlugin() {
        AppRule app = new AppRule();
        assertTrue(app.activity.bridge.app.isActive);
        // Pause then stop send the activity to the background; idle runs the queued plugin and
        // main-thread work before the checks.
        app.controller.pause().stop();
        app.idle();
        assertFalse(app.activity.bridge.app.isActive);
        String js = app.webView().getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"appStateChange\"") && js.contains("\"isActive\":false"));
        // Restart then resume bring it back, and the last evaluated script must be the new
        // appStateChange event.
        app.controller.restart().resume();
        app.idle();
        assertTrue(app.activity.bridge.app.isActive);
        js = app.webView().getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"appStateChange\"") && js.contains("\"isActive\":true"));
    }

    @Test
    public void pendingSaveSurvivesRecreation() throws Exception {
        AppRule app = new AppRule();
        app.call("SaveFile", "save", "{\"name\":\"a.json\",\"data\":\"{}\"}");
        // The request code is kept to deliver the result to the recreated activity later.
        int code = shadowOf(app.activity).getNextStartedActivityForResult().requestCode;
        Bundle state = new Bundle();
        // Saving state must record the pending call's plugin, method, options and bundle under
        // these capacitor keys.
        app.activity.onSaveInstanceState(state);
        assertEquals("SaveFile", state.getString("capacitorLastActivityPluginId"));
        assertEquals("save", state.getString("capacitorLastActivityPluginMethod"));
        assertTrue(state.getString("capacitorLastPluginCallOptions").contains("a.json"));
        assertNotNull(state.getBundle("capacitorLastPluginCallBundle"));

        // A fresh activity built from that Bundle must rebuild the pending call, so a result
        // arriving after recreation still has a call to answer.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals("SaveFile", again.bridge.pluginCallForLastActivity.pluginId);
        assertEquals("save", again.bridge.pluginCallForLastActivity.methodName);
        // A cancelled result resolves the restored call with saved false and clears it.
        again.onActivityResult(code, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.bridge.pluginCallForLastActivity);
        String js = shadowOf(again.bridge.webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"methodName\":\"save\"") && js.contains("\"saved\":false"));
    }

    /** Idles until the page gets an answer from SaveFile, whose writes run on their own thread. */
    private static String awaitSaveAnswer(AppRule app) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, because the write runs on a thread that
        // idle() does not drive.
        for (int i = 0; i < 500; i++) {
            app.idle();
            String js = app.webView().getLastEvaluatedJavascript();
            // The first evaluated script that names SaveFile is the answer to the save call.
            if (js != null && js.contains("\"pluginId\":\"SaveFile\"")) return js;
            Thread.sleep(10);
        }
        throw new AssertionError("no answer from SaveFile");
    }

    private static int startSave(AppRule app) {
        // The text has non-ASCII characters, so the bytes written show which encoding was used.
        app.call("SaveFile", "save", "{\"name\":\"plan.txt\",\"data\":\"Grüße\",\"mimeType\":\"text/plain\"}");
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.intent.getAction());
        assertEquals("plan.txt", started.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("text/plain", started.intent.getType());
        return started.requestCode;
    }

    @Test
    public void pickedDocumentGetsTheTextAsUtf8() throws Exception {
        AppRule app = new AppRule();
        int code = startSave(app);
        Uri uri = Uri.parse("content://docs/plan.txt");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Registering a stream lets the picked content URI be opened for writing and captures what
        // is written.
        shadowOf(app.activity.getContentResolver()).registerOutputStream(uri, out);
        app.activity.onActivityResult(code, Activity.RESULT_OK, new Intent().setData(uri));
        String js = awaitSaveAnswer(app);
        assertTrue(js, js.contains("\"success\":true") && js.contains("\"saved\":true"));
        // Decoding as UTF-8 gives back the original text only if it was encoded as UTF-8.
        assertEquals("Grüße", new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    public void cancelledPickerResolvesUnsaved() throws Exception {
        AppRule app = new AppRule();
        app.activity.onActivityResult(startSave(app), Activity.RESULT_CANCELED, null);
        String js = awaitSaveAnswer(app);
        assertTrue(js, js.contains("\"success\":true") && js.contains("\"saved\":false"));
    }

    @Test
    public void saveWithoutNameOrDataRejects() {
        AppRule app = new AppRule();
        // Name missing, name empty and data missing must each fail with the same message.
        for (String options : new String[] {"{\"data\":\"x\"}", "{\"name\":\"\",\"data\":\"x\"}", "{\"name\":\"a\"}"}) {
            String js = app.call("SaveFile", "save", options);
            assertTrue(js, js.contains("\"success\":false") && js.contains("name and data are required."));
        }
        // None of the three opened the document picker.
        assertNull(shadowOf(app.activity).getNextStartedActivityForResult());
    }

    @Test
    public void unknownRequestCodeGoesToCordova() {
        AppRule app = new AppRule();
        startSave(app);
        // A Cordova plugin waits for a result while the SaveFile call is also pending.
        app.activity.bridge.cordovaInterface.setActivityResultCallback(new CordovaPlugin());
        app.activity.onActivityResult(42, Activity.RESULT_OK, new Intent());
        // Code 42 is not SaveFile's, so the result goes to the Cordova callback, which is then
        // cleared, and the pending save stays.
        assertNull(app.activity.bridge.cordovaInterface.getActivityResultCallback());
        assertEquals("save", app.activity.bridge.pluginCallForLastActivity.methodName);
        // A second unknown code with no Cordova callback left also leaves the pending save
        // untouched.
        app.activity.onActivityResult(43, Activity.RESULT_OK, null);
        assertEquals("save", app.activity.bridge.pluginCallForLastActivity.methodName);
    }
}
