/*
 * Supplies the weekday header cells. Each item string is shown in a centred TextView inflated from
 * calendar_weekday_textview. Every position reports itself disabled, so header cells do not act as
 * clickable list items.
 */
package com.fenvolia.nosmoke.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvolia.nosmoke.R;

import java.util.List;

/**
 * Base adapter for displaying weekday header
 *
 */
public class WeekdayArrayAdapter extends ArrayAdapter<String> {
	static public int	textColor	= Color.LTGRAY;

	public WeekdayArrayAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated with no parent on each call; convertView is not reused.
		TextView textView = (TextView) inflater.inflate(R.layout.calendar_weekday_textview, null);

		textView.setText(getItem(position));
		textView.setGravity(Gravity.CENTER);

		return textView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Together with isEnabled returning false for each position, this makes the adapter view
		// treat no header cell as clickable or selectable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
}
