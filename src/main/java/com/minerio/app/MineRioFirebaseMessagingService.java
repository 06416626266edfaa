/*
 * Saves each new Firebase Cloud Messaging token under "fcm_token" in the "minerio_native"
 * preferences, where the JavaScript bridge reads it, and turns each incoming message into a local
 * notification through NotificationHelper.show.
 */
package com.minerio.app;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MineRioFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        SharedPreferences prefs = getSharedPreferences("minerio_native", MODE_PRIVATE);
        prefs.edit().putString("fcm_token", token).apply();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage msg) {
        Map<String, String> data = msg.getData();
        RemoteMessage.Notification n = msg.getNotification();
        String title = n != null ? n.getTitle() : data.get("title");
        String body = n != null ? n.getBody() : data.get("body");
        // Without a message_id the key falls back to the current time, so each such push gets its
        // own id; a repeated message_id such as "42" gives key "push-42" again and replaces that
        // notification.
        String id = data.get("message_id") != null ? data.get("message_id") : String.valueOf(System.currentTimeMillis());
        NotificationHelper.show(this,
                title == null ? "MineRio" : title,
                body == null ? "You have a new MineRio update." : body,
                "push-" + id,
                data.get("route"),
                data.get("url"),
                data.get("type"));
    }
}
