package com.fenvolia.nosmoke.caldroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * SquareTextView is a TextView with equal width and height, and it is used for
 * the date cell in CaldroidView
 * 
 */
public class SquareTextView extends TextView {

	public SquareTextView(Context context) {
		super(context);
	}

	public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height spec, so the measured height always equals the
        // width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The width is reported as the height too, which keeps the size callbacks square.
		super.onSizeChanged(w, w, oldw, oldh);
	}
}
