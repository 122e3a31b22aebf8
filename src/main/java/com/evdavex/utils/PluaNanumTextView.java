package com.evdavex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The constructors pass everything to TextView unchanged; a layout inflates it through the
 * two-argument one.
 */
public class PluaNanumTextView extends TextView {

	public PluaNanumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PluaNanumTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
