// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PluginHandle {
    // Set when something other than the plugin takes its permission results; the stand-in sets none.
    public Object permissionHandler;
    public final Plugin instance;
    public final Class<? extends Plugin> pluginClass;

    public PluginHandle(Class<? extends Plugin> pluginClass, Plugin plugin) {
        this.pluginClass = pluginClass;
        this.instance = plugin;
    }

    // Returns false when no public @PluginMethod of that name takes a PluginCall.
    public boolean invoke(String methodName, PluginCall call) throws IllegalAccessException, InvocationTargetException {
        Method method;
        try {
            method = pluginClass.getMethod(methodName, PluginCall.class);
        } catch (NoSuchMethodException ex) {
            return false;
        }
        if (!method.isAnnotationPresent(PluginMethod.class)) {
            return false;
        }
        method.invoke(instance, call);
        return true;
    }
}
