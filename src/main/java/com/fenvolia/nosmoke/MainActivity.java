package com.fenvolia.nosmoke;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.fenvolia.nosmoke.dropbox.DropBoxStandIn;
import com.fenvolia.nosmoke.fragments.DashboardFragment;
import com.fenvolia.nosmoke.fragments.NotificationFragment;
import com.fenvolia.nosmoke.fragments.DepthPageTransformer;
import com.fenvolia.nosmoke.fragments.SettingFragment;
import com.fenvolia.nosmoke.fragments.StatisticFragment;
import com.fenvolia.nosmoke.intro.IntroActivity;

import java.util.Locale;

/**
 * The main screen: the background picture behind a pager of the four pages, numbered as the
 * navigation drawer numbers them (0 dashboard, 1 statistics, 2 settings, 3 notifications). The
 * drawer, opened by the action bar's toggle, also shares the app, writes to the developer and
 * visits the store; a first-time user is sent to the intro first.
 */
public class MainActivity extends AppCompatActivity {

    public static final int PAGE_COUNT = 4;

    private static MainActivity mActivity = null;

    ViewPager mViewPager;
    ImageView mImageViewBackground;
    MainPagerAdapter mPagerAdapter;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    NavigationContentLayout mNavigation;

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
        if (preferenceManager.getStopDateFirstLaunch()) {
            preferenceManager.setStopDate(System.currentTimeMillis());
            preferenceManager.setStopDateFirstLaunch(false);
        }

        // A first-time user takes the intro, which opens this screen anew at its end.
        if (preferenceManager.getShowIntro()) {
            preferenceManager.setShowIntro(false);
            Intent intent = new Intent(this, IntroActivity.class);
            // IntroActivity reads its view mode from the extras, so they must be there.
            intent.putExtras(new Bundle());
            startActivity(intent);
            finish();
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_main);
        mNavigation = (NavigationContentLayout) findViewById(R.id.nav_main);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.nav_drawer_open, R.string.nav_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mImageViewBackground = (ImageView) findViewById(R.id.iv_main_background);
        updateBackgroundImage();

        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.vp_main);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mNavigation.selectItem(position);
                if (mDirty) {
                    mDirty = false;
                    mPagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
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
        mDrawerLayout.closeDrawers();
    }

    /**
     * Sends a line about the app with its store link, through the app the user picks.
     */
    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.nav_share_text, getString(R.string.nav_store_link, getPackageName())));
        startActivity(Intent.createChooser(intent, getString(R.string.nav_share)));
    }

    public void feedback() {
        mailDeveloper(getString(R.string.nav_feedback_subject));
    }

    public void reportTranslation() {
        mailDeveloper(getString(R.string.nav_translation_subject, Locale.getDefault().getDisplayName()));
    }

    /**
     * Opens this app's page in the store.
     */
    public void visitStore() {
        view(Uri.parse("market://details?id=" + getPackageName()));
    }

    /**
     * Opens the developer's page in the store, with all of their apps.
     */
    public void visitApps() {
        view(Uri.parse("market://search?q=pub:" + Uri.encode(getString(R.string.nav_developer_name))));
    }

    /**
     * Starts an e-mail to the developer's address. The chooser shows even where no mail app
     * answers, so nothing throws there.
     */
    private void mailDeveloper(String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.nav_developer_email), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(Intent.createChooser(intent, subject));
    }

    private void view(Uri uri) {
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), null));
    }

    public void setDirty(boolean dirty) {
        mDirty = dirty;
    }

    /**
     * Shows the picture stored by the settings page, or the default card when there is none or it
     * can't be decoded. The picture is decoded at a power-of-two size no wider than the screen,
     * and turned upright as its EXIF orientation says.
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
            mImageViewBackground.setImageBitmap(ExifUtil.rotateBitmap(path, bitmap));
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
                case 1:
                    return new StatisticFragment();
                case 2:
                    return new SettingFragment();
                case 3:
                    return new NotificationFragment();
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

    /** The direction of the Dropbox job that the sign-in started by startDropBoxAuth() leads to. */
    boolean mDropBoxRestore = false;
    boolean mDropBoxAuthStarted = false;
    DbxRequestConfig mDropBoxConfig = null;

    /**
     * Readies a Dropbox backup, or a restore when isRestore. The dropbox_stand_in setting sends
     * the SDK's requests to the stand-in in stubs/ instead of Dropbox.
     */
    public void initDropBox(boolean isRestore) {
        mDropBoxRestore = isRestore;
        DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder(getPackageName());
        if (getResources().getBoolean(R.bool.dropbox_stand_in)) {
            builder.withHttpRequestor(new DropBoxStandIn(this));
        }
        mDropBoxConfig = builder.build();
    }

    /** Opens Dropbox's sign-in; onResume() runs the job with the token it gives back. */
    public void startDropBoxAuth() {
        mDropBoxAuthStarted = true;
        Auth.startOAuth2Authentication(this, getString(R.string.dropbox_app_key));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDropBoxAuthStarted) {
            mDropBoxAuthStarted = false;
            String token = Auth.getOAuth2Token();
            if (token != null) {
                new DropBoxTask(this, new DbxClientV2(mDropBoxConfig, token), mDropBoxRestore).execute();
            }
        }
    }
}
