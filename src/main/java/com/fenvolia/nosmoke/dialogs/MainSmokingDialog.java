/*
 * Builds the compound view for entering one smoking record: a time row that opens a radial time
 * picker, a count selector with three preset bubbles plus a free count changed by arrow buttons, a
 * memo row edited in a separate dialog, a tappable random message, and optional food and forbidden
 * info panels. Each constructor runs init, which inflates the layout, reads the last count and
 * memo from PreferenceManager, wires each section and finally applies the stored count. Callers
 * read the result through getCalendar, getSmokingCount and getMemo, and can preload an existing
 * record with setSmokingInfo after construction. The count field is shared by the bubbles, the
 * arrows and the long-press repeater; the arrows and repeater clamp it to mMin..mMax, while
 * setSmokingCount and applyState store their value as given.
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
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Extends LinearLayout so it can be inflated from XML through the two AttributeSet constructors or
 * built in code with the modify flag; the inflated layout is attached to this view itself.
 */
public class MainSmokingDialog extends LinearLayout {

	LinearLayout mLinearLayoutRoot = null;
	LinearLayout mLinearLayoutTime = null;
	TextView mTextViewAMPM = null;
	TextView mTextViewTime = null;
	TextView mTextViewCount = null;
	ImageView mImageViewFastLeft = null;
	ImageView mImageViewLeft = null;
	ImageView mImageViewRight = null;
	ImageView mImageViewFastRight = null;
	ImageView mImageViewBubble1 = null;
	ImageView mImageViewBubble2 = null;
	ImageView mImageViewBubble3 = null;
	ImageView mImageViewBubbleMore = null;
	TextView mTextViewBubble1 = null;
	TextView mTextViewBubble2 = null;
	TextView mTextViewBubble3 = null;
	ImageView mImageViewBubbleMoreIcon = null;
	LinearLayout mLinearLayoutMemo = null;
	TextView mTextViewMemo = null;
	LinearLayout mLinearLayoutMessage = null;
	ImageView mImageViewMessageIcon = null;
	TextView mTextViewMessage = null;
	LinearLayout mLinearLayoutFood = null;
	LinearLayout mLinearLayoutForbidden = null;
	LinearLayout mLinearLayoutDividerAlert = null;
	LinearLayout mLinearLayoutAlert = null;

	/**
	 * Last time shown, in 24-hour form; the time picker opens at this hour and minute.
	 */
	int mHours = 0;
	int mMinutes = 0;
	/**
	 * Current count shown in the count text; mMin and mMax bound the arrow buttons and the
	 * repeater, giving a range of 1 to 100.
	 */
	int mCount = 1;
	int mMin = 1;
	int mMax = 100;
	String mMemo = "";
	/**
	 * Filled during field initialization, which runs after the LinearLayout constructor returns,
	 * so getResources is already usable here; generateMessage picks from these twelve entries.
	 */
	String[] mSmokingMessages 
		= { getResources().getString(R.string.smoking_message1),
			getResources().getString(R.string.smoking_message2),
			getResources().getString(R.string.smoking_message3),
			getResources().getString(R.string.smoking_message4),
			getResources().getString(R.string.smoking_message5),
			getResources().getString(R.string.smoking_message6),
			getResources().getString(R.string.smoking_message7),
			getResources().getString(R.string.smoking_message8),
			getResources().getString(R.string.smoking_message9),
			getResources().getString(R.string.smoking_message10),
			getResources().getString(R.string.smoking_message11),
			getResources().getString(R.string.smoking_message12),
	};
	
	/**
	 * Count read from preferences in loadPreferences and applied once by applyState at the end of
	 * init.
	 */
	int mLastSmokingCount = 0;
	/**
	 * Only the code-side constructor sets this, and it does so before init because
	 * setupAlertLayout reads it during init; the XML constructors leave it false.
	 */
	boolean mIsModifyFlag = false;
	
	Calendar mCalendar = Calendar.getInstance();
	
	private AppCompatActivity mActivity = null;

	private AdView mAdView = null;
    /**
     * Set on the first ad load so later load callbacks do not add the same AdView to the layout
     * again.
     */
    private boolean mIsAttached = false;
	
	String mStringFood = getResources().getString(R.string.link_food);
	String mStringForbidden = getResources().getString(R.string.link_forbidden);
	
