package com.fenvolia.nosmoke.caldroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.fenvolia.nosmoke.R;

/**
 * The grid of one month's date cells inside CaldroidFragment. A cell reports its touch here: the
 * selection ring moves at once, and the date is clicked when the cell's bounce ends.
 */
public class DateGridFragment extends Fragment implements SelectDateListener {
    GridView mGridView = null;
    BaseAdapter mAdapter = null;
    AdapterView.OnItemClickListener mOnItemClickListener = null;

    /**
     * Both are set by CaldroidFragment before the fragment is shown.
     */
    void setup(BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        mAdapter = adapter;
        mOnItemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mGridView = (GridView) inflater.inflate(R.layout.calendar_date_grid, container, false);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        return mGridView;
    }

    /**
     * Clicks the cell at the position as the grid's own item click would.
     */
    public void performItemClick(View view, int position, long id) {
        mGridView.performItemClick(view, position, id);
    }

    @Override
    public void onCalendarCellSelected(CalendarCellTextView cell) {
        for (int i = 0; i < mGridView.getChildCount(); i++) {
            View child = mGridView.getChildAt(i);
            if (child instanceof CalendarCellTextView) {
                ((CalendarCellTextView) child).setTouchSelected(child == cell);
            }
        }
    }
}
