/*
 * Gives ViewPager pages a parallax effect: within each page the child with the given id slides at
 * a fraction of the page's own movement, and any page not exactly centered is scaled down by
 * border pixels of its width.
 */
package com.fenvolia.nosmoke.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    private int id;
    private int border = 0;
    private float speed = 0.2f;

    public ParallaxPagerTransformer(int id) {
        this.id = id;
    }

    @Override
    public void transformPage(View view, float position) {
        View v = view.findViewById(id);
        if (v != null && position > -1 && position < 1) {
            // For example, position -0.5, a child width of 400 and speed 0.2 give a translation of
            // +40 pixels.
            v.setTranslationX(-position * v.getWidth() * speed);
            // For example, width 400 and border 20 give 0.95, while border 0 leaves the scale at
            // 1.
            float scale = (view.getWidth() - border) / (float) view.getWidth();
            if (position == 0) {
                view.setScaleX(1.0F);
                view.setScaleY(1.0F);
            } else {
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        }
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
