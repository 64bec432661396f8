/*
 * Builds the form view for editing the old and current cigarette prices and choosing the currency
 * whose symbol labels both fields. On inflation, init fills the two price fields and the symbol
 * from PreferenceManager, and builds a list of every available locale that has a currency. Tapping
 * the custom row opens a list dialog over that list, and tapping the refresh icon switches to the
 * device's default locale. Each choice updates both symbol labels and mLocale. The caller reads
 * getPriceOld, getPriceNow and getLocale afterwards, and nothing in this class writes back to
 * preferences.
 */
package com.fenvolia.nosmoke.dialogs;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolia.nosmoke.PreferenceManager;
import com.fenvolia.nosmoke.R;
import com.fenvolia.nosmoke.views.QustomDialogBuilder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class SettingPriceDialog extends LinearLayout {
	Context mContext = null;
	
	// For Price
	TextView mTextViewSymbol1 = null;
	TextView mTextViewSymbol2 = null;
	EditText mEditTextPriceOld = null;
	EditText mEditTextPriceNow = null;
	LinearLayout mLinearLayoutCustom = null;
	ImageView mImageViewRefresh = null;
	/**
	 * mLocaleList and mLocaleStringList are parallel: entry i of one describes entry i of the
	 * other, and the currency dialog relies on this when it maps a tapped row back to a locale.
	 */
	List<Locale> mLocaleList = null;
	List<String> mLocaleStringList = null;
	/**
	 * Replaced in init by the stored currency locale, and afterwards changed only by the two click
	 * handlers.
	 */
	Locale	mLocale = Locale.getDefault();
	
	public SettingPriceDialog(Context context) {
		super(context);
		this.init(context);
	}
	
	public SettingPriceDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	public SettingPriceDialog(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init(context);
	}

	void init(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this view itself, so the lookups below search
		// this layout's own children.
		LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.setting_price_dialog, this, true);
		mContext = context;
		
		mEditTextPriceOld = (EditText)linearLayout.findViewById(R.id.editTextPriceOld);
		mEditTextPriceNow = (EditText)linearLayout.findViewById(R.id.editTextPriceNow);
		mLinearLayoutCustom = (LinearLayout)linearLayout.findViewById(R.id.ll_price_custom);
		mImageViewRefresh = (ImageView)linearLayout.findViewById(R.id.iv_price_refresh);
		
		mEditTextPriceOld.setTextColor(Color.BLACK);
		mEditTextPriceNow.setTextColor(Color.BLACK);
		
		float priceOld = PreferenceManager.getInstance().getPriceOld();
		float priceNew = PreferenceManager.getInstance().getPrice();
		// Formatted with the default locale to two decimals, so 4.5 shows as "4.50". On save it is
		// parsed with the same default locale.
		mEditTextPriceOld.setText(String.format("%.02f", priceOld));
		mEditTextPriceNow.setText(String.format("%.02f", priceNew));
		
		mTextViewSymbol1 = (TextView)linearLayout.findViewById(R.id.textViewSymbol1);
		mTextViewSymbol2 = (TextView)linearLayout.findViewById(R.id.textViewSymbol2);
		// The same locale decides both symbols, so the old and current prices always show one
		// currency.
		mLocale = PreferenceManager.getInstance().getCurrency();
		Currency currency = NumberFormat.getCurrencyInstance(mLocale).getCurrency();
		final String strSymbol = currency.getSymbol();
		mTextViewSymbol1.setText(strSymbol);
		mTextViewSymbol2.setText(strSymbol);
		
		mLocaleList = new ArrayList<Locale>();
		mLocaleStringList = new ArrayList<String>();

	    // Both add calls come after the description is built, so a locale whose Currency lookup
	    // throws adds to neither list and the two lists keep the same length.
	    for (Locale locale : Locale.getAvailableLocales()) {
	        try {
	        	String currencyDescription = "";
	        	
	        	// From KitKat on, rows show the currency's display name. Older releases show its
	        	// ISO 4217 code instead, for example "EUR" in place of the full name.
	        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
		        	currencyDescription = 
		        			String.format("%s(%s) - %s",
		        					Currency.getInstance(locale).getDisplayName(),
		        					Currency.getInstance(locale).getSymbol(),
		        					locale.getDisplayName());	        	
	        	}
	        	else {
		        	currencyDescription = 
		        			String.format("%s(%s) - %s",
		        					Currency.getInstance(locale).getCurrencyCode(),
		        					Currency.getInstance(locale).getSymbol(),
		        					locale.getDisplayName());
	        	}
	        	mLocaleList.add(locale);
	        	mLocaleStringList.add(currencyDescription);
	        } catch(Exception exc) {
	            // Locale has no supported currency; skip it
	        }
	    }
		
		mLinearLayoutCustom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(v.getContext()).
						setTitle(getResources().getString(R.string.input_cigarette_price_currency)).
						setTitleColor(Color.WHITE).
						setTitleBackgroundColor(getResources().getColor(R.color.workout)).
						setItems(
								mLocaleStringList.toArray(new CharSequence[mLocaleStringList.size()]), 
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										// The dialog's rows came from mLocaleStringList in order,
										// so which indexes the same position in mLocaleList.
										Locale locale = mLocaleList.get(which);
										Currency currency = NumberFormat.getCurrencyInstance(locale).getCurrency();
										String strSymbol = currency.getSymbol();
										
										mTextViewSymbol1.setText(strSymbol);
										mTextViewSymbol2.setText(strSymbol);
										// Only the currency changes. The numbers already typed in
										// the price fields are kept as they are and are not
										// converted.
										mLocale = locale;
										
										dialogInterface.dismiss();                        
									}
								});

				qustomDialogBuilder.show();
			}
		});
		
		mImageViewRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh resets the currency to the device's default locale, whatever was stored
				// or picked before.
				Locale locale = Locale.getDefault();
				Currency currency = NumberFormat.getCurrencyInstance(locale).getCurrency();
				final String strSymbol = currency.getSymbol();
				mTextViewSymbol1.setText(strSymbol);
				mTextViewSymbol2.setText(strSymbol);
				
				// A single 0 to 360 degree spin over 200 ms gives visible feedback that the reset
				// happened.
				ObjectAnimator rotation = ObjectAnimator.ofFloat(
						mImageViewRefresh,
						"rotation",
						0f, 360f);
				rotation.setDuration(200);
				rotation.start();				
				mLocale = locale;
			}
		});
		
	}
	
	/**
	 * Parses with the default locale, as the field is written, not with a currency's locale. Empty
	 * or unparsable text shows a toast and returns 10.0.
	 */
	public float getPriceOld() {
		float priceOld = 10.0f;
		try {
			// NumberFormat.parse reads the longest leading number and ignores the rest, so in an
			// English locale "4.50abc" yields 4.5. Text with no leading number, including empty
			// text, throws ParseException.
			Number number = NumberFormat.getInstance().parse(mEditTextPriceOld.getText().toString());
			priceOld = number.floatValue();
		} catch (Exception e) {
			// The toast shows the parse error's message, and the method still returns the 10.0
			// default.
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return priceOld;
	}

	/**
	 * Same rules as getPriceOld: default locale, and a 10.0 fallback with a toast.
	 */
	public float getPriceNow() {
		float priceNow = 10.0f;
		try {
			Number number = NumberFormat.getInstance().parse(mEditTextPriceNow.getText().toString());
			priceNow = number.floatValue();
		} catch (Exception e) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return priceNow;
	}

	/**
	 * Returns the stored locale unless the user picked from the list or pressed refresh, in which
	 * case it returns the latest choice.
	 */
	public Locale getLocale() {
		return mLocale;
	}
	
}
