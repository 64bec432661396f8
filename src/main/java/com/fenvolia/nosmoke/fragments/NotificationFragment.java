/*
 * Settings screen for reminder notifications. onCreateView loads resource strings, init finds the
 * views and wires a click handler for each row, then load restores the toggles and labels from
 * PreferenceManager; load must run after init because it uses the views that init found. The
 * master check row turns the AlarmReceiver alarm on or off and fades the contents panel. The cycle
 * and quiet-time rows open QustomDialogBuilder dialogs whose Save button writes preferences and
 * refreshes the row label, and the notification-bar row starts or stops NotificationBarService. An
 * ad banner is requested and added as the last child of the root layout once an ad loads.
 */
package com.fenvolia.nosmoke.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvolia.nosmoke.Interpolators;
import com.fenvolia.nosmoke.MainApplication;
import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.dialogs.NotificationCycleDialog;
import com.fenvolia.nosmoke.dialogs.NotificationExceptionDialog;
import com.fenvolia.nosmoke.dialogs.PurchaseDialog;
import com.fenvolia.nosmoke.services.AlarmReceiver;
import com.fenvolia.nosmoke.services.NotificationBar;
import com.fenvolia.nosmoke.services.NotificationBarService;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;

public class NotificationFragment extends Fragment {
    LinearLayout mLinearLayoutCheckNotification = null;
    ImageView mImageViewCheckNotification = null;

    LinearLayout mLinearLayoutContents = null;

    LinearLayout mLinearLayoutCycle = null;
    TextView mTextViewCycle;

    LinearLayout mLinearLayoutEtiquette = null;
    TextView mTextViewEtiquette = null;

    LinearLayout mLinearLayoutNotificationBar = null;
    ImageView mImageViewNotificationBarIcon = null;
    NotificationBar mNotificationBar = null;

    LinearLayout mLinearLayoutMessages = null;

    /**
     * One receiver per fragment, shared by performCheck and the cycle Save handler, so both
     * schedule and cancel through the same object.
     */
    AlarmReceiver mAlarm = new AlarmReceiver();

    String      mStringPeriod = null;
    String      mStringNightTime = null;
    String      mStringPro = null;
    String      mStringCustom = null;

    String      mStringSave = null;
    String      mStringCancel = null;
    String      mStringOK = null;

    /**
     * Filled by loadStrings with the six period labels, indexes 0 through 5, from the
     * notification_period_0 to _5 strings.
     */
    public String[] mDisplayedValue = new String[6];

    LinearLayout mLinearLayoutRoot = null;
    private AdView mAdView = null;
    /**
     * Whether the banner is already a child of mLinearLayoutRoot; it stops onAdLoaded from adding
     * the same view a second time if the listener fires again.
     */
    private boolean mIsAttached = false;

