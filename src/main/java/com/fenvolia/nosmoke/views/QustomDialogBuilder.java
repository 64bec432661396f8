package com.fenvolia.nosmoke.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.nosmoke.R;

/**
 * An AlertDialog.Builder whose title is a coloured bar with an optional icon, and whose body is a
 * custom view. The buttons are added by the caller as with any AlertDialog.Builder.
 */
public class QustomDialogBuilder extends AlertDialog.Builder {

    private View mTitleBar;
    private TextView mTitle;
    private ImageView mIcon;

    public QustomDialogBuilder(Context context) {
        super(context);
        mTitleBar = LayoutInflater.from(context).inflate(R.layout.qustom_dialog_title, null);
        mTitle = (TextView) mTitleBar.findViewById(R.id.tv_qustom_title);
        mIcon = (ImageView) mTitleBar.findViewById(R.id.iv_qustom_icon);
        setCustomTitle(mTitleBar);
    }

    @Override
    public QustomDialogBuilder setTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    public QustomDialogBuilder setTitleColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }

    /**
     * Takes a colour as Color.parseColor reads it, such as "white" or "#ffffff".
     */
    public QustomDialogBuilder setTitleColor(String color) {
        return setTitleColor(Color.parseColor(color));
    }

    public QustomDialogBuilder setTitleBackgroundColor(int color) {
        mTitleBar.setBackgroundColor(color);
        return this;
    }

    @Override
    public QustomDialogBuilder setIcon(int drawableResId) {
        mIcon.setImageResource(drawableResId);
        mIcon.setVisibility(View.VISIBLE);
        return this;
    }

    public QustomDialogBuilder setCustomView(View view) {
        setView(view);
        return this;
    }

    public QustomDialogBuilder setCustomView(int layoutResId, Context context) {
        return setCustomView(LayoutInflater.from(context).inflate(layoutResId, null));
    }

    @Override
    public QustomDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        super.setItems(items, listener);
        return this;
    }
}
