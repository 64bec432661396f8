/*
 * A custom LinearLayout that inflates a drinking-entry form and keeps its state in fields: the
 * time of day, a drink type picked from five named slots, bottle and glass counts, a memo and a
 * random encouragement line. init inflates the layout, loads strings and saved preferences,
 * attaches the click, long-press and touch listeners, then restores the last counts and the
 * bottle/glass mode. The active mode decides which count the four bubbles, the arrow buttons and
 * the repeat handler change; the last bubble reveals the arrows, while the others set the count
 * directly to 0, 1 or 2. A caller can prefill the form from a Smoking record through
 * setSmokingInfo and read the results back through the getters and getCalendar. A banner ad is
 * requested on creation and inserted at the top of the root layout once it loads.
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
import android.view.ViewGroup;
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
 * Counts and mode live only in fields, and the views are redrawn by the update methods after each
 * change. Any new code that edits mBottleCount or mGlassCount must also call updateBottleCount or
 * updateGlassCount to keep the label in step.
 */
public class MainDrinkingDialog extends LinearLayout {
    /**
     * Supplies the fragment manager for the time picker; while it stays null the picker falls back
     * to MainActivity.getActivity().
     */
    private AppCompatActivity mActivity = null;
    private AdView mAdView = null;
    LinearLayout mLinearLayoutRoot = null;
    LinearLayout mLinearLayoutTime = null;
    TextView mTextViewAMPM = null;
    TextView mTextViewTime = null;
    LinearLayout mLinearLayoutType = null;
    TextView mTextViewDrinkingName = null;
    ImageView mImageViewSetting = null;
    TextView mTextViewBottleCount = null;
    TextView mTextViewGlassCount = null;
    ImageView mImageViewFastLeft = null;
    ImageView mImageViewLeft = null;
    ImageView mImageViewRight = null;
    ImageView mImageViewFastRight = null;
    ImageView mImageViewBubble0 = null;
    ImageView mImageViewBubble1 = null;
    ImageView mImageViewBubble2 = null;
    ImageView mImageViewBubbleMore = null;
    TextView mTextViewBubble0 = null;
    TextView mTextViewBubble1 = null;
    TextView mTextViewBubble2 = null;
    ImageView mImageViewBubbleMoreIcon = null;
    LinearLayout mLinearLayoutMemo = null;
    TextView mTextViewMemo = null;
    TextView mTextViewMessage = null;
    ImageView mImageViewMessageIcon = null;
    LinearLayout mLinearLayoutMessage = null;
    String mStringPrompt;
    String mStringEdit;
    String mStringYes;
    String mStringNo;
    String mStringOK;
    String mStringCancel;
    String mStringAM;
    String mStringPM;
    String mStringMemo;

    /**
     * Hour (0-23) and minute last passed to updateTime; they seed the time picker when it opens.
     */
    int mHours = 0;
    int mMinutes = 0;

    /**
     * Display names in slot order, rebuilt by makeDrinkingTypes, so a list index equals the slot
     * number 0-4 used by mAlcoholName0 to mAlcoholName4 and by getPositionFromName.
     */
    List<String> mListDrinkingTypes = null;

    String mAlcoholName0;
    String mAlcoholName1;
    String mAlcoholName2;
    String mAlcoholName3;
    String mAlcoholName4;

    /**
     * Limits applied by the arrow buttons, increment and decrement: bottles stay within 0 to 30
     * and glasses within 1 to 100.
     */
    int mBottleCount = 0;
    int mBottleMin = 0;
    int mBottleMax = 30;
    int mGlassCount = 0;
    int mGlassMin = 1;
    int mGlassMax = 100;
    /**
     * Chooses which count the bubbles, arrows and repeat steps act on: true for bottles, false for
     * glasses.
     */
    boolean mIsBottleMode = false;
    /**
     * Text of the chosen type, updated together with mLastAlcoholIndex by the picker and settings
     * handlers.
     */
    String mLastAlcoholName;
    String mMemo = "";
    /**
     * Field initializers run after the LinearLayout super constructor and before init, so
     * getResources is already usable here; generateMessage picks one of these five at random.
     */
    String[] mDrinkingMessages = {
            getResources().getString(R.string.drinking_message1),
            getResources().getString(R.string.drinking_message2),
            getResources().getString(R.string.drinking_message3),
            getResources().getString(R.string.drinking_message4),
            getResources().getString(R.string.drinking_message5)};
    /**
     * Slot index of the selected drink type, restored from preferences and changed by the type
     * picker.
     */
    int mLastAlcoholIndex = 0;
    /**
     * Counts from a previous entry; init copies them into mBottleCount and mGlassCount before
     * drawing the labels.
     */
    int mLastBottleCount = 0;
    int mLastGlassCount = 0;

