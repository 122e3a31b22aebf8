/*
 * Abstract fragment base whose setup runs only when no saved state exists: it caches the host
 * activity, sets up the shared image loader with placeholder and caching options, and calls the
 * subclass's addListenerToButton. A saved-state bundle marks a re-created fragment, which skips
 * that setup. It also stops onStart(Fragment) from sending analytics, while onStop(Fragment) sends
 * them every time.
 */
package english.bike.navi;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import english.bike.navi.utils.AnalyticsTracker;

public abstract class BaseFragment extends Fragment {
	
	public Activity mActivity;
	protected DisplayImageOptions mOption;
	protected ImageLoader mImageLoader;
	private boolean mIsOnpaused;
	
	protected abstract void addListenerToButton();
	
	public boolean isBuyPremium() { 
		// Mode 0 is MODE_PRIVATE; a missing "buyPremium" key reads as false.
		SharedPreferences mSharedPreferences = mActivity.getSharedPreferences("pbnPref", 0);
		return mSharedPreferences.getBoolean("buyPremium", false);
	}
		
	public void onActivityCreated(Bundle savedInstanceState) {
	      super.onActivityCreated(savedInstanceState);
	      // Only whether the bundle is null is checked, not the stored "isOnpaused" value.
	      if (savedInstanceState != null) {
	         mIsOnpaused = true;
	      } else {
	    	  mIsOnpaused = false;
	    	  mActivity = getActivity();
		      initUIL();
		      addListenerToButton();
		}
	}
	
	public void onSaveInstanceState(Bundle outState) {
	      super.onSaveInstanceState(outState);
	      // Saving any state makes the next onActivityCreated take the re-created branch.
	      outState.putBoolean("isOnpaused", true);
	}

	private void initUIL()
	{
       mImageLoader = ImageLoader.getInstance();
       mOption = new DisplayImageOptions.Builder()
       .showImageOnLoading(R.drawable.empty_photo)
       .showImageForEmptyUri(R.drawable.empty_photo)
       .cacheInMemory(true)
       .cacheOnDisk(true)
       .bitmapConfig(Bitmap.Config.RGB_565)
       .build();
	}

    /**
     * Takes a parameter, so this is an overload and not the lifecycle callback. A subclass calls
     * it and passes the fragment to report.
     */
    public void onStart(Fragment fragment) {
		super.onStart();
        if (!mIsOnpaused) {
			AnalyticsTracker.trackFragment(mActivity, fragment);
        }
    }

	public void onStop(Fragment fragment) {
		super.onStop();
        AnalyticsTracker.trackFragment(mActivity, fragment);
	}	
}
