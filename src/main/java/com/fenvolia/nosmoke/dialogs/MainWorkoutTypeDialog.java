package com.fenvolia.nosmoke.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;

/**
 * Panel with five editable exercise type names, slots 0 to 4, prefilled from PreferenceManager:
 * the workout twin of MainDrinkingTypeDialog. The caller reads the names back and saves them.
 */
public class MainWorkoutTypeDialog extends LinearLayout {

	EditText[] mEditTextNames = new EditText[5];

	public MainWorkoutTypeDialog(Context context) {
		super(context);

		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout v = (LinearLayout) vi.inflate(
				R.layout.main_workout_type_dialog, this, true);

		int[] ids = { R.id.et_workout_type1, R.id.et_workout_type2, R.id.et_workout_type3,
				R.id.et_workout_type4, R.id.et_workout_type5 };
		// Field N shows preference slot N, as getExerciseTypeName reads it back.
		for (int i = 0; i < ids.length; i++) {
			mEditTextNames[i] = (EditText) v.findViewById(ids[i]);
			mEditTextNames[i].setText(PreferenceManager.getInstance().getExerciseTypeName(i));
		}
	}

	/**
	 * Returns the current text of field 0 to 4. Any other type returns an empty name.
	 */
	public String getExerciseTypeName(int type) {
		if (type < 0 || type >= mEditTextNames.length) {
			return "";
		}
		return mEditTextNames[type].getText().toString();
	}
}
