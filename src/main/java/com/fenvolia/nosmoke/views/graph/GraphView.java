/*
 * Draws a seven-column line chart of one of three series (smoking, glass or exercise), chosen by
 * the graph mode, over a labelled grid. setGraphData stores the arrays, picks a y-axis ceiling
 * from MAX_COUNT and starts an animation, and setGraphMode switches the series and restarts it.
 * Each animator tick writes mAnimatorIndex and invalidates the view, so onDraw redraws the grid
 * and then the selected series. drawChart uses mAnimatorIndex to reveal the line. mMaxLevel and
 * mUnitValue, set by setGraphData, are shared by the axis labels and the point scaling.
 */
package com.fenvolia.nosmoke.views.graph;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.fenvolia.nosmoke.R;

import java.text.DateFormatSymbols;

public class GraphView extends LinearLayout {

    public static final int GRAPHMODE_FITNESS = 0;
    public static final int GRAPHMODE_BEER = 1;
    public static final int GRAPHMODE_SMOKE = 2;
    String mStringBottle;
    String mStringGlass;
    String mStringEA;

    /**
     * Replaced in init by 14sp in whole pixels; it also offsets labels from the grid lines.
     */
    private float FONT_SIZE = 30;
    String[] mWeekString = DateFormatSymbols.getInstance().getShortWeekdays();
    private static final float PAD = 10;

    /**
     * Pixel gap at the top and right of the plot; the rest of each dimension is split into
     * sevenths.
     */
    float MARGIN = 50;

    // Upper bounds of the y axis; the smallest one that fits the data is chosen
    private static final int[] MAX_COUNT = {6, 12, 30, 60, 120};
    GraphData[] mSmokingData;
    GraphData[] mBottleData;
    GraphData[] mGlassData;
    GraphData[] mExerciseData;

    /**
     * Index into MAX_COUNT of the current y-axis ceiling.
     */
    int mMaxLevel = 0;
    /**
     * Value of one horizontal grid row, a sixth of the ceiling.
     */
    int mUnitValue = 1;

    private static final long ANIMATION_DURATION = 500;
    /**
     * Animation progress from 0 to 120, written by the animator in startAnimation and read by
     * drawChart.
     */
    int mAnimatorIndex = 0;

    Paint mGridInsidePaint = new Paint();
    Paint mGridOutsidePaint = new Paint();
    Paint mTextPaint = new Paint();

    Paint mLinePaint = new Paint();
    Paint mWhitePaint = new Paint();
    int mGraphMode = GRAPHMODE_SMOKE;

    PathMeasure mPathMeasure;

