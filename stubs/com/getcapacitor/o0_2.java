// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor;

import android.content.Context;
import android.content.res.XmlResourceParser;

import androidx.emoji2.text.d_2;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

// Reads res/xml/config.xml: preferences into e, Cordova plugin entries ({name, class}) into b.
public class o0_2 {
    public Object e = new t1.p_2();
    public ArrayList<Object> b = new ArrayList<>();

    public void f(Context ctx) {
        t1.p_2 prefs = new t1.p_2();
        e = prefs;
        b = new ArrayList<>();
        int id = ctx.getResources().getIdentifier("config", "xml", ctx.getPackageName());
        if (id == 0) {
            return;
        }
        try (XmlResourceParser xml = ctx.getResources().getXml(id)) {
            String feature = null;
            for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
                if (type == XmlPullParser.START_TAG) {
                    String tag = xml.getName();
                    if ("preference".equals(tag)) {
                        String name = xml.getAttributeValue(null, "name");
                        String value = xml.getAttributeValue(null, "value");
                        if (name != null && value != null) {
                            prefs.put(name, value);
                        }
                    } else if ("feature".equals(tag)) {
                        feature = xml.getAttributeValue(null, "name");
                    } else if ("param".equals(tag) && feature != null
                            && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                        b.add(new String[] {feature, xml.getAttributeValue(null, "value")});
                    }
                } else if (type == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    feature = null;
                }
            }
        } catch (Exception ex) {
            d_2.f("Unable to read config.xml", ex);
        }
    }
}
