/*
 * An ImageView that works as a two-state toggle: each tap flips a selected flag, swaps between the
 * checked and unchecked drawables, then forwards the click to the listener set with setListener,
 * if any. setSelected keeps the flag and the image in step, so setting the state from code also
 * changes the icon.
 */
package com.fenvolia.nosmoke.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenvolia.nosmoke.R;

public class CheckImageView extends ImageView implements View.OnClickListener {

    boolean mSelected = false;
    OnClickListener mListener = null;

    public CheckImageView(Context context) {
        super(context);
        init(context);
    }

    public CheckImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CheckImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        setImageResource(R.drawable.ic_uncheck);
        // The view is its own click listener, so outside code must use setListener; a later
        // setOnClickListener call would replace the toggle itself.
        setOnClickListener(this);
    }

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }

    public void onClick(View view) {
        if (mSelected) mSelected = false;
        else mSelected = true;
        setSelected(mSelected);

        // Runs after the flip, so getSelected inside the callback already returns the new state.
        if (mListener != null) {
            mListener.onClick(view);
        }
    }

    public void setSelected(boolean selected) {
        if (selected) setImageResource(R.drawable.ic_check);
        else setImageResource(R.drawable.ic_uncheck);
        mSelected = selected;
    }

    public boolean getSelected() {
        return mSelected;
    }
}
