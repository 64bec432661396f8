package com.fenvolia.nosmoke.views;

import android.view.View;

import com.fenvolia.nosmoke.db.Smoking;

/**
 * Told when the delete icon of a daily list row is tapped: the row and its record.
 */
public interface ItemDeleteListener {
    void onDeleteItem(View view, Smoking smoking);
}
