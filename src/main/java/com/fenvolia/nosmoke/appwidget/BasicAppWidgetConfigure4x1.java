/*
 * Runs the configuration screen for a 4x1 home-screen widget, where the user picks a background
 * color, a text color and an update interval on a live preview drawn over the device wallpaper.
 * onCreate reads the widget id and that widget's saved color, text color and interval from
 * WidgetPreferenceManager into fields, then binds the views and seeds them from those fields.
 * Slider, color-check and bubble listeners write back into the same fields and redraw the preview
 * through updateColor, updateTextColor and selectBubble. The OK button does not store these
 * choices; it opens a purchase dialog whose button and cancel path both finish the activity as
 * cancelled. A banner ad is requested and inserted at the top of the root layout when it loads.
 */
package com.fenvolia.nosmoke.appwidget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.Utils;
import com.fenvolia.nosmoke.dialogs.PurchaseDialog;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;

/**
 * Holds the editing state in package-private fields shared by the listeners; the view fields stay
 * null until the setup methods run, so the update methods must not be called earlier.
 */
public class BasicAppWidgetConfigure4x1 extends AppCompatActivity {

    /**
     * Widget id from the launching intent, or INVALID_APPWIDGET_ID when there are no extras; it
     * keys every WidgetPreferenceManager lookup in this class.
     */
    int mAppWidgetId;
    ImageView mImageViewRefersh = null;
    ImageView mImageViewConfiguration = null;
    ImageView mImageViewCigs = null;

    ImageView mImageViewBackground = null;

    TextView mTextViewColorText = null;

    SeekBar mSeekBarRed = null;
    SeekBar mSeekBarGreen = null;
    SeekBar mSeekBarBlue = null;
    TextView mTextViewAlpha = null;
    SeekBar mSeekBarAlpha = null;

    ImageView mImageViewCheckWhite = null;
    ImageView mImageViewCheckGray = null;
    ImageView mImageViewCheckBlack = null;

    TextView mTextViewWidgetResolution = null;
    TextView mTextViewWidgetYear = null;
    TextView mTextViewWidgetYearD = null;
    TextView mTextViewWidgetDay = null;
    TextView mTextViewWidgetDayD = null;
    TextView mTextViewWidgetHour = null;
    TextView mTextViewWidgetHourD = null;
    TextView mTextViewWidgetMin = null;
    TextView mTextViewWidgetMinD = null;
    TextView mTextViewWidgetSec = null;
    TextView mTextViewWidgetCigs = null;

    ImageView mImageViewBubble1S = null;
    ImageView mImageViewBubble10S = null;
    ImageView mImageViewBubble30S = null;
    ImageView mImageViewBubble1M = null;
    ImageView mImageViewBubble30M = null;
    ImageView mImageViewBubble1H = null;
    TextView mTextViewBubble1S = null;
    TextView mTextViewBubble10S = null;
    TextView mTextViewBubble30S = null;
    TextView mTextViewBubble1M = null;
    TextView mTextViewBubble30M = null;
    TextView mTextViewBubble1H = null;

    /**
     * Color channels taken straight from the red, green and blue slider progress and passed
     * unchanged to Color.argb.
     */
    int mRed = 0;
    int mGreen = 0;
    int mBlue = 0;
    /**
     * Opacity as a percentage rather than a 0–255 byte: loadPreferences scales the stored alpha
     * down and updateColor scales it back up by 2.55.
     */
    int mAlpha = 100;
    /**
     * Default preview text color, used only when the intent has no extras; updateTextColor
     * compares it with the three resource colors.
     */
    int mTextColor = 0xFFF5F5F5;
    /**
     * Selected refresh period in milliseconds; it only ever takes one of the six constants below,
     * because selectBubble is the only method that changes it and it writes only those.
     */
    long mUpdateInterval = UPDATE_INTERVAL_1S;

    /**
     * Bubble indexes 0 to 5 map to these constants in order, both in updateInterval and in
     * selectBubble.
     */
    private static final long UPDATE_INTERVAL_1S = 1000;
    private static final long UPDATE_INTERVAL_10S = 10000;
    private static final long UPDATE_INTERVAL_30S = 30000;
    private static final long UPDATE_INTERVAL_1M = 60000;
    /**
     * 1,800,000 ms; the hour below is 3,600,000 ms.
     */
    private static final long UPDATE_INTERVAL_30M = 30 * 60 * 1000;
    private static final long UPDATE_INTERVAL_1H = 60 * 60 * 1000;

    private AdView mAdView = null;
    /**
     * Guards onAdLoaded so the banner is added to the layout once, even if the load callback fires
     * again.
     */
    private boolean mIsAttached = false;

