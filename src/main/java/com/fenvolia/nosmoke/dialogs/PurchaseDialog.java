/*
 * Shows a purchase layout whose pro row, when tapped, opens the app's store details page through
 * an ACTION_VIEW intent. The dialog keeps no state, and all its work happens in the click listener
 * that init sets up.
 */
package com.fenvolia.nosmoke.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolia.nosmoke.R;

public class PurchaseDialog extends LinearLayout {
    public PurchaseDialog(Context context) {
        super(context);
        init(context);
    }

    public PurchaseDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PurchaseDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.purchase_dialog, this, true);
        LinearLayout purchaseLL = (LinearLayout)layout.findViewById(R.id.buttonLLPro);
        purchaseLL.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The intent is started from the view's own context, so it opens over whichever
                // screen hosts this dialog.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + "com.example.nosmoking")));
            }
        });
    }
}
