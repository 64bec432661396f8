/*
 * Runs the configuration screen for a 4x2 home-screen widget. It shows a live preview over the
 * current wallpaper and lets the user pick a background colour with red, green, blue and opacity
 * sliders, one of three preset text colours, and one of six refresh intervals. onCreate reads any
 * saved colour, text colour and interval for the widget id in the launching intent, finds the
 * views and pushes those values into the preview. It then requests a banner ad, which is inserted
 * at the top of the root layout once it loads. The slider, swatch and bubble handlers write the
 * shared m-prefixed fields and refresh the views from them, and the OK button opens a purchase
 * dialog whose two exits both finish the activity with RESULT_CANCELED.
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

public class BasicAppWidgetConfigure4x2 extends AppCompatActivity {
    /**
     * Refresh intervals in milliseconds. selectBubble maps bubble indexes 0 to 5 onto them in the
     * order 1s, 10s, 30s, 1m, 30m, 1h, and updateInterval maps them back.
     */
    private static final long UPDATE_INTERVAL_10S = 10000L;
    private static final long UPDATE_INTERVAL_1H = 3600000L;
    private static final long UPDATE_INTERVAL_1M = 60000L;
    private static final long UPDATE_INTERVAL_1S = 1000L;
    private static final long UPDATE_INTERVAL_30M = 1800000L;
    private static final long UPDATE_INTERVAL_30S = 30000L;

    /**
     * Refresh, configuration and cigarette icons in the preview; updateWidgetTextColor swaps their
     * drawables to match the chosen text colour preset.
     */
    ImageView mImageViewRefersh = null;
    ImageView mImageViewConfiguration = null;
    ImageView mImageViewCigs = null;

    /**
     * Preview background, whose bitmap updateColor replaces on every slider change.
     */
    ImageView mImageViewBackground = null;
    TextView mTextViewColorText = null;
    SeekBar mSeekBarRed = null;
    SeekBar mSeekBarGreen = null;
    SeekBar mSeekBarBlue = null;

    TextView mTextViewAlpha = null;
    SeekBar mSeekBarAlpha = null;

    /**
     * Check marks on the three text-colour swatches. Only the one whose colour equals mTextColor
     * is made opaque, and the others get alpha 0.
     */
    ImageView mImageViewCheckWhite = null;
    ImageView mImageViewCheckGray = null;
    ImageView mImageViewCheckBlack = null;

    /**
     * Preview text views that take the chosen text colour in updateWidgetTextColor. They are found
     * in setupTopLayout, which therefore has to run before setupBottomLayout calls
     * updateTextColor.
     */
    TextView mTextViewWidgetApp = null;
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
    TextView mTextViewWidgetWorkout = null;
    TextView mTextViewWidgetBottle = null;
    TextView mTextViewWidgetGlass = null;
    TextView mTextViewWidgetSmoking = null;

    /**
     * Six interval bubbles and their labels, in the same order as the selectBubble indexes 0 to 5.
     */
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
     * Widget id from the launching intent, or INVALID_APPWIDGET_ID. It keys the preference lookups
     * and the preview size.
     */
    int mAppWidgetId = 0;
    /**
     * Background colour channels, each 0 to 255, as set by the red, green and blue sliders.
     */
    int mRed = 0;
    int mGreen = 0;
    int mBlue = 0;
    /**
     * Opacity as a percentage from 0 to 100, not 0 to 255; updateColor scales it back to a colour
     * alpha.
     */
    int mAlpha = 100;
    /**
     * Defaults that stay in effect when the intent has no extras: this opaque text colour and a
     * one-second refresh.
     */
    int mTextColor = 0xFFF5F5F5;
    long mUpdateInterval = UPDATE_INTERVAL_1S;

    /**
     * Root layout that receives the ad banner. It is assigned in onCreate before the ad request is
     * made, because the load callback adds to it.
     */
    LinearLayout mLinearLayoutRoot = null;

    private AdView mAdView = null;
    /**
     * Set once the banner is added, so a later onAdLoaded does not add the same view again. Adding
     * a view that already has a parent throws IllegalStateException.
     */
    private boolean mIsAttached = false;

    /**
     * Dialog title and button text, loaded in onCreate before the OK button can be pressed.
     */
    private String mStringPro = "";
    private String mStringOK = "";

    private void loadStrings() {
        mStringPro = getResources().getString(R.string.purchase_dialog_title);
        mStringOK = getResources().getString(R.string.ok);
    }

    /**
     * Reads the widget id and its saved settings from WidgetPreferenceManager into the fields.
     * Without extras, the id stays INVALID_APPWIDGET_ID and the field defaults are kept. With
     * extras but no id extra, the invalid id is used for the lookups.
     */
    void loadPreferences() {
        mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            int color = WidgetPreferenceManager.getInstance().getWidgetColor(mAppWidgetId);
            int textColor = WidgetPreferenceManager.getInstance().getWidgetTextColor(mAppWidgetId);
            long updateInterval = WidgetPreferenceManager.getInstance().getWidgetUpdateInterval(mAppWidgetId);
            mRed = Color.red(color);
            mGreen = Color.green(color);
            mBlue = Color.blue(color);
            // The conversion truncates, so the round trip need not return the stored value. A
            // stored alpha of 128 gives 128 * 0.392 = 50.2, so 50, and updateColor later turns 50
            // back into 127.
            mAlpha = (int)(Color.alpha(color) * 0.392156862745098f); // 100/255: alpha as a percentage
            mTextColor = textColor;
            mUpdateInterval = updateInterval;
        }
    }

    /**
     * Builds a banner AdView, starts loading it, and attaches it only on a successful load. If the
     * load fails, nothing is shown, since only onAdLoaded adds the view.
     */
    private void setupLiteVersion(final Context context) {
        mAdView = new AdView(context);
        mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (!mIsAttached) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Index 0 places the banner above the root layout's existing children.
                    mLinearLayoutRoot.addView(mAdView, 0, params);
                    mIsAttached = true;
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appwidget_configure4x2);

        // Set the result to RESULT_CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        // Order matters here. Strings and saved values must be loaded before the setup methods
        // push them into the views, and setupTopLayout must find the preview text views before
        // setupBottomLayout applies the text colour to them.
        loadStrings();
        loadPreferences();
        setupTopLayout();
        setupBottomLayout();
        // setupBottomLayout already ends with this call. The second run finds the same views,
        // replaces their click listeners and re-selects the bubble for mUpdateInterval, which
        // leaves that value unchanged.
        setupLayoutBubble();

        // Found before setupLiteVersion so the ad callback has a layout to add to.
        mLinearLayoutRoot = (LinearLayout) findViewById(R.id.ll_appwidget_4x2_root);
        setupLiteVersion(mImageViewBackground.getContext());
    }

    /**
     * Wires the OK button, finds the preview text views and draws the current wallpaper drawable
     * behind the preview.
     */
    void setupTopLayout() {
        TextView textViewOk = (TextView)findViewById(R.id.tv_widget_config_ok);
        textViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAppWidget();
            }
        });

        mTextViewWidgetApp = (TextView)findViewById(R.id.tv_widget_appname);
        mTextViewWidgetResolution = (TextView)findViewById(R.id.tv_widget_resolution);

        mTextViewWidgetYear = (TextView)findViewById(R.id.tv_widget_years);
        mTextViewWidgetYearD = (TextView)findViewById(R.id.tv_widget_years_divider);
        mTextViewWidgetDay = (TextView)findViewById(R.id.tv_widget_days);
        mTextViewWidgetDayD = (TextView)findViewById(R.id.tv_widget_days_divider);
        mTextViewWidgetHour = (TextView)findViewById(R.id.tv_widget_hours);
        mTextViewWidgetHourD = (TextView)findViewById(R.id.tv_widget_hours_divider);
        mTextViewWidgetMin = (TextView)findViewById(R.id.tv_widget_minutes);
        mTextViewWidgetMinD= (TextView)findViewById(R.id.tv_widget_minutes_divider);
        mTextViewWidgetSec = (TextView)findViewById(R.id.tv_widget_seconds);

        mTextViewWidgetCigs = (TextView)findViewById(R.id.tv_widget_cigs);
        mTextViewWidgetWorkout = (TextView)findViewById(R.id.tv_widget_workout_count);
        mTextViewWidgetBottle = (TextView)findViewById(R.id.tv_widget_bottle_count);
        mTextViewWidgetGlass = (TextView)findViewById(R.id.tv_widget_glass_count);
        mTextViewWidgetSmoking = (TextView)findViewById(R.id.tv_widget_smoking_count);

        ImageView imageViewWallpaper = (ImageView)findViewById(R.id.iv_widget_config_wallpaper);
        WallpaperManager wm = WallpaperManager.getInstance(this);
        imageViewWallpaper.setImageDrawable(wm.getDrawable());
    }

    /**
     * Finds the colour controls, draws the preview from the loaded values, positions the sliders
     * and installs their listeners. It then applies the text colour and sets up the interval
     * bubbles.
     */
    void setupBottomLayout() {
        mImageViewBackground = (ImageView)findViewById(R.id.iv_widget_background);

        mImageViewRefersh = (ImageView)findViewById(R.id.iv_widget_refresh);
        mImageViewConfiguration = (ImageView)findViewById(R.id.iv_widget_configuration);
        mImageViewCigs = (ImageView)findViewById(R.id.iv_widget_cigs);
        mTextViewColorText = (TextView)findViewById(R.id.tv_widget_config_color_text);
        mSeekBarRed = (SeekBar)findViewById(R.id.sb_widget_red);
        mSeekBarGreen = (SeekBar)findViewById(R.id.sb_widget_green);
        mSeekBarBlue = (SeekBar)findViewById(R.id.sb_widget_blue);

        mTextViewAlpha = (TextView)findViewById(R.id.tv_widget_config_alpha_text);
        mSeekBarAlpha = (SeekBar)findViewById(R.id.sb_widget_alpha);

        mImageViewCheckWhite= (ImageView)findViewById(R.id.iv_widget_config_color_white);
        mImageViewCheckGray= (ImageView)findViewById(R.id.iv_widget_config_color_gray);
        mImageViewCheckBlack = (ImageView)findViewById(R.id.iv_widget_config_color_black);

        // Explicit first draw, because the setProgress calls below run before any listener exists
        // and so do not trigger updateColor.
        updateColor(mAlpha, mRed, mGreen, mBlue);

        // Progress is set before the listeners are attached. Attaching them first would make each
        // of these calls redraw the preview.
        mSeekBarRed.setProgress(mRed);
        mSeekBarGreen.setProgress(mGreen);
        mSeekBarBlue.setProgress(mBlue);
        mSeekBarAlpha.setProgress(mAlpha);

        // Each slider writes only its own field and redraws from all four, so the other channels
        // keep their last values.
        mSeekBarRed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mRed = progress;
                updateColor(mAlpha, mRed, mGreen, mBlue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        mSeekBarGreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mGreen = progress;
                updateColor(mAlpha, mRed, mGreen, mBlue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        mSeekBarBlue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mBlue = progress;
                updateColor(mAlpha, mRed, mGreen, mBlue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        mSeekBarAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mAlpha = progress;
                updateColor(mAlpha, mRed, mGreen, mBlue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Marks the swatch and colours the preview text for the loaded mTextColor. It relies on
        // the preview icons found above and on the text views found in setupTopLayout.
        updateTextColor(mTextColor);

        // Each swatch stores its resource colour in mTextColor, so updateTextColor's equality
        // checks match exactly that preset.
        mImageViewCheckWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        setupLayoutBubble();
    }

    /**
     * Finds the six interval bubbles, highlights the one for mUpdateInterval and maps each
     * bubble's click to its selectBubble index.
     */
    private void setupLayoutBubble() {
        mImageViewBubble1S = (ImageView)findViewById(R.id.iv_widget_config_bubble_1s);
        mImageViewBubble10S = (ImageView)findViewById(R.id.iv_widget_config_bubble_10s);
        mImageViewBubble30S = (ImageView)findViewById(R.id.iv_widget_config_bubble_30s);
        mImageViewBubble1M = (ImageView)findViewById(R.id.iv_widget_config_bubble_1m);
        mImageViewBubble30M = (ImageView)findViewById(R.id.iv_widget_config_bubble_30m);
        mImageViewBubble1H = (ImageView)findViewById(R.id.iv_widget_config_bubble_1h);

        mTextViewBubble1S = (TextView)findViewById(R.id.tv_widget_config_bubble_1s);
        mTextViewBubble10S = (TextView)findViewById(R.id.tv_widget_config_bubble_10s);
        mTextViewBubble30S = (TextView)findViewById(R.id.tv_widget_config_bubble_30s);
        mTextViewBubble1M = (TextView)findViewById(R.id.tv_widget_config_bubble_1m);
        mTextViewBubble30M = (TextView)findViewById(R.id.tv_widget_config_bubble_30m);
        mTextViewBubble1H = (TextView)findViewById(R.id.tv_widget_config_bubble_1h);

        // Must follow the lookups above, because selectBubble touches every bubble view.
        updateInterval(mUpdateInterval);

        mImageViewBubble1S.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Maps a millisecond interval back to its bubble. A value equal to none of the six constants
     * selects no bubble and leaves mUpdateInterval as it was; for example, 5000 highlights nothing
     * and stays 5000.
     */
    private void updateInterval(long interval) {
        if (interval == UPDATE_INTERVAL_1S) {
            selectBubble(0);
        } else if (interval == UPDATE_INTERVAL_10S) {
            selectBubble(1);
        } else if (interval == UPDATE_INTERVAL_30S) {
            selectBubble(2);
        } else if (interval == UPDATE_INTERVAL_1M) {
            selectBubble(3);
        } else if (interval == UPDATE_INTERVAL_30M) {
            selectBubble(4);
        } else if (interval == UPDATE_INTERVAL_1H) {
            selectBubble(5);
        }
    }

    /**
     * Highlights the bubble at index, dims the other five, and sets mUpdateInterval to that
     * bubble's interval. The six checks are independent, so every bubble is restyled on each call.
     * An index outside 0 to 5 dims all six and leaves mUpdateInterval unchanged.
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

    /**
     * Redraws the preview background as a rounded rectangle with 7dp corners, sized to the width
     * and height stored for this widget id, and refreshes both slider labels. The alpha argument
     * is a percentage: with alpha 50, red 255, green 128 and blue 0, the colour alpha is 127 (50 *
     * 2.55 = 127.5, truncated), and the labels read R:255, G:128, B:0 and 50%.
     */
    void updateColor(int alpha, int red, int green, int blue) {
        int color = Color.argb((int)(alpha * 2.55f), red, green, blue); // 255/100 = 2.55f
        Bitmap bitmap = Utils.getRoundRectColorBitmap(
                WidgetPreferenceManager.getInstance().getWidgetWidth(mAppWidgetId),
                WidgetPreferenceManager.getInstance().getWidgetHeight(mAppWidgetId),
                Utils.getPixels(TypedValue.COMPLEX_UNIT_DIP, 7.0f),
                color
        );
        mImageViewBackground.setImageBitmap(bitmap);

        String text = String.format("R:%d, G:%d, B:%d", red, green, blue);
        mTextViewColorText.setText(text);

        text = String.format("%d%%", alpha);
        mTextViewAlpha.setText(text);
    }

    /**
     * Makes opaque the check mark of the swatch whose colour equals color, applies that colour to
     * the preview, then plays a short scale-up on that check mark. A colour matching no preset
     * hides all three checks, leaves the preview text unchanged, and still animates the hidden
     * white check.
     */
    void updateTextColor(int color) {
        // The check mark to animate; falls back to the white one when no preset matches
        ImageView animateView = mImageViewCheckWhite;
        if (color == getResources().getColor(R.color.lighter_gray)) {
            mImageViewCheckWhite.setAlpha(1.0f);
            updateWidgetTextColor(getResources().getColor(R.color.lighter_gray));
        } else {
            mImageViewCheckWhite.setAlpha(0.0f);
        }
        if (color == getResources().getColor(R.color.gray_aaa)) {
            animateView = mImageViewCheckGray;
            mImageViewCheckGray.setAlpha(1.0f);
            updateWidgetTextColor(getResources().getColor(R.color.gray_aaa));
        } else {
            mImageViewCheckGray.setAlpha(0.0f);
        }
        if (color == getResources().getColor(R.color.gray_333)) {
            animateView = mImageViewCheckBlack;
            mImageViewCheckBlack.setAlpha(1.0f);
            updateWidgetTextColor(getResources().getColor(R.color.gray_333));
        } else {
            mImageViewCheckBlack.setAlpha(0.0f);
        }

        // Scales from 60% to full size over 200 ms; OvershootInterpolator makes it pass full size
        // briefly before settling.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(animateView, "scaleX", 0.6f, 1),
                ObjectAnimator.ofFloat(animateView, "scaleY", 0.6f, 1)
        );
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.start();
    }

    /**
     * Applies color to every preview text view, then swaps the three icons to the set for the
     * matching preset. For any other colour, the icons keep their current drawables.
     */
    void updateWidgetTextColor(int color) {
        mTextViewWidgetApp.setTextColor(color);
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
        mTextViewWidgetWorkout.setTextColor(color);
        mTextViewWidgetBottle.setTextColor(color);
        mTextViewWidgetGlass.setTextColor(color);
        mTextViewWidgetSmoking.setTextColor(color);

        // Compared against the same resource colours the swatches store, so only exact preset
        // values pick an icon set.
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

    /**
     * Handles the OK button. The widget id is reset to INVALID_APPWIDGET_ID and is not read back
     * here. With extras, it shows the purchase dialog rather than storing the chosen settings.
     * Without extras, the tap does nothing beyond the reset.
     */
    private void showAppWidget() {
        mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            PurchaseDialog purchaseDialog = new PurchaseDialog(mImageViewBackground.getContext());

            QustomDialogBuilder qdb = new QustomDialogBuilder(
                    mImageViewBackground.getContext()).
                    setTitle(mStringPro).
                    setTitleColor(Color.WHITE).
                    setTitleBackgroundColor(getResources().getColor(R.color.workout)).
                    setCustomView(purchaseDialog);

            // Both the OK button and cancelling the dialog set RESULT_CANCELED before finishing,
            // so the activity never returns RESULT_OK on this path.
            qdb.setPositiveButton(mStringOK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            qdb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            qdb.show();
        }
    }
}
