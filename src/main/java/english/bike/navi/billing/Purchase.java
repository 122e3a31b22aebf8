/*
 * Parses the JSON once in the constructor and keeps both the fields and the raw text; a bad string
 * throws JSONException, so no half-built Purchase exists.
 */
package english.bike.navi.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it in its INAPP_PURCHASE_DATA JSON.
 */
public class Purchase {

    private final String json;
    private final String sku;
    private final String developerPayload;
    private final String token;

    public Purchase(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        this.json = json;
        // productId and purchaseToken are required and throw when missing; developerPayload is
        // optional and becomes an empty string.
        sku = data.getString("productId");
        developerPayload = data.optString("developerPayload");
        token = data.getString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return json;
    }
}