    public GraphView(Context context) {
        super(context);
        init(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void loadStrings() {
        mStringBottle = getResources().getString(R.string.bottle);
        mStringGlass = getResources().getString(R.string.glass);
        mStringEA = getResources().getString(R.string.ea);
    }

    public void init(Context context) {
        loadStrings();
        // 14sp converted to pixels and truncated, so text scales with the system font setting.
        FONT_SIZE = getPixels(TypedValue.COMPLEX_UNIT_SP, 14);

        mGridInsidePaint.setColor(Color.rgb(233, 233, 233));
        mGridInsidePaint.setStrokeWidth(2);

        mGridOutsidePaint.setColor(Color.rgb(202, 202, 202));
        mGridOutsidePaint.setStrokeWidth(5);
        mGridOutsidePaint.setStyle(Paint.Style.STROKE);

        mTextPaint.setColor(Color.rgb(126, 126, 126));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(FONT_SIZE);

        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.rgb(251, 183, 144));
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeWidth(3);

        mWhitePaint.setColor(Color.rgb(255, 255, 255));
        // LinearLayout, as a ViewGroup, skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        invalidate();
    }

    /**
     * Only the three GRAPHMODE values draw a line; any other value leaves just the grid.
     */
    public void setGraphMode(int mode) {
        mGraphMode = mode;
        startAnimation();
    }

    /**
     * smokingData, glassData and exerciseData must be non-null because their values are scanned,
     * while bottleData is only stored. smokingData also needs at least seven entries for the x
     * labels in drawGrid.
     */
    public void setGraphData(GraphData[] smokingData, GraphData[] bottleData, GraphData[] glassData, GraphData[] exerciseData) {

        mSmokingData = smokingData;
        mBottleData = bottleData;
        mGlassData = glassData;
        mExerciseData = exerciseData;

        double maxData = 0;

        for (GraphData d : mSmokingData) {
            if (d.getY() > maxData) {
                maxData = d.getY();
            }
        }

        for (GraphData d : mGlassData) {
            if (d.getY() > maxData) {
                maxData = d.getY();
            }
        }

        for (GraphData d : mExerciseData) {
            // Exercise values are divided by 60, as drawChart does in fitness mode, so they fit
            // the same axis.
            if (d.getY()/60 > maxData) {
                maxData = d.getY()/60;
            }
        }

        int index = 0;
        // Picks the smallest ceiling at or above the maximum: a maximum of 25 skips 6 and 12 and
        // stops at index 2 (30). Above 120 nothing matches, and mMaxLevel keeps its earlier value.
        for (int m : MAX_COUNT) {
            if (maxData <= m) {
                mMaxLevel = index;
                break;
            }
            index++;
        }

        // Six rows per axis, so a ceiling of 30 gives 5 per row; every ceiling divides by 6
        // evenly.
        mUnitValue = MAX_COUNT[mMaxLevel] / 6;

        startAnimation();

    }

    public void drawGrid(Canvas canvas) {

        int width = getWidth();
        int height = getHeight();

        // With width 750 and MARGIN 50 each column is 100 pixels wide; the left seventh holds the
        // y labels.
        float blankHorizontal = (width - MARGIN) / 7.0f;
        float blankVertical = (height - MARGIN) / 7.0f;

        // Seven vertical lines at columns 1 to 7. Each is labelled below the plot with the x value
        // of the matching smoking entry.
        for (int i = 1; i < 8; i++) {
            float x = blankHorizontal * i;
            float startY = MARGIN;
            float stopY = height - blankVertical;

            canvas.drawLine(x, startY, x, stopY, mGridInsidePaint);

            if (i != 8) {

                float centerTextY = stopY + FONT_SIZE + PAD;
                canvas.drawText(String.format("%d", (int)mSmokingData[i-1].getX()), x, centerTextY, mTextPaint);
            }
        }

        // Rows run from the top (i = 0, labelled with the ceiling) to i = 6, which falls exactly
        // on the bottom edge height - blankVertical and is labelled 0.
        for (int i = 0; i < 7; i++) {
            float startX = blankHorizontal;
            float stopX = width - MARGIN;
            float y = MARGIN + (blankVertical * i);

            canvas.drawLine(startX, y, stopX, y, mGridInsidePaint);
            canvas.drawText(String.format("%d ", (6 - i) * mUnitValue), startX - FONT_SIZE - PAD, y + PAD, mTextPaint);
        }

        // The frame is drawn last, so its thicker stroke lies over the ends of the inner lines.
        canvas.drawRect(blankHorizontal, MARGIN, width - MARGIN, height - blankVertical, mGridOutsidePaint);

    }

    public void drawChart(Canvas canvas, GraphData[] seriesData) {

        int width = getWidth();
        int height = getHeight();

        float blankHorizontal = (width - MARGIN) / 7.0f;
        float blankVertical = (height - MARGIN) / 7.0f;
        // Pixels per data unit. With height 750, MARGIN 50 and ceiling 12, blankVertical is 100,
        // so each unit is 600 / 12 = 50 pixels.
        float metricNumber = (height - MARGIN - blankVertical) / MAX_COUNT[mMaxLevel];

        Path path = new Path();

        int cp = 0;
        // Joins consecutive pairs into one path. Point a sits at column a + 1, on the grid's
        // vertical lines. With fewer than two entries the path stays empty.
        for (int a = 0; a < seriesData.length - 1; a++) {


            GraphData fromData = seriesData[a];
            GraphData toData = seriesData[a + 1];

            double fromY = fromData.getY();
            double toY = toData.getY();

            if (mGraphMode == GRAPHMODE_FITNESS) {
                fromY = fromY / 60;
                toY = toY / 60;
            }

            float fromX = blankHorizontal + (blankHorizontal * cp);
            fromY = height - blankVertical - (float) (fromY * metricNumber);

            cp++;

            float toX = blankHorizontal + (blankHorizontal * cp);
            toY = height - blankVertical - (float) (toY * metricNumber);

            // Only the first segment moves the pen; each later one continues from the previous end
            // point.
            if (a == 0) {
                path.moveTo(fromX, (float) fromY);
            }

            path.lineTo(toX, (float) toY);

        }

        mPathMeasure = new PathMeasure(path, false);

        float length = mPathMeasure.getLength();
        float distance = mPathMeasure.getLength();

        float per = (120 - mAnimatorIndex)/120.0f;

        // per falls from 1 to 0 as the animation runs. With dash and gap both equal to the full
        // length, a phase of length starts in the gap and shows nothing, while phase 0 shows the
        // whole line. At index 60 half of it is visible.
        distance = length * per;

        // Shifting the dash phase reveals the line progressively while animating
        DashPathEffect effect = new DashPathEffect(new float[]{length, length}, distance);

        mLinePaint.setPathEffect(effect);

        canvas.drawPath(path, mLinePaint);

        // Markers appear once the animator has reported a value above zero: a ring in the line
        // paint with a white centre drawn over it.
        if (mAnimatorIndex > 0) {
            int i = 0;
            for (GraphData data : seriesData) {
                double dataY = data.getY();
                // Exercise values are scaled the same way as the line above
                if (mGraphMode == GRAPHMODE_FITNESS) {
                    dataY = dataY / 60;
                }
                float fromX = blankHorizontal + (blankHorizontal * i);
                float fromY = height - blankVertical - (float) (dataY * metricNumber);

                canvas.drawCircle(fromX, fromY, 10, mLinePaint);
                canvas.drawCircle(fromX, fromY, 9, mWhitePaint);

                i++;
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setGraphData has given the series.
        if (mSmokingData == null)
            return;

        drawGrid(canvas);

        // The colour is set just before drawChart because the same paint also draws the markers.
        if (mGraphMode == GRAPHMODE_SMOKE) {
            mLinePaint.setColor(Color.rgb(185, 50, 33));
            drawChart(canvas, mSmokingData);
        }

        if (mGraphMode == GRAPHMODE_BEER) {
            mLinePaint.setColor(Color.rgb(242, 177, 92));
            drawChart(canvas, mGlassData);
        }

        if (mGraphMode == GRAPHMODE_FITNESS) {
            mLinePaint.setColor(Color.rgb(75, 102, 158));
            drawChart(canvas, mExerciseData);
        }

        super.onDraw(canvas);
    }

    /**
     * Each call resets progress and runs a new 500 ms animator from 0 to 120, redrawing on every
     * update.
     */
    void startAnimation() {
        mAnimatorIndex = 0;
        ValueAnimator animation = ValueAnimator.ofInt(0, 120);
        animation.setDuration(ANIMATION_DURATION);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnimatorIndex = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });

        animation.start();
    }

    /**
     * Uses the system display metrics and truncates toward zero, so 14sp at a scale of 2.0 gives
     * 28.
     */
    int getPixels(int dimenType, float dimenDP) {

        Resources r = Resources.getSystem();
        float px = TypedValue.applyDimension(dimenType, dimenDP, r.getDisplayMetrics());

        return (int) px;
    }

}
