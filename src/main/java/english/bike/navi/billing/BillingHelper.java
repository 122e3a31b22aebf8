/*
 * Wraps the store's billing service in callbacks. startSetup must run first: it binds the service
 * and keeps the stub once connected. launchPurchaseFlow then remembers one pending request code
 * and listener. handleActivityResult, fed from the owning screen's onActivityResult, clears them
 * and reports the outcome. dispose unbinds and drops all state, after which launches report "not
 * connected".
 */
package english.bike.navi.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service (API 3, "inapp" items): startSetup binds it,
 * launchPurchaseFlow opens the store's buy screen for a request code, and the activity hands the
 * store's answer back through handleActivityResult.
 */
public class BillingHelper {

    private final Context context;
    private IInAppBillingService service;
    private ServiceConnection connection;
    private int requestCode;
    private PurchaseListener purchaseListener;

    public BillingHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startSetup(final SetupListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // 3, "Billing unavailable" in IabResult's table, is the answer when the binder
                // yields no service; a failed remote call below reports 6, "Error".
                int response = 3;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(3, context.getPackageName(), "inapp");
                    }
                } catch (RemoteException e) {
                    response = 6;
                }
                // Runs on every connection, so the listener hears again if the service reconnects
                // after a disconnect.
                listener.onSetupFinished(new IabResult(response, "Billing setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When binding fails the listener is told at once and onServiceConnected never runs.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onSetupFinished(new IabResult(3, "Billing service not found"));
        }
    }

    /**
     * The store refusing (e.g. billing unavailable) is reported to the listener at once; otherwise
     * the listener hears from handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseListener listener, String developerPayload) {
        if (service == null) {
            listener.onPurchaseFinished(new IabResult(3, "Buying " + sku + ": not connected"), null);
            return;
        }
        try {
            Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", developerPayload);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != 0) {
                listener.onPurchaseFinished(new IabResult(response, "Buying " + sku + " refused"), null);
                return;
            }
            // The request code and listener are stored only once the store has accepted, so a
            // refused attempt never reaches handleActivityResult.
            this.requestCode = requestCode;
            purchaseListener = listener;
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // The empty Intent and the three zeros add no fill-in data or flags; the store's
            // answer returns to the activity's onActivityResult under requestCode.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // The buy screen never opened, so the pending listener is cleared and no later result
            // will match.
            purchaseListener = null;
            listener.onPurchaseFinished(new IabResult(6, "Buying " + sku + " failed: " + e), null);
        }
    }

    /**
     * Returns false when the result is not for the pending purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only one pending flow is tracked, and purchaseListener is null after its first result,
        // so a repeated or unrelated result returns false.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        // Cleared before the listener runs, so the listener may start another purchase without
        // this result being matched against it.
        purchaseListener = null;
        // Missing data gives 6, while data without RESPONSE_CODE counts as 0.
        int response = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
        if (resultCode != Activity.RESULT_OK || response != 0) {
            // A cancel always reports 1 ("User canceled"); otherwise the store's code is passed
            // on, e.g. RESULT_OK with response 7 reports 7.
            listener.onPurchaseFinished(new IabResult(resultCode == Activity.RESULT_CANCELED ? 1 : response,
                    "Purchase not completed"), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
            listener.onPurchaseFinished(new IabResult(0, "Purchase completed"), purchase);
        } catch (JSONException | NullPointerException e) {
            // Purchase JSON that is broken or absent is reported as 6 with no purchase.
            listener.onPurchaseFinished(new IabResult(6, "Unreadable purchase data"), null);
        }
        return true;
    }

    public void dispose() {
        // After the first call connection is null, so a second dispose skips unbindService.
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        purchaseListener = null;
    }
}
