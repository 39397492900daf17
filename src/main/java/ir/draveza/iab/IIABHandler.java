package ir.draveza.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Market-neutral billing interface. Results come back through the IPurchaseReceiver given to
 * initialize, not through return values.
 */
public interface IIABHandler {

    /**
     * gets the activity result from activity, and tries to finish the purchase proccess
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * initilaize and allocate resources for IAB handler
     */
    void initialize(Context context, IPurchaseReceiver receiver);

    /**
     * purchases a premium plan with the given discount
     * if it was already purchased, reports the existing purchase
     */
    void purchasePremiumAsync(Integer discount, Activity activity);

    /**
     * Opens the market application page to rate the app
     */
    void rateApp(Context context);

    /**
     * Release possibly acquired resources
     */
    void destroy();


}
