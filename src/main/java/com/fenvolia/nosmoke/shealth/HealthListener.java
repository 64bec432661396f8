package com.fenvolia.nosmoke.shealth;

import android.database.Cursor;

/**
 * What a HealthManager reports: the connection, once the profile is read; a failed connection;
 * and the rows of a read, valid only during the call.
 */
public interface HealthListener {
    void onConnected();

    void onConnectFailed();

    void onResult(Cursor cursor);
}
