/*
 * Holds a shared mutable bearing label and a semi-transparent green color constant.
 */
package english.bike.navi;

import android.graphics.Color;

public class AppColors {
	public static String bearingLabel;
    public static final int greenColor = Color.parseColor("#cc008000");
}
