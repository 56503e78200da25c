// Stand-in for Google Play's billing service and the store behind it. It sells the products its
// creator gives it, owns nothing until a test's own call adds a purchase, and never reports a
// purchase on its own: it answers unpaid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> purchasesByToken = new LinkedHashMap<String, JSONObject>();

    public StoreBillingService(Context context) {
        this.context = context;
    }

    public void addProduct(String productId, String title, String description, String price, long priceMicros,
            String currency) throws JSONException {
        products.put(productId, new JSONObject().put("productId", productId).put("type", "inapp").put("price", price)
                .put("price_amount_micros", priceMicros).put("price_currency_code", currency).put("title", title)
                .put("description", description));
    }

    public void addPurchase(String orderId, String productId, String purchaseToken) throws JSONException {
        purchasesByToken.put(purchaseToken, new JSONObject().put("orderId", orderId).put("productId", productId)
                .put("purchaseState", 0).put("purchaseToken", purchaseToken));
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(productId)) {
                details.add(products.get(productId).toString());
            }
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /**
     * This stub ignores type and continuationToken and returns every added purchase in one page
     * without INAPP_DATA_SIGNATURE_LIST or INAPP_CONTINUATION_TOKEN, whereas Play's service
     * returns only purchases of the requested type, with signatures and a continuation token.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        for (JSONObject purchase : purchasesByToken.values()) {
            items.add(purchase.optString("productId"));
            data.add(purchase.toString());
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return purchasesByToken.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!products.containsKey(sku)) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
        Bundle result = response(RESULT_OK);
        result.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    private static Bundle response(int code) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", code);
        return result;
    }
}
