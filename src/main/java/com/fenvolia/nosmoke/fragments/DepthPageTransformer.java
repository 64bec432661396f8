package com.fenvolia.nosmoke.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    /**
     * position is the page's offset from the centre in page widths: 0 is centred, -1 is one page
     * to the left, 1 is one page to the right.
     */
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            view.setAlpha(0); //--- This page is way off-screen to the left.
        } else if (position <= 0) { // [-1,0]
            view.setAlpha(1);

            //--- Use the default slide transition
            view.setTranslationX(0);

            //--- Keep the page at full scale
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) { // (0,1]
            //--- Fade the page out.
            view.setAlpha(1 - position);

            //--- Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);

            //--- Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            view.setAlpha(0); //--- This page is way off-screen to the right.
        }
    }
}
