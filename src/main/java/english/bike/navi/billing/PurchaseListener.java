/*
 * BillingHelper calls it from launchPurchaseFlow when a flow cannot start, and otherwise from
 * handleActivityResult.
 */
package english.bike.navi.billing;

/**
 * Told once when a purchase flow ends; purchase is null unless the result is a success.
 */
public interface PurchaseListener {
    void onPurchaseFinished(IabResult result, Purchase purchase);
}
