// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package y0;

import com.capacitorjs.plugins.app.AppPlugin;

// App state listener kept in App.b.
public class a_2 {
    public final AppPlugin a;

    public a_2(AppPlugin plugin) {
        a = plugin;
    }
}
