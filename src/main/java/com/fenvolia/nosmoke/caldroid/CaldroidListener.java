package com.fenvolia.nosmoke.caldroid;

import android.view.View;

import java.util.Date;

/**
 * CaldroidListener is basic listener which can be set from the user of
 * caldroid library.
 *
 */
public abstract class CaldroidListener {
	/**
	 * The only required callback. The other callbacks have empty bodies, so subclasses override
	 * just the ones they need.
	 */
	public abstract void onSelectDate(Date date, View view);

	/**
	 * Longclick a date
	 */
	public void onLongClickDate(Date date, View view) {

	}

	/**
	 * Callback to get next or prev button click
	 */
	public void onChangeMonth(int month, int year) {

	}

	/**
	 * Callback when CaldroidView created
	 */

	public void onCaldroidViewCreated() {

	}

}
