/*
 * Shows a percentage as a ring with a centred text label inflated from a layout. setPercent only
 * stores the target; startAnimation animates a value from 0 up to that target, and each frame
 * writes the label and requests a redraw. onDraw then paints a full gray ring with a coloured arc
 * on top, sized by the current animated value. cancelAnimation stops the animator that was started
 * most recently.
 */
package com.fenvolia.nosmoke.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolia.nosmoke.R;

public class CircleEffectView extends LinearLayout {

    TextView mTextView = null;
    Paint mPaintOutline = null;
    Paint mPaintStroke = null;
    double mPercent = 0;
    float  mAnimatedPercent = 0;
    ValueAnimator mAnimator = null;

    public CircleEffectView(Context context) {
        super(context);
        init(context);
    }

    public CircleEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setPercent(double percent) {
        mPercent = percent;
    }

    public void startAnimation(long animationTime, long delay) {
        // Each call builds a new animator that starts from 0, so a repeat call replays from empty.
        // Only the newest animator is kept, so cancelAnimation reaches only that one.
        mAnimator = ValueAnimator.ofFloat(0, (float)mPercent);
        mAnimator.setDuration(animationTime);
        mAnimator.setStartDelay(delay);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnimatedPercent = (float)animation.getAnimatedValue();
                // The int cast truncates, so an animated value of 99.7 shows as "99%".
                mTextView.setText(String.format("%d%%", (int)mAnimatedPercent));
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void cancelAnimation() {
        if (mAnimator != null) mAnimator.cancel();
    }

    void init(Context context) {
        // A LinearLayout, as a ViewGroup, skips onDraw by default; clearing this flag is what lets
        // the rings be painted.
        setWillNotDraw(false);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(
                R.layout.main_effect_circle_item, this, true);

        mTextView = (TextView)layout.findViewById(R.id.tv_circle_percentage);

        mPaintOutline = new Paint();
        mPaintOutline.setAntiAlias(true);
        mPaintOutline.setStyle(Paint.Style.STROKE);
        mPaintOutline.setStrokeWidth(7);
        mPaintOutline.setColor(getResources().getColor(R.color.gray_ddd));

        mPaintStroke = new Paint();
        mPaintStroke.setAntiAlias(true);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(7);
        mPaintStroke.setColor(getResources().getColor(R.color.food));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        // The 10-pixel inset keeps the 7-pixel stroke inside the view; in a view that is not
        // square, the ring becomes an oval.
        RectF rect = new RectF(10, 10, width - 10, height - 10);
        canvas.drawArc(rect, -90, 360, false, mPaintOutline);
        // Percent becomes sweep degrees, drawn clockwise from -90, the top: 25 gives 90 degrees, a
        // quarter ring.
        float angle = mAnimatedPercent * 360.0f / 100.0f;
        canvas.drawArc(rect, -90, angle, false, mPaintStroke);
    }
}
