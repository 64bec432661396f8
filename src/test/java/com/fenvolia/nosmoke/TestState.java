package com.fenvolia.nosmoke;

import com.fenvolia.nosmoke.appwidget.WidgetPreferenceManager;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application but keeps static fields: the preferences
 * singletons would still hold the last test's SharedPreferences.
 */
public final class TestState {
    public static void reset() {
        PreferenceManager.mInstance = null;
        // The widgets' settings singleton likewise (its field is package-private).
        try {
            Field instance = WidgetPreferenceManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
