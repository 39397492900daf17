/*
 * Receives purchase results, billing readiness and failures from an IIABHandler.
 */
package ir.draveza.iab;

/**
 * Callbacks from an IIABHandler.
 */
public interface IPurchaseReceiver {
    void checkPremiumPurchase(Integer discount, String purchaseToken);

    void dispatchInitialized();

    void dispatchPurchaseFailure();
}
