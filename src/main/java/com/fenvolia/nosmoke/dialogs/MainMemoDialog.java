/*
 * Wraps one memo text field and a delete row that clears it. Callers fill the field with setMemo
 * and read the edited text back with getMemo.
 */
package com.fenvolia.nosmoke.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvolia.nosmoke.R;

public class MainMemoDialog extends LinearLayout {

	EditText mEditTextMemo = null;
	LinearLayout mLinearLayoutDelete = null;

	public MainMemoDialog(Context context) {
		super(context);

		init(context);
	}

	public MainMemoDialog(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public MainMemoDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	void init(Context context) {
		// inflate
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this view, so v is this layout.
		LinearLayout v = (LinearLayout) vi.inflate(R.layout.main_memo_dialog,
				this, true);

		mEditTextMemo = (EditText) v.findViewById(R.id.et_memo);
		mLinearLayoutDelete = (LinearLayout) v.findViewById(R.id.ll_memo_delete);

		// Clicking the delete row only empties the field and stores nothing, so the caller still
		// has to read getMemo to keep the change.
		mLinearLayoutDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditTextMemo.setText("");
			}
		});
	}
	
	public void setMemo(String str) {
		mEditTextMemo.setText(str);
	}
	
	/**
	 * After the delete row is used, this returns the empty string.
	 */
	public String getMemo() {
		return mEditTextMemo.getText().toString();
	}

}
