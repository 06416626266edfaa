// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor;

import android.content.res.AssetManager;

import org.json.JSONArray;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

// Reads the plugin class list from assets/capacitor.plugins.json.
public class PluginManager {
    private final AssetManager assets;

    public PluginManager(AssetManager assets) {
        this.assets = assets;
    }

    public ArrayList<Class<? extends Plugin>> loadPluginClasses() throws PluginLoadException {
        ArrayList<Class<? extends Plugin>> classes = new ArrayList<>();
        try (InputStream in = assets.open("capacitor.plugins.json")) {
            JSONArray entries = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int n = 0; n < entries.length(); n++) {
                String classpath = entries.getJSONObject(n).getString("classpath");
                classes.add(Class.forName(classpath).asSubclass(Plugin.class));
            }
        } catch (Exception ex) {
            throw new PluginLoadException("Could not load plugins: " + ex.getMessage(), ex);
        }
        return classes;
    }
}
