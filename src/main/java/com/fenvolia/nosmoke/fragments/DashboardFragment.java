/*
 * Builds the views and click handlers once in onCreateView; each onResume then runs refresh, which
 * fills every figure from PreferenceManager and rebuilds the graph from DBSmokingHelper. A Handler
 * re-posts mTick every second until onPause removes it, and each tick updates only the timer and
 * the cigarette count. mGraphMode keeps the chosen series across refreshes, and selectGraphMode is
 * the one place that sets the mode and the label colours. Each tap on the timer builds a new
 * effect dialog and keeps it in mEffectDialog, so that its close handlers can stop its animations.
 */
package com.fenvolia.nosmoke.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.Utils;
import com.fenvolia.nosmoke.db.DBSmokingHelper;
import com.fenvolia.nosmoke.dialogs.MainEffectDialog;
import com.fenvolia.nosmoke.views.LifeSpanView;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;
import com.fenvolia.nosmoke.views.TimerView;
import com.fenvolia.nosmoke.views.graph.GraphData;
import com.fenvolia.nosmoke.views.graph.GraphView;

import java.text.NumberFormat;
import java.util.Calendar;

/**
 * The dashboard, page 0 of MainActivity: the time since the quit moment, what quitting has saved
 * and what smoking cost before, the age against the expected lifespan, and the last seven days'
 * records. It reloads whenever it resumes; MainActivity.setDirty(true) has it rebuilt, and so
 * reloaded, when a page is next selected.
 */
public class DashboardFragment extends Fragment {

    /**
     * One second in milliseconds, used both as the delay before the first tick and as the delay
     * between ticks.
     */
    private static final long TICK = 1000;

    TimerView mTimerView = null;
    TextView mTextViewCigs = null;
    TextView mTextViewSavePrice = null;
    TextView mTextViewSaveTime = null;
    TextView mTextViewLostPrice = null;
    TextView mTextViewTotalSmoke = null;
    TextView mTextViewLostTime = null;
    TextView mTextViewReduceLife = null;
    LifeSpanView mLifeSpanViewAge = null;
    LifeSpanView mLifeSpanViewExpected = null;
    LifeSpanView mLifeSpanViewFuture = null;
    GraphView mGraphView = null;
    TextView mTextViewGraphSmoking = null;
    TextView mTextViewGraphDrinking = null;
    TextView mTextViewGraphWorkout = null;

    /**
     * Created in onCreateView, and used by loadGraph for its seven-day queries, so refresh can
     * only run once the view exists, as onResume guarantees.
     */
    DBSmokingHelper mDatabaseHelper = null;
    MainEffectDialog mEffectDialog = null;
    /**
     * Starts on the smoking series and outlives each refresh, because refresh hands it back to
     * selectGraphMode.
     */
    int mGraphMode = GraphView.GRAPHMODE_SMOKE;

    String mStringYears;
    String mStringDays;
    String mStringEA;
    String mStringEffectTitle;
    String mStringYes;

