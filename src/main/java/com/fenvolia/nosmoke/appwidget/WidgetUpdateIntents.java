/*
 * Triggers widget refreshes from anywhere through the application context. updateWidgets sends an
 * explicit update broadcast to each of the two provider classes. updateWidgets4x2 pushes a bare
 * layout straight to the 4x2 provider's widgets.
 */
package com.fenvolia.nosmoke.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.fenvolia.nosmoke.MainApplication;
import com.fenvolia.nosmoke.R;

public class WidgetUpdateIntents {
    public static void updateWidgets() {
        Context ctx = MainApplication.getContext();

        // The explicit component means only this provider receives the broadcast.
        Intent intent = new Intent(ctx, BasicAppWidgetProvider4x2.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ctx.sendBroadcast(intent);

        intent = new Intent(ctx, BasicAppWidgetProvider4x1.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ctx.sendBroadcast(intent);
    }

    public static void updateWidgets4x2() {
        Context ctx = MainApplication.getContext();

        // The RemoteViews carries only the layout, with no text or colours set on it.
        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.appwidget_4x2);
        AppWidgetManager.getInstance(ctx)
                .updateAppWidget(new ComponentName(ctx, BasicAppWidgetProvider4x2.class), views);
    }
}
