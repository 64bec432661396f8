/*
 * Builds a form for logging one exercise session, with the time of day, the exercise type, the
 * duration in minutes, a memo and a random encouraging message. The constructors inflate the
 * layout, load strings and preferences, then wire each row to a picker, chooser or editor dialog
 * and draw the starting values. Callers can fill the form from a stored Smoking record with
 * setSmokingInfo. They read the results back through getCalendar, getExerciseName,
 * getExerciseNameIndex, getExerciseTime and getMemo. All shared state lives in fields that the
 * click handlers and update methods read and write on the UI thread, so init must finish before
 * any setter is used.
 */
package com.fenvolia.nosmoke.dialogs;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.db.Smoking;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Every constructor funnels into init, so every field below that holds a view is filled before a
 * caller can reach the public setters, which write to those views directly.
 */
public class MainWorkoutDialog extends LinearLayout {
    LinearLayout mLinearLayoutRoot = null;

    LinearLayout mLinearLayoutTime = null;
    TextView mTextViewAMPM = null;
    TextView mTextViewTime = null;

    LinearLayout mLinearLayoutType = null;
    TextView mTextViewWorkoutName = null;
    ImageView mImageViewEditName = null;

    LinearLayout mLinearLayoutExerciseTime = null;
    LinearLayout mLinearLayoutController = null;
    TextView mTextViewCount = null;
    ImageView mImageViewFastLeft = null;
    ImageView mImageViewLeft = null;
    ImageView mImageViewRight = null;
    ImageView mImageViewFastRight = null;

    ImageView mImageViewBubble30 = null;
    ImageView mImageViewBubble60 = null;
    ImageView mImageViewBubble90 = null;
    ImageView mImageViewBubbleMore = null;

    TextView mTextViewBubble30 = null;
    TextView mTextViewBubble60 = null;
    TextView mTextViewBubble90 = null;

    ImageView mImageViewBubbleMoreIcon = null;

    LinearLayout mLinearLayoutMemo = null;
    TextView mTextViewMemo = null;

    LinearLayout mLinearLayoutMessage = null;
    ImageView mImageViewMessageIcon = null;
    TextView mTextViewMessage = null;

    /**
     * Mirror the hour and minute currently shown. The time picker opens at these values, and
     * updateTime is the only method that writes them.
     */
    int mHours = 0;
    int mMinutes = 0;

    List<String> mListWorkoutNames = null;
    String mWorkoutName0, mWorkoutName1, mWorkoutName2, mWorkoutName3, mWorkoutName4, mLastExerciseName;

    /**
     * mCount is the duration in minutes and is kept within mMin..mMax by every step handler. Its
     * starting value of 30 is replaced in init by the last duration saved in preferences.
     */
    int mCount = 30;
    int mMin = 1;
    int mMax = 990;

    String mMemo = "";

    String mStringPrompt;
    String mStringEdit;
    String mStringYes;
    String mStringNo;
    String mStringAM;
    String mStringPM;
    String mStringOK;
    String mStringCancel;
    String mStringMemo;

    /**
     * The array is filled as a field initializer, which runs after the LinearLayout super
     * constructor and before init, so getResources is already usable here. generateMessage draws
     * from its seven entries.
     */
    String[] mWorkoutMessages = {
            getResources().getString(R.string.workout_message1),
            getResources().getString(R.string.workout_message2), getResources().getString(R.string.workout_message3),
            getResources().getString(R.string.workout_message4), getResources().getString(R.string.workout_message5),
            getResources().getString(R.string.workout_message6), getResources().getString(R.string.workout_message7)
    };

    int mLastWorkoutIndex = 0;

    /**
     * Holds the last saved duration from preferences. init copies it into mCount and picks the
     * matching bubble.
     */
    int mLastExerciseTime = 30;

    Smoking mSmoking = null;

    /**
     * Starts at the current date and time. getCalendar hands out this same instance, so a caller
     * sees every later change made by the time picker or setSmokingInfo.
     */
    Calendar mCalendar = Calendar.getInstance();

