/*
 * Runs a five-page, full-screen intro pager. A private adapter serves five page fragments, which
 * are created once and held in fields. A page-change listener on the indicator calls selectPage,
 * which cross-fades five stacked background images and shows the start button only on the last
 * page. An intent extra "viewmode" equal to "show" marks a replay: the start button then stays
 * hidden and back closes the screen. Otherwise the start button opens MainActivity and finishes
 * this one.
 */
package com.fenvolia.nosmoke.intro;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvolia.nosmoke.CirclePageIndicator;
import com.fenvolia.nosmoke.MainActivity;
import com.fenvolia.nosmoke.PageIndicator;
import com.fenvolia.nosmoke.R;

public class IntroActivity extends FragmentActivity {

    IntroPagerAdapter mAdapter = null;
    ViewPager         mPager = null;
    PageIndicator     mIndicator = null;
    ImageView         mImageBG1 = null;
    ImageView         mImageBG2 = null;
    ImageView         mImageBG3 = null;
    ImageView         mImageBG4 = null;
    ImageView         mImageBG5 = null;
    IntroPageFragment1  mPageFragment1 = null;
    IntroPageFragment2  mPageFragment2 = null;
    IntroPageFragment3  mPageFragment3 = null;
    IntroPageFragment4  mPageFragment4 = null;
    IntroPageFragment5  mPageFragment5 = null;
    LinearLayout        mButtonStart = null;
    /**
     * True when the screen was opened with viewmode "show". It keeps the start button hidden on
     * the last page and lets back finish the activity.
     */
    boolean             mIsViewMode = false;
    /**
     * Fade length in milliseconds, shared by every alpha animation in selectPage.
     */
    long                TRANSITION_DURATION = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, so these window calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro);

        // Only the exact string "show" turns on view mode; any other value or a missing key leaves
        // it false.
        if ("show".equals(getIntent().getExtras().getString("viewmode"))) {
            mIsViewMode = true;
        }

        mAdapter = new IntroPagerAdapter(getSupportFragmentManager());

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // With a limit of 5 and only five pages, every page stays attached, so no page is torn
        // down and rebuilt while swiping.
        mPager.setOffscreenPageLimit(5);
        mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        // The start button begins invisible and disabled; only selectPage on position 4 outside
        // view mode enables it.
        mButtonStart = (LinearLayout)findViewById(R.id.ll_intro_start);
        mButtonStart.setAlpha(0.f);
        mButtonStart.setEnabled(false);
        mButtonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main screen with a fade and finishes this activity, so back does not
                // return to the intro.
                Intent intent = new Intent(IntroActivity.this, MainActivity.class);

                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                finish();
            }
        });

        mImageBG1 = (ImageView)findViewById(R.id.imageView1);
        mImageBG2 = (ImageView)findViewById(R.id.imageView2);
        mImageBG3 = (ImageView)findViewById(R.id.imageView3);
        mImageBG4 = (ImageView)findViewById(R.id.imageView4);
        mImageBG5 = (ImageView)findViewById(R.id.imageView5);

        // The listener is set on the indicator rather than the pager. Only onPageSelected does
        // work: it syncs the indicator and runs the background transition.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mIndicator.setCurrentItem(position);

                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Cross-fades backgrounds for the selected page. The image matching the position animates to
     * 0.43 alpha and its neighbours to 0, so one image shows as the user moves a page at a time.
     * For example, moving from page 1 to page 2 fades image 2 out, image 3 in and image 4 out.
     * Positions outside 0 to 4 do nothing.
     */
    private void selectPage(int position) {
        if(position == 0) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mImageBG1, "alpha", 0.43f);
            animator.setDuration(TRANSITION_DURATION);
            animator.start();
            animator = ObjectAnimator.ofFloat(mImageBG2, "alpha", 0.0f);
            animator.setDuration(TRANSITION_DURATION);
            animator.start();

            // Set at once rather than animated: returning to the first page hides and disables the
            // start button.
            mButtonStart.setAlpha(0.f);
            mButtonStart.setEnabled(false);
        }
        if(position == 1) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mImageBG1, "alpha", 0.0f);
            animator.setDuration(TRANSITION_DURATION);
            animator.start();
            animator = ObjectAnimator.ofFloat(mImageBG2, "alpha", 0.43f);
            animator.setDuration(TRANSITION_DURATION);
            animator.start();
            animator = ObjectAnimator.ofFloat(mImageBG3, "alpha", 0.0f);
            animator.setDuration(TRANSITION_DURATION);
            animator.start();
        }
        if(position == 2) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mImageBG2, "alpha", 0.0f);
            animator.setDuration(TRANSITION_DURATION);
            animator.start();
            animator = ObjectAnimator.ofFloat(mImageBG3, "alpha", 0.43f);
            animator.setDuration(TRANSITION_DURATION);
            animator.start();
            animator = ObjectAnimator.ofFloat(mImageBG4, "alpha", 0.0f);
            animator.setDuration(TRANSITION_DURATION);
            animator.start();
        }
        if(position == 3) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mImageBG3, "alpha", 0.0f);
            animator.setDuration(TRANSITION_DURATION);
            animator.start();
            animator = ObjectAnimator.ofFloat(mImageBG4, "alpha", 0.43f);
            animator.setDuration(TRANSITION_DURATION);
            animator.start();
            animator = ObjectAnimator.ofFloat(mImageBG5, "alpha", 0.0f);
            animator.setDuration(TRANSITION_DURATION);
            animator.start();
            // Leaving the last page for page 3 fades the start button out and disables it, so it
            // can't be tapped while hidden.
            animator = ObjectAnimator.ofFloat(mButtonStart, "alpha", 0.0f);
            animator.setDuration(TRANSITION_DURATION);
            animator.start();
            mButtonStart.setEnabled(false);
        }
        if(position == 4) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mImageBG4, "alpha", 0.0f);
            animator.setDuration(TRANSITION_DURATION);
            animator.start();
            animator = ObjectAnimator.ofFloat(mImageBG5, "alpha", 0.43f);
            animator.setDuration(TRANSITION_DURATION);
            animator.start();

            // In view mode the last page leaves the start button hidden and disabled.
            if(mIsViewMode == false) {
                animator = ObjectAnimator.ofFloat(mButtonStart, "alpha", 1.0f);
                animator.setDuration(TRANSITION_DURATION);
                animator.start();

                mButtonStart.setEnabled(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only in view mode. During first-run setup it is ignored, so the
        // start button is the way out.
        if(mIsViewMode == true) {
            finish();
        }
    }

    /**
     * Serves the five page fragments that its constructor creates and stores in the activity's
     * fields. getItem returns those same instances, and any position past 4 yields null.
     */
    private class IntroPagerAdapter extends FragmentStatePagerAdapter {
        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);

            mPageFragment1 = new IntroPageFragment1();
            mPageFragment2 = new IntroPageFragment2();
            mPageFragment3 = new IntroPageFragment3();
            mPageFragment4 = new IntroPageFragment4();
            mPageFragment5 = new IntroPageFragment5();
        }

        @Override
        public Fragment getItem(int position) {

            return position == 0 ? mPageFragment1 :
                   position == 1 ? mPageFragment2 :
                   position == 2 ? mPageFragment3 :
                   position == 3 ? mPageFragment4 :
                   position == 4 ? mPageFragment5 :
                   null;
        }

        @Override
        public int getCount() {
            // Matches the five fragments handled in getItem and the positions selectPage handles.
            return 5;
        }
    }


}