    Smoking mSmoking = null;
    /**
     * Starts at the current date and time; setSmokingInfo replaces it with the record's timestamp,
     * and the time picker changes only its hour and minute.
     */
    Calendar mCalendar = Calendar.getInstance();

    /**
     * All three constructors call init, so the form is built whether the view is created in code
     * or inflated from XML.
     */
    public MainDrinkingDialog(Context context) {
        super(context);
        init(context);
    }

    public MainDrinkingDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainDrinkingDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sets the host whose fragment manager shows the time picker.
     */
    public void setActivity(AppCompatActivity activity) { mActivity = activity; }

    /**
     * Returns the field itself rather than a copy, so later picker changes show through a
     * reference a caller already holds.
     */
    public Calendar getCalendar() {
        return mCalendar;
    }

    /**
     * Keeps mMemo and the memo label in step; getMemo reads the label, so both must change
     * together.
     */
    private void setMemo(String memo)
    {
        mMemo = memo;
        mTextViewMemo.setText(mMemo);
    }

    /**
     * Reads the label text rather than mMemo; the two agree because setMemo and the memo dialog's
     * OK handler each update both.
     */
    public String getMemo()
    {
        return mTextViewMemo.getText().toString();
    }

    /**
     * Fills the form from a stored record. The timestamp must match the pattern yyyy-MM-dd
     * HH:mm:ss.SSS; if parsing throws, the stack trace is printed and the calendar and time label
     * keep their previous values, but memo, type and counts are still applied. Bottles are set
     * before glasses, and each setter reselects a bubble from the count of the active mode.
     */
    public void setSmokingInfo(Smoking si)
    {
        mSmoking = si;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        try {
            Date date = dateFormat.parse(mSmoking.getDateTime());
            mCalendar.setTime(date);
            updateTime(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setMemo(mSmoking.getMemo());
        setAlcoholTypeName(mSmoking.getAlcoholName());
        setBottleCount(mSmoking.getBottleCount());
        setGlassCount(mSmoking.getGlassCount());
    }

    /**
     * Finds the slot whose name equals the given text, falling back to slot 0 when none matches,
     * and shows that slot's name. An empty name is replaced by the name of the slot found, so the
     * getter returns what the label shows.
     */
    public void setAlcoholTypeName(String alcoholTypeName)
    {
        mLastAlcoholName = alcoholTypeName;
        int index = getPositionFromName(mLastAlcoholName);
        updateDrinkingTypeName(index);
        if(mLastAlcoholName.isEmpty())
            mLastAlcoholName = mListDrinkingTypes.get(index);
    }

    /**
     * After storing the count, the bubble is reselected from the active mode's count: 0, 1 and 2
     * map to bubbles 0-2 and anything higher to the more bubble. selectBubble then writes that
     * same value back for positions 0-2 and shows or hides the arrows.
     */
    public void setBottleCount(int bc)
    {
        mBottleCount = bc;
        updateBottleCount();
        if(mIsBottleMode)
        {
            if(mBottleCount == 0) selectBubble(0);
            else if(mBottleCount == 1) selectBubble(1);
            else if(mBottleCount == 2) selectBubble(2);
            else selectBubble(3);
        }
        else
        {
            if(mGlassCount == 0) selectBubble(0);
            else if(mGlassCount == 1) selectBubble(1);
            else if(mGlassCount == 2) selectBubble(2);
            else selectBubble(3);
        }
    }

    /**
     * Uses the same reselection as setBottleCount. In glass mode, for example, a count of 4
     * selects the more bubble and slides the arrows in, while 2 selects bubble 2.
     */
    public void setGlassCount(int gc)
    {
        mGlassCount = gc;
        updateGlassCount();
        if(mIsBottleMode)
        {
            if(mBottleCount == 0) selectBubble(0);
            else if(mBottleCount == 1) selectBubble(1);
            else if(mBottleCount == 2) selectBubble(2);
            else selectBubble(3);
        }
        else
        {
            if(mGlassCount == 0) selectBubble(0);
            else if(mGlassCount == 1) selectBubble(1);
            else if(mGlassCount == 2) selectBubble(2);
            else selectBubble(3);
        }
    }

    public String getAlcoholTypeName()
    {
        return mLastAlcoholName;
    }

    /**
     * Changes only through loadPreferences or the type picker; setAlcoholTypeName does not write
     * this field.
     */
    public int getAlcoholTypeIndex()
    {
        return mLastAlcoholIndex;
    }

    public int getBottleCount()
    {
        return mBottleCount;
    }

    public int getGlassCount() { return mGlassCount; }

    /**
     * Caches localized labels; init calls this before updateTime, which needs the AM and PM texts.
     */
    void loadStrings()
    {
        mStringPrompt = getResources().getString(R.string.drinking_prompt);
        mStringEdit = getResources().getString(R.string.drinking_edit);
        mStringYes = getResources().getString(R.string.yes);
        mStringNo = getResources().getString(R.string.no);
        mStringOK = getResources().getString(R.string.ok);
        mStringCancel = getResources().getString(R.string.cancel);
        mStringAM = getResources().getString(R.string.am);
        mStringPM = getResources().getString(R.string.pm);
        mStringMemo = getResources().getString(R.string.action_memo);
    }

    /**
     * Restores the last used type, counts, mode and memo from the PreferenceManager singleton. The
     * five names are read before makeDrinkingTypes, which copies them into the list that
     * updateDrinkingTypeName later indexes.
     */
    void loadPreferences()
    {
        mLastAlcoholIndex = PreferenceManager.getInstance().getLastAlcoholType();
        mAlcoholName0 = PreferenceManager.getInstance().getAlcoholTypeName(0);
        mAlcoholName1 = PreferenceManager.getInstance().getAlcoholTypeName(1);
        mAlcoholName2 = PreferenceManager.getInstance().getAlcoholTypeName(2);
        mAlcoholName3 = PreferenceManager.getInstance().getAlcoholTypeName(3);
        mAlcoholName4 = PreferenceManager.getInstance().getAlcoholTypeName(4);
        mLastAlcoholName = PreferenceManager.getInstance().getAlcoholTypeName(mLastAlcoholIndex);
        mLastBottleCount = PreferenceManager.getInstance().getLastBottleCount();
        mLastGlassCount = PreferenceManager.getInstance().getLastGlassCount();
        mIsBottleMode = PreferenceManager.getInstance().getLastBottleMode();
        makeDrinkingTypes();
        mMemo = PreferenceManager.getInstance().getLastDrinkingMemo();
    }

    /**
     * Replaces the list with a new one holding the five current slot names in order, which keeps a
     * list position equal to a slot number.
     */
    void makeDrinkingTypes()
    {
        if(mListDrinkingTypes != null) {
            mListDrinkingTypes.clear();
            mListDrinkingTypes = null;
        }
        mListDrinkingTypes = new ArrayList<>();
        mListDrinkingTypes.add(mAlcoholName0);
        mListDrinkingTypes.add(mAlcoholName1);
        mListDrinkingTypes.add(mAlcoholName2);
        mListDrinkingTypes.add(mAlcoholName3);
        mListDrinkingTypes.add(mAlcoholName4);
    }

    /**
     * Guards against adding mAdView a second time; ViewGroup.addView throws for a child that
     * already has a parent.
     */
    private boolean mIsAttached = false;
    /**
     * Builds a banner AdView and starts loading it immediately. The view stays detached until
     * onAdLoaded runs, so a failed load leaves the form with no ad space.
     */
    private void setupLiteVersion(Context context)
    {
        mAdView = new AdView(context);
        mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is inserted at the top of the layout only once, on first load
                if(!mIsAttached) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Index 0 places the banner above the form's other children in the root
                    // layout.
                    mLinearLayoutRoot.addView(mAdView, 0, layoutParams);
                    mIsAttached = true;
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Order matters here. Strings and preferences load first because updateTime and
     * updateDrinkingTypeName read them. Each view lookup must come before the listeners and update
     * calls that use that field, and initCountControllers needs the arrow views found just above
     * it.
     */
    void init(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated hierarchy is added as this view's child and the
        // returned view is this layout itself.
        LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.main_drinking_dialog, this, true);

        loadStrings();
        loadPreferences();
        mLinearLayoutRoot = (LinearLayout) linearLayout.findViewById(R.id.linearLayoutRoot);
        setupLiteVersion(context);
        mLinearLayoutTime = (LinearLayout)linearLayout.findViewById(R.id.ll_drinking_time);
        mLinearLayoutTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the last shown hour and minute. On Done, the calendar's hour
                // and minute change and the label is redrawn, while the date part stays as it was.
                RadialTimePickerDialogFragment dialog = RadialTimePickerDialogFragment.newInstance(
                    new RadialTimePickerDialogFragment.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                            mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            mCalendar.set(Calendar.MINUTE, minute);
                            updateTime(hourOfDay, minute);
                        }
                    }, mHours, mMinutes, false);
                dialog.setThemeCustom(R.style.DrinkingTimePickerDialog);
                dialog.setDoneText(mStringOK);
                // Without setActivity, the picker is shown through the static
                // MainActivity.getActivity() host.
                if(mActivity == null) {
                    dialog.show(MainActivity.getActivity().getSupportFragmentManager(), "DrinkingTimePickerDialog");
                }
                else {
                    dialog.show(mActivity.getSupportFragmentManager(), "DrinkingTimePickerDialog");
                }
            }
        });
        mTextViewAMPM = (TextView) linearLayout.findViewById(R.id.tv_drinking_time_ampm);
        mTextViewTime = (TextView) linearLayout.findViewById(R.id.tv_drinking_time_time);
        // Shows the calendar's current time on first display; for example, 18:05 appears as 06:05
        // with the PM label.
        updateTime(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE) );

        mLinearLayoutType = (LinearLayout) linearLayout.findViewById(R.id.ll_drinking_type);
        mTextViewDrinkingName = (TextView) linearLayout.findViewById(R.id.tv_drinking_name);
        mImageViewSetting = (ImageView) linearLayout.findViewById(R.id.iv_drinking_setting);
        mLinearLayoutType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Lists the five slot names. The tapped index is also the slot number, so it is
                // stored directly as mLastAlcoholIndex and used to look up the name.
                new QustomDialogBuilder(v.getContext())
                        .setTitle(mStringPrompt)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.drinking))
                        .setItems(mListDrinkingTypes.toArray(new CharSequence[mListDrinkingTypes.size()]),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int index) {
                                        mLastAlcoholIndex = index;
                                        mLastAlcoholName = mListDrinkingTypes.get(index);
                                        updateDrinkingTypeName(index);
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });
        // Shows the restored slot's name before any user action.
        updateDrinkingTypeName(mLastAlcoholIndex);

        mTextViewBottleCount = (TextView) linearLayout.findViewById(R.id.tv_drinking_bottle);
        mTextViewGlassCount = (TextView) linearLayout.findViewById(R.id.tv_drinking_glass);
        mImageViewFastLeft = (ImageView) linearLayout.findViewById(R.id.iv_drinking_bottle_left2);
        mImageViewLeft = (ImageView) linearLayout.findViewById(R.id.iv_drinking_bottle_left);
        mImageViewRight = (ImageView) linearLayout.findViewById(R.id.iv_drinking_bottle_right);
        mImageViewFastRight = (ImageView) linearLayout.findViewById(R.id.iv_drinking_bottle_right2);
        mImageViewBubble0 = (ImageView) linearLayout.findViewById(R.id.iv_drinking_bubble_0);
        mImageViewBubble1 = (ImageView) linearLayout.findViewById(R.id.iv_drinking_bubble_1);
        mImageViewBubble2 = (ImageView) linearLayout.findViewById(R.id.iv_drinking_bubble_2);
        mImageViewBubbleMore = (ImageView) linearLayout.findViewById(R.id.iv_drinking_bubble_more);
        mTextViewBubble0 = (TextView) linearLayout.findViewById(R.id.tv_drinking_bubble_0);
        mTextViewBubble1 = (TextView) linearLayout.findViewById(R.id.tv_drinking_bubble_1);
        mTextViewBubble2 = (TextView) linearLayout.findViewById(R.id.tv_drinking_bubble_2);
        mImageViewBubbleMoreIcon = (ImageView) linearLayout.findViewById(R.id.iv_drinking_bubble_more_icon);
        // Tapping a count label switches the active mode and selects the bubble matching that
        // mode's count. A glass count of 7, for example, selects the more bubble and brings the
        // arrows in.
        mTextViewBottleCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBottleMode(true);
                if(mBottleCount == 0) selectBubble(0);
                else if(mBottleCount == 1) selectBubble(1);
                else if(mBottleCount == 2) selectBubble(2);
                else selectBubble(3);
            }
        });
        mTextViewGlassCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBottleMode(false);
                if(mGlassCount == 0) selectBubble(0);
                else if(mGlassCount == 1) selectBubble(1);
                else if(mGlassCount == 2) selectBubble(2);
                else selectBubble(3);
            }
        });

        // Bubbles 0-2 set the active count directly; the more bubble keeps the count and enables
        // the arrows.
        mImageViewBubble0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBubble(0);
            }
        });
         mImageViewBubble1.setOnClickListener(new OnClickListener() {
             @Override
            public void onClick(View v) {
                 selectBubble(1);
             }
        });
        mImageViewBubble2.setOnClickListener(new OnClickListener() {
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

        // Must run after the four arrow views and the settings icon are found, since it attaches
        // listeners to them.
        initCountControllers();
        mLinearLayoutMemo = (LinearLayout)linearLayout.findViewById(R.id.ll_drinking_memo);
        mTextViewMemo = (TextView) linearLayout.findViewById(R.id.tv_drinking_memo);
        // Shows the memo restored by loadPreferences.
        mTextViewMemo.setText(mMemo);
        mLinearLayoutMemo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is seeded from mMemo. Only OK copies its text back, while Cancel
                // leaves the memo untouched.
                final MainMemoDialog memoDialog = new MainMemoDialog(mLinearLayoutMemo.getContext());
                memoDialog.setMemo(mMemo);
                QustomDialogBuilder builder = new QustomDialogBuilder(v.getContext())
                        .setTitle(mStringMemo)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.drinking))
                        .setCustomView(memoDialog);
                builder.setPositiveButton(mStringOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String memo = memoDialog.getMemo();
                        mMemo = memo;
                        mTextViewMemo.setText(memo);
                    }
                });
                builder.setNegativeButton(mStringCancel, null);
                builder.show();
            }
        });

        mLinearLayoutMessage = (LinearLayout)linearLayout.findViewById(R.id.ll_drinking_message);
        mImageViewMessageIcon = (ImageView)linearLayout.findViewById(R.id.iv_drinking_message_icon);
        mTextViewMessage = (TextView) linearLayout.findViewById((R.id.textViewMessage));
        // Each tap draws a new random message, which may be the same one as before.
        mLinearLayoutMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                generateMessage();
            }
        });

        generateMessage();

        // Restores the previous entry's counts, then applies the saved mode before choosing the
        // initial bubble. updateBottleMode also writes the mode back to preferences.
        mBottleCount = mLastBottleCount;
        mGlassCount = mLastGlassCount;
        updateBottleCount();
        updateGlassCount();
        updateBottleMode(mIsBottleMode);

        // The bubble choice follows the active mode's count: 0, 1 or 2 pick bubbles 0-2, and
        // larger counts pick the more bubble so the arrows become usable.
        if(mIsBottleMode)
        {
            if(mBottleCount == 0) selectBubble(0);
            else if(mBottleCount == 1) selectBubble(1);
            else if(mBottleCount == 2) selectBubble(2);
            else selectBubble(3);
        }
        else
        {
            if(mGlassCount == 0) selectBubble(0);
            else if(mGlassCount == 1) selectBubble(1);
            else if(mGlassCount == 2) selectBubble(2);
            else selectBubble(3);
        }
    }

    /**
     * Checks the slots in order 0-4 and returns the first exact match. With no match it returns 0,
     * the same result as a match on slot 0.
     */
    int getPositionFromName(String name)
    {
        int position = 0;
        if(name.compareTo(mAlcoholName0)==0) position = 0;
        else if(name.compareTo(mAlcoholName1)==0) position = 1;
        else if(name.compareTo(mAlcoholName2)==0) position = 2;
        else if(name.compareTo(mAlcoholName3)==0) position = 3;
        else if(name.compareTo(mAlcoholName4)==0) position = 4;
        return position;
    }

    /**
     * Wires the four arrows and the settings icon. Each step changes only the count of the active
     * mode and clamps it. The fast arrows move by 10, and only the single-step arrows repeat on a
     * long press.
     */
    void initCountControllers()
    {
        mImageViewFastLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a glass count of 5 minus 10 gives -5, which is clamped to the
                // minimum of 1; in bottle mode 3 becomes 0.
                if (mIsBottleMode) {
                    mBottleCount -= 10;
                    if (mBottleCount < mBottleMin) mBottleCount = mBottleMin;
                    updateBottleCount();
                } else {
                    mGlassCount -= 10;
                    if (mGlassCount < mGlassMin) mGlassCount = mGlassMin;
                    updateGlassCount();
                }
            }
        });
        mImageViewLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsBottleMode) {
                    mBottleCount--;
                    if (mBottleCount < mBottleMin) mBottleCount = mBottleMin;
                    updateBottleCount();
                } else {
                    mGlassCount--;
                    if (mGlassCount < mGlassMin) mGlassCount = mGlassMin;
                    updateGlassCount();
                }
            }
        });
        // The onLongClick handler returns true, so the press is consumed and the click listener
        // adds no step on release. The repeat chain runs until the touch listener clears
        // mAutoDecrement.
        mImageViewLeft.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Posting starts the 50 ms chain in RepeatUpdater, and the first step runs as soon
                // as the handler reaches it.
                mAutoDecrement = true;
                mRepeatHandler.post(new RepeatUpdater());
                return true;
            }
        });
        mImageViewLeft.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Stop the auto-repeat once the finger is lifted
                if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && mAutoDecrement)
                {
                    mAutoDecrement = false;
                }
                // Returning false leaves the event to the view, so click and long-click detection
                // still work.
                return false;
            }
        });
        mImageViewRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsBottleMode) {
                    mBottleCount++;
                    if (mBottleCount > mBottleMax) mBottleCount = mBottleMax;
                    updateBottleCount();
                } else {
                    mGlassCount++;
                    if (mGlassCount > mGlassMax) mGlassCount = mGlassMax;
                    updateGlassCount();
                }
            }
        });
        // Starts the increment chain; the touch listener below ends it on release or cancel.
        mImageViewRight.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                mAutoIncrement = true;
                mRepeatHandler.post( new RepeatUpdater() );
                return true;
            }
        });
        mImageViewRight.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Stop the auto-repeat once the finger is lifted
                if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && mAutoIncrement)
                {
                    mAutoIncrement = false;
                }
                return false;
            }
        });
        mImageViewFastRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsBottleMode) {
                    // For example, a bottle count of 25 plus 10 gives 35, which is clamped to 30;
                    // a glass count of 95 becomes 100.
                    mBottleCount += 10;
                    if (mBottleCount > mBottleMax) mBottleCount = mBottleMax;
                    updateBottleCount();
                } else {
                    mGlassCount += 10;
                    if (mGlassCount > mGlassMax) mGlassCount = mGlassMax;
                    updateGlassCount();
                }
            }
        });

        // Renames all five slots, then rebuilds the list and saves the names. The current index is
        // kept, so the shown name and mLastAlcoholName follow whatever text is now in that slot.
        mImageViewSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final MainDrinkingTypeDialog alcoholTypeDialog = new MainDrinkingTypeDialog(v.getContext());
                QustomDialogBuilder builder = new QustomDialogBuilder(v.getContext())
                    .setTitle(mStringEdit)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.drinking))
                    .setCustomView(alcoholTypeDialog);
                builder.setPositiveButton(mStringYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAlcoholName0 = alcoholTypeDialog.getDrinkingTypeName(0);
                        mAlcoholName1 = alcoholTypeDialog.getDrinkingTypeName(1);
                        mAlcoholName2 = alcoholTypeDialog.getDrinkingTypeName(2);
                        mAlcoholName3 = alcoholTypeDialog.getDrinkingTypeName(3);
                        mAlcoholName4 = alcoholTypeDialog.getDrinkingTypeName(4);
                        makeDrinkingTypes();
                        mLastAlcoholName = mListDrinkingTypes.get(mLastAlcoholIndex);
                        updateDrinkingTypeName(mLastAlcoholIndex);
                        // Names are written to preferences only on Yes. The No handler does
                        // nothing, so the fields and the list keep the old names.
                        PreferenceManager.getInstance().setAlcoholTypeName(
                                mAlcoholName0, mAlcoholName1, mAlcoholName2, mAlcoholName3, mAlcoholName4);
                    }
                });
                builder.setNegativeButton(mStringNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                builder.show();
            }
        });
    }

    /**
     * Converts 24-hour input to a 12-hour label. 12 shows as 12 PM, 13 to 23 drop 12 and show PM,
     * and 0 to 11 keep their value with AM, so midnight appears as 00. For example, 18 and 5
     * become 06:05 PM.
     */
    void updateTime(int hours, int minutes)
    {
        mHours = hours;
        mMinutes = minutes;
        int hour = mHours;
        String ampm = mStringAM;
        if(hour == 12) ampm = mStringPM;
        if(hour > 12) {
            hour -= 12;
            ampm = mStringPM;
        }
        // %02d pads both parts to two digits.
        String hh = String.format("%02d:%02d", hour, mMinutes);
        mTextViewAMPM.setText(ampm);
        mTextViewTime.setText(hh);
    }

    /**
     * index must lie within 0-4, the range the list holds.
     */
    void updateDrinkingTypeName(int index)
    {
        String str = mListDrinkingTypes.get(index);
        mTextViewDrinkingName.setText(str);
    }

    /**
     * Only redraws the label; callers change mBottleCount first.
     */
    void updateBottleCount()
    {
        mTextViewBottleCount.setText(String.format("%d", mBottleCount));
    }

    void updateGlassCount()
    {
        mTextViewGlassCount.setText(String.format("%d", mGlassCount));
    }

    /**
     * Colors the active count with the drinking color and the other gray, then pops the active
     * label from 60% to full size with an overshoot. The mode is stored in the field and in
     * preferences at once, so loadPreferences opens the next form in this mode.
     */
    void updateBottleMode(final boolean isBottle)
    {
        int selectedColor = getResources().getColor(R.color.drinking);
        int deselectedColor = getResources().getColor(R.color.gray_555);
        if(isBottle) {
            mTextViewBottleCount.setTextColor(selectedColor);
            mTextViewGlassCount.setTextColor(deselectedColor);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(mTextViewBottleCount, "scaleX", 0.6f, 1.0f),
                    ObjectAnimator.ofFloat(mTextViewBottleCount, "scaleY", 0.6f, 1.0f));
            animatorSet.setInterpolator(new OvershootInterpolator());
            animatorSet.start();
        }
        else
        {
            mTextViewBottleCount.setTextColor(deselectedColor);
            mTextViewGlassCount.setTextColor(selectedColor);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(mTextViewGlassCount, "scaleX", 0.6f, 1.0f),
                    ObjectAnimator.ofFloat(mTextViewGlassCount, "scaleY", 0.6f, 1.0f));
            animatorSet.setInterpolator(new OvershootInterpolator());
            animatorSet.start();
        }
        mIsBottleMode = isBottle;
        PreferenceManager.getInstance().setLastBottleMode(isBottle);
    }

    /**
     * Highlights the bubble at position and dims the others. Positions 0, 1 and 2 overwrite the
     * active mode's count with that number; position 3 keeps the current count and only enables
     * the arrows. Each call runs a slide animation, even when the position has not changed.
     */
    void selectBubble(int position)
    {
        if(position == 0)
        {
            mImageViewBubble0.setSelected(true);
            mTextViewBubble0.setTextColor(Color.WHITE);
            if (mIsBottleMode) {
                mBottleCount = 0;
                updateBottleCount();
            }
            else
            {
                mGlassCount = 0;
                updateGlassCount();
            }
        } else {
            mImageViewBubble0.setSelected(false);
            mTextViewBubble0.setTextColor(Color.DKGRAY);
        }

        if(position == 1)
        {
            mImageViewBubble1.setSelected(true);
            mTextViewBubble1.setTextColor(Color.WHITE);
            if (mIsBottleMode) {
                mBottleCount = 1;
                updateBottleCount();
            }
            else
            {
                mGlassCount = 1;
                updateGlassCount();
            }
        } else {
            mImageViewBubble1.setSelected(false);
            mTextViewBubble1.setTextColor(Color.DKGRAY);
        }

        if(position == 2)
        {
            mImageViewBubble2.setSelected(true);
            mTextViewBubble2.setTextColor(Color.WHITE);
            if (mIsBottleMode) {
                mBottleCount = 2;
                updateBottleCount();
            }
            else
            {
                mGlassCount = 2;
                updateGlassCount();
            }
        } else {
            mImageViewBubble2.setSelected(false);
            mTextViewBubble2.setTextColor(Color.DKGRAY);
        }

        // The "more" bubble slides the count arrows in; any other bubble slides them out
            if(position == 3) {
            mImageViewBubbleMore.setSelected(true);
            mImageViewBubbleMoreIcon.setSelected(true);
            mImageViewFastLeft.setEnabled(true);
            mImageViewLeft.setEnabled(true);
            mImageViewRight.setEnabled(true);
            mImageViewFastRight.setEnabled(true);

            // The arrows slide back to their laid-out place (translationX 0) over 200 ms.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(mImageViewFastLeft, "translationX", 0),
                    ObjectAnimator.ofFloat(mImageViewLeft, "translationX", 0),
                    ObjectAnimator.ofFloat(mImageViewRight, "translationX", 0),
                    ObjectAnimator.ofFloat(mImageViewFastRight, "translationX", 0));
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

            // The left arrows move 500 px left and the right arrows 500 px right. They are
            // disabled, so they ignore taps while hidden.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(mImageViewFastLeft, "translationX", -500),
                    ObjectAnimator.ofFloat(mImageViewLeft, "translationX", -500),
                    ObjectAnimator.ofFloat(mImageViewRight, "translationX", 500),
                    ObjectAnimator.ofFloat(mImageViewFastRight, "translationX", 500));
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.setDuration(200);
            animatorSet.start();
        }
    }

    /**
     * Picks one of the five messages uniformly with a fresh Random; for example, nextInt(5)
     * returning 3 shows the fourth. It then pops the icon from 60% to full size over 200 ms.
     */
    void generateMessage()
    {
        Random rand = new Random();
        int randomNum = rand.nextInt(mDrinkingMessages.length);
        String msg = mDrinkingMessages[randomNum];
        mTextViewMessage.setText(msg);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(mImageViewMessageIcon, "scaleX", 0.6f, 1.0f),
                ObjectAnimator.ofFloat(mImageViewMessageIcon, "scaleY", 0.6f, 1.0f));
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    /**
     * Repeat flags, each set by a long press on its arrow and cleared by that arrow's touch
     * listener on release or cancel.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    /**
     * Bound to the looper of the thread that constructs this view; the steps it runs update
     * TextViews, so that thread must be the UI thread.
     */
    private Handler mRepeatHandler = new Handler();
    // Repeats increment/decrement every 50 ms while a long press is held
    class RepeatUpdater implements Runnable {
        /**
         * Each run does one step and schedules a fresh RepeatUpdater only while a flag is set.
         * Once the touch listener clears the flag, the next run does nothing and the chain ends.
         * If both flags were set, increment would take priority.
         */
        public void run() {
            if( mAutoIncrement ){
                increment();
                mRepeatHandler.postDelayed( new RepeatUpdater(), 50);
            } else if( mAutoDecrement ){
                decrement();
                mRepeatHandler.postDelayed( new RepeatUpdater(), 50 );
            }
        }
    }

    /**
     * Adds one and clamps to the mode's maximum; for example, bottles at 30 stay at 30.
     */
    public void increment() {
        if(mIsBottleMode)
        {
            ++mBottleCount;
            if(mBottleCount > mBottleMax) mBottleCount = mBottleMax;
            updateBottleCount();
        }
        else
        {
            ++mGlassCount;
            if(mGlassCount > mGlassMax) mGlassCount = mGlassMax;
            updateGlassCount();
        }
    }

    /**
     * Checks before subtracting, so a count at or below the mode's minimum is not lowered: glasses
     * stop at 1 and bottles at 0.
     */
    public void decrement() {
        if(mIsBottleMode)
        {
            if(mBottleCount > mBottleMin) --mBottleCount;
            updateBottleCount();
        }
        else {
            if (mGlassCount > mGlassMin) --mGlassCount;
            updateGlassCount();
        }
    }
}
