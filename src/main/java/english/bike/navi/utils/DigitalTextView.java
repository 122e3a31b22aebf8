/*
 * A TextView that always uses a bold monospace typeface, so changing digits keep the same width.
 */
package english.bike.navi.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The digital speed read-out on the riding info screen: a TextView in a bold monospaced face.
 */
public class DigitalTextView extends TextView {

	/**
	 * Only the XML inflation constructor exists, so this view is created from layouts.
	 */
	public DigitalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
	}
}
