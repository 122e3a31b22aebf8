/*
 * Stand-in for the Play Store's billing service (the service behind the intent
 * "com.android.vending.billing.InAppBillingService.BIND", package "com.android.vending").
 * It answers UNPAID: nothing is owned and a purchase is refused (RESPONSE_CODE 3, billing
 * unavailable). Only a test may call setOwned / setSelling / completePurchase.
 */
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreStandIn extends IInAppBillingService.Stub {

    private final Context context;
    private final Map<String, JSONObject> owned = new LinkedHashMap<>(); // sku -> purchase data
    private boolean selling;
    private String buyingSku;
    private String buyingPayload;
    private int orders;

    public StoreStandIn(Context context) {
        this.context = context;
    }

    /** Test switch: the store reports sku as bought. */
    public void setOwned(String sku) {
        owned.put(sku, purchase(sku, ""));
    }

    /** Test switch: the store offers purchases (getBuyIntent answers with a BUY_INTENT). */
    public void setSelling(boolean selling) {
        this.selling = selling;
    }

    /**
     * Test step: the user confirms the purchase the last BUY_INTENT was for. Returns the result
     * data the store hands to onActivityResult; RESPONSE_CODE 1 (cancelled) when nothing is sold.
     */
    public Intent completePurchase() {
        Intent result = new Intent();
        if (!selling || buyingSku == null) {
            return result.putExtra("RESPONSE_CODE", 1);
        }
        JSONObject data = purchase(buyingSku, buyingPayload);
        owned.put(buyingSku, data);
        buyingSku = null;
        // The signature is empty, where the Play Store gives a base64 signature of the purchase
        // data.
        return result.putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data.toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Always 0, whatever the version, package or type; the Play Store answers 3 for an API
        // version it does not support.
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        if (!selling) {
            answer.putInt("RESPONSE_CODE", 3);
            return answer;
        }
        // An item already owned is offered again, where the Play Store answers 7 (item already
        // owned), and any sku is sold, where it answers 4 for an unknown one.
        buyingSku = sku;
        buyingPayload = developerPayload;
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        // The type is ignored, so subscriptions and in-app items share one list, where the Play
        // Store keeps them apart.
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
            skus.add(purchase.getKey());
            data.add(purchase.getValue().toString());
            signatures.add("");
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** 0 and the item is no longer owned when the token is one of an owned item; else 8 (not owned). */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
            if (purchase.getValue().optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return 0;
            }
        }
        return 8;
    }

    private JSONObject purchase(String sku, String payload) {
        orders++;
        try {
            return new JSONObject()
                    .put("orderId", "standin-order-" + orders)
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", payload)
                    .put("purchaseToken", "standin-token-" + orders + "-" + sku);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
