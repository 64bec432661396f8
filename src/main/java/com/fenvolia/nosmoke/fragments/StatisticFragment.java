/*
 * Shows a month calendar above a list of one day's records for smoking, drinking or workouts, with
 * that day's total in a header, and lets the user add records or sync them. onCreateView embeds a
 * CaldroidFragment, wires its listener and calls init, which builds the ad banner and the
 * DailyListView, then selects today. Two fields are shared by every path: mCalendar holds the
 * selected day and mActivityMode picks which kind of record is shown and added. Each change of
 * day, mode or data ends the same way: refreshViews on the calendar, then selectDate to reload the
 * list and its totals, then updateDayStatistics to format them.
 */
package com.fenvolia.nosmoke.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.caldroid.CaldroidFragment;
import com.fenvolia.nosmoke.caldroid.CaldroidListener;
import com.fenvolia.nosmoke.db.DBSmokingHelper;
import com.fenvolia.nosmoke.db.Smoking;
import com.fenvolia.nosmoke.dialogs.MainDrinkingDialog;
import com.fenvolia.nosmoke.dialogs.MainSmokingDialog;
import com.fenvolia.nosmoke.dialogs.MainWorkoutDialog;
import com.fenvolia.nosmoke.dialogs.StatisticsSyncDialog;
import com.fenvolia.nosmoke.views.CalendarRefreshListener;
import com.fenvolia.nosmoke.views.DailyListView;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;
import com.fenvolia.nosmoke.views.StatisticsButtonListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Serves as the calendar's mode-button listener, registered once the calendar's view exists, and
 * as the list view's refresh listener.
 */