    /**
     * The no-argument Handler posts to the looper of the thread that creates the fragment, so
     * mTick touches the views on that thread.
     */
    final Handler mHandler = new Handler();
    final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            updateTimer();
            // The post comes after the update, so each delay counts from the end of this run and
            // only one pending tick exists at a time.
            mHandler.postDelayed(this, TICK);
        }
    };

    /**
     * The texts are cached here because updateTimer uses mStringEA on every tick; this must run
     * before refresh or any tick.
     */
    void loadStrings() {
        mStringYears = getResources().getString(R.string.space_years);
        mStringDays = getResources().getString(R.string.space_days);
        mStringEA = getResources().getString(R.string.ea);
        mStringEffectTitle = getResources().getString(R.string.nosmoke_effect);
        mStringYes = getResources().getString(R.string.yes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // container only supplies layout params.
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        loadStrings();
        mDatabaseHelper = new DBSmokingHelper(view.getContext());

        mTimerView = (TimerView) view.findViewById(R.id.timer_dashboard);
        mTextViewCigs = (TextView) view.findViewById(R.id.tv_dashboard_cigs);
        mTextViewSavePrice = (TextView) view.findViewById(R.id.tv_dashboard_save_price);
        mTextViewSaveTime = (TextView) view.findViewById(R.id.tv_dashboard_save_time);
        mTextViewLostPrice = (TextView) view.findViewById(R.id.tv_dashboard_lost_price);
        mTextViewTotalSmoke = (TextView) view.findViewById(R.id.tv_dashboard_total_smoke);
        mTextViewLostTime = (TextView) view.findViewById(R.id.tv_dashboard_lost_time);
        mTextViewReduceLife = (TextView) view.findViewById(R.id.tv_dashboard_reduce_life);
        mLifeSpanViewAge = (LifeSpanView) view.findViewById(R.id.lsv_dashboard_age);
        mLifeSpanViewExpected = (LifeSpanView) view.findViewById(R.id.lsv_dashboard_expected);
        mLifeSpanViewFuture = (LifeSpanView) view.findViewById(R.id.lsv_dashboard_future);
        mGraphView = (GraphView) view.findViewById(R.id.gv_dashboard);
        mTextViewGraphSmoking = (TextView) view.findViewById(R.id.tv_graph_smoking);
        mTextViewGraphDrinking = (TextView) view.findViewById(R.id.tv_graph_drinking);
        mTextViewGraphWorkout = (TextView) view.findViewById(R.id.tv_graph_workout);

        // The bars get their colours here, before refresh sets their ages and starts their
        // animations.
        int background = getResources().getColor(R.color.lighter_gray);
        mLifeSpanViewAge.setColor(getResources().getColor(R.color.workout), background);
        mLifeSpanViewExpected.setColor(getResources().getColor(R.color.food), background);
        mLifeSpanViewFuture.setColor(getResources().getColor(R.color.smoking), background);

        mTimerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEffectDialog();
            }
        });

        // A tap on the graph steps smoking -> drinking -> workout -> smoking (modes 2, 1, 0).
        mGraphView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGraphMode((mGraphMode + 2) % 3);
            }
        });
        // Each label jumps straight to its own series, whatever the current mode is.
        mTextViewGraphSmoking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGraphMode(GraphView.GRAPHMODE_SMOKE);
            }
        });
        mTextViewGraphDrinking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGraphMode(GraphView.GRAPHMODE_BEER);
            }
        });
        mTextViewGraphWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGraphMode(GraphView.GRAPHMODE_FITNESS);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh already calls updateTimer, so the first tick is posted one TICK later rather
        // than run at once.
        refresh();
        mHandler.postDelayed(mTick, TICK);
    }

    @Override
    public void onPause() {
        // Removing mTick first stops the self-reposting loop; otherwise it would keep updating the
        // views while the page is paused.
        mHandler.removeCallbacks(mTick);
        super.onPause();
    }

    /**
     * Reads every figure, the lifespan bars and the graph again, money in the stored currency and
     * spans of time as Utils.getTextFromTimeMillis writes them.
     */
    void refresh() {
        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        // getCurrencyInstance takes a Locale, so symbol and decimals follow the stored one; for
        // example Locale.US formats 12.5 as "$12.50".
        NumberFormat currency = NumberFormat.getCurrencyInstance(preferenceManager.getCurrency());

        updateTimer();
        mTextViewSavePrice.setText(currency.format(preferenceManager.getSavePrice()));
        mTextViewSaveTime.setText(Utils.getTextFromTimeMillis(mStringYears, mStringDays,
                preferenceManager.getSaveTime()));
        mTextViewLostPrice.setText(currency.format(preferenceManager.getLostPriceEx()));
        mTextViewTotalSmoke.setText(String.format("%d %s", preferenceManager.getTotalSmokeCount(), mStringEA));
        mTextViewLostTime.setText(Utils.getTextFromTimeMillis(mStringYears, mStringDays,
                preferenceManager.getLostTime()));
        mTextViewReduceLife.setText(Utils.getTextFromTimeMillis(mStringYears, mStringDays,
                preferenceManager.getReduceLifeSpan()));

        // getExpectedAge() is the years the smoking before the quit took off the average lifespan;
        // getFutureExpectedAge(average) the lifespan of a whole life of smoking.
        float average = preferenceManager.getAverageAge();
        // The three ages are set before the animations start, so each bar animates toward its new
        // value; an average of 80 with getExpectedAge() of 5 draws the middle bar at 75.
        mLifeSpanViewAge.setAge(preferenceManager.getAge());
        mLifeSpanViewExpected.setAge(average - preferenceManager.getExpectedAge());
        mLifeSpanViewFuture.setAge(preferenceManager.getFutureExpectedAge(average));
        mLifeSpanViewAge.startAnimation();
        mLifeSpanViewExpected.startAnimation();
        mLifeSpanViewFuture.startAnimation();

        // loadGraph replaces all four series, and selectGraphMode then re-applies the kept mode so
        // the shown series and the label colours agree.
        loadGraph();
        selectGraphMode(mGraphMode);
    }

    void updateTimer() {
        // Milliseconds since the stored quit moment, read fresh on every tick.
        long elapsed = System.currentTimeMillis() - PreferenceManager.getInstance().getStopDate();
        mTimerView.setTimeMillis(elapsed);
        // Long division truncates, so a unit of 1,800,000 ms with 7,200,000 ms elapsed shows 4,
        // and 7,199,999 ms shows 3.
        mTextViewCigs.setText(String.format("%d %s",
                elapsed / PreferenceManager.getInstance().getUnitForCount(), mStringEA));
    }

    /**
     * Today and the six days before it, oldest first; each point's x is its day of the month.
     */
    void loadGraph() {
        // Bottles and glasses stay separate series; the graph's mode picks which arrays it draws.
        GraphData[] smoking = new GraphData[7];
        GraphData[] bottle = new GraphData[7];
        GraphData[] glass = new GraphData[7];
        GraphData[] exercise = new GraphData[7];

        Calendar calendar = Calendar.getInstance();
        // Going back six days makes index 0 the oldest day and index 6 today; DAY_OF_YEAR
        // arithmetic rolls over month and year, so on 3 March of a non-leap year the x labels run
        // 25, 26, 27, 28, 1, 2, 3.
        calendar.add(Calendar.DAY_OF_YEAR, -6);
        for (int i = 0; i < 7; i++) {
            // Only the day of the month is kept, which stays unique within a seven-day window.
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            smoking[i] = new GraphData(day, mDatabaseHelper.getSmokingCountFromDate(calendar));
            bottle[i] = new GraphData(day, mDatabaseHelper.getBottleCountFromDate(calendar));
            glass[i] = new GraphData(day, mDatabaseHelper.getGlassCountFromDate(calendar));
            exercise[i] = new GraphData(day, mDatabaseHelper.getExerciseMinutesFromDate(calendar));
            // The calendar moves on only after all four queries for the day have read it.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        mGraphView.setGraphData(smoking, bottle, glass, exercise);
    }

    /**
     * Shows the mode's series and colours its label; the other two labels turn gray.
     */
    void selectGraphMode(int mode) {
        // When mode is none of the three constants, all three labels turn gray.
        mGraphMode = mode;
        mGraphView.setGraphMode(mode);
        int gray = getResources().getColor(R.color.gray_aaa);
        mTextViewGraphSmoking.setTextColor(mode == GraphView.GRAPHMODE_SMOKE
                ? getResources().getColor(R.color.smoking) : gray);
        mTextViewGraphDrinking.setTextColor(mode == GraphView.GRAPHMODE_BEER
                ? getResources().getColor(R.color.drinking) : gray);
        mTextViewGraphWorkout.setTextColor(mode == GraphView.GRAPHMODE_FITNESS
                ? getResources().getColor(R.color.workout) : gray);
    }

    /**
     * The effect dialog as the widget's EffectDialogActivity shows it, over the time since the
     * quit moment.
     */
    void showEffectDialog() {
        // Wrapping the activity in the Holo Light theme styles both the dialog and the custom view
        // built from this context.
        Context context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
        mEffectDialog = new MainEffectDialog(context);
        // The elapsed time is computed once, when the dialog opens, by the same subtraction
        // updateTimer uses; it does not tick afterwards.
        mEffectDialog.setCurrent(System.currentTimeMillis() - PreferenceManager.getInstance().getStopDate());

        QustomDialogBuilder builder = new QustomDialogBuilder(context)
                .setTitle(mStringEffectTitle)
                .setTitleColor(Color.WHITE)
                .setTitleBackgroundColor(getResources().getColor(R.color.food))
                .setCustomView(mEffectDialog);
        // Both the positive button and a cancel, such as back or a tap outside, call
        // cancelAnimations, so either of these ways of closing stops them.
        builder.setPositiveButton(mStringYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEffectDialog.cancelAnimations();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mEffectDialog.cancelAnimations();
            }
        });
        // show() creates the AlertDialog from the builder and displays it in one step.
        builder.show();
    }
}
