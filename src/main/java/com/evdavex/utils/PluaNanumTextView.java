package com.evdavex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Only the three-argument constructor is declared; it passes everything to TextView unchanged.
 */
public class PluaNanumTextView extends TextView {

	public PluaNanumTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
