/*
 * BillingHelper calls it from onServiceConnected, or from startSetup when binding fails.
 */
package english.bike.navi.billing;

/**
 * Told once when the billing service is bound and asked whether it sells in-app items.
 */
public interface SetupListener {
    void onSetupFinished(IabResult result);
}
