/*
 * Builds the app's navigation menu by inflating a menu layout into itself, highlighting one of
 * four main entries and wiring the secondary entries to actions. Each constructor calls init,
 * which inflates the layout and then runs setupMainItems before setupSubItems. setupMainItems
 * looks up the four entry rows and their labels and gives each a click handler. The handler
 * restyles the menu through selectItem and then asks MainActivity to show the page with the same
 * index. selectItem reads the fields filled during setup, so it only works after init has run. The
 * secondary entries call MainActivity helpers, open a store page, or show a version dialog.
 */
package com.fenvolia.nosmoke;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolia.nosmoke.dialogs.SettingAboutDialog;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;

public class NavigationContentLayout extends LinearLayout {

    LinearLayout mLinearLayoutDashboard = null;
    LinearLayout mLinearLayoutStatistics = null;
    LinearLayout mLinearLayoutSetting = null;
    LinearLayout mLinearLayoutNotification = null;

    TextView mTextViewDashboard = null;
    TextView mTextViewStatistics = null;
    TextView mTextViewSetting = null;
    TextView mTextViewNotification = null;

    LinearLayout mLinearLayoutShare = null;
    LinearLayout mLinearLayoutFeedback = null;
    LinearLayout mLinearLayoutRate = null;
    LinearLayout mLinearLayoutReport = null;
    LinearLayout mLinearLayoutPurchase = null;
    LinearLayout mLinearLayoutVersion = null;
    LinearLayout mLinearLayoutApps = null;

    /**
     * Instance initializers run after the LinearLayout constructor returns, so getResources()
     * already has a context here and both strings are ready before init runs.
     */
    String mStringVersion = getResources().getString(R.string.setting_version);
    String mStringOK = getResources().getString(R.string.ok);

    public NavigationContentLayout(Context context) {
        super(context);
        init(context);
    }

    public NavigationContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NavigationContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate returns the root, which is this view, so the cast
        // to LinearLayout holds and lookups on the container search the inflated children.
        LinearLayout linearLayoutContainer = (LinearLayout) inflater.inflate(R.layout.main_navigation_menu, this, true);

