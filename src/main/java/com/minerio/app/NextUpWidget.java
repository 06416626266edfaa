/*
 * Renders the home-screen widget from stored data. buildViews loads NextUpData, applies the
 * appearance background and colours, shows either the item or the empty message, and attaches the
 * tap intent. onUpdate handles the ids the system passes in, while refreshWidgets looks up every
 * placed instance itself. Both call WidgetMidnight.refresh before pushing views from buildViews.
 */
package com.minerio.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Home-screen widget showing the next item with an urgency dot; tapping
 * anywhere opens the app.
 */
public class NextUpWidget extends AppWidgetProvider {

  /** Build the widget's RemoteViews from the current stored data + appearance. */
  public static RemoteViews buildViews(Context context) {
    NextUpData data = NextUpData.load(context);
    WidgetAppearance appearance = data.appearance;

    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_next_up);
    views.setInt(R.id.next_up_root, "setBackgroundResource", appearance.backgroundRes);
    views.setTextColor(R.id.next_up_label, appearance.labelColor);
    views.setTextColor(R.id.next_up_title, appearance.titleColor);
    views.setTextColor(R.id.next_up_subtitle, appearance.subtitleColor);
    views.setTextColor(R.id.next_up_empty, appearance.subtitleColor);

    // A null or empty title means nothing to show. The two branches toggle the same four views in
    // opposite ways, so a view added to one branch must be added to the other.
    if (data.title != null && data.title.length() > 0) {
      views.setViewVisibility(R.id.next_up_title, View.VISIBLE);
      views.setViewVisibility(R.id.next_up_subtitle, View.VISIBLE);
      views.setViewVisibility(R.id.next_up_dot, View.VISIBLE);
      views.setViewVisibility(R.id.next_up_empty, View.GONE);
      views.setTextViewText(R.id.next_up_title, data.title);
      views.setTextViewText(R.id.next_up_subtitle, data.subtitle);
      // "urgent" and "soon" get their own dots, and any other value, including null, gets the
      // later dot; equals is called on the literal, so a null urgency does not throw.
      views.setImageViewResource(R.id.next_up_dot,
        "urgent".equals(data.urgency) ? R.drawable.widget_dot_urgent
          : "soon".equals(data.urgency) ? R.drawable.widget_dot_soon : R.drawable.widget_dot_later);
    } else {
      views.setViewVisibility(R.id.next_up_title, View.GONE);
      views.setViewVisibility(R.id.next_up_subtitle, View.GONE);
      views.setViewVisibility(R.id.next_up_dot, View.GONE);
      views.setViewVisibility(R.id.next_up_empty, View.VISIBLE);
    }

    // Any tap opens the bridge activity on the "actions" view, passed as an
    // extra that MainActivity stashes for the web app.
    Intent open = new Intent(context, MainActivity.class);
    // NEW_TASK is needed to start an activity from the widget's non-activity context; CLEAR_TOP
    // removes activities above an existing MainActivity in its task.
    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    open.putExtra("sd_widget_view", "actions");
    // Fixed request code 1 with FLAG_UPDATE_CURRENT makes each rebuild update the extras of the
    // same pending intent instead of adding another; FLAG_IMMUTABLE keeps the receiver from
    // filling in the intent.
    views.setOnClickPendingIntent(R.id.next_up_root,
      PendingIntent.getActivity(context, 1, open,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    return views;
  }

  /** Re-pushes every placed instance of this widget from the stored data. */
  public static void refreshWidgets(Context context) {
    WidgetMidnight.refresh(context);
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    for (int id : manager.getAppWidgetIds(new ComponentName(context, NextUpWidget.class))) {
      // buildViews runs once per id and reloads the stored data each time, so all instances show
      // the same content.
      manager.updateAppWidget(id, buildViews(context));
    }
  }

  @Override
  public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
    WidgetMidnight.refresh(context);
    // Push prebuilt views from the stored data.
    for (int id : ids) {
      manager.updateAppWidget(id, buildViews(context));
    }
  }
}
