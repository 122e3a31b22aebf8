/*
 * Shows a short-duration toast with the given text in the given context.
 */
package com.evdavex.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context context, String toastText){
		Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
	}
}
