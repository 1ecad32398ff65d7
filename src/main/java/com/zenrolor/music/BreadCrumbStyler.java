package com.zenrolor.music;

import android.widget.TextView;

/**
 * Makes the rows of the navigation list: one line of text with the given padding and colour.
 */
final class BreadCrumbStyler {
	private OpenActivity activity;
	private int padding;
	private int colour;

	BreadCrumbStyler(OpenActivity activity, int padding, int colour) {
		this.activity = activity;
		this.padding = padding;
		this.colour = colour;
	}

	final TextView makeRow(String text) {
		TextView row = new TextView(this.activity);
		row.setPadding(this.padding, this.padding, this.padding, this.padding);
		row.setTextColor(this.colour);
		row.setTextSize(18.0f);
		row.setSingleLine(true);
		row.setText(text);
		return row;
	}
}
