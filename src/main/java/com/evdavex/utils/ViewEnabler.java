/*
 * Disables a view, then re-enables it one second later through a Handler bound to the calling
 * thread's looper.
 */
package com.evdavex.utils;

import android.os.Handler;
import android.view.View;

public class ViewEnabler {

	public static void disableTemporarily(final View v) {
		
		v.setEnabled(false);
		
		Handler handler = new Handler();
		    
		Runnable task = new Runnable() {
			
		    public void run() {
		    		v.setEnabled(true);
		    }
		};
		    
		handler.postDelayed(task, 1000);
	}
}
