/*
 * Shows an elapsed time as zero-padded years, days, hours, minutes and seconds fields. init
 * inflates the timer layout and takes the years and days groups, with their dividers, out of the
 * row. setTimeMillis splits a millisecond count into calendar units and puts those groups back or
 * takes them out again, depending on the value and on the mIsVisibleYears and mIsVisibleDays
 * flags. It writes a field's text only when its value differs from the last one cached in mYears
 * through mSeconds.
 */
package com.fenvolia.nosmoke.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolia.nosmoke.R;

public class TimerView extends LinearLayout {
	
	private static final String DEFAULT_NUMERIC = "00";
	
	private static final float DEFAULT_TEXT_SIZE = 25f; 
	
	LinearLayout mLinearLayoutTimes = null;
	
	LinearLayout mLinearLayoutYears = null;
	LinearLayout mLinearLayoutYearsDivider = null;
	
	LinearLayout mLinearLayoutDays = null;
	LinearLayout mLinearLayoutDaysDivider = null;
	
	boolean mIsVisibleYears = false;
	boolean mIsVisibleDays = false;
	
	TextView mTextViewYears = null;
	TextView mTextViewDays = null;
	TextView mTextViewHours = null;
	TextView mTextViewMinutes = null;
	TextView mTextViewSeconds = null;
	TextView mTextViewCigs = null;

	
	long mYears = 0;
	long mDays = 0;
	long mHours = 0;
	long mMinutes = 0;
	long mSeconds = 0;

	
	
	public TimerView(Context context) {
		super(context);
		init(context);
	}

	public TimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root has no layout params until they are set
		// explicitly on the next line.
		View rootView = inflater.inflate(R.layout.main_timer, null);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		this.addView(rootView);
		
		mLinearLayoutTimes = (LinearLayout) rootView.findViewById(R.id.ll_times);
		mLinearLayoutYears = (LinearLayout) rootView.findViewById(R.id.ll_years);
		mLinearLayoutYearsDivider = (LinearLayout) rootView.findViewById(R.id.ll_years_divider);
		mLinearLayoutDays = (LinearLayout) rootView.findViewById(R.id.ll_days);
		mLinearLayoutDaysDivider = (LinearLayout) rootView.findViewById(R.id.ll_days_divider);
		
		mTextViewYears = (TextView)rootView.findViewById(R.id.textViewYears);
		mTextViewDays = (TextView)rootView.findViewById(R.id.textViewDays);
		mTextViewHours = (TextView)rootView.findViewById(R.id.textViewHours);
		mTextViewMinutes = (TextView)rootView.findViewById(R.id.textViewMinutes);
		mTextViewSeconds = (TextView)rootView.findViewById(R.id.textViewSeconds);
		
		// Remove years and days layout temporarily, it will be added to time layout dynamically
		mLinearLayoutTimes.removeView(mLinearLayoutYearsDivider);
		mLinearLayoutTimes.removeView(mLinearLayoutYears);
		mLinearLayoutTimes.removeView(mLinearLayoutDaysDivider);
		mLinearLayoutTimes.removeView(mLinearLayoutDays);
		
	}
	
	public void setTimeMillis(long timeMillis) {
		// A year is taken as 365 days (31536000000 ms), with no leap days; e.g. 90061000 ms splits
		// into 0 years, 1 day, 1 hour, 1 minute and 1 second.
		long year = timeMillis / 31536000000L;
		long restYear = timeMillis % 31536000000L;
		long day = restYear / 86400000L;
		long restDay = restYear % 86400000L;
		long hour = restDay / 3600000L;
		long restHour = restDay % 3600000L;
		long minute = restHour / 60000L;
		long restMinute = restHour % 60000L;
		long second = restMinute / 1000L;
		
		// Years and Days
		if(day > 0){	// Add Days if over than one day
			if(mIsVisibleDays == false){
				// Both views are inserted at index 0, so the days group ends up first with its
				// divider right after it.
				mLinearLayoutTimes.addView(mLinearLayoutDaysDivider, 0);
				mLinearLayoutTimes.addView(mLinearLayoutDays, 0);
				mIsVisibleDays = true;
			}
		} else {	// Remove Days if less than one day

			// With years showing, a zero day count keeps the days group visible so that it reads
			// 00. The second branch handles a total that has dropped below one day; the years
			// group is then removed further down because year is also 0.
			if(mIsVisibleDays == true && mIsVisibleYears == false){	// Remove Days if has no Year
				mLinearLayoutTimes.removeView(mLinearLayoutDaysDivider);
				mLinearLayoutTimes.removeView(mLinearLayoutDays);
				mIsVisibleDays = false;
				
			} else if(timeMillis < 86400000L && mIsVisibleDays == true){	// Remove Days if total time is less than one day
				
				mLinearLayoutTimes.removeView(mLinearLayoutDaysDivider);
				mLinearLayoutTimes.removeView(mLinearLayoutDays);

				mIsVisibleDays = false;
			}
		}
		
		if(year > 0){	// Add Years if over than one year
			// Any nonzero year forces the days group in first, so the years group added after it
			// at index 0 sits to its left.
			if(mIsVisibleDays == false){
				mLinearLayoutTimes.addView(mLinearLayoutDaysDivider, 0);
				mLinearLayoutTimes.addView(mLinearLayoutDays, 0);
				
				mIsVisibleDays = true;
			}
			
			if(!mIsVisibleYears){
				mLinearLayoutTimes.addView(mLinearLayoutYearsDivider, 0);
				mLinearLayoutTimes.addView(mLinearLayoutYears, 0);
				mIsVisibleYears = true;
			}
		} else if(mIsVisibleYears){
			mLinearLayoutTimes.removeView(mLinearLayoutYearsDivider);
			mLinearLayoutTimes.removeView(mLinearLayoutYears);
			mIsVisibleYears = false;
		}
		
		
		// Set Texts
		String strMillis;
		
		// The cached values start at 0, so a zero value on the first call leaves the inflated text
		// as it is. Years and days are compared and cached only while their group is visible.
		if(mYears != year && mIsVisibleYears == true){
			strMillis = String.format("%02d", year);
			mTextViewYears.setText(strMillis);
			
			mYears = year;
		}
		if(mDays != day && mIsVisibleDays == true){
			strMillis = String.format("%02d", day);
			mTextViewDays.setText(strMillis);
			
			mDays = day;
		}
		
		if(mHours != hour){
			strMillis = String.format("%02d", hour);
			mTextViewHours.setText(strMillis);
			
			mHours = hour;
		}
		if(mMinutes != minute) {
			strMillis = String.format("%02d", minute);
			mTextViewMinutes.setText(strMillis);
			
			mMinutes = minute;
		}
		if(mSeconds != second) {
			strMillis = String.format("%02d", second);
			mTextViewSeconds.setText(strMillis);
			
			mSeconds = second;
		}
	}
	
	
	
}
