/*
 * Last intro page, where the user enters setup data that is saved through PreferenceManager. The
 * data is a start date from a calendar dialog, old and current price with a currency from a price
 * dialog, and birth date and gender from the health service. onCreateView gives each entry row a
 * click listener; the date and price callbacks both store the value and refresh the row's text.
 * The health row creates a HealthManager with this fragment as listener. The result comes back
 * through onConnected, which stores the profile and pops a check mark, or onConnectFailed, which
 * shows a toast.
 */
package com.fenvolia.nosmoke.intro;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.dialogs.SettingPriceDialog;
import com.fenvolia.nosmoke.shealth.HealthListener;
import com.fenvolia.nosmoke.shealth.HealthManager;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;
import com.samsung.android.sdk.healthdata.HealthUserProfile;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IntroPageFragment5 extends Fragment implements HealthListener {

    /**
     * Taken from the container in onCreateView and used for the health connection and the failure
     * toast.
     */
    private Context           mContext = null;
    private LinearLayout      mLinearLayoutStartDate = null;
    private LinearLayout      mLinearLayoutPrice = null;
    private LinearLayout      mLinearLayoutSHealth = null;
    private TextView          mTextViewStartDate = null;
    private TextView          mTextViewPrice = null;
    private ImageView         mImageViewCheckHealth = null;
    /**
     * Replaced by a new manager on every tap of the health row; onConnected reads the profile from
     * whichever manager is current.
     */
    private HealthManager     mHealthManager = null;
    private String            mStringTitle = null;
    private String            mStringSave = null;
    private String            mStringCancel = null;

    /**
     * Runs in onCreateView before the listeners are set, so the price dialog's title and button
     * labels are ready when it opens.
     */
    private void loadStrings() {
        mStringTitle = getResources().getString(R.string.setting_dialog_price);
        mStringSave = getResources().getString(R.string.save);
        mStringCancel = getResources().getString(R.string.cancel);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_page5, container, false);

        mContext = container.getContext();
        loadStrings();

        mLinearLayoutStartDate = (LinearLayout)view.findViewById(R.id.ll_intro_startdate);
        mLinearLayoutPrice = (LinearLayout)view.findViewById(R.id.ll_intro_price);
        mLinearLayoutSHealth = (LinearLayout)view.findViewById(R.id.ll_intro_shealth);
        mTextViewStartDate = (TextView)view.findViewById(R.id.tv_intro_startdate);
        mTextViewPrice = (TextView)view.findViewById(R.id.tv_intro_price);
        mImageViewCheckHealth = (ImageView)view.findViewById(R.id.iv_intro_check);

        mLinearLayoutStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored start date, split into year, zero-based month and
                // day as Calendar reports them.
                long time = PreferenceManager.getInstance().getStartDate();
                Calendar startCal = Calendar.getInstance();
                startCal.setTimeInMillis(time);
                int year = startCal.get(Calendar.YEAR);
                int month = startCal.get(Calendar.MONTH);
                int day = startCal.get(Calendar.DAY_OF_MONTH);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                CalendarDatePickerDialogFragment calendarDatePickerDialog =
                        CalendarDatePickerDialogFragment.newInstance(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                            @Override
                            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                                // Starts from now and replaces only year, month and day, so the
                                // stored value keeps the current time of day.
                                Calendar calendar = Calendar.getInstance();

                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                long timeInMillis = calendar.getTimeInMillis();
                                // The label is refreshed before the value is saved; both use the
                                // same millisecond value.
                                updateStartDate(timeInMillis);
                                PreferenceManager.getInstance().setStartDate(timeInMillis);
                            }
                        }, year, month, day);

                calendarDatePickerDialog.show(fragmentManager, "StartDatePickerDialog");
            }
        });

        mLinearLayoutPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This custom view holds the price inputs; the save callback reads it back after
                // the user confirms.
                final SettingPriceDialog settingPriceDialog = new SettingPriceDialog(mLinearLayoutPrice.getContext());
                QustomDialogBuilder dialog = new QustomDialogBuilder(mLinearLayoutPrice.getContext())
                        .setTitle(mStringTitle)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(settingPriceDialog);
                dialog.setPositiveButton(mStringSave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Old price, current price and currency locale are saved together. The
                        // label shows the current price in that locale's currency: 4.5 with a US
                        // locale displays as $4.50.
                        float oldPrice = settingPriceDialog.getPriceOld();
                        float price = settingPriceDialog.getPriceNow();
                        Locale locale = settingPriceDialog.getLocale();

                        PreferenceManager.getInstance().setPriceOld(oldPrice);
                        PreferenceManager.getInstance().setPrice(price);
                        PreferenceManager.getInstance().setCurrency(locale);

                        NumberFormat format = NumberFormat.getCurrencyInstance(locale);

                        mTextViewPrice.setText(format.format(price));
                    }
                });
                dialog.setNegativeButton(mStringCancel, null);
                dialog.show();
            }
        });

        mLinearLayoutSHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchSHealthInfo();
            }
        });

        return view;
    }

    /**
     * Shows the time as a long-style date in the device's default locale.
     */
    private void updateStartDate(long time) {
        Date   date   = new Date();
        date.setTime(time);

        DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
        String dateText = format.format(date);

        mTextViewStartDate.setText(dateText);
    }

    /**
     * Connecting is asynchronous: the result arrives later through onConnected or onConnectFailed
     * on this fragment.
     */
    private void fetchSHealthInfo() {
        mHealthManager = new HealthManager();
        mHealthManager.setOnConnectedListener(this);
        mHealthManager.connect(mContext);
    }

    // Parses a "yyyyMMdd" date; anything else falls back to the current time
    private long getTimeMillisFromString(String birthDate) {
        if(birthDate.isEmpty() == true) {
            return System.currentTimeMillis();
        }
        else {
            // For "19900215" this gives year 1990, day 15 and month 2, which is stored as Calendar
            // month 1 because Calendar months start at 0. An 8-character string with non-digits
            // makes parseInt throw NumberFormatException.
            if(birthDate.length() == 8) {
                Calendar calendar = Calendar.getInstance();
                String year = birthDate.substring(0, 4);
                String month = birthDate.substring(4, 6);
                String day = birthDate.substring(6, 8);
                int intyear = Integer.parseInt(year);
                int intmonth = Integer.parseInt(month);
                int intday = Integer.parseInt(day);
                calendar.set(Calendar.YEAR, intyear);
                calendar.set(Calendar.MONTH, intmonth - 1);
                calendar.set(Calendar.DAY_OF_MONTH, intday);
                // Calendar.HOUR is the 12-hour field, so the AM/PM half of the current time stays.
                // Seconds and milliseconds are not reset.
                calendar.set(Calendar.HOUR, 0);
                calendar.set(Calendar.MINUTE, 0);

                return calendar.getTimeInMillis();
            }
            else {
                return System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onConnected() {
        // Called once the health connection succeeds; the profile is read from the manager created
        // by the latest tap.
        HealthUserProfile userProfile = mHealthManager.getHealthUserProfile();
        String birthDate = userProfile.getBirthDate();
        int gender = userProfile.getGender();

        Log.i("IntroPageFragment5", String.format("---* user profile : %s, %d", birthDate, gender));

        // Stored as milliseconds, falling back to the current time when the birth date is empty or
        // not 8 characters long.
        long time = getTimeMillisFromString(birthDate);
        PreferenceManager.getInstance().setBirthDate(time);

        // gender value 1 is stored as true
        boolean isMale = gender == 1;
        PreferenceManager.getInstance().setGender(isMale);

        // The check mark becomes fully visible and scales from 0.6 to 1 over 200 ms. The overshoot
        // interpolator makes it grow briefly past full size before settling.
        mImageViewCheckHealth.setAlpha(1.f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(mImageViewCheckHealth, "scaleX", 0.6f, 1.f),
                ObjectAnimator.ofFloat(mImageViewCheckHealth, "scaleY", 0.6f, 1.f));
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.start();
    }

    @Override
    public void onConnectFailed() {
        // Only shows a toast; nothing is stored and the check mark is left as it was.
        Toast.makeText(mContext, getResources().getString(R.string.shealth_connect_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(Cursor cursor) {

    }
}