public class StatisticFragment extends Fragment implements
		StatisticsButtonListener, CalendarRefreshListener {
	// UI 변수
	CaldroidFragment mCalendarFragment = null;
	DBSmokingHelper mDatabaseHelper = null;
	DailyListView mListView = null;
	View mFragmentView = null;
	boolean mIsFirst = true;
	LinearLayout mLinearLayoutSubViews = null;
	TextView mTextViewToday = null;
	TextView mTextViewTodayValue = null;
	TextView mTextViewAdd = null;

	// Data 변수.
	// 활동 모드: 1 = 흡연, 3 = 운동, 4 = 음주
	int mActivityMode = 1;
	/**
	 * The selected day; it is replaced with the current time on creation and by the today action,
	 * and adding a record overwrites its hour and minute.
	 */
	Calendar mCalendar = Calendar.getInstance();
	/**
	 * Taken from the container in onCreateView and used to build the ad view and the sync dialog.
	 */
	Context mContext = null;
	LinearLayout mLinearLayoutRoot = null;
	private AdView mAdView = null; // 애드몹
	/**
	 * Keeps the banner from being added to the root layout more than once for the same view.
	 */
	private boolean mIsAttached = false; // 애드몹 붙었는지 판별용.

	/**
	 * These four day totals are copied from the list view by selectDate and only read by
	 * updateDayStatistics.
	 */
	private int mDayWorkoutMinutes = 0;
	private int mDayBottleCount = 0;
	private int mDayGlassCount = 0;
	private int mDaySmokingCount = 0;

	String mStringDay;
	String mStringMinute;
	String mStringBottle;
	String mStringGlass;
	String mStringEA;
	String mStringAdd;
	String mStringSync;
	String mStringYes;
	String mStringNo;
	String mStringOK;

	StatisticsSyncDialog mSyncDialog = null;
	MainWorkoutDialog mExerciseDialog = null;
	MainDrinkingDialog mDrinkingDialog = null;
	MainSmokingDialog mSmokingDialog = null;

	/**
	 * Caches the unit and button labels; this must run before any call to updateDayStatistics or a
	 * dialog builder reads them.
	 */
	void loadStrings() {
		mStringDay = getResources().getString(R.string.days);
		mStringMinute = getResources().getString(R.string.minutes);
		mStringBottle = getResources().getString(R.string.bottle);
		mStringGlass = getResources().getString(R.string.glass);
		mStringEA = getResources().getString(R.string.ea);
		mStringAdd = getResources().getString(R.string.setting_dialog_add);
		mStringSync = getResources().getString(R.string.statistics_sync);
		mStringYes = getResources().getString(R.string.yes);
		mStringNo = getResources().getString(R.string.no);
		mStringOK = getResources().getString(R.string.ok);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
					 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_statistic, container, false);

		loadStrings();
		loadPreferences();
		// Must be set before init, because setupLiteVersion builds the AdView with this context.
		mContext = container.getContext();
		mFragmentView = view;
		mDatabaseHelper = new DBSmokingHelper(view.getContext());

		mCalendarFragment = new CaldroidFragment();

		// The commit is asynchronous, so the calendar's own views are not yet created here; that
		// is why the button listener is registered in onCaldroidViewCreated.
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.calendar, mCalendarFragment);
		transaction.commit();

		final CaldroidListener listener = new CaldroidListener() {
			@Override
			public void onSelectDate(java.util.Date date, View view) {
				// Both calls set mCalendar to the tapped date: the first updates the header label,
				// the second reloads the list and totals.
				updateDate(date.getTime());
				selectDate(date.getTime());
			}

			@Override
			public void onChangeMonth(int month, int year) {
				mIsFirst = false;
			}

			@Override
			public void onCaldroidViewCreated() {
				mCalendarFragment.setOnButtonListener(StatisticFragment.this);
			}

			@Override
			public void onLongClickDate(java.util.Date date, View view) {
			}
		};

		mCalendarFragment.setCaldroidListener(listener);

		// init has to come first, since updateDate writes to mTextViewToday and selectDate uses
		// mListView, both created in setupListView.
		init(view);
		mCalendar = Calendar.getInstance();
		updateDate(mCalendar.getTimeInMillis());
		selectDate(mCalendar.getTimeInMillis());
		setHasOptionsMenu(true);

		return view;
	}

	/**
	 * Adds a fresh DailyListView to mLinearLayoutSubViews, so init must have looked that layout up
	 * before this call.
	 */
	void setupListView(View view) {
		mListView = new DailyListView(view.getContext());

		mListView.setCalendarRefreshListener(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		
		mListView.setLayoutParams(params);
		mLinearLayoutSubViews.addView(mListView);
		this.mTextViewToday = (TextView) view
				.findViewById(R.id.tv_statistics_today);
		this.mTextViewTodayValue = (TextView) view
				.findViewById(R.id.tv_statistics_today_value);
		this.mTextViewAdd = (TextView) view
				.findViewById(R.id.tv_statistics_add);
		this.mTextViewAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupAddDialog();
			}
		});
	}

	/**
	 * The banner is only inserted into the layout once an ad has loaded, so the screen keeps no
	 * empty slot when none arrives.
	 */
	private void setupLiteVersion(final Context context) { // 애드모브 붙이는 함수.
		mAdView = new AdView(context);
		// A new view of this fragment gets its banner added again.
		mIsAttached = false;
		mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				if (!mIsAttached) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// Using the child count as the index appends the banner after all existing
					// children, at the bottom of the root layout.
					int idx = mLinearLayoutRoot.getChildCount();
					mLinearLayoutRoot.addView(mAdView, idx, params);
					mIsAttached = true;
				}
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	/**
	 * Order matters: the two layouts are looked up first because setupLiteVersion and
	 * setupListView both add views into them.
	 */
	void init(View view) {
		mLinearLayoutSubViews = (LinearLayout) view
				.findViewById(R.id.ll_statistics_subview);
		mLinearLayoutRoot = (LinearLayout) view
				.findViewById(R.id.ll_statistics_subview_root);
		// 광고를 붙일 뷰
		setupLiteVersion(mContext);
		setupListView(view);
	}

	/**
	 * Calendar.MONTH is zero-based, hence the + 1; a timestamp on 5 March gives "03.05".
	 */
	public void updateDate(long timestamp) {
		mCalendar.setTimeInMillis(timestamp);
		String dateString = String.format("%02d.%02d",
				mCalendar.get(Calendar.MONTH) + 1,
				mCalendar.get(Calendar.DATE));
		this.mTextViewToday.setText(dateString);
	}

	/**
	 * Uses the cached totals without touching the database; for example mode 4 with one bottle and
	 * three glasses gives "1 <bottle> 3 <glass>". Any mode other than 1, 3 or 4 leaves the text
	 * unchanged.
	 */
	public void updateDayStatistics() {
		if (mActivityMode == 1) {
			String dateString = String.format("%d %s", mDaySmokingCount, mStringEA);
			mTextViewTodayValue.setText(dateString);
		} else if (mActivityMode == 4) {
			String dateString = String.format("%d %s %d %s", mDayBottleCount, mStringBottle, mDayGlassCount, mStringGlass);
			mTextViewTodayValue.setText(dateString);
		} else if (mActivityMode == 3) {
			String dateString = String.format("%d %s", mDayWorkoutMinutes, mStringMinute);
			mTextViewTodayValue.setText(dateString);
		}
	}

	/**
	 * The list view is given the date and the mode before its totals are read back, and all four
	 * totals are stored regardless of mode, so a later mode switch can display them without
	 * reloading.
	 */
	public void selectDate(long timestamp) {
		mCalendar.setTimeInMillis(timestamp);
		mListView.selectDate(timestamp);
		mListView.setActivityMode(mActivityMode);
		mDayWorkoutMinutes = mListView.getDayWorkoutMinutes();
		mDayBottleCount = mListView.getDayBottleCount();
		mDayGlassCount = mListView.getDayGlassCount();
		mDaySmokingCount = mListView.getDaySmokingCount();
		updateDayStatistics();
	}

	/**
	 * Keeps the list view, the calendar and mActivityMode on the same mode, then redisplays the
	 * total already cached for the selected day.
	 */
	@Override
	public void onButtonExercise() {
		mListView.setActivityMode(3);
		mCalendarFragment.setViewMode(3);
		mCalendarFragment.refreshViews();
		mActivityMode = 3;
		updateDayStatistics();
	}

	@Override
	public void onButtonDrinking() {
		mListView.setActivityMode(4);
		mCalendarFragment.setViewMode(4);
		mCalendarFragment.refreshViews();
		mActivityMode = 4;
		updateDayStatistics();
	}

	@Override
	public void onButtonSmoking() {
		mListView.setActivityMode(1);
		mCalendarFragment.setViewMode(1);
		mCalendarFragment.refreshViews();
		mActivityMode = 1;
		updateDayStatistics();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		getActivity().getMenuInflater().inflate(R.menu.statistics_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The today action moves the calendar, resets mCalendar to now and reloads the day, then
	 * returns true; the sync action falls through to the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_today) {
			Date curDate = new Date();
			mCalendarFragment.moveToDate(curDate);
			mCalendarFragment.refreshViews();
			mCalendar = Calendar.getInstance();
			updateDate(mCalendar.getTimeInMillis());
			selectDate(mCalendar.getTimeInMillis());
			return true;
		}
		else if (id == R.id.action_sync) {
			popupSyncDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * On OK the dialog's connection is closed and the calendar and selected day are reloaded so
	 * synced records appear; cancelling only closes the connection.
	 */
	private void popupSyncDialog() {
		mSyncDialog = new StatisticsSyncDialog(mContext);
		QustomDialogBuilder builder = new QustomDialogBuilder(mContext)
					.setTitleColor("white")
					.setTitleBackgroundColor(getResources().getColor(R.color.workout))
					.setTitle(mStringSync)
					.setCustomView(mSyncDialog);

		builder.setPositiveButton(mStringOK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mSyncDialog.disconnect();
				mCalendarFragment.refreshViews();
				selectDate(mCalendar.getTimeInMillis());
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mSyncDialog.disconnect();
			}
		});
		builder.show();
	}

	/**
	 * Opens the add dialog that matches mActivityMode. Each confirm handler copies only the hour
	 * and minute from the dialog's calendar onto mCalendar, so the record lands on the day
	 * selected in the calendar: a selected 03.05 with 21:30 picked is stored as 03.05 21:30.
	 */
	void popupAddDialog() {
		if (mActivityMode == 1) {
			mSmokingDialog = new MainSmokingDialog(mTextViewAdd.getContext(), true);
			QustomDialogBuilder builder = new QustomDialogBuilder(mTextViewAdd.getContext())
					.setIcon(R.drawable.ic_smoking_64)
					.setTitleColor("white")
					.setTitleBackgroundColor( getResources().getColor(R.color.smoking))
					.setTitle(mStringAdd)
					.setCustomView(mSmokingDialog);

			builder.setPositiveButton(mStringYes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Calendar calendar = mSmokingDialog.getCalendar();
					String memo = mSmokingDialog.getMemo();
					int cnt = mSmokingDialog.getSmokingCount();
					mCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
					mCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
					Smoking info = new Smoking(
							Smoking.makeDateTime(mCalendar),
							1);
					info.setMemo(memo);
					info.setSmokingInfo(cnt);
					mDatabaseHelper.addInfo(info);
					PreferenceManager.getInstance().setLastSmokingMemo(memo);
					long nosmoking_time = PreferenceManager.getInstance().getStopDate();
					long timestamp = mCalendar.getTimeInMillis();
					// The stop date only moves forward: a back-dated record earlier than the
					// stored stop date leaves it unchanged.
					if (nosmoking_time < timestamp) {
						PreferenceManager.getInstance().setStopDate(timestamp);
					}
					mCalendarFragment.refreshViews();
					selectDate(mCalendar.getTimeInMillis());
				}
			});
			// A null listener means No simply dismisses the dialog without saving.
			builder.setNegativeButton(mStringNo, null);

			builder.show();
		} else if (mActivityMode == 4) {
			mDrinkingDialog = new MainDrinkingDialog(mTextViewAdd.getContext());
			QustomDialogBuilder builder = new QustomDialogBuilder(mTextViewAdd.getContext())
					.setIcon(R.drawable.ic_drinking_64)
					.setTitleColor("white")
					.setTitleBackgroundColor(getResources().getColor(R.color.drinking))
					.setTitle(mStringAdd)
					.setCustomView(mDrinkingDialog);

			builder.setPositiveButton(mStringYes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Calendar calendar = mDrinkingDialog.getCalendar();
					String memo = mDrinkingDialog.getMemo();
					String typeName = mDrinkingDialog.getAlcoholTypeName();
					int bottle = mDrinkingDialog.getBottleCount();
					int glass = mDrinkingDialog.getGlassCount();
					mCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
					mCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
					Smoking info = new Smoking(
							Smoking.makeDateTime(mCalendar),
							4);
					info.setMemo(memo);
					info.setDrinkingInfo(typeName, bottle, glass);
					mDatabaseHelper.addInfo(info);
					PreferenceManager.getInstance().setLastDrinkingMemo(memo);
					long nodrinking_time = PreferenceManager.getInstance().getDrinkingFreeTime();
					long timestamp = mCalendar.getTimeInMillis();
					// As with smoking, the drinking-free time is only advanced when the new record
					// is later than the stored value.
					if (nodrinking_time < timestamp) {
						PreferenceManager.getInstance().setDrinkingFreeTime(timestamp);
					}

					mCalendarFragment.refreshViews();
					selectDate(mCalendar.getTimeInMillis());
				}
			});
			builder.setNegativeButton(mStringNo, null);

			builder.show();
		} else if (mActivityMode == 3) {
			mExerciseDialog = new MainWorkoutDialog(mTextViewAdd.getContext());
			QustomDialogBuilder builder = new QustomDialogBuilder(mTextViewAdd.getContext())
					.setIcon(R.drawable.ic_exercise_64)
					.setTitleColor("white")
					.setTitleBackgroundColor(getResources().getColor(R.color.workout))
					.setTitle(mStringAdd)
					.setCustomView(mExerciseDialog);

			builder.setPositiveButton(mStringYes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Calendar calendar = mExerciseDialog.getCalendar();
					String name = mExerciseDialog.getExerciseName();
					String memo = mExerciseDialog.getMemo();
					int minute = mExerciseDialog.getExerciseTime();
					mCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
					mCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
					Smoking info = new Smoking(
							Smoking.makeDateTime(mCalendar),
							3);
					info.setMemo(memo);
					info.setExerciseInfo(name, minute);
					mDatabaseHelper.addInfo(info);
					// Workout records only store the last memo; no free-time preference is updated
					// here.
					PreferenceManager.getInstance().setLastWorkoutMemo(memo);
					mCalendarFragment.refreshViews();
					selectDate(mCalendar.getTimeInMillis());
				}
			});
			builder.setNegativeButton(mStringNo, null);

			builder.show();
		}
	}

	/**
	 * Called by the list view after its records change, so the calendar redraws and the day's
	 * totals are recomputed.
	 */
	@Override
	public void onCalendarRefresh() {
		mCalendarFragment.refreshViews();
		selectDate(mCalendar.getTimeInMillis());
	}

	/**
	 * Public entry for outside callers; the null check skips the work when onCreateView has not
	 * yet created the calendar.
	 */
	public void refreshCalendarViews() {
		if (mCalendarFragment != null) {
			mCalendarFragment.refreshViews();
			selectDate(mCalendar.getTimeInMillis());
		}
	}

	void loadPreferences() {

	}
}