    /**
     * Length in milliseconds of the fade applied to the contents panel.
     */
    final static private long ANIMATION_DURATION = 200L;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_notification, container, false);
        // Strings are loaded here, before any click handler can open a dialog that uses them as
        // titles or button labels.
        loadStrings();

        init(layout);

        load();

        return layout;
    }

    /**
     * The icon's selected state is the master switch: selected means notifications are on. A click
     * flips it; turning off cancels the alarm and fades the panel to alpha 0, and turning on sets
     * the alarm and fades it to 1.
     */
    void performCheck() {
        Context context = MainApplication.getContext();

        if(mImageViewCheckNotification.isSelected()) {
            // cancel notification
            mImageViewCheckNotification.setSelected(false);
            mAlarm.cancelAlarm(context);

            // Disabling marks the panel as inactive while it fades out; it keeps its place in the
            // layout, only hidden by alpha.
            mLinearLayoutContents.setEnabled(false);
            // With a single target value, ObjectAnimator starts from the view's current alpha, so
            // a click during a running fade continues from where it is.
            ObjectAnimator anim = ObjectAnimator.ofFloat(mLinearLayoutContents, "alpha", 0.0f );
            anim.setDuration(ANIMATION_DURATION);
            anim.setInterpolator(Interpolators.Sine.easeOut);
            anim.start();
        }
        else {
            // set notification
            mImageViewCheckNotification.setSelected(true);
            mAlarm.setAlarm(context);

            mLinearLayoutContents.setEnabled(true);
            ObjectAnimator anim = ObjectAnimator.ofFloat(mLinearLayoutContents, "alpha", 1.0f );
            anim.setDuration(ANIMATION_DURATION);
            anim.setInterpolator(Interpolators.Sine.easeIn);
            anim.start();
        }

        // The icon is read after the branch has run, so the stored flag is the new state, which
        // load later restores.
        PreferenceManager.getInstance().setCheckNotification(mImageViewCheckNotification.isSelected());
    }

    private void loadStrings() {
        mStringPeriod = getResources().getString(R.string.notification_cycle);
        mStringNightTime = getResources().getString(R.string.notification_cycle_exception);
        mStringPro = getResources().getString(R.string.purchase_dialog_title);
        mStringCustom = getResources().getString(R.string.notification_custom_message);

        mStringSave = getResources().getString(R.string.save);
        mStringCancel = getResources().getString(R.string.cancel);
        mStringOK = getResources().getString(R.string.ok);

        mDisplayedValue[0] = getResources().getString(R.string.notification_period_0);
        mDisplayedValue[1] = getResources().getString(R.string.notification_period_1);
        mDisplayedValue[2] = getResources().getString(R.string.notification_period_2);
        mDisplayedValue[3] = getResources().getString(R.string.notification_period_3);
        mDisplayedValue[4] = getResources().getString(R.string.notification_period_4);
        mDisplayedValue[5] = getResources().getString(R.string.notification_period_5);
    }

    /**
     * Maps a cycle length in minutes to its label. Only the preset values 30, 60, 120, 180, 300,
     * 600 and 1440 have their own strings; any other value is built from the number and the
     * minutes suffix, for example 45 becomes "45" followed by that suffix.
     */
    String getTextFromCycleMinutes(int cycleMinutes) {
        if (cycleMinutes == 30) {
            return getResources().getString(R.string.notification_period_0);
        } else if (cycleMinutes == 60) {
            return getResources().getString(R.string.notification_period_1);
        } else if (cycleMinutes == 120) {
            return getResources().getString(R.string.notification_period_2);
        } else if (cycleMinutes == 180) {
            return getResources().getString(R.string.notification_period_23);
        } else if (cycleMinutes == 300) {
            return getResources().getString(R.string.notification_period_3);
        } else if (cycleMinutes == 600) {
            return getResources().getString(R.string.notification_period_4);
        } else if (cycleMinutes == 1440) {
            return getResources().getString(R.string.notification_period_5);
        } else {
            // String.format here uses the default locale, so the digits follow the device's
            // locale.
            return String.format("%d%s", cycleMinutes, getResources().getString(R.string.minutes));
        }
    }

    private void setupNotificationBar(View view) {
        mLinearLayoutNotificationBar = (LinearLayout)view.findViewById(R.id.ll_notibar);
        mImageViewNotificationBarIcon = (ImageView)view.findViewById(R.id.iv_notibar_icon);
        mNotificationBar = new NotificationBar();
        mLinearLayoutNotificationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = MainApplication.getContext();
                Intent serviceIntent = new Intent(context, NotificationBarService.class);

                // The icon's selected state records whether this screen last started or stopped
                // the service; the click flips it and sends the matching start or stop request.
                if(mImageViewNotificationBarIcon.isSelected()) {
                    mImageViewNotificationBarIcon.setSelected(false);
                    context.stopService(serviceIntent);
                }
                else {
                    mImageViewNotificationBarIcon.setSelected(true);
                    // From Android O, an app in the background may not simply start a service, so
                    // startForegroundService is used there, and the service then has to call
                    // startForeground soon after starting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                }

                // Stored after the change so load shows the icon in the same state next time.
                PreferenceManager.getInstance().setUseNotificationBar(mImageViewNotificationBarIcon.isSelected());
            }
        });
    }

    private void setupCheckNotification(View view) {
        mLinearLayoutCheckNotification = (LinearLayout)view.findViewById(R.id.ll_notification_check);
        mImageViewCheckNotification     = (ImageView)view.findViewById(R.id.checkNotification);
        mLinearLayoutContents           = (LinearLayout)view.findViewById(R.id.linearLayoutNotification);
        mLinearLayoutCheckNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performCheck();
            }
        });
    }
    private void setupCycle(View view) {
            mLinearLayoutCycle = (LinearLayout)view.findViewById(R.id.buttonLLPeriod);
            mTextViewCycle = (TextView)view.findViewById(R.id.textViewPeriod);

            mLinearLayoutCycle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new dialog view is built on each click; the Save handler reads the chosen
                    // minutes back from this same instance.
                    final NotificationCycleDialog notificationCycleDialog = new NotificationCycleDialog(mLinearLayoutCycle.getContext());
                    QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(mLinearLayoutCycle.getContext())
                            .setTitle(mStringPeriod)
                            .setTitleColor(Color.WHITE)
                            .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                            .setCustomView(notificationCycleDialog);

                    qustomDialogBuilder.setPositiveButton(mStringSave, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final int value = notificationCycleDialog.getCycleMinutes();
                            PreferenceManager.getInstance().setNotificationCycle(value);
                            mTextViewCycle.setText(getTextFromCycleMinutes(value));

                            // The alarm is rescheduled only while notifications are on; cancelling
                            // first and then setting again makes the new cycle length take effect.
                            if(PreferenceManager.getInstance().getCheckNotification()) {
                                Context context = getActivity().getApplicationContext();
                                mAlarm.cancelAlarm(context);
                                mAlarm.setAlarm(context);
                            }

                        }
                    });
                    // A null listener means Cancel only closes the dialog and nothing is stored.
                    qustomDialogBuilder.setNegativeButton(mStringCancel, null);
                    qustomDialogBuilder.show();
                }
            });
    }

    private void setupEtiquette(View view) {
        mLinearLayoutEtiquette = (LinearLayout)view.findViewById(R.id.buttonLLNight);
        mTextViewEtiquette = (TextView)view.findViewById(R.id.textViewNight);
        mLinearLayoutEtiquette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final NotificationExceptionDialog notificationExceptionDialog = new NotificationExceptionDialog(mLinearLayoutEtiquette.getContext());
                QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(mLinearLayoutEtiquette.getContext())
                        .setTitle(mStringNightTime)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(notificationExceptionDialog);

                qustomDialogBuilder.setPositiveButton(mStringSave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The quiet period is read as start and stop hour and minute, stored as
                        // two time pairs, and the row label is then rebuilt from the same four
                        // values.
                        final int startHour = notificationExceptionDialog.getExceptionStartHours();
                        final int startMinute = notificationExceptionDialog.getExceptionStartMinutes();
                        final int stopHour = notificationExceptionDialog.getExceptionStopHours();
                        final int stopMinute = notificationExceptionDialog.getExceptionStopMinutes();
                        PreferenceManager.getInstance().setNotificationExceptionStartTime(startHour, startMinute);
                        PreferenceManager.getInstance().setNotificationExceptionStopTime(stopHour, stopMinute);

                        updateExceptionTime(startHour, startMinute, stopHour, stopMinute);

                    }
                });
                qustomDialogBuilder.setNegativeButton(mStringCancel, null);
                qustomDialogBuilder.show();
            }
        });
    }

    private void setupCustomMessages(View view) {
        mLinearLayoutMessages = (LinearLayout)view.findViewById(R.id.buttonLLText);
        mLinearLayoutMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This row shows a purchase dialog under the pro title; it has only an OK button
                // and changes no setting.
                final PurchaseDialog purchaseDialog = new PurchaseDialog(mLinearLayoutMessages.getContext());
                QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(mLinearLayoutMessages.getContext())
                        .setTitle(mStringPro)
                        .setTitleColor(Color.WHITE)
                        .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(purchaseDialog);

                qustomDialogBuilder.setPositiveButton(mStringOK, null);
                qustomDialogBuilder.show();
            }
        });
    }

    /**
     * Builds a banner AdView for the given context and requests an ad. The view is not added to
     * the layout here; onAdLoaded adds it only once an ad has arrived, so no space is taken when
     * no ad loads.
     */
    private void setupLiteVersion(Context context) {
        mAdView = new AdView(context);
        // A new view of this fragment gets its banner added again.
        mIsAttached = false;
        mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if ( ! mIsAttached) {
                    LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // An index equal to the child count appends at the end; with 3 children the
                    // banner goes in at index 3.
                    int lastIndex = mLinearLayoutRoot.getChildCount();
                    mLinearLayoutRoot.addView(mAdView, lastIndex, adParams);
                    mIsAttached = true;
                }
            }
        });
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    private void init(View view) {
        // The root is found before setupLiteVersion because the ad listener adds the banner to it.
        mLinearLayoutRoot = (LinearLayout) view.findViewById(R.id.ll_notification_root);
        setupLiteVersion(view.getContext());

        setupCheckNotification(view);

        setupCycle(view);

        setupEtiquette(view);

        setupCustomMessages(view);

        setupNotificationBar(view);
    }

    /**
     * Writes the quiet period as zero-padded times, for example 22, 0, 7, 30 gives "22:00 ~
     * 07:30".
     */
    private void updateExceptionTime(int start_hour, int start_minute, int stop_hour, int stop_minute) {
        String str = String.format("%02d:%02d ~ %02d:%02d", start_hour, start_minute, stop_hour, stop_minute);
        mTextViewEtiquette.setText(str);
    }

    /**
     * Restores saved state into the views without animation: the icons' selected states, the panel
     * alpha, the cycle label and the quiet-time label.
     */
    private void load() {
        // Load shared preferences
        boolean bUseNotificationBar = PreferenceManager.getInstance().getUseNotificationBar();
        boolean flag = PreferenceManager.getInstance().getCheckNotification();

        if(bUseNotificationBar) {
            mImageViewNotificationBarIcon.setSelected(true);
        }
        else {
            mImageViewNotificationBarIcon.setSelected(false);
        }

        if(flag) {
            mImageViewCheckNotification.setSelected(true);
            // Alpha is set directly here, unlike the animated fade in performCheck, so the screen
            // opens already in its final state.
            mLinearLayoutContents.setAlpha(1.0f);
        }
        else {
            mImageViewCheckNotification.setSelected(false);
            mLinearLayoutContents.setAlpha(0.0f);
        }

        // Notification cycle;
        int notificationCycle = 0;
        // When no cycle has been saved yet, the cycle is derived from the stored period index
        // through NotificationCycleDialog. It is then saved and the flag set, so later calls read
        // the stored cycle instead.
        if( ! PreferenceManager.getInstance().getNotificationCycleFlag()) { // If nothing was saved, initialize value and flag
            notificationCycle = NotificationCycleDialog.getCycleFromPeriodIndex(PreferenceManager.getInstance().getPeriodIndex());
            PreferenceManager.getInstance().setNotificationCycleFlag(true);
            PreferenceManager.getInstance().setNotificationCycle(notificationCycle);
        }
        else {
            notificationCycle = PreferenceManager.getInstance().getNotificationCycle();
        }

        // The label goes through the same minutes mapping as the Save handler, so saved and
        // freshly chosen cycles are shown alike.
        mTextViewCycle.setText(getTextFromCycleMinutes(notificationCycle));

        // Notification exception time
        int start_hour = PreferenceManager.getInstance().getNotificationExceptionStartHour();
        int start_minute = PreferenceManager.getInstance().getNotificationExceptionStartMinute();
        int stop_hour = PreferenceManager.getInstance().getNotificationExceptionStopHour();
        int stop_minute = PreferenceManager.getInstance().getNotificationExceptionStopMinute();
        // The four stored values feed the same formatter used after saving in the dialog.
        updateExceptionTime(start_hour, start_minute, stop_hour, stop_minute);
    }
}
