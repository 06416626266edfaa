// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;

// Bridge settings collected by MainActivity before the Bridge is built.
public class f_2 {
    public Bundle a;
    public ArrayList<Class<? extends Plugin>> b = new ArrayList<>();
    public JSONObject c;
    public com.minerio.app.MainActivity d;
    public ArrayList<Object> e = new ArrayList<>();

    public f_2(com.minerio.app.MainActivity activity) {
        d = activity;
    }
}
