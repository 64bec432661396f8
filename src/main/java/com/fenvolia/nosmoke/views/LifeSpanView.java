/*
 * Displays a lived-span figure as a label plus a bar drawn across this view's own canvas. init
 * inflates the label layout into this view and prepares the fill paint. setLifeSpan or setAge
 * stores the age shown, and startAnimation then grows the bar and counts the label up from zero
 * over one second. Both the label and the bar read the shared mAge and mRatio fields.
 */
package com.fenvolia.nosmoke.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolia.nosmoke.R;

public class LifeSpanView extends LinearLayout {

	/**
	 * Milliseconds in one day, used to turn a millisecond span into whole years.
	 */
	private static final long DAY_UNIT = 86400000;
	private static final int ANIMATION_DURATION = 1000;
	
	TextView mTextView = null;
	long mLifeSpan = 0;
	float mAge = 0;
	float mRatio = 0;
	int mBackgroundColor = Color.rgb(255, 255, 255);
	int mColor = Color.rgb(87, 183, 219);
	Paint mPaint = null;
	/**
	 * Field initializers run after the superclass constructor has set the context, so the resource
	 * lookup here works before init is called.
	 */
	String mStringAge = getResources().getString(R.string.age);
	
	
	public LifeSpanView(Context context) {
		super(context);
		init(context);
	}
	
	public LifeSpanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public LifeSpanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated layout to this view, so the returned root is this
		// LinearLayout itself.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.main_lifespan, this, true);
		mTextView = (TextView) layout.findViewById(R.id.textViewAge);
		
		mPaint = new Paint();
		mPaint.setColor(mColor);
		mPaint.setStyle( Paint.Style.FILL );
		
		setBackgroundColor(mBackgroundColor);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		// mAge is read as a percent of the width and mRatio as animation progress out of 100; e.g.
		// width 1000, age 40, ratio 100 gives 10 * 40 * 1 = 400 px, and ratio stays 0 until
		// startAnimation runs, so no bar is drawn before then.
		int endX = (int) (((float)width / 100) * mAge * mRatio / 100);
		
		canvas.drawRect(0, 0, endX, height, mPaint); 
	}
	
	
	public void setColor(int color, int backgroundColor) {
		mColor = color;
		mBackgroundColor = backgroundColor;
		mPaint.setColor(mColor);
		setBackgroundColor(mBackgroundColor);
	}
	
	public void setLifeSpan(long lifeSpanMillis) {
		mLifeSpan = lifeSpanMillis;
		// The int cast keeps only whole years, so a span of 40.9 years is stored and shown as
		// 40.0.
		mAge = (int) (lifeSpanMillis / 365 / DAY_UNIT);
		mTextView.setText(String.format("%2.1f%s", mAge, mStringAge));
	}
	
	public void setAge(float age) {
		mAge = age;
		mTextView.setText(String.format("%2.1f%s", mAge, mStringAge));
	}
	
	public void startAnimation() {
		ValueAnimator anim = ValueAnimator.ofFloat(0, 100);
		anim.setDuration(ANIMATION_DURATION);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    @Override
		    public void onAnimationUpdate(ValueAnimator animation) {
		        // The animator runs from 0 to 100, so the displayed age goes from zero to mAge and
		        // invalidate makes onDraw repaint the bar at the same ratio.
		        mRatio = (Float) animation.getAnimatedValue();
		        float animatedAge = mAge * mRatio / 100;
		        mTextView.setText(String.format("%2.1f%s", animatedAge, mStringAge));
		        mTextView.invalidate();
		        invalidate();
		    }
		});
		anim.start();
	}
	
}
