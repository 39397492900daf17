/*
 * Runs in-app purchases of premium products, named "premium_" plus a discount, through a
 * BillingProcessor tied to a store app, and reports results to an IPurchaseReceiver. initialize
 * builds and starts the processor. Purchase requests made before that are kept in two parallel
 * lists and replayed once the inner listener hears that billing is ready. When billing is ready,
 * and when history is restored, the listener scans owned premium products and reports the first
 * one with its token. destroy releases the processor and drops the receiver.
 */
package ir.draveza.iab;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;

import java.util.ArrayList;
import java.util.List;

public class BazaarIABHandler implements IIABHandler {

    /**
     * The scan covers discounts 0, 10, 20 and so on up to 100 inclusive, which is eleven SKUs from
     * premium_0 to premium_100.
     */
    private static final Integer PREMIUM_RANGE_START = 0;
    private static final Integer PREMIUM_RANGE_END = 100;
    private static final Integer PREMIUM_RANGE_STEP = 10;
    /**
     * The store app package that rateApp pins its intent to.
     */
    private static String BAZAAR_PACKAGE_NAME = "com.farsitel.bazaar";

    /**
     * Null until initialize runs and null again after destroy. purchasePremiumAsync takes a null
     * processor to mean the request must be queued.
     */
    protected BillingProcessor billingProcessor;
    protected IPurchaseReceiver purchaseReceiver;
    protected Context mContext;
    /**
     * Created in the constructor, before any processor exists, so readiness is tracked from the
     * first callback on.
     */
    protected BazaarIABListener listener;
    /**
     * These are parallel lists: queuedDiscounts.get(i) is the discount and
     * queuedActivities.get(i) the activity of the i-th early request.
     */
    List<Integer> queuedDiscounts ;
    List<Activity> queuedActivities ;

    public BazaarIABHandler() {

        // purchases requested before initialize() are queued here
        queuedDiscounts = new ArrayList<>();
        queuedActivities = new ArrayList<>();

        listener = new BazaarIABListener();

    }
    @Override
    public void initialize(Context context, IPurchaseReceiver receiver) {

        mContext = context;
        purchaseReceiver = receiver;

        Log.i("BazaarPurchaseHandler", "Starting setup.");
        // Callbacks from this processor reach the listener made in the constructor, so readiness,
        // purchases and errors all arrive through BazaarIABListener.
        billingProcessor = BillingProcessor.newBillingProcessor(
                mContext,
                "YOUR_BAZAAR_RSA_PUBLIC_KEY",
                listener
        );

        billingProcessor.initialize();
    }

