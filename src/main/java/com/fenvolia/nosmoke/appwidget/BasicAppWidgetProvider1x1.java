/*
 * Keeps the 1x1 home-screen widget drawn as a single tap target that opens MainActivity. Update
 * broadcasts reach onReceive, which narrows them to one widget id or widens them to every instance
 * of this provider before calling onUpdate. onUpdate then redraws each id through updateAppWidget,
 * which builds a fresh RemoteViews from the appwidget_1x1 layout and hands it to the
 * AppWidgetManager. The lifecycle callbacks other than onUpdate and onReceive only log.
 */
package com.fenvolia.nosmoke.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.R;

/**
 * Implementation of App Widget functionality.
 */
public class BasicAppWidgetProvider1x1 extends AppWidgetProvider {

	private final static String TAG = "BasicAppWidget1x1";
	Context mContext = null;
	
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		Log.i(TAG, "--- onAppWidgetOptionChanged()");
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Log.i(TAG, "--- onDeleted()");
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Log.i(TAG, "--- onDisabled()");
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.i(TAG, "--- onEnabled()");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		Log.i(TAG, String.format("--- onReceive() : Action - %s", action));

		// An update broadcast carrying EXTRA_APPWIDGET_ID redraws just that widget. One with no
		// extras at all redraws every placed instance of this class, found by its ComponentName.
		// Extras lacking that key fall through here with no further redraw.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			Bundle extras = intent.getExtras();
			if (extras != null) {
				int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					Log.i(TAG, String.format("--- onReceive() : appWidgetId is %d", appWidgetId));
					onUpdate(context, appWidgetManager, new int[] { appWidgetId });
				}
			} else {
				ComponentName thisAppWidgetComponentName = new ComponentName(context.getPackageName(), getClass().getName());
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);
				onUpdate(context, appWidgetManager, appWidgetIds);
			}
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.i(TAG, "--- onUpdate()");
		mContext = context;
		
		// TOTO : App Widget 들은 1개 이상 추가될 수 있기 때문에 loop 를 돌면서 설정
		// 일단은 1개만 사용하고 있지만..
		for (int i = 0; i < appWidgetIds.length; i++) {
			// No options bundle is passed, since the 1x1 layout has no size-dependent styling to
			// restore.
			updateAppWidget(context, appWidgetManager, appWidgetIds[i], null);
			Log.i(TAG, String.format("--- onUpdate() : index %d, appWidgetId : %d", i, appWidgetIds[i]));
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_1x1);
		
		updateAppWidgetButtons(context, remoteViews, appWidgetId);

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}
	
	/**
	 * Only the outermost layout is clickable. Its PendingIntent uses request code 0 and an
	 * explicit MainActivity intent, so every instance gets the same launch PendingIntent.
	 */
	private void updateAppWidgetButtons(Context context, RemoteViews remoteViews, int appWidgetId) {
		
		// 가장 바깥 Layout을 눌렀을 때에
		remoteViews.setOnClickPendingIntent(R.id.ll_widget_1x1, 
				PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
	}
}