    /**
     * Container the banner is inserted into; it must be assigned before the ad callback can run.
     */
    LinearLayout mLinearLayoutRoot = null;

    /**
     * Dialog title and button text, read once in loadStrings before showAppWidget needs them.
     */
    private String mStringPro = "";
    private String mStringOK = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appwidget_configure4x1);

        // Preset to cancelled so that leaving the screen in any way, including Back, reports no
        // successful configuration to the widget host.
        setResult(RESULT_CANCELED);

        loadStrings();

        // Must run before the setup methods, which seed the sliders, checks and bubbles from the
        // fields it fills.
        loadPreferences();

        setupTopLayout();
        setupBottomLayout();
        // The bubble setup already ran at the end of setupBottomLayout; this second run looks up
        // the same views, registers the same listeners and reselects the same interval, so the
        // resulting state is unchanged.
        setupLayoutBubble();
        // Assigned before setupLiteVersion starts the ad request, whose load callback adds the
        // banner to this layout.
        mLinearLayoutRoot = (LinearLayout) findViewById(R.id.ll_appwidget_4x1_root);

        setupLiteVersion(mImageViewBackground.getContext());
    }

    private void loadStrings() {
        mStringPro = getResources().getString(R.string.purchase_dialog_title);
        mStringOK = getResources().getString(R.string.ok);
    }

    void loadPreferences() {
        // Reset first so that a missing extras bundle leaves the id invalid and the field defaults
        // in place.
        mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A bundle without the id key also yields INVALID_APPWIDGET_ID, which is then used for
            // the preference lookups below.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            int color = WidgetPreferenceManager.getInstance()
                    .getWidgetColor(mAppWidgetId);
            int txtColor = WidgetPreferenceManager.getInstance()
                    .getWidgetTextColor(mAppWidgetId);
            long interval = WidgetPreferenceManager.getInstance()
                    .getWidgetUpdateInterval(mAppWidgetId);

            mRed = Color.red(color);
            mGreen = Color.green(color);
            mBlue = Color.blue(color);
            // Converts the stored 0–255 alpha to a percentage, truncating: 255 gives 100, 128
            // gives 50.19 which becomes 50; updateColor later turns 50 back into 127.
            mAlpha = (int) (Color.alpha(color) * (100f / 255f));
            mTextColor = txtColor;
            // Any stored value other than the six constants is kept here, but updateInterval then
            // highlights no bubble for it.
            mUpdateInterval = interval;
        }
    }

    private void setupLiteVersion(Context context) {
        // Builds a standard banner in code instead of declaring it in the layout, so it takes up
        // no space until an ad has actually loaded.
        mAdView = new AdView(context);
        mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Inserts at index 0 so the banner sits above all other children of the root, with
                // full width and its own height.
                if(!mIsAttached) {
                    LinearLayout.LayoutParams adParam = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mLinearLayoutRoot.addView(mAdView, 0, adParam);
                    mIsAttached = true;
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Loading is asynchronous; nothing is attached until onAdLoaded runs.
        mAdView.loadAd(adRequest);
    }

    void setupTopLayout() {
        TextView textViewOK = (TextView) findViewById(R.id.tv_widget_config_ok);
        textViewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping OK leads to the purchase dialog instead of saving the chosen settings.
                showAppWidget();
            }
        });

        mTextViewWidgetResolution = (TextView) findViewById(R.id.tv_widget_resolution);
        mTextViewWidgetYear = (TextView) findViewById(R.id.tv_widget_years);
        mTextViewWidgetYearD = (TextView) findViewById(R.id.tv_widget_years_divider);
        mTextViewWidgetDay = (TextView) findViewById(R.id.tv_widget_days);
        mTextViewWidgetDayD = (TextView) findViewById(R.id.tv_widget_days_divider);
        mTextViewWidgetHour = (TextView) findViewById(R.id.tv_widget_hours);
        mTextViewWidgetHourD = (TextView) findViewById(R.id.tv_widget_hours_divider);
        mTextViewWidgetMin = (TextView) findViewById(R.id.tv_widget_minutes);
        mTextViewWidgetMinD = (TextView) findViewById(R.id.tv_widget_minutes_divider);
        mTextViewWidgetSec = (TextView) findViewById(R.id.tv_widget_seconds);
        mTextViewWidgetCigs = (TextView) findViewById(R.id.tv_widget_cigs);

        ImageView imageViewWallpaper = (ImageView) findViewById(R.id.iv_widget_config_wallpaper);
        // Shows the current wallpaper behind the preview so the chosen colors and opacity can be
        // judged against the real background.
        Drawable wallpaper = WallpaperManager.getInstance(this).getDrawable();
        imageViewWallpaper.setImageDrawable(wallpaper);
    }

    void setupBottomLayout() {
        mImageViewBackground = (ImageView) findViewById(R.id.iv_widget_background);
        mImageViewRefersh = (ImageView) findViewById(R.id.iv_widget_refresh);
        mImageViewConfiguration = (ImageView) findViewById(R.id.iv_widget_configuration);
        mImageViewCigs = (ImageView) findViewById(R.id.iv_widget_cigs);

        mTextViewColorText = (TextView) findViewById(R.id.tv_widget_config_color_text);

        mSeekBarRed = (SeekBar) findViewById(R.id.sb_widget_red);
        mSeekBarGreen = (SeekBar) findViewById(R.id.sb_widget_green);
        mSeekBarBlue = (SeekBar) findViewById(R.id.sb_widget_blue);

        mTextViewAlpha = (TextView) findViewById(R.id.tv_widget_config_alpha_text);
        mSeekBarAlpha = (SeekBar) findViewById(R.id.sb_widget_alpha);

        mImageViewCheckWhite = (ImageView) findViewById(R.id.iv_widget_config_color_white);
        mImageViewCheckGray = (ImageView) findViewById(R.id.iv_widget_config_color_gray);
        mImageViewCheckBlack = (ImageView) findViewById(R.id.iv_widget_config_color_black);

        // Draws the preview from the loaded values before the sliders are touched, so the preview
        // is correct even when no slider change is reported.
        updateColor(mAlpha, mRed, mGreen, mBlue);

        // These calls run before the listeners are registered, so they only position the thumbs
        // and do not trigger any field writes or redraws.
        mSeekBarRed.setProgress(mRed);
        mSeekBarGreen.setProgress(mGreen);
        mSeekBarBlue.setProgress(mBlue);
        mSeekBarAlpha.setProgress(mAlpha);

        mSeekBarRed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each slider updates only its own channel and then redraws using the current
                // values of all four fields.
                mRed = progress;
                updateColor(mAlpha, mRed, mGreen, mBlue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mSeekBarGreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mGreen = progress;
                updateColor(mAlpha, mRed, mGreen, mBlue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mSeekBarBlue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mBlue = progress;
                updateColor(mAlpha, mRed, mGreen, mBlue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mSeekBarAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mAlpha = progress;
                updateColor(mAlpha, mRed, mGreen, mBlue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Shows the check mark and preview colors for the loaded text color; a value that matches
        // none of the three resource colors leaves every check hidden.
        updateTextColor(mTextColor);

        mImageViewCheckWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each check sets its resource color and redraws; updateTextColor recognizes the
                // color by comparing it with the same resource.
                mTextColor = getResources().getColor(R.color.lighter_gray);
                updateTextColor(mTextColor);
            }
        });

        mImageViewCheckGray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTextColor = getResources().getColor(R.color.gray_aaa);
                updateTextColor(mTextColor);
            }
        });

        mImageViewCheckBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTextColor = getResources().getColor(R.color.gray_333);
                updateTextColor(mTextColor);
            }
        });

        // Runs the bubble setup here, so the interval row is bound even before onCreate calls it
        // again.
        setupLayoutBubble();
    }

    private void setupLayoutBubble() {
        mImageViewBubble1S = (ImageView) findViewById(R.id.iv_widget_config_bubble_1s);
        mImageViewBubble10S = (ImageView) findViewById(R.id.iv_widget_config_bubble_10s);
        mImageViewBubble30S = (ImageView) findViewById(R.id.iv_widget_config_bubble_30s);
        mImageViewBubble1M = (ImageView) findViewById(R.id.iv_widget_config_bubble_1m);
        mImageViewBubble30M = (ImageView) findViewById(R.id.iv_widget_config_bubble_30m);
        mImageViewBubble1H = (ImageView) findViewById(R.id.iv_widget_config_bubble_1h);

        mTextViewBubble1S = (TextView) findViewById(R.id.tv_widget_config_bubble_1s);
        mTextViewBubble10S = (TextView) findViewById(R.id.tv_widget_config_bubble_10s);
        mTextViewBubble30S = (TextView) findViewById(R.id.tv_widget_config_bubble_30s);
        mTextViewBubble1M = (TextView) findViewById(R.id.tv_widget_config_bubble_1m);
        mTextViewBubble30M = (TextView) findViewById(R.id.tv_widget_config_bubble_30m);
        mTextViewBubble1H = (TextView) findViewById(R.id.tv_widget_config_bubble_1h);

        // Highlights the bubble that matches the loaded interval before the click listeners exist.
        updateInterval(mUpdateInterval);

        mImageViewBubble1S.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index passed here is the bubble's position in the row, 0 for one second up
                // to 5 for one hour.
                selectBubble(0);
            }
        });
        mImageViewBubble10S.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBubble(1);
            }
        });
        mImageViewBubble30S.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBubble(2);
            }
        });
        mImageViewBubble1M.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBubble(3);
            }
        });
        mImageViewBubble30M.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBubble(4);
            }
        });
        mImageViewBubble1H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBubble(5);
            }
        });
    }

    /**
     * Maps a millisecond value to its bubble index with exact comparisons; a value with no match
     * leaves the previous highlight and mUpdateInterval unchanged.
     */
    private void updateInterval(long time) {
        if (time == UPDATE_INTERVAL_1S) {
            selectBubble(0);
        } else if (time == UPDATE_INTERVAL_10S) {
            selectBubble(1);
        } else if (time == UPDATE_INTERVAL_30S) {
            selectBubble(2);
        } else if (time == UPDATE_INTERVAL_1M) {
            selectBubble(3);
        } else if (time == UPDATE_INTERVAL_30M) {
            selectBubble(4);
        } else if (time == UPDATE_INTERVAL_1H) {
            selectBubble(5);
        }
    }

    /**
     * Visits all six bubbles and selects exactly the one whose index matches, deselecting and
     * graying the others; only that branch writes mUpdateInterval. An index outside 0–5 deselects
     * every bubble and keeps the current interval, as shown by the checks below.
     */
    private void selectBubble(int index) {
        if (index == 0) {
            mImageViewBubble1S.setSelected(true);
            mTextViewBubble1S.setTextColor(Color.WHITE);
            mUpdateInterval = UPDATE_INTERVAL_1S;
        } else {
            mImageViewBubble1S.setSelected(false);
            mTextViewBubble1S.setTextColor(Color.DKGRAY);
        }

        if (index == 1) {
            mImageViewBubble10S.setSelected(true);
            mTextViewBubble10S.setTextColor(Color.WHITE);
            mUpdateInterval = UPDATE_INTERVAL_10S;
        } else {
            mImageViewBubble10S.setSelected(false);
            mTextViewBubble10S.setTextColor(Color.DKGRAY);
        }

        if (index == 2) {
            mImageViewBubble30S.setSelected(true);
            mTextViewBubble30S.setTextColor(Color.WHITE);
            mUpdateInterval = UPDATE_INTERVAL_30S;
        } else {
            mImageViewBubble30S.setSelected(false);
            mTextViewBubble30S.setTextColor(Color.DKGRAY);
        }

        if (index == 3) {
            mImageViewBubble1M.setSelected(true);
            mTextViewBubble1M.setTextColor(Color.WHITE);
            mUpdateInterval = UPDATE_INTERVAL_1M;
        } else {
            mImageViewBubble1M.setSelected(false);
            mTextViewBubble1M.setTextColor(Color.DKGRAY);
        }

        if (index == 4) {
            mImageViewBubble30M.setSelected(true);
            mTextViewBubble30M.setTextColor(Color.WHITE);
            mUpdateInterval = UPDATE_INTERVAL_30M;
        } else {
            mImageViewBubble30M.setSelected(false);
            mTextViewBubble30M.setTextColor(Color.DKGRAY);
        }

        if (index == 5) {
            mImageViewBubble1H.setSelected(true);
            mTextViewBubble1H.setTextColor(Color.WHITE);
            mUpdateInterval = UPDATE_INTERVAL_1H;
        } else {
            mImageViewBubble1H.setSelected(false);
            mTextViewBubble1H.setTextColor(Color.DKGRAY);
        }
    }

    void updateColor(int alpha, int red, int green, int blue) {
        // Scales the percentage back to a 0–255 alpha with truncation: 100 gives 255, 50 gives
        // 127.5 which becomes 127.
        int color = Color.argb((int) (alpha * 2.55f), red, green, blue);

        // draw the widget background
        Bitmap colorBitmap = Utils.getRoundRectColorBitmap(
                WidgetPreferenceManager.getInstance().getWidgetWidth(mAppWidgetId),
                WidgetPreferenceManager.getInstance().getWidgetHeight(mAppWidgetId),
                Utils.getPixels(TypedValue.COMPLEX_UNIT_DIP, 7.0f), color);
        // The bitmap is sized from the width and height saved for this widget id, with a 7-dip
        // value from Utils.getPixels as the third argument, so the preview uses the widget's
        // recorded dimensions.
        mImageViewBackground.setImageBitmap(colorBitmap);

        // setup TextView
        String text = String.format("R:%d, G:%d, B:%d", red, green, blue);
        // Shows the raw slider values, for example "R:255, G:128, B:0".
        mTextViewColorText.setText(text);

        // The doubled percent sign prints a literal percent, giving text such as "50%".
        String alphaText = String.format("%d%%", alpha);
        mTextViewAlpha.setText(alphaText);
    }

    void updateTextColor(int color) {
        // The white check is the animation fallback, so it pops even when the color matches none
        // of the three choices.
        View animateView = mImageViewCheckWhite;

        // setup ImageView checker
        if (color == getResources().getColor(R.color.lighter_gray)) {
            mImageViewCheckWhite.setAlpha(1.0f);
            updateWidgetTextColor(getResources().getColor(R.color.lighter_gray));
        } else {
            mImageViewCheckWhite.setAlpha(0.0f);
        }

        if (color == getResources().getColor(R.color.gray_aaa)) {
            mImageViewCheckGray.setAlpha(1.0f);
            animateView = mImageViewCheckGray;
            updateWidgetTextColor(getResources().getColor(R.color.gray_aaa));
        } else {
            mImageViewCheckGray.setAlpha(0.0f);
        }

        if (color == getResources().getColor(R.color.gray_333)) {
            mImageViewCheckBlack.setAlpha(1.0f);
            animateView = mImageViewCheckBlack;
            updateWidgetTextColor(getResources().getColor(R.color.gray_333));
        } else {
            mImageViewCheckBlack.setAlpha(0.0f);
        }

        // Grows the selected check from 60% to full size in 200 ms, and the overshoot interpolator
        // makes it briefly pass full size before settling.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(animateView, "scaleX", 0.6f, 1.0f),
                ObjectAnimator.ofFloat(animateView, "scaleY", 0.6f, 1.0f));
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.start();
    }

    /**
     * Applies the color to every text field of the preview, then swaps the three icons to the
     * drawable set that matches it.
     */
    void updateWidgetTextColor(int color) {
        mTextViewWidgetResolution.setTextColor(color);
        mTextViewWidgetYear.setTextColor(color);
        mTextViewWidgetYearD.setTextColor(color);
        mTextViewWidgetDay.setTextColor(color);
        mTextViewWidgetDayD.setTextColor(color);
        mTextViewWidgetHour.setTextColor(color);
        mTextViewWidgetHourD.setTextColor(color);
        mTextViewWidgetMin.setTextColor(color);
        mTextViewWidgetMinD.setTextColor(color);
        mTextViewWidgetSec.setTextColor(color);
        mTextViewWidgetCigs.setTextColor(color);

        // Icon sets exist only for the three resource colors; any other value recolors the text
        // but keeps the current icons.
        if (color == getResources().getColor(R.color.lighter_gray)) {
            mImageViewRefersh.setImageResource(R.drawable.ic_refresh_widget);
            mImageViewConfiguration.setImageResource(R.drawable.ic_configuration_widget);
            mImageViewCigs.setImageResource(R.drawable.ic_cigs48_white);
        } else if (color == getResources().getColor(R.color.gray_aaa)) {
            mImageViewRefersh.setImageResource(R.drawable.ic_refresh_widget_gray);
            mImageViewConfiguration.setImageResource(R.drawable.ic_configuration_widget_gray);
            mImageViewCigs.setImageResource(R.drawable.ic_cigs48_gray);
        } else if (color == getResources().getColor(R.color.gray_333)) {
            mImageViewRefersh.setImageResource(R.drawable.ic_refresh_widget_black);
            mImageViewConfiguration.setImageResource(R.drawable.ic_configuration_widget_black);
            mImageViewCigs.setImageResource(R.drawable.ic_cigs48);
        }
    }

    private void showAppWidget() {
        // Clears the id first; nothing later in this method sets it again.
        mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras the click does nothing and the screen stays open.
        if (extras != null) {
            PurchaseDialog pc = new PurchaseDialog(mImageViewBackground.getContext());
            QustomDialogBuilder qdBuilder = new QustomDialogBuilder(mImageViewBackground.getContext())
                    .setTitle(mStringPro)
                    .setTitleColor(Color.WHITE)
                    .setTitleBackgroundColor(getResources().getColor(R.color.workout))
                    .setCustomView(pc);
            // Confirming the dialog closes the configuration screen with a cancelled result.
            qdBuilder.setPositiveButton(mStringOK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            // Dismissing the dialog with Back or an outside touch also closes the screen as
            // cancelled, so neither path reports success.
            qdBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            // The dialog is built and shown on each OK tap.
            qdBuilder.show();
        }
    }
}