	String mStringOK = getResources().getString(R.string.ok);
	String mStringCancel = getResources().getString(R.string.cancel);
	String mStringAM = getResources().getString(R.string.am);
	String mStringPM = getResources().getString(R.string.pm);
	String mStringMemo = getResources().getString(R.string.action_memo);

	/**
	 * Drives RepeatUpdater while an arrow is held; the two flags below say which direction is
	 * active, and the touch listeners clear them on release.
	 */
	private Handler mRepeatHandler = new Handler();
	private boolean mAutoIncrement = false;
	private boolean mAutoDecrement = false;

	public MainSmokingDialog(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public MainSmokingDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	public MainSmokingDialog(Context context, boolean isModifyFlag) {
		super(context);
		// Must be stored before init, otherwise setupAlertLayout would always keep the alert
		// section.
		mIsModifyFlag = isModifyFlag;

		init(context);
	}

	/**
	 * Steps the count once per run and reposts a fresh instance 50 ms later while its flag stays
	 * set, so holding an arrow changes the count by about 20 per second; once both flags are false
	 * the chain stops without reposting.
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
	 * Clamps at mMax, so holding the right arrow at 100 keeps the count at 100 while the repeater
	 * keeps running.
	 */
	public void increment() {
		mCount++;
		if (mCount > mMax) {
			mCount = mMax;
		}
		updateCount();
	}


	/**
	 * Decreases only while above mMin, so the count never drops below 1 through this path.
	 */
	public void decrement() {
		if (mCount > mMin) {
			mCount--;
		}
		updateCount();
	}

	
	public void setActivity(AppCompatActivity activity) {
		mActivity = activity;
	}

	private void setMemo(String memo) {
		mMemo = memo;
		mTextViewMemo.setText(mMemo);
	}

	/**
	 * Reads the visible memo text rather than mMemo; both are updated together by setMemo and the
	 * memo dialog's OK button.
	 */
	public String getMemo() {
		return mTextViewMemo.getText().toString();
	}

	/**
	 * Returns the same Calendar this view edits, so a held reference reflects later picker
	 * changes.
	 */
	public Calendar getCalendar () {

		return mCalendar;
		
	}

	public int getSmokingCount () {
		return mCount;
	}
	
	/**
	 * Stores the count unchecked, then syncs the bubbles: 1, 2 and 3 select their bubbles, which
	 * rewrite the same value, and any other value selects the last bubble, which leaves the count
	 * as is and reveals the arrows, e.g. 7 stays 7.
	 */
	public void setSmokingCount (int count) {
		
		mCount = count;
		
		updateCount();
		
		if (mCount == 1)
			selectBubble (0);
		else if (mCount == 2)
			selectBubble (1);
		else if (mCount == 3)
			selectBubble (2);
		else
			selectBubble (3);
		
	}
	
	/**
	 * Loads an existing record; must run after construction because init resets the calendar to
	 * the current time and the count to the stored last count.
	 */
	public void setSmokingInfo (Smoking smoking) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		try {


			// The stored date-time must match the pattern above; if parsing fails the stack trace
			// is printed and the calendar and shown time keep their previous values, but count and
			// memo below are still applied.
			Date tempDate = sdf.parse(smoking.getDateTime());
			mCalendar.setTime(tempDate);

			//??? 시간 업데이트
			updateTime(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));

			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Count is set here and again inside setSmokingCount, which also refreshes the text and
		// the bubble selection.
		mCount = smoking.getSmokingCount();
		setMemo(smoking.getMemo());

		//??? 버블 활성화 & 카운트 업데이트
		setSmokingCount(mCount);
		
	}

	void loadPreferences () {

		// Runs before setupMemoLayout, which shows mMemo, and before applyState, which uses the
		// last count.
		mLastSmokingCount = PreferenceManager.getInstance().getLastSmokingCount();
		mMemo = PreferenceManager.getInstance().getLastSmokingMemo();
		
	}
	