    private AdView mAdView = null;
    /**
     * Set once the banner has been added to the root layout. It keeps later onAdLoaded calls from
     * adding the same view a second time.
     */
    private boolean mIsAttached = false;

    AppCompatActivity mActivity = null;

    public MainWorkoutDialog(Context context) {
        super(context);
        init(context);
    }

    public MainWorkoutDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainWorkoutDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The handler is created with the constructing thread's looper, so RepeatUpdater runs on the
     * UI thread. It can therefore touch the count views directly.
     */
    private Handler mRepeatHandler = new Handler();

    /**
     * These are raised by a long press on the right or left arrow and lowered by that arrow's
     * touch listener on ACTION_UP or ACTION_CANCEL. While a flag is raised, RepeatUpdater keeps
     * rescheduling itself.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;

    /**
     * Adds one minute and clamps at mMax. For example, at 990 the count stays 990. It then redraws
     * the number.
     */
    public void increment() {
        mCount++;
        if (mCount > mMax) {
            mCount = mMax;
        }
        updateCount();
    }

    /**
     * Each run steps the count once and posts a fresh updater 50 ms later, so a held arrow changes
     * the count about twenty times a second. Once both flags are false, run does nothing and posts
     * nothing, which ends the chain. Increment is checked first, so it wins if both flags were
     * ever raised.
     */
    class RepeatUpdater implements Runnable {
        public void run() {
            if (mAutoIncrement) {
                increment();
                mRepeatHandler.postDelayed(new RepeatUpdater(), 50);
            } else if (mAutoDecrement) {
                decrement();
                mRepeatHandler.postDelayed(new RepeatUpdater(), 50);
            }
        }
    }

    /**
     * Only steps down while the count is above mMin, so holding the left arrow stops at 1 rather
     * than going below it.
     */
    public void decrement() {
        if (mCount > mMin) {
            mCount--;
        }
        updateCount();
    }

    /**
     * When set, the time picker is shown through this activity's fragment manager. Otherwise the
     * click handler falls back to MainActivity.getActivity().
     */
    public void setActivity(AppCompatActivity activity) {
        mActivity = activity;
    }

    /**
     * Keeps mMemo and the shown text in step. mMemo seeds the memo editor, and the text view is
     * what getMemo returns.
     */
    private void setMemo(String str) {
        mMemo = str;
        mTextViewMemo.setText(str);
    }

    /**
     * Reads from the text view, not from mMemo. The result is whatever the memo editor or setMemo
     * last put on screen.
     */
    public String getMemo() {
        return mTextViewMemo.getText().toString();
    }

    /**
     * Shows the name's slot in the list but leaves mLastWorkoutIndex as it was. After this call,
     * getExerciseNameIndex still reports the index from preferences or from the last pick in the
     * chooser.
     */
    public void setExerciseName(String exercise) {
        mLastExerciseName = exercise;
        // Find the index of the name (first entry if not found)
        int index = getPositionFromName(mLastExerciseName);
        updateWorkoutName(index);
        // An unknown name falls back to slot 0 for display but is kept as given. Only an empty
        // name is replaced by the listed name. For example, "Yoga" with no match shows list[0] yet
        // getExerciseName still returns "Yoga".
        if (mLastExerciseName.isEmpty()) {
            mLastExerciseName = mListWorkoutNames.get(index);
        }
    }

    public Calendar getCalendar() {
        return mCalendar;
    }

