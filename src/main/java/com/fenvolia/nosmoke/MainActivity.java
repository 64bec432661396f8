package com.fenvolia.nosmoke;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.fenvolia.nosmoke.fragments.DashboardFragment;
import com.fenvolia.nosmoke.fragments.DepthPageTransformer;

/**
 * The main screen: the background picture behind a pager of the four pages, numbered as the
 * navigation drawer numbers them (0 dashboard, 1 statistics, 2 settings, 3 notifications).
 */
public class MainActivity extends AppCompatActivity {

    public static final int PAGE_COUNT = 4;

    private static MainActivity mActivity = null;

    ViewPager mViewPager;
    ImageView mImageViewBackground;
    MainPagerAdapter mPagerAdapter;

    /**
     * Set when the records changed behind the pages' back; the pages are rebuilt, and so reload
     * their data, when one is next selected.
     */
    boolean mDirty = false;

    public static MainActivity getActivity() {
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_main);

        // getStopDate() answers "now" until a stop date is stored, so the quit moment is the
        // very first start.
        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        if (preferenceManager.getFirst1()) {
            preferenceManager.setStopDate(System.currentTimeMillis());
            preferenceManager.setFirst1(false);
        }

        mImageViewBackground = (ImageView) findViewById(R.id.iv_main_background);
        updateBackgroundImage();

        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.vp_main);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mDirty) {
                    mDirty = false;
                    mPagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    public void selectPage(int page) {
        mViewPager.setCurrentItem(page);
    }

    public void setDirty(boolean dirty) {
        mDirty = dirty;
    }

    /**
     * Shows the picture stored by the settings page, or the default card when there is none or it
     * can't be decoded. The picture is decoded at a power-of-two size no wider than the screen.
     */
    public void updateBackgroundImage() {
        String path = PreferenceManager.getInstance().getImagePath();
        Bitmap bitmap = null;
        if (!path.isEmpty()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= screenWidth) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        if (bitmap == null) {
            mImageViewBackground.setImageResource(R.drawable.img_card1);
        } else {
            mImageViewBackground.setImageBitmap(bitmap);
        }
    }

    /**
     * Hands out the page fragments. Every page reports POSITION_NONE, so notifyDataSetChanged()
     * rebuilds them all.
     */
    class MainPagerAdapter extends FragmentStatePagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new DashboardFragment();
                default:
                    return new Fragment();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
