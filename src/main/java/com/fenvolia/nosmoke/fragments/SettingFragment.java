/*
 * Runs the settings screen, where the user views and edits their profile and quitting data, all
 * stored through the PreferenceManager singleton. onCreateView loads the localized strings, wires
 * every row in init, fills the rows in load from the stored SettingInfo, and then draws the chosen
 * background picture. Most rows open a dialog; its Save or date/time callback writes the new value
 * to PreferenceManager and reformats the matching TextView. The two date-plus-time rows share the
 * mStop* fields to carry a picked date into the time picker that follows. Picking a picture goes
 * through the storage permission check, the system chooser and onActivityResult, then a
 * downsampled decode, and finally tells MainActivity to refresh.
 */
package com.fenvolia.nosmoke.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvolia.nosmoke.ExifUtil;
import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.SettingInfo;
import com.fenvolia.nosmoke.dialogs.SettingAboutDialog;
import com.fenvolia.nosmoke.dialogs.SettingDataDialog;
import com.fenvolia.nosmoke.dialogs.SettingDurationDialog;
import com.fenvolia.nosmoke.dialogs.SettingGenderDailog;
import com.fenvolia.nosmoke.dialogs.SettingNameDialog;
import com.fenvolia.nosmoke.dialogs.SettingPriceDialog;
import com.fenvolia.nosmoke.dialogs.SettingReducedDialog;
import com.fenvolia.nosmoke.dialogs.SettingResolutionDialog;
import com.fenvolia.nosmoke.dialogs.SettingSpendDialog;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Has to be hosted by MainActivity, because init casts getActivity() to it and onActivityResult
 * calls back into that host.
 */
public class SettingFragment  extends Fragment{

    /**
     * Request code for the gallery chooser. onActivityResult acts only on this code.
     */
    private static final int SELECT_PICTURE = 1;
    /**
     * Request code sent along with the storage permission request in checkStoragePermission.
     */
    private static final int REQUEST_STORAGE = 2;

    /**
     * Set in init from the host activity. onActivityResult uses it to make the activity redraw its
     * own background after a new picture is chosen.
     */
    MainActivity mMainActivity = null;
    View mView = null;
    LinearLayout mLinearLayoutName = null;
    TextView mTextName = null;
    LinearLayout mLinearLayoutResolution = null;
    TextView mTextViewResolution = null;
    LinearLayout mLinearLayoutGender = null;
    TextView mTextViewGender = null;
    LinearLayout mLinearLayoutBirthday = null;
    TextView mTextViewBirthday = null;
    LinearLayout mLinearLayoutStartDate = null;
    TextView mTextViewStartDate = null;
    LinearLayout mLinearLayoutStopDate = null;
    TextView mTextViewStopDate = null;
    LinearLayout mLinearLayoutStopDrinking = null;
    TextView mTextViewStopDrinking = null;
    LinearLayout mLinearLayoutDaySpend = null;
    TextView mTextViewDaySpend = null;
    LinearLayout mLinearLayoutAverageTime = null;
    TextView mTextViewAverageTime = null;
    LinearLayout mLinearLayoutReducedTime = null;
    TextView mTextViewReducedTime = null;
    LinearLayout mLinearLayoutPrice = null;
    TextView mTextViewPrice = null;
    LinearLayout mLinearLayoutInit = null;
    LinearLayout mLinearLayoutVersion = null;
    LinearLayout mLinearLayoutPicture = null;
    ImageView mImageViewPicture = null;
    LinearLayout mLinearLayoutRoot = null;
    /**
     * A new banner is built in setupLiteVersion for each created view. Its listener adds it to
     * mLinearLayoutRoot once the first ad loads.
     */
    private AdView mAdView = null;
    /**
     * Guards against adding the banner twice. Android refuses to add a view that already has a
     * parent, so a second onAdLoaded must not call addView again.
     */
    private boolean mIsAttached = false;
    /**
     * Localized texts filled once per view by loadStrings. The click handlers and load read them
     * later.
     */
    private String mStringNameDialog = null;
    private String mStringResolutionDialog = null;
    private String mStringGenderDialog = null;
    private String mStringDaySpendDialog = null;
    private String mStringAverageTimeDialog = null;
    private String mStringReducedTimeDialog = null;
    private String mStringPriceDialog = null;
    private String mStringInitDialog = null;
    private String mStringVersion = null;
    private String mStringSelectPicture = null;
    private String mStringStopSmokeOverMessage = null;
    private String mStringCopying = null;
    private String mStringCannotCopy = null;
    private String mStringSave = null;
    private String mStringCancel = null;
    private String mStringEA = null;
    private String mStringMinute = null;
    private String mStringOK = null;
    private String mStringMale = null;
    private String mStringFemale = null;

