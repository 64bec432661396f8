/*
 * Renders one day cell of the calendar grid and bounces it when touched. onDraw paints a filled
 * circle coloured by activity type when the day has an action, plus outline rings for the selected
 * and today states, then lets TextView draw the date on top. On release, the cell reports itself
 * to a SelectDateListener at once and plays a short scale bounce. Only after that bounce ends does
 * it forward a click to the DateGridFragment given through setGridFragment, and not at all if the
 * gesture was cancelled.
 */
package com.fenvolia.nosmoke.caldroid;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.fenvolia.nosmoke.R;

/**
 * Date cell of the calendar. Draws the activity, today and selection circles
 * and bounces when touched.
 */
public class CalendarCellTextView extends TextView implements View.OnTouchListener {
	private DateGridFragment	mFragment;
	private int mPosition;
	private long mId;
	private static final long	ANIMATION_DURATION	= 200;

	/**
	 * These colour fields are set after the TextView constructor returns but before init runs, so
	 * init can already read mWorkoutColor and mTodayStrokeColor.
	 */
	int							mWorkoutColor		= getResources().getColor(R.color.workout);
	int							mDrinkingColor		= getResources().getColor(R.color.drinking);
	int							mSmokingColor		= getResources().getColor(R.color.smoking);
	int							mTodayStrokeColor	= getResources().getColor(R.color.calendar_today);
	int							mTodayColor			= getResources().getColor(R.color.calendar_today);

	boolean						mHasAction			= false;
	boolean						mIsToday			= false;
	boolean						mIsSelected			= false;
	/**
	 * Activity code that picks the fill colour in onDraw; it defaults to 1, which onDraw treats as
	 * smoking.
	 */
	int							mActivity			= 1;

	Paint						mActionPaint		= null;
	Paint						mTodayPaint			= null;
	Paint						mSelectedPaint		= null;
	SelectDateListener			mSelectedListener	= null;

	float						mX					= 0;
	float						mY					= 0;
	float						mRadius				= 0;
	/**
	 * Set on ACTION_CANCEL and cleared on ACTION_DOWN; it is read when the bounce ends to decide
	 * whether the fragment click fires.
	 */
	boolean						mCancelFlag			= false;
	/**
	 * Holds the cell itself so the anonymous animator listener, where this means the listener, can
	 * pass the view on.
	 */
	CalendarCellTextView		mThis				= null;

	public CalendarCellTextView(Context context) {
		super(context);
		init(context);
	}

	public CalendarCellTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CalendarCellTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setActivity(int activity) {
		mActivity = activity;
	}

	public void setChecked(boolean hasAction) {
		mHasAction = hasAction;
	}

	public void setToday() {
		mIsToday = true;
	}

	public void setTouchSelected(boolean selected) {
		// Unlike setChecked, setActivity and setToday, which only store a flag and wait for a
		// later redraw, this forces a redraw at once.
		mIsSelected = selected;
		invalidate();
		
	}

	public void setSelectedListener(SelectDateListener listener) {
		mSelectedListener = listener;
	}

	void init(Context context) {
		mThis = this;
		mActionPaint = new Paint();
		mActionPaint.setAntiAlias(true);
		mActionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mActionPaint.setStrokeWidth(1.0f);
		mActionPaint.setColor(mWorkoutColor);

		mTodayPaint = new Paint();
		mTodayPaint.setAntiAlias(true);
		mTodayPaint.setStyle(Paint.Style.STROKE);
		mTodayPaint.setStrokeWidth(4.0f);
		mTodayPaint.setColor(mTodayStrokeColor);

		mSelectedPaint = new Paint();
		mSelectedPaint.setAntiAlias(true);
		mSelectedPaint.setStyle(Paint.Style.STROKE);
		mSelectedPaint.setStrokeWidth(4.0f);
		mSelectedPaint.setColor(getResources().getColor(R.color.gray_333));
		setOnTouchListener(this);
		
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getHeight();
		int w = getWidth();

		float centerX = w / 2.0f;
		float centerY = h / 2.0f;
		// Uses the smaller half-side so circles fit the cell; for example, a 100x80 cell gives
		// centre (50, 40) and radius 40, a fill of radius 30 and rings of radius 36.
		float radius = centerX < centerY ? centerX : centerY;

		if (mHasAction) {
			// 3: workout, 4: drinking, 1: smoking
			if (mActivity == 3) {
				mActionPaint.setColor(mWorkoutColor);
			} else if (mActivity == 4) {
				mActionPaint.setColor(mDrinkingColor);
			} else if (mActivity == 1) {
				mActionPaint.setColor(mSmokingColor);
			}
			setTextColor(Color.WHITE);
			// Inset by 10 px so the fill sits inside the 4 px rings drawn at radius - 4.
			canvas.drawCircle(centerX, centerY, radius - 10.0f, mActionPaint);
		}
		
		if (mIsSelected) {
			canvas.drawCircle(centerX, centerY, radius - 4.0f, mSelectedPaint);
			setTypeface(null, Typeface.BOLD);
			if (mIsToday) {
				// Drawn over the selection ring at the same radius, so a selected cell that is
				// today shows the today colour.
				canvas.drawCircle(centerX, centerY, radius - 4.0f, mTodayPaint);
				if (mHasAction) {
					setTextColor(Color.WHITE);
				} else {
					setTextColor(mTodayStrokeColor);
				}	
			}
		} else if (mIsToday){
			setTextColor(mTodayStrokeColor);
			setTypeface(null, Typeface.BOLD);
		} else {
			setTypeface(null, Typeface.NORMAL);
		}

		// Called last so the date text lands on top of the circles and uses the colour and
		// typeface just set.
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mX = event.getX();
			mY = event.getY();
			mCancelFlag = false;
			// Returning true on ACTION_DOWN keeps the later UP or CANCEL events coming to this
			// listener.
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			mX = event.getX();
			mY = event.getY();
			if (mSelectedListener != null) {
				// The listener hears of the selection at once, while the fragment click waits
				// until the bounce finishes.
				mSelectedListener.onCalendarCellSelected(mThis);
			}
			startTouchUpAnimation();
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			mCancelFlag = true;
			startTouchUpAnimation();
			return true;
		}
		return false;
	}

	/**
	 * Scales from 60% back to full size over 200 ms; the overshoot interpolator briefly passes
	 * 1.0, which gives the bounce.
	 */
	void startTouchUpAnimation() {
		AnimatorSet bouncer = new AnimatorSet();
		bouncer.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 0.6f, 1.0f),
				ObjectAnimator.ofFloat(this, "scaleY", 0.6f, 1.0f));
		bouncer.setDuration(ANIMATION_DURATION);
		bouncer.setInterpolator(new OvershootInterpolator());
		bouncer.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCancelFlag) {
					// Requires setGridFragment to have been called first; the position and id
					// passed here are the values stored there.
					mFragment.performItemClick(mThis, mPosition, mId);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		bouncer.start();
	}
	
	public void setGridFragment(DateGridFragment fragment, int position, long id) {
		mFragment = fragment;
		mPosition = position;
		mId = id;
	}
}
