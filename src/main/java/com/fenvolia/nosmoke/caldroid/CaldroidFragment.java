package com.fenvolia.nosmoke.caldroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.db.DBSmokingHelper;
import com.fenvolia.nosmoke.db.Smoking;
import com.fenvolia.nosmoke.views.StatisticsButtonListener;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The month calendar of the statistics page: a title with month arrows, the weekday header, a
 * DateGridFragment of date cells marked with the current mode's records, and the MonthlyView
 * summary below. Its user hears of it through a CaldroidListener.
 */
public class CaldroidFragment extends Fragment {
    static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    CaldroidListener mListener = null;
    StatisticsButtonListener mButtonListener = null;
    /** 1 smoking, 3 workout, 4 drinking: whose records mark the cells. */
    int mViewMode = 1;
    /** The first day of the month shown. */
    Calendar mMonth = Calendar.getInstance();
    Date mSelectedDate = new Date();

    TextView mTextViewMonth = null;
    MonthlyView mMonthlyView = null;
    DateGridFragment mDateGridFragment = null;
    DateAdapter mAdapter = new DateAdapter();
    DBSmokingHelper mDatabaseHelper = null;

    /** Blank cells before the first day, as many as the weekdays before it. */
    int mOffset = 0;
    int mDayCount = 0;
    HashMap<String, Boolean> mMarks = new HashMap<String, Boolean>();

    public CaldroidFragment() {
        mMonth.set(mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH), 1, 0, 0, 0);
        mMonth.set(Calendar.MILLISECOND, 0);
    }

    public void setCaldroidListener(CaldroidListener listener) {
        mListener = listener;
    }

    /**
     * Handed to the MonthlyView, now or once it exists.
     */
    public void setOnButtonListener(StatisticsButtonListener listener) {
        mButtonListener = listener;
        if (mMonthlyView != null) {
            mMonthlyView.setOnButtonListener(listener);
        }
    }

    /**
     * Takes effect on the next refreshViews().
     */
    public void setViewMode(int mode) {
        mViewMode = mode;
    }

    /**
     * Shows the month of the date, with the date selected.
     */
    public void moveToDate(Date date) {
        mSelectedDate = date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        showMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_view, container, false);
        mDatabaseHelper = new DBSmokingHelper(view.getContext());
        mTextViewMonth = (TextView) view.findViewById(R.id.tv_calendar_month);
        view.findViewById(R.id.iv_calendar_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH) - 1);
            }
        });
        view.findViewById(R.id.iv_calendar_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH) + 1);
            }
        });

        // The header starts on Sunday, as the date grid does.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        List<String> weekdays = new ArrayList<String>();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            weekdays.add(names[day]);
        }
        ((GridView) view.findViewById(R.id.gv_calendar_weekday)).setAdapter(
                new WeekdayArrayAdapter(view.getContext(), R.layout.calendar_weekday_textview, weekdays));

        mMonthlyView = (MonthlyView) view.findViewById(R.id.mv_calendar_monthly);
        mMonthlyView.setOnButtonListener(mButtonListener);

        mDateGridFragment = new DateGridFragment();
        mDateGridFragment.setup(mAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                mSelectedDate = mAdapter.getItem(position);
                if (mListener != null) {
                    mListener.onSelectDate(mSelectedDate, cell);
                }
            }
        });
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_calendar_dates, mDateGridFragment).commit();

        refreshViews();
        if (mListener != null) {
            mListener.onCaldroidViewCreated();
        }
        return view;
    }

    void showMonth(int year, int month) {
        mMonth.set(year, month, 1);
        refreshViews();
        if (mListener != null) {
            mListener.onChangeMonth(mMonth.get(Calendar.MONTH) + 1, mMonth.get(Calendar.YEAR));
        }
    }

    /**
     * Reloads the month shown: its title, the cells' marks of the current mode and the monthly
     * summary. Does nothing before the view exists.
     */
    public void refreshViews() {
        if (mMonthlyView == null) {
            return;
        }
        mTextViewMonth.setText(String.format("%d.%02d", mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH) + 1));
        mOffset = mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        mDayCount = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

        int workoutDays = mDatabaseHelper.getMonthlyCountByDay(mMonth, 3);
        int drinkingDays = mDatabaseHelper.getMonthlyCountByDay(mMonth, 4);
        int smokingDays = mDatabaseHelper.getMonthlyCountByDay(mMonth, 1);

        // The month's records, from its first day up to the first day of the next; the day maps
        // then hold this month.
        Calendar next = (Calendar) mMonth.clone();
        next.add(Calendar.MONTH, 1);
        List<Smoking> records = mDatabaseHelper.fetchInfoFromDate(
                DAY_FORMAT.format(mMonth.getTime()), DAY_FORMAT.format(next.getTime()));
        int minutes = 0, bottles = 0, glasses = 0, cigarettes = 0;
        for (Smoking smoking : records) {
            if (smoking.getActivity() == 3) {
                minutes += smoking.getExerciseMinutes();
            } else if (smoking.getActivity() == 4) {
                bottles += smoking.getBottleCount();
                glasses += smoking.getGlassCount();
            } else if (smoking.getActivity() == 1) {
                cigarettes += smoking.getSmokingCount();
            }
        }
        if (mViewMode == 3) {
            mMarks = mDatabaseHelper.getExerciseMap();
        } else if (mViewMode == 4) {
            mMarks = mDatabaseHelper.getBeerMap();
        } else {
            mMarks = mDatabaseHelper.getSmokeMap();
        }
        mMonthlyView.updateCount(workoutDays, drinkingDays, smokingDays, minutes, bottles, glasses, cigarettes);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The month's cells: blanks up to its first weekday, then one CalendarCellTextView a day.
     */
    class DateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mOffset + mDayCount;
        }

        @Override
        public Date getItem(int position) {
            Calendar day = (Calendar) mMonth.clone();
            day.add(Calendar.DAY_OF_MONTH, position - mOffset);
            return day.getTime();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= mOffset;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < mOffset) {
                return new View(parent.getContext());
            }
            // A new cell each time: its today flag is only ever set.
            CalendarCellTextView cell = (CalendarCellTextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.calendar_date_cell, parent, false);
            cell.setText(String.valueOf(position - mOffset + 1));
            String day = DAY_FORMAT.format(getItem(position));
            cell.setActivity(mViewMode);
            cell.setChecked(mMarks.containsKey(day));
            if (day.equals(DAY_FORMAT.format(new Date()))) {
                cell.setToday();
            }
            cell.setTouchSelected(day.equals(DAY_FORMAT.format(mSelectedDate)));
            cell.setSelectedListener(mDateGridFragment);
            cell.setGridFragment(mDateGridFragment, position, getItemId(position));
            return cell;
        }
    }
}
