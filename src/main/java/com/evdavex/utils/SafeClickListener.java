/*
 * Click listener that disables the clicked view for one second, then runs the subclass's
 * onSafeClick, so quick repeat taps are dropped.
 */
package com.evdavex.utils;

import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {
	@Override
    public void onClick(View v) {
        ViewEnabler.disableTemporarily(v);
        onSafeClick();
    }

    abstract protected void onSafeClick();
}
