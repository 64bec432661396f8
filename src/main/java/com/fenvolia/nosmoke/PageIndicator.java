package com.fenvolia.nosmoke;

import android.support.v4.view.ViewPager;

/**
 * Shows which page of a ViewPager is current, and passes the pager's page changes on.
 */
public interface PageIndicator {
    void setViewPager(ViewPager view);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void setCurrentItem(int item);
}