	/**
	 * The banner is created detached and only added to the root layout once an ad has loaded, so
	 * no empty space is reserved while loading or when loading fails.
	 */
	private void setupLiteVersion (Context context) {
		
		// Create an ad.
	    mAdView = new AdView(context);
	    mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
	    mAdView.setAdSize(AdSize.BANNER);         
	    mAdView.setAdListener(new AdListener() {
	    	@Override
	    	public void onAdLoaded() {
	    		super.onAdLoaded();

                if (!mIsAttached) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Index 0 puts the banner above every other child of the root layout.
                    mLinearLayoutRoot.addView(mAdView, 0, params);
                    mIsAttached = true;
                }	    		
	    	}
	    });
	    
	    // Create an ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();

	    // Start loading the ad in the background.
	    mAdView.loadAd(adRequest);
	    
	}
	
	/**
	 * Order matters: preferences must be loaded before the memo section and applyState use them,
	 * and every section must be wired before applyState, because selectBubble touches the count
	 * and bubble views.
	 */
	void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayoutRoot = (LinearLayout) inflater.inflate(R.layout.main_smoking_dialog, this, true);
		
		loadPreferences();
		mLinearLayoutRoot = (LinearLayout) linearLayoutRoot.findViewById(R.id.linearLayoutRoot);
		
		setupLiteVersion(context);
		setupTimeLayout(linearLayoutRoot);
		setupCountLayout(linearLayoutRoot);
		setupMemoLayout(linearLayoutRoot);
		setupMessageLayout(linearLayoutRoot);
		setupLifeLayout(linearLayoutRoot);
		setupAlertLayout(linearLayoutRoot);

		// Overrides whatever count earlier setup left with the stored last count.
		applyState();

	}
	
	void setupTimeLayout (View rootView) {
		
		mLinearLayoutTime = (LinearLayout) rootView.findViewById(R.id.ll_smoking_time);
		mTextViewAMPM = (TextView) rootView.findViewById(R.id.tv_smoking_ampm);
		mTextViewTime = (TextView) rootView.findViewById(R.id.tv_smoking_time);

		mLinearLayoutTime.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {

				RadialTimePickerDialogFragment timePickerDialog = null;
					// The picker opens at mHours and mMinutes; the listener writes the chosen hour
					// and minute into mCalendar and refreshes the shown time.
					timePickerDialog = RadialTimePickerDialogFragment.newInstance(new RadialTimePickerDialogFragment.OnTimeSetListener() {

						@Override
						public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay,
								int minute) {
							// Only hour and minute change; the date part of mCalendar is left
							// untouched.
							mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
							mCalendar.set(Calendar.MINUTE, minute);
							updateTime(hourOfDay, minute);
							
						}
					}, mHours, mMinutes, false);
				
				timePickerDialog.setThemeCustom(R.style.SmokingTimePickerDialog);
				timePickerDialog.setDoneText(mStringOK);

				// Falls back to MainActivity's fragment manager when setActivity was never called.
				if (mActivity == null)	
					timePickerDialog.show(MainActivity.getActivity().getSupportFragmentManager(), "SmokingTimePickerDialog");
				else
					timePickerDialog.show(mActivity.getSupportFragmentManager(), "SmokingTimePickerDialog");
				
			}
		});
		
		// Replaces the calendar with the current time, so a new record starts at now until the
		// user or setSmokingInfo changes it.
		mCalendar = Calendar.getInstance();
		updateTime(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));
		
	}
	
	void setupCountLayout (View rootView) {
		
		mTextViewCount = (TextView) rootView.findViewById(R.id.tv_smoking_count);
		mImageViewFastLeft = (ImageView) rootView.findViewById(R.id.iv_smoking_left2);
		mImageViewLeft = (ImageView) rootView.findViewById(R.id.iv_smoking_left);
		mImageViewRight = (ImageView) rootView.findViewById(R.id.iv_smoking_right);
		mImageViewFastRight = (ImageView) rootView.findViewById(R.id.iv_smoking_right2);
		mImageViewBubble1 = (ImageView) rootView.findViewById(R.id.iv_smoking_bubble_1);
		mImageViewBubble2 = (ImageView) rootView.findViewById(R.id.iv_smoking_bubble_2);
		mImageViewBubble3 = (ImageView) rootView.findViewById(R.id.iv_smoking_bubble_3);
		mImageViewBubbleMore = (ImageView) rootView.findViewById(R.id.iv_smoking_bubble_more);
		mTextViewBubble1 = (TextView) rootView.findViewById(R.id.tv_smoking_bubble_1);
		mTextViewBubble2 = (TextView) rootView.findViewById(R.id.tv_smoking_bubble_2);
		mTextViewBubble3 = (TextView) rootView.findViewById(R.id.tv_smoking_bubble_3);
		mImageViewBubbleMoreIcon = (ImageView) rootView.findViewById(R.id.iv_smoking_bubble_more_icon);
		
		// Wires the arrow buttons before the bubble listeners; selectBubble later enables or hides
		// these arrows.
		initCountControllers ();
		
		// Each bubble selects a fixed position; positions 0 to 2 also force the count to 1, 2 or
		// 3.
		mImageViewBubble1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectBubble(0);
			}
		});
		
  		mImageViewBubble2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectBubble(1);
			}
		});
		
  		mImageViewBubble3.setOnClickListener(new OnClickListener() {
			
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
  		

		
	}
	
	void setupMemoLayout (View rootView) {
		
		mLinearLayoutMemo = (LinearLayout) rootView.findViewById(R.id.ll_smoking_memo);
		mTextViewMemo = (TextView) rootView.findViewById(R.id.tv_smoking_memo);
		// Shows the memo loaded from preferences when the dialog opens.
		mTextViewMemo.setText(mMemo);
		
		mLinearLayoutMemo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				// The memo editor starts from mMemo, the last accepted memo.
				final MainMemoDialog mainMemoDetailDialog = new MainMemoDialog(mLinearLayoutMemo.getContext());

				mainMemoDetailDialog.setMemo(mMemo);
				
				QustomDialogBuilder builder 
					= new QustomDialogBuilder(v.getContext())
							.setTitle(mStringMemo)
							.setTitleColor(Color.WHITE)
							.setTitleBackgroundColor(MainSmokingDialog.this.getResources().getColor(R.color.smoking))
							.setCustomView(mainMemoDetailDialog);
				
				builder.setPositiveButton(mStringOK, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Only OK copies the edited memo back; Cancel has a null listener, so the
						// dialog just closes and the old memo stays.
						String memo = mainMemoDetailDialog.getMemo();
						mMemo = memo;
						mTextViewMemo.setText(memo);
						
					}
				});
				
				builder.setNegativeButton(mStringCancel, null);
				
				builder.show();
				
			}
		});
		
	}
	
	void setupMessageLayout (View rootView) {
		
		mLinearLayoutMessage = (LinearLayout) rootView.findViewById(R.id.ll_smoking_message);
		mImageViewMessageIcon = (ImageView) rootView.findViewById(R.id.iv_smoking_message_icon);
		mTextViewMessage = (TextView) rootView.findViewById(R.id.textViewMessage);
		
		mLinearLayoutMessage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				generateMessage();
			}
		});
		
		// Shows one message at once so the row is never blank when the view first appears.
		generateMessage ();

		
	}
	
	void setupLifeLayout (View rootView) {
		
		mLinearLayoutFood = (LinearLayout) rootView.findViewById(R.id.buttonLLFood);
		mLinearLayoutFood.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				final MainFoodDialog mainFoodDialog = new MainFoodDialog(mLinearLayoutFood.getContext());

				QustomDialogBuilder builder 
					= new QustomDialogBuilder(mLinearLayoutFood.getContext())
							.setTitle(mStringFood)
							.setTitleColor(Color.WHITE)
							.setTitleBackgroundColor(MainSmokingDialog.this.getResources().getColor(R.color.food))
							.setCustomView(mainFoodDialog);
				
				// These panels are informational, so OK only closes them.
				builder.setPositiveButton(mStringOK, null);
				
				builder.show();

			}
		});
		
		mLinearLayoutForbidden = (LinearLayout) rootView.findViewById(R.id.buttonLLForbidden);
		mLinearLayoutForbidden.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				final MainForbiddenDialog mainForbiddenDialog = new MainForbiddenDialog(mLinearLayoutForbidden.getContext());

				QustomDialogBuilder builder 
					= new QustomDialogBuilder(mLinearLayoutForbidden.getContext())
							.setTitle(mStringForbidden)
							.setTitleColor(Color.WHITE)
							.setTitleBackgroundColor(MainSmokingDialog.this.getResources().getColor(R.color.forbidden))
							.setCustomView(mainForbiddenDialog);
				
				builder.setPositiveButton(mStringOK, null);
				
				builder.show();

			}
		});
		
		// For any language other than Korean the life section's divider and child container are
		// removed from the sub-root, which also hides the food and forbidden buttons inside it.
		if (!PreferenceManager.getInstance().getCurrentLocale().getLanguage().equals("ko")) {
			LinearLayout linearLayoutRoot = (LinearLayout) rootView.findViewById(R.id.ll_smoking_subroot);
			
			LinearLayout linearLayoutDividerLife = (LinearLayout) rootView.findViewById(R.id.ll_smoking_divider_life);
			LinearLayout linearLayoutChild = (LinearLayout) rootView.findViewById(R.id.linearLayoutChild);
			
			linearLayoutRoot.removeView(linearLayoutDividerLife);
			linearLayoutRoot.removeView(linearLayoutChild);
		}
		
	}
	
	void setupAlertLayout (View rootView) {
		
		mLinearLayoutDividerAlert = (LinearLayout) rootView.findViewById(R.id.ll_smoking_divider_alert);
		mLinearLayoutAlert = (LinearLayout) rootView.findViewById(R.id.ll_smoking_alert);
		
		// When editing an existing record the alert divider and section are removed from the
		// layout.
		if (mIsModifyFlag) {
			
			LinearLayout linearLayoutRoot = (LinearLayout) rootView.findViewById(R.id.ll_smoking_subroot);
			linearLayoutRoot.removeView(mLinearLayoutDividerAlert);
			linearLayoutRoot.removeView(mLinearLayoutAlert);
		}
		
	}
	
	
	void applyState () {
		
		// Takes the stored last count as is, then maps it to a bubble in the same way as
		// setSmokingCount.
		mCount = mLastSmokingCount;
		updateCount ();

		if (mCount == 1)
			selectBubble (0);
		else if (mCount == 2)
			selectBubble (1);
		else if (mCount == 3)
			selectBubble (2);
		else
			selectBubble (3);
		
	}
	
	void updateTime (int hours, int minutes) {
		
		mHours = hours;
		mMinutes = minutes;
		
		// Converts to 12-hour text: 0 shows AM 00, 12 shows PM 12 and 13 to 23 drop by 12, e.g.
		// 21:05 becomes PM and 09:05.
		int hourForAMPM = mHours;
		String ampm = mStringAM;
		if (hourForAMPM == 12)
			ampm = mStringPM;
		if (hourForAMPM > 12) {
			ampm = mStringPM;
			hourForAMPM -=12;
		}
			
		String time = String.format("%02d:%02d", hourForAMPM, mMinutes);
		
		mTextViewAMPM.setText(ampm);
		mTextViewTime.setText(time);
		
	}
	
	void initCountControllers () {

		mImageViewFastLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Steps by 10 and clamps to the range, e.g. 5 gives 1 and, on the right side, 95
				// gives 100.
				mCount-=10;
				if (mCount < mMin) mCount = mMin;
				updateCount();
				
			}
		});
		
		mImageViewLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mCount--;
				if (mCount < mMin) mCount = mMin;
				updateCount();
				
			}
		});

		// Returning true consumes the long press, so no extra single step is added when the finger
		// lifts; the repeater then takes over.
		mImageViewLeft.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				mAutoDecrement = true;
				mRepeatHandler.post(new RepeatUpdater());
				
				return true;
			}
		});
		
		mImageViewLeft.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Release or cancel clears the flag, which ends the RepeatUpdater chain on its
				// next run.
				if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && mAutoDecrement )
		        {
		            mAutoDecrement = false;
		        }
				
				// Returning false lets the view still deliver its click and long-click events.
				return false;
			}
		});
		
		mImageViewRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mCount++;
				if (mCount > mMax) mCount = mMax;
				updateCount();
				
			}
		});
		
		mImageViewRight.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				mAutoIncrement = true;
				mRepeatHandler.post(new RepeatUpdater());
				
				return true;
			}
		});
		
		mImageViewRight.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if( (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && mAutoIncrement )
		        {
		            mAutoIncrement = false;
		        }
				
				return false;
			}
		});
		
		mImageViewFastRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mCount += 10;
				if (mCount > mMax) mCount = mMax;
				updateCount();
				
			}
		});
		
	}
	
	void updateCount () {
		
		mTextViewCount.setText(String.format("%d", mCount));
		
	}
	
	void selectBubble (int position) {
		
		if (position == 0) {
			
			mImageViewBubble1.setSelected(true);
			mTextViewBubble1.setTextColor(Color.WHITE);
			// Picking a preset bubble overwrites the count, so any value reached with the arrows
			// is lost.
			mCount = 1;
			updateCount ();
			
		} else {
			
			mImageViewBubble1.setSelected(false);
			mTextViewBubble1.setTextColor(Color.DKGRAY);
			
		}
		
		if (position == 1) {
			
			mImageViewBubble2.setSelected(true);
			mTextViewBubble2.setTextColor(Color.WHITE);
			mCount = 2;
			updateCount ();
			
		} else {
			
			mImageViewBubble2.setSelected(false);
			mTextViewBubble2.setTextColor(Color.DKGRAY);
			
		}

		if (position == 2) {
			
			mImageViewBubble3.setSelected(true);
			mTextViewBubble3.setTextColor(Color.WHITE);
			mCount = 3;
			updateCount ();
			
		} else {
			
			mImageViewBubble3.setSelected(false);
			mTextViewBubble3.setTextColor(Color.DKGRAY);
			
		}

		// The last bubble keeps the current count, enables the four arrows and slides them back to
		// their layout positions over 200 ms.
		if (position == 3) {
			mImageViewBubbleMore.setSelected(true);
			mImageViewBubbleMoreIcon.setSelected(true);
			
			mImageViewFastLeft.setEnabled(true);
			mImageViewLeft.setEnabled(true);
			mImageViewRight.setEnabled(true);
			mImageViewFastRight.setEnabled(true);
			
			AnimatorSet set = new AnimatorSet();
			set.playTogether(
					ObjectAnimator.ofFloat(mImageViewFastLeft, "translationX", 0),
					ObjectAnimator.ofFloat(mImageViewLeft, "translationX", 0),
					ObjectAnimator.ofFloat(mImageViewRight, "translationX", 0),
					ObjectAnimator.ofFloat(mImageViewFastRight, "translationX", 0)
					);
			set.setInterpolator(new DecelerateInterpolator());
			set.setDuration(200);
			set.start();
			
		} else {
			mImageViewBubbleMore.setSelected(false);
			mImageViewBubbleMoreIcon.setSelected(false);
			
			mImageViewFastLeft.setEnabled(false);
			mImageViewLeft.setEnabled(false);
			mImageViewRight.setEnabled(false);
			mImageViewFastRight.setEnabled(false);
			
			AnimatorSet set = new AnimatorSet();
			// Other bubbles disable the arrows and slide them 500 pixels outward, left pair to the
			// left and right pair to the right, so they are out of view as well as inactive.
			set.playTogether(
					ObjectAnimator.ofFloat(mImageViewFastLeft, "translationX", -500),
					ObjectAnimator.ofFloat(mImageViewLeft, "translationX", -500),
					ObjectAnimator.ofFloat(mImageViewRight, "translationX", 500),
					ObjectAnimator.ofFloat(mImageViewFastRight, "translationX", 500)
					);
			set.setInterpolator(new DecelerateInterpolator());
			set.setDuration(200);
			set.start();
			
		}
		
	}
	
	void generateMessage () {
		
		
		
		Random random = new Random();
		// Index is uniform over the array, so the same message can come up twice in a row.
		int randomIndex = random.nextInt(mSmokingMessages.length);
		
		String message = mSmokingMessages[randomIndex];
		
		mTextViewMessage.setText(message);
		
		AnimatorSet set = new AnimatorSet();
		// Pops the icon from 60% to full size with a slight overshoot, so each tap gives visible
		// feedback even when the text repeats.
		set.playTogether(
				ObjectAnimator.ofFloat(mImageViewMessageIcon, "scaleX", 0.6f, 1.f),
				ObjectAnimator.ofFloat(mImageViewMessageIcon, "scaleY", 0.6f, 1.f)
				);
		set.setInterpolator(new OvershootInterpolator());
		set.setDuration(200);
		set.start();
	}
}
