package ir.draveza.iab;

/**
 * Callbacks from an IIABHandler. tranId carries the purchase token.
 */
public interface IPurchaseReceiver {
    void checkPremiumPurchase(Integer discount, String tranId);

    void dispatchInitialized();

    void dispatchPurchaseFailure();
}
