/*
 * Draws the 2x1 home-screen widget: the time since the stored stop date split into years through
 * seconds, a count derived from that time, a resolution text, and taps that open MainActivity or
 * refresh this widget. System update broadcasts and refresh taps pass through onReceive to
 * onUpdate, which redraws each id through updateAppWidget. Size changes go to updateAppWidget
 * directly with the new options. Every redraw builds a fresh RemoteViews, so each piece, including
 * the size-dependent text size, is set again each time.
 */
package com.fenvolia.nosmoke.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.db.DBSmokingHelper;

/**
 * Implementation of App Widget functionality.
 */
public class BasicAppWidgetProvider2x1 extends AppWidgetProvider {

	private final static String TAG = "BasicAppWidget2x1";
	Context mContext = null;
	/**
	 * Created lazily by updateAppWidgetCount and then reused for later calls on this provider
	 * instance.
	 */
	DBSmokingHelper mDatabaseHelper = null;
	
	/**
	 * Called when the user resizes a widget; redraws only that id with the new size bundle so the
	 * text size follows the new maximum width.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		Log.i(TAG, "--- onAppWidgetOptionChanged()");		
		updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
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

		// The refresh button's broadcast lands in the first branch, because updateAppWidgetButtons
		// puts the widget's own id in EXTRA_APPWIDGET_ID. A broadcast with no extras redraws every
		// placed instance of this class.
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
			// The widget's stored options redo its last resize; a widget never sized has none.
			Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetIds[i]);
			updateAppWidget(context, appWidgetManager, appWidgetIds[i],
					options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) ? options : null);
			Log.i(TAG, String.format("--- onUpdate() : index %d, appWidgetId : %d", i, appWidgetIds[i]));
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_2x1);
		
		// The new RemoteViews replaces the old one, so onUpdate passes the stored options too, or
		// the text size would revert to the layout default.
		if (newOptions != null) {
			resizeAppWidget(remoteViews, newOptions, appWidgetId);
		}
		
		updateAppWidgetButtons(context, remoteViews, appWidgetId);

		updateAppWidgetResolution(remoteViews);
		
		updateAppWidgetTimer(context, remoteViews);
		
		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}
	
	/**
	 * Picks the resolution text size from the maximum width alone, in dp as the options bundle
	 * reports it: for example maxWidth 250 gives 12sp and 320 gives 16sp. The min width and both
	 * heights are read only for the log line.
	 */
	private void resizeAppWidget(RemoteViews remoteViews, Bundle newOptions, int appWidgetId) {
		int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
		int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
		Log.i(TAG, String.format("--- resizeAppWidget() : width %d, %d height %d, %d", minWidth, maxWidth, minHeight, maxHeight));
		
		// 글자 크기 변경은 API 16 이상에서만 적용
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			if (maxWidth < 300) {
				remoteViews.setTextViewTextSize(R.id.tv_widget_resolution, TypedValue.COMPLEX_UNIT_SP, 12);
			} else {
				remoteViews.setTextViewTextSize(R.id.tv_widget_resolution, TypedValue.COMPLEX_UNIT_SP, 16);
			}
		}
	}
	
	private void updateAppWidgetButtons(Context context, RemoteViews remoteViews, int appWidgetId) {
		
		// 가장 바깥 Layout을 눌렀을 때에
		remoteViews.setOnClickPendingIntent(R.id.fl_widget_2x1, 
				PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
		
		// The refresh tap broadcasts the standard update action back to this provider with the
		// widget's id. Using appWidgetId as the request code keeps one PendingIntent per widget,
		// since intents differing only in extras would otherwise share one. FLAG_UPDATE_CURRENT
		// writes the current extras into it.
		Intent intent = new Intent(context, BasicAppWidgetProvider2x1.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		
		// update 버튼을 눌렀을 때
		remoteViews.setOnClickPendingIntent(R.id.iv_widget_refresh, 
				PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		Log.i(TAG, String.format("--- updateAppWidgetButtons() : appWidgetId is %d", appWidgetId));
	}
	
	/**
	 * Read from PreferenceManager on each redraw, so the text shows the stored value as of the
	 * last update.
	 */
	private void updateAppWidgetResolution(RemoteViews remoteViews) {
		remoteViews.setTextViewText(R.id.tv_widget_resolution, 
				PreferenceManager.getInstance().getResolution());
	}
	
	private void updateAppWidgetTimer(Context context, RemoteViews remoteViews) {
		// Elapsed milliseconds since the stored stop date; a stop date later than now makes every
		// field below negative.
		long diffTime = System.currentTimeMillis() - PreferenceManager.getInstance().getStopDate();
		
		// XXX : 연월일 계산은 아직 잘 들어가지 않는다. 좀더 고민할 필요가 있고.. 아닌 경우 아예 삭제할 것
		long years = diffTime/(365L*1000*60*60*24);
		// Each field takes what is left after the larger units, and years are whole 365-day blocks
		// with no leap days. For example 400 days, 3h 5m 7s gives years 1, days 35, hours 3,
		// minutes 5, seconds 7. The 365L keeps the year divisor in long arithmetic, since
		// 365*1000*60*60*24 would overflow int.
		long days = diffTime%(365L*1000*60*60*24)/(1000*60*60*24);
		long hours = (diffTime%(365L*1000*60*60*24))%(1000*60*60*24)/(1000*60*60);
		
		long minutes = ((diffTime%(365L*1000*60*60*24))%(1000*60*60*24))%(1000*60*60)/(1000*60);
		long seconds = ((diffTime%(365L*1000*60*60*24))%(1000*60*60*24))%(1000*60*60)%(1000*60)/1000;
		
		// %02d pads to two digits, so 5 shows as "05"; larger values such as 120 days print in
		// full.
		remoteViews.setTextViewText(R.id.tv_widget_years, String.format("%02d", years));
		remoteViews.setTextViewText(R.id.tv_widget_days, String.format("%02d", days));
		remoteViews.setTextViewText(R.id.tv_widget_hours, String.format("%02d", hours));
		remoteViews.setTextViewText(R.id.tv_widget_minutes, String.format("%02d", minutes));
		remoteViews.setTextViewText(R.id.tv_widget_seconds, String.format("%02d", seconds));
		
		// Whole multiples of getUnitForCount() in the elapsed time, truncated toward zero; that
		// value must be nonzero or the long division throws.
		long smokingCigs = diffTime/(PreferenceManager.getInstance().getUnitForCount());
		remoteViews.setTextViewText(R.id.tv_widget_cigs, String.format("%d", smokingCigs));
		
	}
	
	private void updateAppWidgetCount(Context context, RemoteViews remoteViews) {
		
		if (mDatabaseHelper == null) {
			mDatabaseHelper = new DBSmokingHelper(context);
		}
		
		int exercise = mDatabaseHelper.getTodayExerciseMinutes();
		int water_bottle = mDatabaseHelper.getTodayBottleCount();
		int water_glass = mDatabaseHelper.getTodayGlassCount();
		int smoking = mDatabaseHelper.getTodaySmokingCount();
		
		remoteViews.setTextViewText(R.id.tv_widget_workout_count, String.format("%d", exercise));
		remoteViews.setTextViewText(R.id.tv_widget_bottle_count, String.format("%d", water_bottle));
		remoteViews.setTextViewText(R.id.tv_widget_glass_count, String.format("%d", water_glass));
		remoteViews.setTextViewText(R.id.tv_widget_smoking_count, String.format("%d", smoking));
		
	}
	
}