    /**
     * Needs init to have run, since each step writes to views. The memo, name and duration are
     * applied even when the date cannot be parsed.
     */
    public void setSmokingInfo(Smoking inputSmoking) {
        mSmoking = inputSmoking;

        // Set time
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // The stored value must match the pattern exactly, for example 2000-01-31 18:05:00.000. If
        // parsing throws, the stack trace is printed and mCalendar and the shown time keep their
        // previous values.
        Date date = null;
        try {
            date = simpleDateFormat.parse(mSmoking.getDateTime());
            mCalendar.setTime(date);
            updateTime(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set memo
        setMemo(mSmoking.getMemo());

        // Set exercise name
        setExerciseName(mSmoking.getExerciseName());

        // Set exercise time
        setExerciseTime(mSmoking.getExerciseMinutes());
    }

    /**
     * The count is written and drawn first, then a bubble is chosen. A preset bubble writes its
     * own fixed value again, while the custom bubble keeps the given minutes. For example, 45
     * selects the custom bubble and shows 45.
     */
    public void setExerciseTime(int minutes) {
        mCount = minutes;
        // Update time
        updateCount();

        if (mCount == 30) {
            selectBubble(0);
        } else if (mCount == 60) {
            selectBubble(1);
        } else if (mCount == 90) {
            selectBubble(2);
        } else {
            selectBubble(3);
        }
    }

    /**
     * Returns the index from preferences, or the last item picked in the type chooser.
     * setExerciseName does not change it.
     */
    public int getExerciseNameIndex() {
        return mLastWorkoutIndex;
    }

    public String getExerciseName() {
        return mLastExerciseName;
    }

    public int getExerciseTime() {
        return mCount;
    }

    /**
     * Must run before any call to updateTime, which needs mStringAM and mStringPM, and before the
     * dialogs that use these titles and button labels.
     */
    void loadStrings() {
        mStringPrompt = getResources().getString(R.string.exercise_prompt);
        mStringEdit = getResources().getString(R.string.exercise_edit);
        mStringYes = getResources().getString(R.string.yes);
        mStringNo = getResources().getString(R.string.no);
        mStringAM = getResources().getString(R.string.am);
        mStringPM = getResources().getString(R.string.pm);
        mStringOK = getResources().getString(R.string.ok);
        mStringCancel = getResources().getString(R.string.cancel);
        mStringMemo = getResources().getString(R.string.action_memo);
    }

    /**
     * Reads the five type names, the last type index, the duration and the memo from the
     * PreferenceManager singleton. It then rebuilds mListWorkoutNames, so the list exists before
     * updateWorkoutName is first called in init.
     */
    void loadPreferences() {
        mLastWorkoutIndex = PreferenceManager.getInstance().getLastExerciseType();
        mLastExerciseTime = PreferenceManager.getInstance().getLastExerciseTime();

        mWorkoutName0 = PreferenceManager.getInstance().getExerciseTypeName(0);
        mWorkoutName1 = PreferenceManager.getInstance().getExerciseTypeName(1);
        mWorkoutName2 = PreferenceManager.getInstance().getExerciseTypeName(2);
        mWorkoutName3 = PreferenceManager.getInstance().getExerciseTypeName(3);
        mWorkoutName4 = PreferenceManager.getInstance().getExerciseTypeName(4);

        // The name comes straight from preferences for the saved index, so it matches
        // mListWorkoutNames at that index once the list is built on the next line.
        mLastExerciseName = PreferenceManager.getInstance().getExerciseTypeName(mLastWorkoutIndex);

        makeWorkoutNames();

        mMemo = PreferenceManager.getInstance().getLastWorkoutMemo();
    }

    /**
     * Always builds a fresh list of exactly five names in slot order 0 to 4, so a list position
     * equals the preference index used by getExerciseTypeName. The chooser, updateWorkoutName and
     * the edit handler all rely on that order.
     */
    void makeWorkoutNames() {
        if (mListWorkoutNames != null) {
            mListWorkoutNames.clear();
            mListWorkoutNames = null;
        }

        mListWorkoutNames = new ArrayList<String>();
        mListWorkoutNames.add(mWorkoutName0);
        mListWorkoutNames.add(mWorkoutName1);
        mListWorkoutNames.add(mWorkoutName2);
        mListWorkoutNames.add(mWorkoutName3);
        mListWorkoutNames.add(mWorkoutName4);
    }

    /**
     * Requests a banner ad and inserts it only once it has loaded. Until then, the layout shows no
     * empty ad slot.
     */
    private void setupLiteVersion(Context context) {
        mAdView = new AdView(context);
        mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Placed at index 0, the banner sits above every other row of the root layout. The
                // flag stops a later load from calling addView again on a view that already has a
                // parent.
                if (!mIsAttached) {
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    mLinearLayoutRoot.addView(mAdView, 0, params);
                    mIsAttached = true;
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * The order of steps matters here. Strings and preferences are loaded before any view is
     * drawn, the root is found before the ad listener can use it, and the count's arrow views and
     * the text view are found before selectBubble or updateCount touch them.
     */
    void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.main_workout_dialog, this, true);

        // Load strings
        loadStrings();

        // Load preferences
        loadPreferences();

        // Must be assigned before setupLiteVersion, because its ad listener adds the banner to
        // this layout.
        mLinearLayoutRoot = (LinearLayout) rootView.findViewById(R.id.linearLayoutRoot);

        setupLiteVersion(context);

        mLinearLayoutTime = (LinearLayout) rootView.findViewById(R.id.ll_workout_time);
        mTextViewAMPM = (TextView) rootView.findViewById(R.id.tv_control_ampm);
        mTextViewTime = (TextView) rootView.findViewById(R.id.tv_control_time);
        // Opens a radial time picker at the shown hour and minute. On confirm, only the hour and
        // minute of mCalendar change, so its date part stays as set by the constructor or by
        // setSmokingInfo.
        mLinearLayoutTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RadialTimePickerDialogFragment.OnTimeSetListener listener = new RadialTimePickerDialogFragment.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                        // Set time
                        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        mCalendar.set(Calendar.MINUTE, minute);
                        updateTime(hourOfDay, minute);
                    }
                };
                RadialTimePickerDialogFragment timePickerDialog = RadialTimePickerDialogFragment.newInstance(listener, mHours, mMinutes, false);
                timePickerDialog.setThemeCustom(R.style.WorkoutTimePickerDialog);
                timePickerDialog.setDoneText(mStringOK);
                // The tag lets the fragment manager identify the picker. Without a set activity,
                // the picker depends on MainActivity.getActivity() returning a live activity.
                if (mActivity == null) {
                    timePickerDialog.show(MainActivity.getActivity().getSupportFragmentManager(), "WorkoutTimePickerDialog");
                } else {
                    timePickerDialog.show(mActivity.getSupportFragmentManager(), "WorkoutTimePickerDialog");
                }
            }
        });

        // Set initial time
        updateTime(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));

        mLinearLayoutType = (LinearLayout) rootView.findViewById(R.id.ll_workout_type);
        mTextViewWorkoutName = (TextView) rootView.findViewById(R.id.tv_workout_name);
        mImageViewEditName = (ImageView) rootView.findViewById(R.id.iv_exercise_setting);

        // Lists the five current names. Picking one updates the index, the name and the label at
        // once, but nothing is saved to preferences here.
        mLinearLayoutType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(v.getContext());
                qustomDialogBuilder
                        .setTitle(mStringPrompt)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setItems(
                                mListWorkoutNames.toArray(new CharSequence[mListWorkoutNames.size()]),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {
                                        mLastWorkoutIndex = item;
                                        mLastExerciseName = mListWorkoutNames.get(item);
                                        updateWorkoutName(item);
                                        dialog.dismiss();
                                    }
                                }
                        )
                        .show();
            }
        });

        // Shows the name for the saved index, which loadPreferences has already placed into
        // mListWorkoutNames.
        updateWorkoutName(mLastWorkoutIndex);

        mLinearLayoutExerciseTime = (LinearLayout) rootView.findViewById(R.id.ll_workout_exercisetime);
        mImageViewBubble30 = (ImageView) rootView.findViewById(R.id.iv_workout_30m);
        mImageViewBubble60 = (ImageView) rootView.findViewById(R.id.iv_workout_1h);
        mImageViewBubble90 = (ImageView) rootView.findViewById(R.id.iv_workout_2h);
        mImageViewBubbleMore = (ImageView) rootView.findViewById(R.id.iv_workout_custom);
        mImageViewBubble30.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBubble(0);
            }
        });
        mImageViewBubble60.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBubble(1);
            }
        });
        mImageViewBubble90.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBubble(2);
            }
        });
        mImageViewBubbleMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBubble(3);
            }
        });

        mTextViewBubble30 = (TextView) rootView.findViewById(R.id.tv_workout_30m);
        mTextViewBubble60 = (TextView) rootView.findViewById(R.id.tv_workout_1h);
        mTextViewBubble90 = (TextView) rootView.findViewById(R.id.tv_workout_2h);

        mImageViewBubbleMoreIcon = (ImageView) rootView.findViewById(R.id.iv_workout_custom_icon);

        mLinearLayoutController = (LinearLayout) rootView.findViewById(R.id.ll_workout_controller);
        mTextViewCount = (TextView) rootView.findViewById(R.id.tv_control_number);
        mImageViewFastLeft = (ImageView) rootView.findViewById(R.id.iv_control_fast_left);
        mImageViewLeft = (ImageView) rootView.findViewById(R.id.iv_control_left);
        mImageViewRight = (ImageView) rootView.findViewById(R.id.iv_control_right);
        mImageViewFastRight = (ImageView) rootView.findViewById(R.id.iv_control_fast_right);
        initCountControllers();

        // Set initial value from the last exercise time
        mCount = mLastExerciseTime;
        updateCount();

        // This matches the mapping in setExerciseTime. 30, 60 and 90 light their preset bubbles,
        // and any other saved duration opens the custom arrows with the saved value kept.
        if (mCount == 30) {
            selectBubble(0);
        } else if (mCount == 60) {
            selectBubble(1);
        } else if (mCount == 90) {
            selectBubble(2);
        } else {
            selectBubble(3);
        }

        mLinearLayoutMemo = (LinearLayout) rootView.findViewById(R.id.ll_workout_memo);
        mTextViewMemo = (TextView) rootView.findViewById(R.id.tv_workout_memo);
        mTextViewMemo.setText(mMemo);
        mLinearLayoutMemo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The editor starts from mMemo, not from the text view. OK writes the edited text
                // to both, while Cancel has no listener and leaves both unchanged.
                final MainMemoDialog memoDialog = new MainMemoDialog(mLinearLayoutMemo.getContext());
                memoDialog.setMemo(mMemo);
                QustomDialogBuilder dialogBuilder = new QustomDialogBuilder(v.getContext())
                        .setTitle(mStringMemo)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(memoDialog);
                dialogBuilder.setPositiveButton(mStringOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String memo = memoDialog.getMemo();
                        mMemo = memo;
                        mTextViewMemo.setText(memo);
                    }
                });
                dialogBuilder.setNegativeButton(mStringCancel, null);
                dialogBuilder.show();
            }
        });

        mLinearLayoutMessage = (LinearLayout) rootView.findViewById(R.id.ll_workout_message);
        mImageViewMessageIcon = (ImageView) rootView.findViewById(R.id.iv_workout_message_icon);
        mTextViewMessage = (TextView) rootView.findViewById(R.id.textViewMessage);
        mLinearLayoutMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                generateMessage();
            }
        });
        // Shows one message as soon as the form is built. Tapping the message row draws another,
        // which may repeat the current one.
        generateMessage();
    }

    /**
     * Exactly one of the four bubbles ends up selected with white text, and the others are cleared
     * to dark gray. Each preset also overwrites mCount with its minutes. Index 3 keeps mCount
     * unchanged, enables the four arrows and slides them back to their place. Any other index
     * disables the arrows and moves them 500 px outward, left ones to the left and right ones to
     * the right, over 200 ms.
     */
    void selectBubble(int index) {
        if (index == 0) {
            mImageViewBubble30.setSelected(true);
            mTextViewBubble30.setTextColor(Color.WHITE);
            mCount = 30;
            updateCount();
        } else {
            mImageViewBubble30.setSelected(false);
            mTextViewBubble30.setTextColor(Color.DKGRAY);
        }

        if (index == 1) {
            mImageViewBubble60.setSelected(true);
            mTextViewBubble60.setTextColor(Color.WHITE);
            mCount = 60;
            updateCount();
        } else {
            mImageViewBubble60.setSelected(false);
            mTextViewBubble60.setTextColor(Color.DKGRAY);
        }

        if (index == 2) {
            mImageViewBubble90.setSelected(true);
            mTextViewBubble90.setTextColor(Color.WHITE);
            mCount = 90;
            updateCount();
        } else {
            mImageViewBubble90.setSelected(false);
            mTextViewBubble90.setTextColor(Color.DKGRAY);
        }

        // The custom bubble has no text label to recolor. Its state is shown through the bubble
        // and its icon instead.
        if (index == 3) {    // Custom
            mImageViewBubbleMore.setSelected(true);

            mImageViewBubbleMoreIcon.setSelected(true);
            mImageViewFastLeft.setEnabled(true);
            mImageViewLeft.setEnabled(true);
            mImageViewRight.setEnabled(true);
            mImageViewFastRight.setEnabled(true);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(mImageViewFastLeft, "translationX", 0),
                    ObjectAnimator.ofFloat(mImageViewLeft, "translationX", 0),
                    ObjectAnimator.ofFloat(mImageViewRight, "translationX", 0),
                    ObjectAnimator.ofFloat(mImageViewFastRight, "translationX", 0)
            );
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.setDuration(200);
            animatorSet.start();
        } else {
            mImageViewBubbleMore.setSelected(false);

            mImageViewBubbleMoreIcon.setSelected(false);

            mImageViewFastLeft.setEnabled(false);
            mImageViewLeft.setEnabled(false);
            mImageViewRight.setEnabled(false);
            mImageViewFastRight.setEnabled(false);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(mImageViewFastLeft, "translationX", -500),
                    ObjectAnimator.ofFloat(mImageViewLeft, "translationX", -500),
                    ObjectAnimator.ofFloat(mImageViewRight, "translationX", 500),
                    ObjectAnimator.ofFloat(mImageViewFastRight, "translationX", 500)
            );
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.setDuration(200);
            animatorSet.start();
        }
    }

    /**
     * Converts a 24-hour value to a 12-hour display. For example, 13:05 shows PM 01:05, 12:30
     * shows PM 12:30, and 0:15 shows AM 00:15, since only hours of 12 and above are changed.
     */
    void updateTime(int hour, int minute) {
        mHours = hour;
        mMinutes = minute;

        int hourForDisplay = mHours;
        String strAMPM = mStringAM;
        if (mHours == 12) {
            strAMPM = mStringPM;
        } else if (mHours > 12) {
            hourForDisplay = hourForDisplay - 12;
            strAMPM = mStringPM;
        }

        String strTime = String.format("%02d:%02d", hourForDisplay, mMinutes);
        mTextViewAMPM.setText(strAMPM);
        mTextViewTime.setText(strTime);
    }

    /**
     * Compares the name against the five names in slot order, and the first exact match wins, so a
     * duplicate name always resolves to its lower slot. A name with no match yields 0.
     */
    int getPositionFromName(String name) {
        int index = 0;
        if (name.compareTo(mWorkoutName0) == 0) {
            index = 0;
        } else if (name.compareTo(mWorkoutName1) == 0) {
            index = 1;
        } else if (name.compareTo(mWorkoutName2) == 0) {
            index = 2;
        } else if (name.compareTo(mWorkoutName3) == 0) {
            index = 3;
        } else if (name.compareTo(mWorkoutName4) == 0) {
            index = 4;
        }
        return index;
    }

    /**
     * The plain arrows step by 1 and the fast arrows by 10, each clamped to mMin..mMax. For
     * example, 5 minus 10 gives 1, and 985 plus 10 gives 990. Only the plain arrows repeat when
     * held.
     */
    void initCountControllers() {
        mImageViewFastLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCount -= 10;
                if (mCount < mMin) {
                    mCount = mMin;
                }
                updateCount();
            }
        });

        mImageViewLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCount--;
                if (mCount < mMin) {
                    mCount = mMin;
                }
                updateCount();
            }
        });

        // Returning true consumes the long press, so the click listener adds no step on release.
        mImageViewLeft.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoDecrement = true;
                mRepeatHandler.post(new RepeatUpdater());
                return true;
            }
        });

        // Returning false lets the view go on handling the event, so the click and long-press
        // listeners still fire. This listener only clears the repeat flag when the finger lifts or
        // the gesture is cancelled.
        mImageViewLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) { // for decrement function
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement) {
                    mAutoDecrement = false;
                }
                return false;
            }
        });

        mImageViewRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCount++;
                if (mCount > mMax) {
                    mCount = mMax;
                }
                updateCount();
            }
        });

        mImageViewRight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAutoIncrement = true;
                mRepeatHandler.post(new RepeatUpdater());
                return true;
            }
        });

        // Ends the auto-increment chain in the same way as the left arrow. Once the flag is
        // cleared, the next scheduled RepeatUpdater run does nothing and posts nothing.
        mImageViewRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) { // for increment function
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement) {
                    mAutoIncrement = false;
                }
                return false;
            }
        });

        mImageViewFastRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCount += 10;
                if (mCount > mMax) {
                    mCount = mMax;
                }
                updateCount();
            }
        });

        // On Yes, the five names replace the current ones, the list is rebuilt and saved. The
        // shown name and mLastExerciseName are taken again for the unchanged mLastWorkoutIndex. No
        // leaves everything as it was.
        mImageViewEditName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final MainWorkoutTypeDialog mainWorkoutTypeDialog = new MainWorkoutTypeDialog(v.getContext());
                QustomDialogBuilder dialogBuilder = new QustomDialogBuilder(v.getContext())
                        .setTitle(mStringEdit)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(mainWorkoutTypeDialog);
                dialogBuilder.setPositiveButton(mStringYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mWorkoutName0 = mainWorkoutTypeDialog.getExerciseTypeName(0);
                        mWorkoutName1 = mainWorkoutTypeDialog.getExerciseTypeName(1);
                        mWorkoutName2 = mainWorkoutTypeDialog.getExerciseTypeName(2);
                        mWorkoutName3 = mainWorkoutTypeDialog.getExerciseTypeName(3);
                        mWorkoutName4 = mainWorkoutTypeDialog.getExerciseTypeName(4);

                        makeWorkoutNames();
                        mLastExerciseName = mListWorkoutNames.get(mLastWorkoutIndex);

                        updateWorkoutName(mLastWorkoutIndex);

                        // Save to preferences
                        PreferenceManager.getInstance().setExerciseTypeName(mWorkoutName0, mWorkoutName1, mWorkoutName2, mWorkoutName3, mWorkoutName4);
                    }
                });
                dialogBuilder.setNegativeButton(mStringNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialogBuilder.show();
            }
        });
    }

    /**
     * Picks an index in 0..length-1 from a new Random on each call. The icon then pops from 60% to
     * full size over 200 ms, with an overshoot.
     */
    void generateMessage() {
        Random random = new Random();
        int rand = random.nextInt(mWorkoutMessages.length);
        String str = mWorkoutMessages[rand];
        mTextViewMessage.setText(str);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(mImageViewMessageIcon, "scaleX", 0.6f, 1.0f),
                ObjectAnimator.ofFloat(mImageViewMessageIcon, "scaleY", 0.6f, 1.0f)
        );
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    /**
     * The index must lie in 0..4, the range of the list rebuilt by makeWorkoutNames.
     */
    void updateWorkoutName(int index) {
        String str = mListWorkoutNames.get(index);
        mTextViewWorkoutName.setText(str);
    }

    /**
     * Every change to mCount goes through here to reach the screen. A handler that skips it would
     * leave the shown number out of step with getExerciseTime.
     */
    void updateCount() {
        String str = String.format("%d", mCount);
        mTextViewCount.setText(str);
    }
}