        setupMainItems(linearLayoutContainer);
        setupSubItems(linearLayoutContainer);
    }

    /**
     * Maps 0 to dashboard, 1 to statistics, 2 to setting and 3 to notification. Every entry is set
     * to either the selected or the unselected style, so at most one stays highlighted. For
     * example, selectItem(2) makes the setting label bold in the main color and turns the other
     * three gray and normal. Any other id unhighlights all four.
     */
    public void selectItem(int id) {

        int gray = getResources().getColor(R.color.gray_333);
        int main_color = getResources().getColor(R.color.workout);

        if (id == 0) {
            mLinearLayoutDashboard.setSelected(true);

            mTextViewDashboard.setTextColor(main_color);
            mTextViewDashboard.setTypeface(null, Typeface.BOLD);
        } else {
            mLinearLayoutDashboard.setSelected(false);

            mTextViewDashboard.setTextColor(gray);
            mTextViewDashboard.setTypeface(null, Typeface.NORMAL);
        }

        if (id == 1) {
            mLinearLayoutStatistics.setSelected(true);

            mTextViewStatistics.setTextColor(main_color);
            mTextViewStatistics.setTypeface(null, Typeface.BOLD);
        } else {
            mLinearLayoutStatistics.setSelected(false);

            mTextViewStatistics.setTextColor(gray);
            mTextViewStatistics.setTypeface(null, Typeface.NORMAL);
        }

        if (id == 2) {
            mLinearLayoutSetting.setSelected(true);

            mTextViewSetting.setTextColor(main_color);
            mTextViewSetting.setTypeface(null, Typeface.BOLD);
        } else {
            mLinearLayoutSetting.setSelected(false);

            mTextViewSetting.setTextColor(gray);
            mTextViewSetting.setTypeface(null, Typeface.NORMAL);
        }

        if (id == 3) {
            mLinearLayoutNotification.setSelected(true);

            mTextViewNotification.setTextColor(main_color);
            mTextViewNotification.setTypeface(null, Typeface.BOLD);
        } else {
            mLinearLayoutNotification.setSelected(false);

            mTextViewNotification.setTextColor(gray);
            mTextViewNotification.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Must run before any call to selectItem, because it fills the row and label fields that
     * selectItem dereferences.
     */
    private void setupMainItems(View view) {

        mLinearLayoutDashboard = (LinearLayout) view.findViewById(R.id.ll_nav_dashboard);
        mLinearLayoutStatistics = (LinearLayout) view.findViewById(R.id.ll_nav_statistics);
        mLinearLayoutSetting = (LinearLayout) view.findViewById(R.id.ll_nav_setting);
        mLinearLayoutNotification = (LinearLayout) view.findViewById(R.id.ll_nav_notification);

        mTextViewDashboard = (TextView) view.findViewById(R.id.tv_nav_dashboard);
        mTextViewStatistics = (TextView) view.findViewById(R.id.tv_nav_statistic);
        mTextViewSetting = (TextView) view.findViewById(R.id.tv_nav_setting);
        mTextViewNotification = (TextView) view.findViewById(R.id.tv_nav_notification);

        mLinearLayoutDashboard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is restyled before the page switch, and the index passed to both calls
                // must match so the highlighted entry and the shown page agree.
                selectItem(0);
                MainActivity.getActivity().selectPage(0);
            }
        });

        mLinearLayoutStatistics.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(1);
                MainActivity.getActivity().selectPage(1);
            }
        });

        mLinearLayoutSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(2);
                MainActivity.getActivity().selectPage(2);
            }
        });

        mLinearLayoutNotification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(3);
                MainActivity.getActivity().selectPage(3);
            }
        });

        // Highlights the dashboard as the initial state but does not call selectPage, so the page
        // shown at start is left to MainActivity.
        selectItem(0);
    }

    private void setupSubItems(View view) {

        mLinearLayoutShare = (LinearLayout) view.findViewById(R.id.ll_nav_share);
        mLinearLayoutFeedback = (LinearLayout) view.findViewById(R.id.ll_nav_feedback);
        mLinearLayoutRate = (LinearLayout) view.findViewById(R.id.ll_nav_rate);
        mLinearLayoutReport = (LinearLayout) view.findViewById(R.id.ll_nav_translation_report);
        mLinearLayoutPurchase = (LinearLayout) view.findViewById(R.id.ll_nav_pro);
        mLinearLayoutVersion = (LinearLayout) view.findViewById(R.id.ll_nav_version);
        mLinearLayoutApps = (LinearLayout) view.findViewById(R.id.ll_nav_apps);

        mLinearLayoutPurchase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A market: URI with ACTION_VIEW asks the system for an app that can show the
                // store details page of the given package id. The activity is started from this
                // view's context.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.nosmoking"));
                getContext().startActivity(intent);
            }
        });

        mLinearLayoutShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getActivity().share();
            }
        });

        mLinearLayoutFeedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getActivity().feedback();
            }
        });

        mLinearLayoutRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getActivity().visitStore();
            }
        });

        mLinearLayoutReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getActivity().reportTranslation();
            }
        });

        mLinearLayoutVersion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The about view becomes the dialog's custom content, and the title is shown in
                // white on the same color selectItem uses for highlighting.
                SettingAboutDialog aboutDialog = new SettingAboutDialog(mLinearLayoutVersion.getContext());

                QustomDialogBuilder builder = new QustomDialogBuilder(mLinearLayoutVersion.getContext()).setTitle(mStringVersion)
                        .setTitleColor(Color.WHITE).setTitleBackgroundColor(getResources().getColor(R.color.workout))
                        .setCustomView(aboutDialog);
                // The OK button gets a null listener, so no extra action is attached to it.
                builder.setPositiveButton(mStringOK, null);
                builder.show();
            }
        });

        mLinearLayoutApps.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getActivity().visitApps();
            }
        });
    }
}
