/*
 * Lets the user edit ten notification messages, one EditText per message. init inflates the
 * layout, binds the ten fields and fills each one from PreferenceManager.getNotificationMessage
 * with indices 1 to 10, so field n holds message n. The getters read back whatever text each field
 * holds at call time. Nothing here saves that text, so a caller has to collect the getters'
 * results to keep the edits.
 */
package com.fenvolia.nosmoke.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;

public class NotificationMessageDialog extends LinearLayout {

    /**
     * Field n maps to preference index n; the indices start at 1, not 0.
     */
    EditText mEditMsg1 = null;
    EditText mEditMsg2 = null;
    EditText mEditMsg3 = null;
    EditText mEditMsg4 = null;
    EditText mEditMsg5 = null;
    EditText mEditMsg6 = null;
    EditText mEditMsg7 = null;
    EditText mEditMsg8 = null;
    EditText mEditMsg9 = null;
    EditText mEditMsg10 = null;

    public  NotificationMessageDialog(Context context) {
        super(context);
        init(context);
    }

    public NotificationMessageDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NotificationMessageDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The ten lookups come first because the fields must be bound before setText runs. Each lookup
     * relies on the layout holding an EditText with that id.
     */
    void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.notification_message_dialog, this, true);
        mEditMsg1 = (EditText)layout.findViewById(R.id.editTextMsg1);
        mEditMsg2 = (EditText)layout.findViewById(R.id.editTextMsg2);
        mEditMsg3 = (EditText)layout.findViewById(R.id.editTextMsg3);
        mEditMsg4 = (EditText)layout.findViewById(R.id.editTextMsg4);
        mEditMsg5 = (EditText)layout.findViewById(R.id.editTextMsg5);
        mEditMsg6 = (EditText)layout.findViewById(R.id.editTextMsg6);
        mEditMsg7 = (EditText)layout.findViewById(R.id.editTextMsg7);
        mEditMsg8 = (EditText)layout.findViewById(R.id.editTextMsg8);
        mEditMsg9 = (EditText)layout.findViewById(R.id.editTextMsg9);
        mEditMsg10 = (EditText)layout.findViewById(R.id.editTextMsg10);

        // Each call reads the stored message for the matching 1-based index and seeds the field
        // with it.
        mEditMsg1.setText(PreferenceManager.getInstance().getNotificationMessage(1));
        mEditMsg2.setText(PreferenceManager.getInstance().getNotificationMessage(2));
        mEditMsg3.setText(PreferenceManager.getInstance().getNotificationMessage(3));
        mEditMsg4.setText(PreferenceManager.getInstance().getNotificationMessage(4));
        mEditMsg5.setText(PreferenceManager.getInstance().getNotificationMessage(5));
        mEditMsg6.setText(PreferenceManager.getInstance().getNotificationMessage(6));
        mEditMsg7.setText(PreferenceManager.getInstance().getNotificationMessage(7));
        mEditMsg8.setText(PreferenceManager.getInstance().getNotificationMessage(8));
        mEditMsg9.setText(PreferenceManager.getInstance().getNotificationMessage(9));
        mEditMsg10.setText(PreferenceManager.getInstance().getNotificationMessage(10));
    }

    /**
     * Returns the live text of field 1, including unsaved edits; an empty field gives an empty
     * string. The other nine getters work the same way for their own field.
     */
    public String getNotiMsg1() {
        return mEditMsg1.getText().toString();
    }

    public String getNotiMsg2() {
        return mEditMsg2.getText().toString();
    }

    public String getNotiMsg3() {
        return mEditMsg3.getText().toString();
    }

    public String getNotiMsg4() {
        return mEditMsg4.getText().toString();
    }

    public String getNotiMsg5() {
        return mEditMsg5.getText().toString();
    }

    public String getNotiMsg6() {
        return mEditMsg6.getText().toString();
    }

    public String getNotiMsg7() {
        return mEditMsg7.getText().toString();
    }

    public String getNotiMsg8() {
        return mEditMsg8.getText().toString();
    }

    public String getNotiMsg9() {
        return mEditMsg9.getText().toString();
    }

    public String getNotiMsg10() {
        return mEditMsg10.getText().toString();
    }
}
