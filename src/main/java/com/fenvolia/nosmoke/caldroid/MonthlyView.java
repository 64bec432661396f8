/*
 * Shows the month's summary for workout, drinking and smoking. init inflates calendar_monthly into
 * this LinearLayout, then setupLayout looks up the child views and wires the three frames as
 * buttons. A tap on a frame goes to the StatisticsButtonListener given to setOnButtonListener.
 * updateCount turns the raw counts into the day labels and the amount labels.
 */
package com.fenvolia.nosmoke.caldroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.views.StatisticsButtonListener;

public class MonthlyView extends LinearLayout {
	FrameLayout			mFrameLayoutWorkout		= null;
	FrameLayout			mFrameLayoutDrinking	= null;
	FrameLayout			mFrameLayoutSmoking		= null;

	ImageView			mImageViewWorkout		= null;
	ImageView			mImageViewDrinking		= null;
	ImageView			mImageViewSmoking		= null;

	TextView			mTextViewWorkoutDay		= null;
	TextView			mTextViewDrinkingDay	= null;
	TextView			mTextViewSmokingDay		= null;

	TextView			mTextViewWorkoutCount	= null;
	TextView			mTextViewDrinkingCount	= null;
	TextView			mTextViewSmokingCount	= null;

	String				mWorkoutDayString		= "";
	String				mDrinkingDayString		= "";
	String				mSmokingDayString		= "";
	
	StatisticsButtonListener mListener			= null;

	/**
	 * Unit words are loaded once per view, after the LinearLayout constructor and before init, and
	 * are appended to the amounts in updateCount.
	 */
	String mStringMinute = getResources().getString(R.string.minutes);
	String mStringBottle = getResources().getString(R.string.bottle);
	String mStringGlass = getResources().getString(R.string.glass);
	String mStringEA = getResources().getString(R.string.ea);
	
	public MonthlyView(Context context) {
		super(context);
		init(context);
	}

	public MonthlyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MonthlyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setOnButtonListener(StatisticsButtonListener listener) {
		mListener = listener;
	}
	
	void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, so the layout params are set by hand: full width, with height
		// wrapping the content.
		View layout = inflater.inflate(R.layout.calendar_monthly, null);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(param);
		addView(layout);
		
		// Must run before updateCount, which writes to the TextViews found here; every constructor
		// reaches it through init.
		setupLayout(layout);
	}
	
	void setupLayout(View root) {
		mFrameLayoutWorkout = (FrameLayout) root.findViewById(R.id.fl_exercise);
		mFrameLayoutDrinking = (FrameLayout) root.findViewById(R.id.fl_beer);
		mFrameLayoutSmoking = (FrameLayout) root.findViewById(R.id.fl_smoke);

		mImageViewWorkout = (ImageView) root.findViewById(R.id.iv_calendar_workout);
		mImageViewDrinking = (ImageView) root.findViewById(R.id.iv_calendar_drinking);
		mImageViewSmoking = (ImageView) root.findViewById(R.id.iv_calendar_smoking);

		mTextViewWorkoutDay = (TextView) root.findViewById(R.id.tv_monthly_fitness_day);
		mTextViewDrinkingDay = (TextView) root.findViewById(R.id.tv_monthly_beer_day);
		mTextViewSmokingDay = (TextView) root.findViewById(R.id.tv_monthly_smoke_day);

		mTextViewWorkoutCount = (TextView) root.findViewById(R.id.textViewFitness);
		mTextViewDrinkingCount = (TextView) root.findViewById(R.id.textViewBeer);
		mTextViewSmokingCount = (TextView) root.findViewById(R.id.textViewSmoke);

		// Each frame forwards its tap only when a listener is set; with none set, the tap does
		// nothing.
		mFrameLayoutWorkout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onButtonExercise();
				}
			}
		});

		mFrameLayoutDrinking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onButtonDrinking();
				}
			}
		});

		mFrameLayoutSmoking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onButtonSmoking();
				}
			}
		});
	}
	
	/**
	 * For example, updateCount(5, 2, 3, 120, 1, 4, 10) sets the day labels to 5, 2 and 3, and the
	 * amount labels to 120 plus the minutes word, 1 bottle word and 4 glass word, and 10 plus the
	 * ea word.
	 */
	public void updateCount(int workoutDay, int drinkingDay, int smokingDay, int workoutMin, int dringkingBottle, int drinkingGlass, int smokingEa) {
		// Day counts are kept in fields as well as shown; plain %d formats with the default
		// locale.
		mWorkoutDayString = String.format("%d", workoutDay);
		mDrinkingDayString = String.format("%d", drinkingDay);
		mSmokingDayString = String.format("%d", smokingDay);

		String workoutText = String.format("%d %s", workoutMin, mStringMinute);
		String drinkingText = String.format("%d %s %d %s", dringkingBottle, mStringBottle, drinkingGlass, mStringGlass);
		String smokingText = String.format("%d %s", smokingEa, mStringEA);
		
		mTextViewWorkoutCount.setText(workoutText);
		mTextViewDrinkingCount.setText(drinkingText);
		mTextViewSmokingCount.setText(smokingText);

		mTextViewWorkoutDay.setText(mWorkoutDayString);
		mTextViewDrinkingDay.setText(mDrinkingDayString);
		mTextViewSmokingDay.setText(mSmokingDayString);
	}
}