    /**
     * The order matters: strings come first because init's handlers and load use them, init must
     * find the views before load writes into them, and the background needs mImageViewPicture from
     * initSelectPicture.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        // Passing true would add it to the container a second time.
        mView = inflater.inflate(R.layout.fragment_setting, container, false);

        loadStrings();

        init(mView);

        load();


        // At this point the view has not been laid out, so setBackgroundImage sees a width of 0
        // and sizes the picture against the screen instead.
        String path = PreferenceManager.getInstance().getImagePath();
        setBackgroundImage(path);

        return mView;
    }

    /**
     * Must run before load, which formats day spend, minutes and gender with mStringEA,
     * mStringMinute, mStringMale and mStringFemale.
     */
    private void loadStrings() {
        mStringNameDialog = getResources().getString(R.string.setting_dialog_name);
        mStringResolutionDialog = getResources().getString(R.string.setting_dialog_resolution);
        mStringGenderDialog = getResources().getString(R.string.setting_dialog_gender);
        mStringDaySpendDialog = getResources().getString(R.string.setting_dialog_dayspend);
        mStringAverageTimeDialog = getResources().getString(R.string.setting_dialog_averagetime);
        mStringReducedTimeDialog = getResources().getString(R.string.setting_dialog_reducedtime);
        mStringPriceDialog = getResources().getString(R.string.setting_dialog_price);
        mStringInitDialog = getResources().getString(R.string.data_title);
        mStringVersion = getResources().getString(R.string.setting_version);
        mStringSelectPicture = getResources().getString(R.string.setting_select_picture);
        mStringStopSmokeOverMessage = getResources().getString(R.string.setting_message_stopdate_over);
        mStringCopying = getResources().getString(R.string.setting_copying_picture);
        mStringCannotCopy = getResources().getString(R.string.setting_cannot_copy_message);
        mStringSave = getResources().getString(R.string.save);
        mStringCancel = getResources().getString(R.string.cancel);
        mStringEA = getResources().getString(R.string.ea);
        mStringMinute = getResources().getString(R.string.minutes);
        mStringOK = getResources().getString(R.string.ok);
        mStringMale = getResources().getString(R.string.male);
        mStringFemale = getResources().getString(R.string.female);
    }


