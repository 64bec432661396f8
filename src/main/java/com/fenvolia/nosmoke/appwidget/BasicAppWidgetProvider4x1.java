/*
 * Draws a 4x1 home-screen widget showing the time elapsed since a stored stop date, a status
 * message chosen by that time, a count derived from it and four daily counts read from the
 * database. System callbacks and the widget's own refresh button all reach onUpdate, which
 * rebuilds each widget through updateAppWidget: resize if options exist, then colors and
 * background, click targets, resolution text, timer and counts, in that order, before pushing the
 * views. Per-widget size, colors and a layout-initialised flag live in WidgetPreferenceManager,
 * while the stop date, resolution and count unit come from PreferenceManager. Enabling and
 * disabling start and stop WidgetUpdateService, and deleting a widget cancels its alarm.
 */
package com.fenvolia.nosmoke.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.Utils;
import com.fenvolia.nosmoke.db.DBSmokingHelper;
import com.fenvolia.nosmoke.services.WidgetUpdateService;

public class BasicAppWidgetProvider4x1 extends AppWidgetProvider {
	private static final String TAG = "BasicAppWidget4x1";

	/**
	 * Assigned in onUpdate and not read anywhere else in this class.
	 */
	Context mContext = null;
	/**
	 * Created lazily on the first count refresh and then reused for later redraws on this provider
	 * instance.
	 */
	DBSmokingHelper mDatabaseHelper = null;
	
	/**
	 * Set by onReceive for update broadcasts so that onUpdate keeps the widget's
	 * layout-initialised flag instead of clearing it; onUpdate resets it.
	 */
	boolean IsArtificial = false;
	
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		Log.i(TAG, "--- onAppWidgetOptionChanged()");

		// Redraw the widget with the new size options
		updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Runs once per batch of removed widgets; each id's alarm is cancelled separately because
		// alarms are registered per widget id.
		super.onDeleted(context, appWidgetIds);

		Log.i(TAG, "--- onDeleted()");
		int appWidgetId;
		
