package com.fenvolia.nosmoke;

/**
 * Robolectric gives each test a new application but keeps static fields: the preferences
 * singleton would still hold the last test's SharedPreferences.
 */
public final class TestState {
    public static void reset() {
        PreferenceManager.mInstance = null;
    }
}
