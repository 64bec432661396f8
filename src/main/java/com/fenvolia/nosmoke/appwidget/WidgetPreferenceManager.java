/*
 * Stores per-widget settings in a private SharedPreferences file reached through a lazily created
 * singleton. Each setting's key is a fixed prefix followed by the widget id in decimal, so every
 * widget keeps its own copy. Getters return a default when nothing is stored. Setters share one
 * editor and call commit, which writes synchronously before returning.
 */
package com.fenvolia.nosmoke.appwidget;

import android.content.SharedPreferences;

import com.fenvolia.nosmoke.MainApplication;

public class WidgetPreferenceManager {

    private static final String WIDGET_COLOR_KEY = "SNWC";
    private static final String WIDGET_TEXT_COLOR_KEY = "SNWTC";
    private static final String WIDGET_UPDATE_INTERVAL_KEY = "SNWUI";
    private static final String WIDGET_REQUEST_CODE_KEY = "SNWRC";
    private static final String WIDGET_MAKE_REQUEST_CODE_KEY = "SNWMRC";
    private static final String WIDGET_HEIGHT_KEY = "SNWH";
    private static final String WIDGET_WIDTH_KEY = "SNWW";
    private static final String WIDGET_INITED_LAYOUT_KEY = "SNWIL";

    private static final String PREFERENCE_NAME = "SNWIDGET";

    /**
     * 30 × 60 × 1000 = 1,800,000 ms. It is read back with getLong, so it widens to long.
     */
    private static final int DEFAULT_WIDGET_UPDATE_INTERVAL = 30 * 60 * 1000; //30 mins
    /**
     * Opaque black, in ARGB.
     */
    private static final int DEFAULT_WIDGET_COLOR = 0xFF000000;
    /**
     * Opaque near-white grey, in ARGB.
     */
    private static final int DEFAULT_WIDGET_TEXT_COLOR = 0xFFF5F5F5;

    SharedPreferences mPreference = null;
    SharedPreferences.Editor mEditor = null;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    static volatile WidgetPreferenceManager mInstance;

    private WidgetPreferenceManager() {
        // MainApplication.getContext() must already return a context when getInstance is first
        // called.
        mPreference = MainApplication.getContext().getSharedPreferences(PREFERENCE_NAME, MainApplication.MODE_PRIVATE);
        // This one editor is reused by every setter for the singleton's lifetime.
        mEditor = mPreference.edit();
    }

    public static WidgetPreferenceManager getInstance() {
        if (mInstance == null) {
            synchronized (WidgetPreferenceManager.class) {
                if (mInstance == null) {
                    mInstance = new WidgetPreferenceManager();
                }
            }
        }
        return mInstance;
    }


    public void setWidgetColor(int widgetId, int color) {
        // For widget id 7, the key is the colour prefix followed by "7", for example.
        String key = String.format("%s%d", WIDGET_COLOR_KEY, widgetId);
        mEditor.putInt(key, color);
        mEditor.commit();
    }

    public int getWidgetColor(int widgetId) {
        String key = String.format("%s%d", WIDGET_COLOR_KEY, widgetId);
        return mPreference.getInt(key, DEFAULT_WIDGET_COLOR);
    }

    public void setWidgetTextColor(int widgetId, int color) {
        String key = String.format("%s%d", WIDGET_TEXT_COLOR_KEY, widgetId);
        mEditor.putInt(key, color);
        mEditor.commit();
    }

    public int getWidgetTextColor(int widgetId) {
        String key = String.format("%s%d", WIDGET_TEXT_COLOR_KEY, widgetId);
        return mPreference.getInt(key, DEFAULT_WIDGET_TEXT_COLOR);
    }

    public void setWidgetUpdateInterval(int widgetId, long interval) {
        String key = String.format("%s%d", WIDGET_UPDATE_INTERVAL_KEY, widgetId);
        mEditor.putLong(key, interval);
        mEditor.commit();
    }

    public long getWidgetUpdateInterval(int widgetId) {
        String key = String.format("%s%d", WIDGET_UPDATE_INTERVAL_KEY, widgetId);
        return mPreference.getLong(key, DEFAULT_WIDGET_UPDATE_INTERVAL);
    }

    public void setWidgetRequestCode(int widgetId, int id) {
        String key = String.format("%s%d", WIDGET_REQUEST_CODE_KEY, widgetId);
        mEditor.putInt(key, id);
        mEditor.commit();
    }

    public int makeWidgetRequestCode() {
        // The cast keeps only the low 32 bits of the millisecond clock, so the result can be
        // negative. Nothing is stored until it is passed to setWidgetRequestCode.
        return (int)System.currentTimeMillis();
    }

    public int getWidgetRequestCode(int widgetId) {
        String key = String.format("%s%d", WIDGET_REQUEST_CODE_KEY, widgetId);
        // When no code is stored, the default is taken from the clock on each call, so two reads
        // can differ. Storing a code makes later reads stable.
        int defValue = (int)System.currentTimeMillis();
        return mPreference.getInt(key, defValue);
    }

    public void setWidgetWidth(int widgetId, int width) {
        String key = String.format("%s%d", WIDGET_WIDTH_KEY, widgetId);
        mEditor.putInt(key, width);
        mEditor.commit();
    }

    public int getWidgetWidth(int widgetId) {
        String key = String.format("%s%d", WIDGET_WIDTH_KEY, widgetId);
        // 400 is used as the width until a size is stored for this widget.
        return mPreference.getInt(key, 400);
    }

    public void setWidgetHeight(int widgetId, int height) {
        String key = String.format("%s%d", WIDGET_HEIGHT_KEY, widgetId);
        mEditor.putInt(key, height);
        mEditor.commit();
    }

    public int getWidgetHeight(int widgetId) {
        String key = String.format("%s%d", WIDGET_HEIGHT_KEY, widgetId);
        // 300 is used as the height until a size is stored for this widget.
        return mPreference.getInt(key, 300);
    }


    public void setInitedWidgetLayout(int widgetId, boolean inited) {
        String key = String.format("%s%d", WIDGET_INITED_LAYOUT_KEY, widgetId);
        mEditor.putBoolean(key, inited);
        mEditor.commit();
    }

    public boolean isInitedWidgetLayout(int widgetId) {
        String key = String.format("%s%d", WIDGET_INITED_LAYOUT_KEY, widgetId);
        // Reads false until setInitedWidgetLayout(widgetId, true) has been committed.
        return mPreference.getBoolean(key, false);
    }
}
