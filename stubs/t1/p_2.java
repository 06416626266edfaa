// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package t1;

import java.util.HashMap;
import java.util.Locale;

// Cordova preferences from config.xml.
public class p_2 {
    private final HashMap<String, String> values = new HashMap<>();

    public void put(String name, String value) {
        values.put(name.toLowerCase(Locale.ROOT), value);
    }

    public boolean a(String name, boolean defaultValue) {
        String value = values.get(name.toLowerCase(Locale.ROOT));
        if (value == null) {
            return defaultValue;
        }
        value = value.trim();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }
}