    /**
     * The name, resolution, gender, day spend, average time, reduced time and price rows all
     * follow the same pattern: a fresh custom view per click, a titled QustomDialogBuilder, and
     * Save writing to PreferenceManager and then to the row's TextView.
     */
    private void initDialogName(View view) {
        mLinearLayoutName = (LinearLayout) view.findViewById(R.id.buttonLLName);
        mTextName = (TextView) view.findViewById(R.id.textViewNickName);
        mLinearLayoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built anew on every click, so each dialog starts from whatever this custom view
                // loads itself, not from edits left in a previous dialog.
                final SettingNameDialog settingNameDialog = new SettingNameDialog(mLinearLayoutName.getContext());

                QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(mLinearLayoutName.getContext())
                        .setTitle(mStringNameDialog)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(settingNameDialog);
                // The nickname and its color are both stored, but only the name is shown in this
                // row.
                qustomDialogBuilder.setPositiveButton(mStringSave, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String name = settingNameDialog.getName();
                        int color = settingNameDialog.getColor();

                        PreferenceManager.getInstance().setNickname(name);
                        PreferenceManager.getInstance().setNicknameColor(color);

                        mTextName.setText(name);
                    }
                });
                // Cancel has no listener, so closing the dialog this way stores nothing and leaves
                // the row text unchanged.
                qustomDialogBuilder.setNegativeButton(mStringCancel, null);
                qustomDialogBuilder.show();
            }
        });
    }

    /**
     * Stores the resolution text together with a color, the same way the name row does.
     */
    private void initDialogResolution(View view) {
        mLinearLayoutResolution = (LinearLayout) view.findViewById(R.id.buttonLLResolution);
        mTextViewResolution = (TextView) view.findViewById(R.id.tv_widget_resolution);
        mLinearLayoutResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SettingResolutionDialog settingResolutionDialog = new SettingResolutionDialog(mLinearLayoutResolution.getContext());

                QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(mLinearLayoutResolution.getContext())
                        .setTitle(mStringResolutionDialog)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(settingResolutionDialog);
                qustomDialogBuilder.setPositiveButton(mStringSave, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String resolution = settingResolutionDialog.getResolution();
                        int color = settingResolutionDialog.getColor();

                        PreferenceManager.getInstance().setResolution(resolution);
                        PreferenceManager.getInstance().setResolutionColor(color);

                        mTextViewResolution.setText(resolution);
                    }
                });
                qustomDialogBuilder.setNegativeButton(mStringCancel, null);
                qustomDialogBuilder.show();
            }
        });
    }

    /**
     * Stores the gender as a boolean and shows it through getGenderText.
     */
    private void initDialogGender(View view) {
        mLinearLayoutGender = (LinearLayout) view.findViewById(R.id.buttonLLGender);
        mTextViewGender = (TextView) view.findViewById(R.id.textViewGender);
        mLinearLayoutGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SettingGenderDailog settingGenderDailog = new SettingGenderDailog(mLinearLayoutGender.getContext());

                QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(mLinearLayoutGender.getContext())
                        .setTitle(mStringGenderDialog)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(settingGenderDailog);
                qustomDialogBuilder.setPositiveButton(mStringSave, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // true means male and false means female, the same mapping getGenderText
                        // uses when loading.
                        boolean gender = settingGenderDailog.getGender();

                        PreferenceManager.getInstance().setGender(gender);

                        mTextViewGender.setText(getGenderText(gender));
                    }
                });
                qustomDialogBuilder.setNegativeButton(mStringCancel, null);
                qustomDialogBuilder.show();
            }
        });
    }

    /**
     * Opens a calendar picker preset to the stored birth date. On confirm it stores the picked day
     * and reformats the row.
     */
    private void initDialogBirthdate(View view) {
        mLinearLayoutBirthday = (LinearLayout) view.findViewById(R.id.buttonLLAge);
        mTextViewBirthday = (TextView) view.findViewById(R.id.textViewAge);
        mLinearLayoutBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored millis are split into year, month and day so that the picker opens on
                // the saved date.
                long old = PreferenceManager.getInstance().getBirthDate();

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(old);

                int year = cal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, for example 0 for January. It is handed to the
                // picker and taken back as monthOfYear without any shift.
                int month = cal.get(Calendar.MONTH);
                int dayOfMonth = cal.get(Calendar.DATE);

                FragmentManager fm = MainActivity.getActivity().getSupportFragmentManager();
                CalendarDatePickerDialogFragment calendarDatePickerDialog = CalendarDatePickerDialogFragment.newInstance(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {

                        // Calendar.getInstance starts at the current moment, so only the date
                        // fields change. Picking at 14:30, for example, stores 14:30 on the chosen
                        // day, which the date-only display hides.
                        Calendar cal = Calendar.getInstance();

                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DATE, dayOfMonth);

                        long newDate = cal.getTimeInMillis();
                        PreferenceManager.getInstance().setBirthDate(newDate);
                        setBirthDate(newDate);

                    }
                }, year, month, dayOfMonth);

                // Shown through the host activity's support fragment manager, not this fragment's
                // child manager.
                calendarDatePickerDialog.show(fm, "StartDatePickerDialog");

            }
        });
    }

    /**
     * Same flow as the birth date row, but for the start date. Here the row is reformatted before
     * the value is stored; both happen in the same callback.
     */
    private void initDialogStartSmoke(View view) {
        mLinearLayoutStartDate = (LinearLayout) view.findViewById(R.id.buttonLLStartDate);
        mTextViewStartDate = (TextView) view.findViewById(R.id.textViewStartDate);
        mLinearLayoutStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long old = PreferenceManager.getInstance().getStartDate();

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(old);

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int dayOfMonth = cal.get(Calendar.DATE);

                FragmentManager fm = MainActivity.getActivity().getSupportFragmentManager();
                CalendarDatePickerDialogFragment calendarDatePickerDialog = CalendarDatePickerDialogFragment.newInstance(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                        Calendar cal = Calendar.getInstance();

                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DATE, dayOfMonth);

                        long newDate = cal.getTimeInMillis();
                        setStartDate(newDate);
                        PreferenceManager.getInstance().setStartDate(newDate);
                    }
                }, year, month, dayOfMonth);

                calendarDatePickerDialog.show(fm, "StartDatePickerDialog");
            }
        });
    }

    /**
     * A two-step flow: a date picker whose confirm opens a time picker, both preset from the
     * stored drinking-free time. Nothing is stored until the time is confirmed.
     */
    private void initDialogStopDrinking(View view) {
        mLinearLayoutStopDrinking = (LinearLayout) view.findViewById(R.id.buttonLLStopDrinking);
        mTextViewStopDrinking = (TextView) view.findViewById(R.id.textViewStopDrinking);
        mLinearLayoutStopDrinking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Read directly from PreferenceManager, not from SettingInfo, the same way load
                // does for this row.
                long old = PreferenceManager.getInstance().getDrinkingFreeTime();

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(old);

                // These fields are shared with the stop-smoke row. Reloading them on each click
                // keeps values left by the other row out of this row's pickers.
                mStopYear = cal.get(Calendar.YEAR);
                mStopMonth = cal.get(Calendar.MONTH);
                mStopDay = cal.get(Calendar.DATE);
                mStopHour = cal.get(Calendar.HOUR_OF_DAY);
                mStopMinute = cal.get(Calendar.MINUTE);

                FragmentManager fm = MainActivity.getActivity().getSupportFragmentManager();
                CalendarDatePickerDialogFragment calendarDatePickerDialog = CalendarDatePickerDialogFragment.newInstance(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                        // Holds the chosen date until the time picker answers. If that picker is
                        // dismissed, the fields keep the new date but nothing is stored or shown.
                        mStopYear = year;
                        mStopMonth = monthOfYear;
                        mStopDay = dayOfMonth;

                        // The time picker opens at the stored hour and minute, since the fields
                        // were loaded on click and onDateSet changes only the date fields.
                        RadialTimePickerDialogFragment timePickerDialog = RadialTimePickerDialogFragment.newInstance(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hour, int minute) {
                                mStopHour = hour;
                                mStopMinute = minute;

                                // Seconds and milliseconds are not set, so they come from the
                                // moment of confirming and end up in the stored value.
                                Calendar cal = Calendar.getInstance();

                                cal.set(Calendar.YEAR, mStopYear);
                                cal.set(Calendar.MONTH, mStopMonth);
                                cal.set(Calendar.DATE, mStopDay);
                                cal.set(Calendar.HOUR_OF_DAY, mStopHour);
                                cal.set(Calendar.MINUTE, mStopMinute);

                                long newDate = cal.getTimeInMillis();
                                setStopDrinking(newDate);
                                PreferenceManager.getInstance().setDrinkingFreeTime(newDate);
                            }
                        }, mStopHour, mStopMinute, false);

                        // Replaces the done button's label with the localized OK.
                        timePickerDialog.setDoneText(mStringOK);
                        timePickerDialog.show(MainActivity.getActivity().getSupportFragmentManager(), "StartTimePickerDialog");
                    }
                }, mStopYear, mStopMonth, mStopDay);

                calendarDatePickerDialog.show(fm, "StartDatePickerDialog");
            }
        });
    }

    /**
     * Mirrors the stop-drinking row but reads and writes the stop date, and uses the same mStop*
     * fields.
     */
    private void initDialogStopSmoke(View view) {
        mLinearLayoutStopDate = (LinearLayout) view.findViewById(R.id.buttonLLStopDate);
        mTextViewStopDate = (TextView) view.findViewById(R.id.textViewStopDate);
        mLinearLayoutStopDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                long old = PreferenceManager.getInstance().getStopDate();

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(old);

                mStopYear = cal.get(Calendar.YEAR);
                mStopMonth = cal.get(Calendar.MONTH);
                mStopDay = cal.get(Calendar.DATE);
                mStopHour = cal.get(Calendar.HOUR_OF_DAY);
                mStopMinute = cal.get(Calendar.MINUTE);

                FragmentManager fm = MainActivity.getActivity().getSupportFragmentManager();
                CalendarDatePickerDialogFragment calendarDatePickerDialog = CalendarDatePickerDialogFragment.newInstance(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                        mStopYear = year;
                        mStopMonth = monthOfYear;
                        mStopDay = dayOfMonth;

                        RadialTimePickerDialogFragment timePickerDialog = RadialTimePickerDialogFragment.newInstance(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hour, int minute) {
                                mStopHour = hour;
                                mStopMinute = minute;

                                Calendar cal = Calendar.getInstance();

                                cal.set(Calendar.YEAR, mStopYear);
                                cal.set(Calendar.MONTH, mStopMonth);
                                cal.set(Calendar.DATE, mStopDay);
                                cal.set(Calendar.HOUR_OF_DAY, mStopHour);
                                cal.set(Calendar.MINUTE, mStopMinute);

                                long newDate = cal.getTimeInMillis();
                                setStopDate(newDate);
                                PreferenceManager.getInstance().setStopDate(newDate);
                            }
                        }, mStopHour, mStopMinute, false);

                        timePickerDialog.setDoneText(mStringOK);
                        timePickerDialog.show(MainActivity.getActivity().getSupportFragmentManager(), "StartTimePickerDialog");
                    }
                }, mStopYear, mStopMonth, mStopDay);

                calendarDatePickerDialog.show(fm, "StartDatePickerDialog");
            }
        });
    }

    /**
     * The Save handler shows the count followed by the unit string, for example 20 followed by
     * mStringEA.
     */
    private void initDialogDaySpend(View view) {
        mLinearLayoutDaySpend = (LinearLayout) view.findViewById(R.id.buttonLLDaySpend);
        mTextViewDaySpend = (TextView) view.findViewById(R.id.textViewDaySpend);
        mLinearLayoutDaySpend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SettingSpendDialog settingSpendDialog = new SettingSpendDialog(mLinearLayoutDaySpend.getContext());

                QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(mLinearLayoutDaySpend.getContext())
                        .setTitle(mStringDaySpendDialog)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(settingSpendDialog);
                qustomDialogBuilder.setPositiveButton(mStringSave, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int daySpend = settingSpendDialog.getDaySpend();

                        PreferenceManager.getInstance().setDaySpend(daySpend);

                        mTextViewDaySpend.setText(String.format("%d%s", daySpend, mStringEA));
                    }
                });
                qustomDialogBuilder.setNegativeButton(mStringCancel, null);
                qustomDialogBuilder.show();
            }
        });
    }

    /**
     * The average time is stored as whole minutes and shown with the minutes suffix.
     */
    private void initDialogAverageTime(View view) {
        mLinearLayoutAverageTime = (LinearLayout) view.findViewById(R.id.buttonLLAverageTime);
        mTextViewAverageTime = (TextView) view.findViewById(R.id.textViewAverageTime);
        mLinearLayoutAverageTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SettingDurationDialog settingDurationDialog = new SettingDurationDialog(mLinearLayoutAverageTime.getContext());

                QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(mLinearLayoutAverageTime.getContext())
                        .setTitle(mStringAverageTimeDialog)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(settingDurationDialog);
                qustomDialogBuilder.setPositiveButton(mStringSave, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int averageTime = settingDurationDialog.getAverageTime();

                        PreferenceManager.getInstance().setAverageTime(averageTime);

                        mTextViewAverageTime.setText(String.format("%d%s", averageTime, mStringMinute));
                    }
                });
                qustomDialogBuilder.setNegativeButton(mStringCancel, null);
                qustomDialogBuilder.show();
            }
        });
    }

    /**
     * The dialog works in minutes, but the stored value is in milliseconds. load divides it back
     * when filling the row.
     */
    private void initDialogReducedTime(View view) {
        mLinearLayoutReducedTime = (LinearLayout) view.findViewById(R.id.buttonLLReducedTime);
        mTextViewReducedTime = (TextView) view.findViewById(R.id.textViewReducedTime);
        mLinearLayoutReducedTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SettingReducedDialog settingReducedDialog = new SettingReducedDialog(mLinearLayoutReducedTime.getContext());

                QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(mLinearLayoutReducedTime.getContext())
                        .setTitle(mStringReducedTimeDialog)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(settingReducedDialog);
                qustomDialogBuilder.setPositiveButton(mStringSave, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int reducedMinutes = settingReducedDialog.getReducedMinutes();

                        // The cast to long is done before multiplying so the product cannot
                        // overflow int. For example, 40000 minutes gives 2,400,000,000 ms, which
                        // is more than Integer.MAX_VALUE.
                        PreferenceManager.getInstance().setReducedTime(((long) reducedMinutes) * 60 * 1000);

                        mTextViewReducedTime.setText(String.format("%d%s", reducedMinutes, mStringMinute));
                    }
                });
                qustomDialogBuilder.setNegativeButton(mStringCancel, null);
                qustomDialogBuilder.show();
            }
        });
    }

    /**
     * Stores the old price, the current price and the currency locale. Only the current price is
     * shown.
     */
    private void initDialogPrice(View view) {
        mLinearLayoutPrice = (LinearLayout) view.findViewById(R.id.buttonLLPrice);
        mTextViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
        mLinearLayoutPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SettingPriceDialog settingPriceDialog = new SettingPriceDialog(mLinearLayoutPrice.getContext());

                QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(mLinearLayoutPrice.getContext())
                        .setTitle(mStringPriceDialog)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(settingPriceDialog);
                qustomDialogBuilder.setPositiveButton(mStringSave, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        float priceOld = settingPriceDialog.getPriceOld();
                        float priceNow = settingPriceDialog.getPriceNow();
                        // The locale picked in the dialog chooses the currency symbol and format
                        // used here and in load.
                        Locale locale = settingPriceDialog.getLocale();

                        PreferenceManager.getInstance().setPriceOld(priceOld);
                        PreferenceManager.getInstance().setPrice(priceNow);
                        PreferenceManager.getInstance().setCurrency(locale);

                        // NumberFormat's currency instance formats with the locale's symbol and
                        // decimals. For example, 4.5 with Locale.US gives "$4.50".
                        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);

                        mTextViewPrice.setText(numberFormat.format(priceNow));
                    }
                });
                qustomDialogBuilder.setNegativeButton(mStringCancel, null);
                qustomDialogBuilder.show();
            }
        });
    }

    /**
     * Shows the data dialog with only an OK button. No handler here stores anything or changes a
     * row.
     */
    private void initDialogInit(View view) {
        mLinearLayoutInit = (LinearLayout) view.findViewById(R.id.buttonLLInit);
        mLinearLayoutInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Backup and restore need the storage permission; the clears don't wait for it.
                checkStoragePermission();
                final SettingDataDialog settingDataDialog = new SettingDataDialog(mLinearLayoutInit.getContext());

                QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(mLinearLayoutInit.getContext())
                        .setTitle(mStringInitDialog)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(settingDataDialog);
                qustomDialogBuilder.setPositiveButton(mStringOK, null);
                qustomDialogBuilder.show();
            }
        });
    }

    /**
     * Shows the about dialog titled with the version string. It has only an OK button and writes
     * nothing.
     */
    private void initDialogAbout(View view) {
        mLinearLayoutVersion = (LinearLayout) view.findViewById(R.id.buttonLLAbout);
        mLinearLayoutVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SettingAboutDialog settingAboutDialog = new SettingAboutDialog(mLinearLayoutVersion.getContext());

                QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(mLinearLayoutVersion.getContext())
                        .setTitle(mStringVersion)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(settingAboutDialog);
                qustomDialogBuilder.setPositiveButton(mStringOK, null);
                qustomDialogBuilder.show();
            }
        });
    }

    /**
     * Opens the system image picker. The result arrives in onActivityResult with SELECT_PICTURE.
     */
    private void initSelectPicture(View view) {
        mLinearLayoutPicture = (LinearLayout) view.findViewById(R.id.linearLayoutPicture);
        mImageViewPicture = (ImageView) view.findViewById(R.id.imageViewPicture);
        mLinearLayoutPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission, this click only triggers the request and ends. The
                // picker opens on a later click once the permission is held.
                if (!checkStoragePermission()) {
                    return;
                }
                // ACTION_PICK on the external images collection returns a content Uri, which
                // getPath later turns into a file path.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // Wrapping the intent in a chooser lets the user pick among apps that can answer
                // it, under the localized title.
                startActivityForResult(Intent.createChooser(intent, mStringSelectPicture), SELECT_PICTURE);
            }
        });
    }

    /**
     * Backup, restore and the picked picture's file are on the shared storage, whose permission
     * the user grants at run time. Asks for it when it is missing, and answers whether it is held.
     */
    private boolean checkStoragePermission() {
        // Only the read permission is checked. Holding it is enough for this method to return
        // true.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Asks for both read and write together. The method returns false right away, without
        // waiting for the user's answer.
        requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_STORAGE);
        return false;
    }

    /**
     * The banner is added only after an ad loads, so the layout never holds an empty ad slot.
     */
    private void setupLiteVersion(Context context) {
        mAdView = new AdView(context);
        // A new view of this fragment gets its banner added again.
        mIsAttached = false;
        mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        mAdView.setAdSize(AdSize.BANNER);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (!mIsAttached)
                {
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                    // Using the child count as the index appends the banner after every existing
                    // row at the bottom of the root layout.
                    int pos = mLinearLayoutRoot.getChildCount();

                    mLinearLayoutRoot.addView(mAdView, pos, layoutParams);
                    mIsAttached = true;
                }

            }
        });

        // A default request with no extra targeting. Loading starts at once, and the view is
        // attached later in onAdLoaded.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Wires every row once per created view. mLinearLayoutRoot must be found before
     * setupLiteVersion, whose ad listener adds the banner to it.
     */
    private void init(View view) {

        // Throws ClassCastException if the host is not MainActivity.
        mMainActivity = (MainActivity) getActivity();
        mLinearLayoutRoot = (LinearLayout) view.findViewById(R.id.ll_setting_root);

        setupLiteVersion(view.getContext());

        initDialogName(view);
        initDialogResolution(view);
        initDialogGender(view);
        initDialogBirthdate(view);
        initDialogStartSmoke(view);
        initDialogStopSmoke(view);
        initDialogStopDrinking(view);
        initDialogDaySpend(view);
        initDialogAverageTime(view);
        initDialogReducedTime(view);
        initDialogPrice(view);
        initDialogInit(view);
        initDialogAbout(view);
        initSelectPicture(view);
    }

    /**
     * Turns a picked image Uri into a file path by reading the media store's DATA column. It falls
     * back to the Uri's own path when the query returns no cursor, and returns null for a null
     * Uri.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }

        String[] projection = { MediaStore.Images.Media.DATA };
        // The projection asks only for the DATA column, which holds the file system path of the
        // image.
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);

        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        }

        // Used when the query returns no cursor, for example when the Uri does not belong to the
        // media store.
        return uri.getPath();
    }

    /**
     * Returns the power-of-scale factor for BitmapFactory, based on the bounds already decoded
     * into options. Example: a 4000x3000 image with a 1080x1920 target is larger, wider than tall,
     * so round(3000/1920) = round(1.5625) = 2.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that fits within both requested sizes keeps a factor of 1, which means full
        // resolution.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Shows the picture at path, or the default card image when the path is empty, the file is
     * missing or decoding fails. It decodes twice: first only the bounds, then the pixels at a
     * reduced sample size.
     */
    void setBackgroundImage(String path)
    {
        Display display;
        int width;
        int height;
        Point display_size = null;

        // An empty stored path means no picture was ever chosen.
        if (path.isEmpty()) {
            mImageViewPicture.setImageResource(R.drawable.img_card1);
        }
        else {
            File file = new File(path);
            if (!file.exists()) {
                mImageViewPicture.setImageResource(R.drawable.img_card1);
            } else {
                Log.i("Smokenote", Environment.getExternalStorageState());

                BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
                // outHeight, so the size is known without loading any pixels.
                bmpOptions.inJustDecodeBounds = true;

                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmpOptions);

                // These are the target sizes for sampling, taken from the ImageView once it has
                // been laid out.
                width = mImageViewPicture.getWidth();
                height = mImageViewPicture.getHeight();

                if (width == 0) {
                    // View not laid out yet, fall back to the screen size
                    display_size = new Point(0, 0);
                    display = getActivity().getWindowManager().getDefaultDisplay();
                    display.getSize(display_size);
                    width = display_size.x;
                    height = display_size.y;
                }

                // Only images wider than the target are sampled down. For example, a 4000-wide
                // file on a 1080-wide screen is decoded at 1/2 scale per side when
                // calculateInSampleSize returns 2.
                if (bmpOptions.outWidth > width) {
                    bmpOptions.inSampleSize = calculateInSampleSize(bmpOptions, width, height);
                    Log.i("Smokenote", String.format("--- inSampleSize : %d", bmpOptions.inSampleSize));
                }
                // Turns the bounds-only mode off so the second decode loads pixels, using the
                // sample size chosen above.
                bmpOptions.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmpOptions);

                // decodeFile returns null when the file cannot be decoded as an image, and the
                // default card is shown instead.
                if (bitmap == null) {
                    mImageViewPicture.setImageResource(R.drawable.img_card1);
                }
                else {
                    // The decoded bitmap goes through ExifUtil.rotateBitmap with the file path,
                    // and its result replaces the bitmap that is shown.
                    bitmap = ExifUtil.rotateBitmap(file.getAbsolutePath(), bitmap);

                    // Any exception while setting the bitmap is logged, and the view falls back to
                    // the default card.
                    try {
                        mImageViewPicture.setImageBitmap(bitmap);
                    } catch (Exception exception) {
                        Log.i("Smokes", String.format("--- exception : %s", exception.getMessage()));
                        mImageViewPicture.setImageResource(R.drawable.img_card1);
                    }
                }
            }
        }
    }

    /**
     * Acts only on a successful pick with SELECT_PICTURE. Other codes and cancelled results are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_PICTURE:
                    if (data != null) {
                        Uri selectedImageUri = data.getData();
                        String path = getPath(selectedImageUri);
                        // When no path can be resolved, a short toast is shown and nothing is
                        // stored.
                        if (path == null) {

                            CharSequence text = mStringCannotCopy;
                            int duration = Toast.LENGTH_SHORT;

                            Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, duration);
                            toast.show();

                            return;
                        }

                        // The path is stored first so that MainActivity, when told to update, can
                        // read the new picture path.
                        PreferenceManager.getInstance().setImagePath(path);
                        setBackgroundImage(path);
                        mMainActivity.updateBackgroundImage();
                    }
                    break;
            }
        }
    }

    /**
     * Maps the stored boolean to text: true gives the male string and false the female string.
     */
    private String getGenderText(boolean gender)
    {
        if (gender == true) {
            return mStringMale;
        }
        return mStringFemale;
    }

    /**
     * Fills every row from the stored SettingInfo. It relies on init having found all the
     * TextViews and on loadStrings having set the unit strings.
     */
    public void load() {

        SettingInfo settingInfo = PreferenceManager.getInstance().getSettingInfo();

        // A null nickname or resolution leaves the layout's default text in place.
        if (settingInfo.mNickname != null) {
            mTextName.setText(settingInfo.mNickname);
        }

        if (settingInfo.mResolution != null) {
            mTextViewResolution.setText(settingInfo.mResolution);
        }

       String genderText = getGenderText(settingInfo.mMale);
        if (genderText != null) {
            mTextViewGender.setText(genderText);
        }

        // Each date row is formatted by its setter. Birth and start dates are shown without a
        // time; the stop and drinking-free rows include one.
        setBirthDate(settingInfo.mBirthDate);
        setStartDate(settingInfo.mStartDate);
        setStopDate(settingInfo.mStopDate);
        // The drinking-free time is not part of SettingInfo, so it is read on its own.
        setStopDrinking(PreferenceManager.getInstance().getDrinkingFreeTime());

        mTextViewDaySpend.setText(String.format("%d%s", settingInfo.mDaySpend, mStringEA));
        mTextViewAverageTime.setText(String.format("%d%s", settingInfo.mAverageTime, mStringMinute));
        // The reduced time is stored in milliseconds and shown in minutes. For example, 300000
        // divided by 60000 gives 5.
        mTextViewReducedTime.setText(String.format("%d%s", settingInfo.mReducedTime / (60 * 1000), mStringMinute));

        // Formats the price with the stored currency locale, the same one the price dialog saves.
        Locale currency = PreferenceManager.getInstance().getCurrency();
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(currency);

        String price = numberFormat.format(settingInfo.mPrice);

        if (price != null) {
            mTextViewPrice.setText(price);
        }
    }

    /**
     * Assigned in the instance initializer below, which runs when the fragment is constructed,
     * before onCreateView.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener;


    {
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                Calendar date = Calendar.getInstance();
                // clear() resets every field, including the time of day, so the stored millis are
                // local midnight of the chosen date.
                date.clear();
                date.set(Calendar.YEAR, year);
                date.set(Calendar.MONTH, monthOfYear);
                date.set(Calendar.DATE, dayOfMonth);

                long newDateMillis = date.getTimeInMillis();

                PreferenceManager.getInstance().setStartDate(newDateMillis);
                setStartDate(newDateMillis);
            }
        };
    }

    /**
     * Shows the start date in the default locale's long date style, with no time.
     */
    public void setStartDate(long s) {
        Date smokeStartDate = new Date();
        smokeStartDate.setTime(s);

        DateFormat fmt = DateFormat.getDateInstance(DateFormat.LONG);

        String result = fmt.format(smokeStartDate);
        if (result != null) {
            mTextViewStartDate.setText(result);
        }
    }

    /**
     * Shows the stop date in the long date style with a short time, since this row's picker also
     * sets hour and minute.
     */
    public void setStopDate(long s) {
        Date stopDate = new Date();
        stopDate.setTime(s);

        DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

        String result = fmt.format(stopDate);
        if (result != null) {
            mTextViewStopDate.setText(result);
        }
    }

    /**
     * Formats the same way as setStopDate, but into the drinking-free row.
     */
    public void setStopDrinking(long s) {
        Date stopDrinking = new Date();
        stopDrinking.setTime(s);

        DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

        String result = fmt.format(stopDrinking);
        if (result != null) {
            mTextViewStopDrinking.setText(result);
        }
    }

    /**
     * These hold the date picked in the stop-smoke or stop-drinking flow until its time picker
     * confirms. Each row's click reloads them from its own stored value.
     */
    int mStopYear = 0;
    int mStopMonth = 0;
    int mStopDay = 0;
    int mStopHour = 0;
    int mStopMinute = 0;

    /**
     * Shows the birth date in the long date style of the default locale. The time part stored with
     * it is not shown.
     */
    public void setBirthDate(long s) {
        Date birthdate = new Date();
        birthdate.setTime(s);

        DateFormat fmt = DateFormat.getDateInstance(DateFormat.LONG);

        String result = fmt.format(birthdate);
        if (result != null) {
            mTextViewBirthday.setText(result);
        }
    }
}
