/*
 * Reads the premium flag from the "pbnPref" preferences and hides or shows the given activity's
 * adBanner view to match.
 */
package english.bike.navi.utils;

import android.app.Activity;
import android.view.View;

import english.bike.navi.R;

/**
 * The ad banner area of the main screen: hidden once premium is bought, shown otherwise.
 */
public class AdBannerHelper {

    public static void updateAdVisibility(Activity activity) {
        // An unset flag reads as false, so the banner shows until a purchase is recorded.
        boolean premium = activity.getSharedPreferences("pbnPref", 0).getBoolean("buyPremium", false);
        activity.findViewById(R.id.adBanner).setVisibility(premium ? View.GONE : View.VISIBLE);
    }
}
