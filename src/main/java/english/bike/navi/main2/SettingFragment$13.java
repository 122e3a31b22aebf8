package english.bike.navi.main2;

import android.util.Log;

import english.bike.navi.billing.IabResult;
import english.bike.navi.billing.SetupListener;

class SettingFragment$13 implements SetupListener {

    final SettingFragment settingFragment;

    SettingFragment$13(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    /**
     * The setup result is only logged. Failure or a disposed helper returns early, and success
     * does nothing more here.
     */
    @Override
    public void onSetupFinished(IabResult result) {
        Log.d("plus", "Setup finished.");

        if (!result.isSuccess()) {
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (settingFragment.billingHelper == null) return;
    }
}
