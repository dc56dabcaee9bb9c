/*
 * Displays a duration in milliseconds as two-digit hours, minutes and seconds. The constructor
 * inflates the timer layout and finds the digit and letter views. It then applies the
 * android:textColor attribute, white when unset, and the text-box font outside the layout editor.
 * setValue splits a value and writes the three digit fields.
 */
package br.com.daltafen.copiloto.mobile.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.Android;
import br.com.daltafen.copiloto.mobile.Utils.Fonts;

public class Timer extends LinearLayout {
	private View root;
	private TextView txtHours;
	private TextView txtMinutes;
	private TextView txtSeconds;
	private TextView txtHourLetter;
	private TextView txtMinuteLetter;
	private TextView txtTitle;
	private Context context;

	public Timer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Timer, 0, 0);

		try {
			// text color of the digits and letters
			int colors = attributes.getColor(R.styleable.Timer_android_textColor, Color.WHITE);
			txtHours.setTextColor(colors);
			txtSeconds.setTextColor(colors);
			txtMinutes.setTextColor(colors);
			txtHourLetter.setTextColor(colors);
			txtMinuteLetter.setTextColor(colors);
			// Fonts are loaded only at runtime, not in the layout editor preview.
			if(!isInEditMode()){
				txtHourLetter.setTypeface(Fonts.getTextBoxFont(getContext()));
				txtSeconds.setTypeface(Fonts.getTextBoxFont(getContext()));
				txtHours.setTypeface(Fonts.getTextBoxFont(getContext()));
				txtMinutes.setTypeface(Fonts.getTextBoxFont(getContext()));
				txtMinuteLetter.setTypeface(Fonts.getTextBoxFont(getContext()));
			}
		} 
		  finally { 
		      // Recycling in finally returns the TypedArray even if styling throws.
		      attributes.recycle(); 
		  }
	}

	private void setup(Context context) {
		this.context = context;
		root 		 = Android.inflateLayout(context, this, R.layout.widget_timer);
		setupWidgets();
	}

	private void setupWidgets() {
		txtHours 		 = root.findViewById(R.id.txtHours);
		txtMinutes 		 = root.findViewById(R.id.txtMinutes);
		txtSeconds 		 = root.findViewById(R.id.txtSeconds);
		txtHourLetter 	 = root.findViewById(R.id.txtHourLetter);
		txtMinuteLetter  = root.findViewById(R.id.txtMinuteLetter);
	}

	/**
	 * A null value is ignored and the previous digits stay shown.
	 */
	public void setValue(Long value) {
		if (value == null) {
			return;
		}

		long second = (value / 1000) % 60;
		long minute = (value / (60 * 1000)) % 60;
		// Hours wrap at 24: 90061000 ms is 25 h 1 min 1 s and shows as 01 01 01.
		long hour   = (value / (60 * 60 * 1000)) % 24;

		// %02d pads to two digits, so 5 minutes shows as 05.
		txtHours.setText(String.format("%02d", hour));
		txtMinutes.setText(String.format("%02d", minute));
		txtSeconds.setText(String.format("%02d", second));
	}
}
