// Stand-in for the market's in-app billing service, the one that the billing library binds to
// (action com.android.vending.billing.InAppBillingService.BIND): no market app runs here. It
// answers as the market does for a user who has bought nothing; only a test's own addOwned call
// gives the user a product. A purchase hands out the market's purchase screen as the buy intent;
// what that screen answers reaches the app through its activity's onActivityResult.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MarketBillingService extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    /** Owned products: sku to purchase token. */
    private final Map<String, String> owned = new LinkedHashMap<>();

    public MarketBillingService(Context context) {
        this.context = context;
    }

    public void addOwned(String sku, String purchaseToken) {
        owned.put(sku, purchaseToken);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Every API version and type counts as supported in this stub, whereas the market answers
        // with an error code for a version it does not serve.
        return RESULT_OK;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return isBillingSupported(apiVersion, packageName, type);
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return isBillingSupported(apiVersion, packageName, type);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        // Each request gets an empty DETAILS_LIST whatever skus it names, whereas the market lists
        // details for each of its known skus.
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", new ArrayList<>());
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("packageName", packageName)
                .putExtra("sku", sku);
        Bundle bundle = response(RESULT_OK);
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> purchases = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (Map.Entry<String, String> purchase : owned.entrySet()) {
                skus.add(purchase.getKey());
                purchases.add(new JSONObject(Map.of("packageName", packageName,
                        "productId", purchase.getKey(), "purchaseToken", purchase.getValue())).toString());
                signatures.add(""); // this market has no signing key
            }
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                     Bundle extraParams) {
        // In this stub, history is just the current owned list; the market's purchase history also
        // keeps purchases that were already consumed.
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.values().remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