		for(int i=0; i<appWidgetIds.length; i++){
			appWidgetId = appWidgetIds[i];
			new WidgetUpdateService().cancelAlarm(context, BasicAppWidgetProvider4x1.class, appWidgetId);
		}
	}

	@Override
	public void onDisabled(Context context) {
		// Called when the last instance of this provider is removed, so the shared update service
		// is stopped along with the enabled flag.
		super.onDisabled(context);
		
		Log.i(TAG, "--- onDisabled()");
		PreferenceManager.getInstance().setWidgetEnabled(1, false);
		
		Intent intent = new Intent(context, WidgetUpdateService.class);
		context.stopService(intent);
	}

	@Override
	public void onEnabled(Context context) {
		// Mirrors onDisabled: the first instance placed records the enabled flag and starts the
		// update service.
		super.onEnabled(context);
		Log.i(TAG, "--- onEnabled()");
		PreferenceManager.getInstance().setWidgetEnabled(1, true);

		Intent intent = new Intent(context, WidgetUpdateService.class);
		context.startService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class still handles the standard widget actions; the branch below adds a redraw
		// for refresh broadcasts sent by this widget's own button.
		super.onReceive(context, intent);
		
		Log.i(TAG, String.format("--- onReceive() : Action - %s", intent.getAction()));
		
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			
			// Marks the coming onUpdate as self-triggered, so the stored layout-initialised flag
			// is left as it is for the first widget updated.
			IsArtificial = true;
			
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				// Zero is AppWidgetManager's invalid id, so it is treated as absent; a bundle
				// without a usable id leads to no update at all.
				int appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				if(appWidgetId != 0) {
					Log.i(TAG, String.format("--- onReceive() : appWidgetId is %d", appWidgetId));
					int[] appWidgetIds = {appWidgetId};
					this.onUpdate(context, appWidgetManager, appWidgetIds);
				}
			}
			else {
				// With no extras, every instance of this provider is redrawn.
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
				this.onUpdate(context, appWidgetManager, appWidgetIds);
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.i(TAG, "--- onUpdate()");

		mContext = context;

		// Update each of the widgets
		for (int i = 0; i < appWidgetIds.length; ++i) {
			// A system-driven update clears the flag, and updateAppWidgetConfiguration sets it
			// back to true during the same redraw.
			if(IsArtificial == false) 
				WidgetPreferenceManager.getInstance().setInitedWidgetLayout(appWidgetIds[i], false);

			// The widget's stored options redo its last resize; a widget never sized has none.
			Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetIds[i]);
			// Without stored max width, null is passed so resizeAppWidget is skipped and the width
			// and height saved earlier still size the background.
			updateAppWidget(context, appWidgetManager, appWidgetIds[i],
					options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) ? options : null);
			
			// Cleared inside the loop, so with several ids only the first one counts as
			// self-triggered.
			IsArtificial = false;
			
			Log.i(TAG, String.format("--- onUpdate() : index %d, appWidgetId : %d", i, appWidgetIds[i]) );
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Each call builds a fresh RemoteViews and pushes it whole, so every setter below must run on
	 * each redraw or its value is lost.
	 */
	private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		// Getting the layout of an App Widget and applying custom properties.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_4x1);

		if (newOptions != null) {
			// Must run before updateAppWidgetConfiguration, which reads the width and height this
			// call stores for the background bitmap.
			resizeAppWidget(views, newOptions, appWidgetId);
		}

		updateAppWidgetConfiguration(context, views, appWidgetId);
		updateAppWidgetButtons(context, views, appWidgetId);
		updateAppWidgetResolution(views);
		updateAppWidgetTimer(context, views);
		updateAppWidgetCount(context, views);

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	private void resizeAppWidget(RemoteViews views, Bundle newOptions, int appWidgetId) {
		int minWidget = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int maxWidget = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
		int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
		
		Log.i(TAG, String.format("--- resizeAppWidget() : width %d, %d height %d, %d", minWidget, maxWidget, minHeight, maxHeight));
		
		// The text-size setter on RemoteViews only exists from Jelly Bean on; older devices keep
		// the layout's size but still store the new dimensions below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Max width is in dp: for example 250 gives 12sp text and 320 gives 16sp.
			if (maxWidget < 300) {
				views.setTextViewTextSize(R.id.tv_widget_resolution, TypedValue.COMPLEX_UNIT_SP, 12);
			} else {
				views.setTextViewTextSize(R.id.tv_widget_resolution, TypedValue.COMPLEX_UNIT_SP, 16);
			}
		}
		
		// Stored in pixels because the rounded background bitmap is drawn at pixel size.
		int width = Utils.getPixels(TypedValue.COMPLEX_UNIT_DIP, maxWidget);
		int height = Utils.getPixels(TypedValue.COMPLEX_UNIT_DIP, maxHeight);
		
		WidgetPreferenceManager.getInstance().setWidgetWidth(appWidgetId, width);
		WidgetPreferenceManager.getInstance().setWidgetHeight(appWidgetId, height);
	}
	
	public static void updateAppWidgetConfiguration(Context context, RemoteViews views, int appWidgetId) {
		int color = WidgetPreferenceManager.getInstance().getWidgetColor(appWidgetId);
		int textColor = WidgetPreferenceManager.getInstance().getWidgetTextColor(appWidgetId);
		
		int width = WidgetPreferenceManager.getInstance().getWidgetWidth(appWidgetId);
		int height = WidgetPreferenceManager.getInstance().getWidgetHeight(appWidgetId);
		
		
		// The bitmap fills the stored pixel size with a 7dp corner radius; before any resize it
		// uses whatever size the preferences return.
		views.setImageViewBitmap(R.id.iv_widget_background, Utils.getRoundRectColorBitmap(width, height, Utils.getPixels(TypedValue.COMPLEX_UNIT_DIP, 7.0f), color));
		
		views.setInt(R.id.tv_widget_appname, "setTextColor", textColor);
		
		views.setInt(R.id.tv_widget_resolution, "setTextColor", textColor);
		
		views.setInt(R.id.tv_widget_years, "setTextColor", textColor);
		views.setInt(R.id.tv_widget_years_divider, "setTextColor", textColor);
		views.setInt(R.id.tv_widget_days, "setTextColor", textColor);
		views.setInt(R.id.tv_widget_days_divider, "setTextColor", textColor);
		views.setInt(R.id.tv_widget_hours, "setTextColor", textColor);
		views.setInt(R.id.tv_widget_hours_divider, "setTextColor", textColor);
		views.setInt(R.id.tv_widget_minutes, "setTextColor", textColor);
		views.setInt(R.id.tv_widget_minutes_divider, "setTextColor", textColor);
		views.setInt(R.id.tv_widget_seconds, "setTextColor", textColor);
		
		views.setInt(R.id.tv_widget_workout_count, "setTextColor", textColor);
		views.setInt(R.id.tv_widget_bottle_count, "setTextColor", textColor);
		views.setInt(R.id.tv_widget_glass_count, "setTextColor", textColor);
		views.setInt(R.id.tv_widget_smoking_count, "setTextColor", textColor);
		views.setInt(R.id.tv_widget_cigs, "setTextColor", textColor);

		// Icons are swapped only on an exact match with one of three resource colors; any other
		// text color leaves the layout's default icons.
		if (textColor == context.getResources().getColor(R.color.lighter_gray)) {
			views.setImageViewResource(R.id.iv_widget_refresh, R.drawable.ic_refresh_widget);
			views.setImageViewResource(R.id.iv_widget_configuration, R.drawable.ic_configuration_widget);
			views.setImageViewResource(R.id.iv_widget_cigs, R.drawable.ic_cigs48_white);
		} else if (textColor == context.getResources().getColor(R.color.gray_aaa)) {
			views.setImageViewResource(R.id.iv_widget_refresh, R.drawable.ic_refresh_widget_gray);
			views.setImageViewResource(R.id.iv_widget_configuration, R.drawable.ic_configuration_widget_gray);
			views.setImageViewResource(R.id.iv_widget_cigs, R.drawable.ic_cigs48_gray);
		} else if (textColor == context.getResources().getColor(R.color.gray_333)) {
			views.setImageViewResource(R.id.iv_widget_refresh, R.drawable.ic_refresh_widget_black);
			views.setImageViewResource(R.id.iv_widget_configuration, R.drawable.ic_configuration_widget_black);
			views.setImageViewResource(R.id.iv_widget_cigs, R.drawable.ic_cigs48);
		}
		
		// Marks the layout as initialised for this widget; onUpdate clears it on system-driven
		// updates.
		WidgetPreferenceManager.getInstance().setInitedWidgetLayout(appWidgetId, true);
	}

	/**
	 * Cancels and then sets the alarm for this provider class and widget id, in that order.
	 */
	public static void enableAlarm(Context context, int appWidgetId) {
		WidgetUpdateService widgetService = new WidgetUpdateService();
		widgetService.cancelAlarm(context, BasicAppWidgetProvider4x1.class, appWidgetId);
		widgetService.setAlarm(context, BasicAppWidgetProvider4x1.class, appWidgetId);
	}

	private void updateAppWidgetButtons(Context context, RemoteViews views, int appWidgetId) {
		// The current time truncated to an int gives a changing request code; calls in the same
		// millisecond share it, but their target activities differ, so the pending intents stay
		// separate.
		int requestCode = (int) System.currentTimeMillis();
		
		// Main
		Intent mainIntent = new Intent(context, MainActivity.class);
		// Request code 0 with no flags, so every widget shares one pending intent for opening
		// MainActivity.
		views.setOnClickPendingIntent(R.id.ll_widget_title, PendingIntent.getActivity(context, 0, mainIntent, 0));
		
		Intent effectIntent = new Intent(context, EffectDialogActivity.class);
		effectIntent.setAction("call_effect_dialog");
		effectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		views.setOnClickPendingIntent(R.id.ll_widget_timer,
				PendingIntent.getActivity(context, requestCode,  effectIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		Intent refreshIntent = new Intent(context, BasicAppWidgetProvider4x1.class);
		refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Using the widget id as request code keeps one refresh intent per widget, and
		// FLAG_UPDATE_CURRENT refreshes its extras; the broadcast returns to onReceive with that
		// single id.
		views.setOnClickPendingIntent(R.id.iv_widget_refresh, PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		Log.i(TAG, String.format("--- updateAppWidgetButtons() : appWidgetId is %d", appWidgetId));
		
		requestCode = (int) System.currentTimeMillis();
		Intent configureIntent = new Intent(context, BasicAppWidgetConfigure4x1.class);
		configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Pending-intent matching ignores extras but compares data, so writing the intent's own
		// URI into its data makes each widget's configure intent distinct.
		configureIntent.setData(Uri.parse(configureIntent.toUri(Intent.URI_INTENT_SCHEME)));
		views.setOnClickPendingIntent(R.id.iv_widget_configuration, PendingIntent.getActivity(context, requestCode, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		requestCode = (int) System.currentTimeMillis();
		Intent workoutIntent = new Intent(context, WorkoutDialogActivity.class);
		workoutIntent.setAction("call_workout_dialog");
		workoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		views.setOnClickPendingIntent(R.id.iv_widget_workout,
				PendingIntent.getActivity(context, requestCode, workoutIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		requestCode = (int) System.currentTimeMillis();
		Intent drinkingIntent = new Intent(context, DrinkingDialogActivity.class);
		drinkingIntent.setAction("call_drinking_dialog");
		drinkingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		views.setOnClickPendingIntent(R.id.iv_widget_drinking,
				PendingIntent.getActivity(context, requestCode, drinkingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		requestCode = (int) System.currentTimeMillis();
		Intent smokingIntent = new Intent(context, SmokingDialogActivity.class);
		smokingIntent.setAction("call_smoking_dialog");
		smokingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		views.setOnClickPendingIntent(R.id.iv_widget_smoking,
				PendingIntent.getActivity(context, requestCode, smokingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
	}
	
	private void updateAppWidgetResolution(RemoteViews views) {
		// Text size was set in resizeAppWidget; only the content is set here.
		views.setTextViewText(R.id.tv_widget_resolution, PreferenceManager.getInstance().getResolution());
	}
	
	private void updateAppWidgetTimer(Context context, RemoteViews views) {
		// Milliseconds since the stored stop date; if that date lies in the future the value is
		// negative and the fields below come out negative too.
		long TotalTime = System.currentTimeMillis() - PreferenceManager.getInstance().getStopDate();

		// Years are fixed 365-day blocks. For example, 400 days, 3 h, 5 min and 7 s gives year 1,
		// days 35, hour 3, min 5, sec 7, each shown as two digits.
		long i_year = TotalTime/(86400000L*365);
		long i_days = (TotalTime%(86400000L*365))/86400000;
		long i_hour = ((TotalTime%(86400000L*365))%86400000)/3600000; // 1 Hour = 3600000 mill Second
		long i_min  = (((TotalTime%(86400000L*365))%86400000)%3600000)/60000; // 1 miniut = 60000 mill second
		long i_sec  = ((((TotalTime%(86400000L*365))%86400000)%3600000)%60000)/1000;

		views.setTextViewText(R.id.tv_widget_years, String.format("%02d", i_year) );
		views.setTextViewText(R.id.tv_widget_days, String.format("%02d", i_days) );
		views.setTextViewText(R.id.tv_widget_hours, String.format("%02d", i_hour) );
		views.setTextViewText(R.id.tv_widget_minutes, String.format("%02d", i_min) );
		views.setTextViewText(R.id.tv_widget_seconds, String.format("%02d", i_sec) );

		views.setTextViewText(R.id.tv_widget_status, getInfoStatus(context, TotalTime));
		// Integer division, so only whole units are counted, and the number grows by one each time
		// another unit of elapsed time passes.
		views.setTextViewText(R.id.tv_widget_cigs, String.format("%d", TotalTime / PreferenceManager.getInstance().getUnitForCount()));
	}
	
	private void updateAppWidgetCount(Context context, RemoteViews views) {
		// A new provider instance starts with no helper, so one is created on its first use.
		if(mDatabaseHelper == null) {
			mDatabaseHelper = new DBSmokingHelper(context);
		}
		
		// The workout field shows today's exercise minutes, not a number of sessions.
		int workoutCount = mDatabaseHelper.getTodayExerciseMinutes();
		int bottleCount = mDatabaseHelper.getTodayBottleCount();
		int glassCount = mDatabaseHelper.getTodayGlassCount();
		int smokingCount = mDatabaseHelper.getTodaySmokingCount();
		
		views.setTextViewText(R.id.tv_widget_workout_count, String.format("%d", workoutCount));
		views.setTextViewText(R.id.tv_widget_bottle_count, String.format("%d", bottleCount));
		views.setTextViewText(R.id.tv_widget_glass_count, String.format("%d", glassCount));
		views.setTextViewText(R.id.tv_widget_smoking_count, String.format("%d", smokingCount));
	}

	/**
	 * Picks one of ten resource messages by how long the elapsed time is. For example, 30 hours is
	 * 1800 minutes, which is at least 1440 and below 2880, so it gives level4_msgs.
	 */
	public String getInfoStatus(Context context, long time) {
		// The default is replaced by every branch below; negative times fall into the first
		// branch.
		String infoStatus = context.getResources().getString(R.string.level1_msgs);
		// Thresholds in minutes since quitting: 20m, 48m, 24h, 48h, 72h, 30d, 360d, 1800d, 3600d
		if(time < 20 * 60 * 1000 ) {
			infoStatus = context.getResources().getString(R.string.level1_msgs);
		} else if(time < 48 * 60 * 1000) {
			infoStatus = context.getResources().getString(R.string.level2_msgs);
		} else if(time < 1440 * 60 * 1000) {
			infoStatus = context.getResources().getString(R.string.level3_msgs);
		} else if(time < 2880 * 60 * 1000) {
			infoStatus = context.getResources().getString(R.string.level4_msgs);
		} else if(time < 4320 * 60 * 1000) {
			infoStatus = context.getResources().getString(R.string.level5_msgs);
		} else if(time < 43200L * 60 * 1000) {
			infoStatus = context.getResources().getString(R.string.level6_msgs);
		} else if(time < 518400L * 60 * 1000) {
			infoStatus = context.getResources().getString(R.string.level7_msgs);
		} else if(time < 2592000L * 60 * 1000) {
			infoStatus = context.getResources().getString(R.string.level8_msgs);
		} else if(time < 5184000L * 60 * 1000) {
			infoStatus = context.getResources().getString(R.string.level9_msgs);
		} else {
			infoStatus = context.getResources().getString(R.string.level10_msgs);
		}

		return infoStatus;
	}

}
