package english.bike.navi.main2;

import android.util.Log;

import english.bike.navi.billing.IabResult;
import english.bike.navi.billing.Purchase;
import english.bike.navi.billing.PurchaseListener;

class SettingFragment$12 implements PurchaseListener {

    final SettingFragment settingFragment;

    SettingFragment$12(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    /**
     * Premium is unlocked only when the helper is still alive, the result succeeded,
     * consumePurchase returned true, and the SKU is "vitamin".
     */
    @Override
    public void onPurchaseFinished(IabResult result, Purchase purchase) {

        Log.d("plus", "Purchase finished: " + result + ", purchase: " + purchase);

        if (settingFragment.billingHelper == null) {
            return;
        }

        if (result.isFailure()) {
            return;
        }

        if (!settingFragment.consumePurchase(purchase)) {
            return;
        }

        Log.d("plus", "Purchase successful.");

        if (purchase.getSku().equals("vitamin")) {
            Log.d("plus", "Purchase is vitamin.");
            // The flag is saved before the UI changes, so the unlock persists even if the screen
            // goes away.
            settingFragment.savePremiumPurchased();
            settingFragment.showPremiumFeatures();
            settingFragment.hidePremiumSection();
        }
    }
}
