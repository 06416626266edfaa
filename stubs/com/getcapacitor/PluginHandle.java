// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PluginHandle {
    public Object f;
    public final Plugin g;
    public final Class<? extends Plugin> pluginClass;

    public PluginHandle(Class<? extends Plugin> pluginClass, Plugin plugin) {
        this.pluginClass = pluginClass;
        this.g = plugin;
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
        method.invoke(g, call);
        return true;
    }
}