    @Override
    public void purchasePremiumAsync(Integer discount, Activity context) {

        // With no processor yet, the discount and activity are queued together and replayed later
        // from onBillingInitialized.
        if (billingProcessor == null)
        {
            queuedDiscounts.add(discount);
            queuedActivities.add(context);
        }
        else if (billingProcessor.isPurchased("premium_"+discount.toString()))
        {
           // An owned product is not bought again. Its stored purchase token is reported instead,
           // so a discount of 20 looks up premium_20.
           checkPremiumPurchase(discount, billingProcessor.getPurchaseTransactionDetails("premium_"+discount.toString()).purchaseInfo.purchaseData.purchaseToken);
        }
        else if ( listener.isInitialized() )
        {
            // The purchase flow starts only after billing reported ready. Its result comes back
            // through onProductPurchased or onBillingError.
            billingProcessor.purchase(context, "premium_"+discount.toString());
        }
        else
        {
            // The processor exists but billing has not reported ready. The user only sees a long
            // toast, and no failure event is sent.
            Toast.makeText(context, "\u0628\u0631\u0627\u06cc \u062e\u0631\u06cc\u062f \u0628\u0631\u0646\u0627\u0645\u0647 \u0644\u0637\u0641\u0627 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0628\u0627\u0632\u0627\u0631 \u0631\u0627 \u0646\u0635\u0628 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_LONG).show();


        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("BazaarPurchaseHandler", "getting handle result in IABHandler");
        // Returns false when no processor exists, and otherwise whatever the processor returns for
        // this result.
        return billingProcessor != null && billingProcessor.handleActivityResult(requestCode, resultCode,
                data);
    }

    /**
     * The receiver is null before initialize and after destroy, so these relays drop reports at
     * those times.
     */
    public void checkPremiumPurchase(Integer discount, String purchaseToken) {
        if ( purchaseReceiver != null ) {
            purchaseReceiver.checkPremiumPurchase(discount, purchaseToken);
        }
    }

    public void dispatchPurchaseFailure() {
        if ( purchaseReceiver != null )
            purchaseReceiver.dispatchPurchaseFailure();
    }

    @Override
    public void rateApp(Context context) {

        // ACTION_EDIT on a details URI, pinned to the store package, opens the store page for
        // rating. If the store is missing, startActivity throws and a toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setData(Uri.parse("bazaar://details?id=ir.draveza"));
        intent.setPackage(BAZAAR_PACKAGE_NAME);
        // The rate attempt is logged before it is known whether the store opens.
        Answers.getInstance().logCustom(new CustomEvent("Rate Initiated").putCustomAttribute("Market", "Bazaar"));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (context != null) {

                Toast.makeText(context, "\u0628\u0631\u0627\u06cc \u0627\u0645\u062a\u06cc\u0627\u0632 \u062f\u0627\u062f\u0646 \u0644\u0637\u0641\u0627 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0628\u0627\u0632\u0627\u0631 \u0631\u0627 \u0646\u0635\u0628 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void destroy() {
        if (billingProcessor != null) {
            try {
                billingProcessor.release();
            } catch (Exception e) {
            }
        }
        // Cleared even when release throws, so a later purchase request takes the queue branch
        // until initialize runs again.
        billingProcessor = null;
        purchaseReceiver = null;
    }

    class BazaarIABListener implements BillingProcessor.IBillingHandler {

        /**
         * Set only in onBillingInitialized and never reset. It gates both starting purchases and
         * the owned-product scan.
         */
        private boolean initialized = false;

        public boolean isInitialized() {
            return initialized;
        }

        @Override
        public void onBillingInitialized() {
            Log.i("BazaarPurchaseHandler", "initialized billing");
            // Must be set before handleOldPurchases runs, because that method returns at once
            // while this is false.
            initialized = true;
            // handle restoring old purchases
            handleOldPurchases();

            if (billingProcessor != null)
                billingProcessor.loadOwnedPurchasesFromGoogle();

            if ( purchaseReceiver != null )
                purchaseReceiver.dispatchInitialized();

            // replay purchases requested before initialization
            if (queuedActivities != null && queuedActivities.size() > 0){
                // Each queued pair goes back through purchasePremiumAsync. That method now sees a
                // processor and a ready listener, so an owned product is reported and any other
                // starts a purchase.
                for (int i=0; i< queuedActivities.size(); i++)
                    purchasePremiumAsync(queuedDiscounts.get(i), queuedActivities.get(i));
            }
        }

        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
            Log.i("BazaarPurchaseHandler", "product purchased " + productId);
            if (productId.startsWith("premium_")) {

                // The discount is the SKU suffix, so premium_30 gives 30, which is reported with
                // the new purchase token.
                Integer off = Integer.parseInt(productId.substring("premium_".length()));
                checkPremiumPurchase(off, details.purchaseInfo.purchaseData.purchaseToken);

                Answers.getInstance().logPurchase(new PurchaseEvent()
                    .putItemName("Premium")
                    .putSuccess(true)
                    .putCustomAttribute("Market", "Bazaar")
                    .putItemId(productId)
                );
            }
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
            // Every billing error becomes one failure event, and the error code and throwable are
            // not passed on.
            dispatchPurchaseFailure();
        }

        @Override
        public void onPurchaseHistoryRestored() {
            handleOldPurchases();
        }

        /**
         * looks for an already owned premium product and reports the first one found
         * to the purchase receiver
         */
        private void handleOldPurchases()
        {
            // Returns early until billing is ready and after destroy, so no lookup reaches a
            // processor that is missing or not ready.
            if ( !initialized || billingProcessor == null )
                return;

            // check premium products from the lowest discount up; only the first owned one is reported
            for ( Integer i = PREMIUM_RANGE_START; i<=PREMIUM_RANGE_END; i+=PREMIUM_RANGE_STEP)
            {
                String sku = "premium_" + i.toString();
                if ( billingProcessor.isPurchased(sku) ) {
                    Log.i("BazaarPurchaseHandler", "User has "+ sku + "PREMIUM");
                    checkPremiumPurchase(i, billingProcessor.getPurchaseTransactionDetails(sku).purchaseInfo.purchaseData.purchaseToken);
                    // The scan stops at the first owned SKU. A user who owns premium_0 and
                    // premium_50 is reported only with discount 0.
                    break;
                }
            }
        }
    }
}
