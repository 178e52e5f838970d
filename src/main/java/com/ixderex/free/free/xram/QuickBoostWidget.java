/*
 * Gives every placed widget a view whose button, when tapped, starts QuickBoostWidgetService with
 * the QUICKBOOST action. The widget does no work itself; the service does the boosting.
 */
package com.ixderex.free.free.xram;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home-screen widget. Its button starts QuickBoostWidgetService, which kills background apps.
 */
public class QuickBoostWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent boost = new Intent(context, QuickBoostWidgetService.class);
		boost.setAction(QuickBoostWidgetService.QUICKBOOST);
		// One PendingIntent with request code 0 is built once and shared by all widget ids, since
		// every button starts the same service action.
		PendingIntent pi = PendingIntent.getService(context, 0, boost, 0);

		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);
			views.setOnClickPendingIntent(R.id.widgetBtn, pi);
			// Each id gets a fresh RemoteViews built from widgetlayout. An empty appWidgetIds
			// array updates nothing.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

}
