/*
 * A Dialog whose content, a row of colour swatches, is built in onCreate; each swatch's click
 * handler passes its colour to the listener given at construction and then dismisses the dialog.
 */
package com.ralratix.weather.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A dialog that shows a range of colours, round the hues and grey; touching one hands it to the
 * listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {
	private static final int HUES = 12;
	private final OnColorChangedListener listener;

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout colors = new LinearLayout(getContext());
		for (int i = 0; i <= HUES; i++) {
			// i runs from 0 to 12: 0 to 11 give hues 30 degrees apart at full saturation and
			// brightness, so i = 4 gives 120, green, and i = 12 gives grey.
			final int color = i == HUES ? Color.GRAY : Color.HSVToColor(new float[] { 360f * i / HUES, 1f, 1f });
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.colorChanged(color);
					dismiss();
				}
			});
			// Width 0 with weight 1 gives all 13 swatches equal shares of the row; each is 96
			// pixels tall.
			colors.addView(swatch, new LinearLayout.LayoutParams(0, 96, 1f));
		}
		setContentView(colors);
	}
}
