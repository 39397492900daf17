// Stand-in for Crashlytics Answers' PurchaseEvent: the item and outcome of a purchase.
package com.crashlytics.android.answers;

/**
 * Each setter stores its value under a fixed key and returns this, so calls chain.
 */
public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    public PurchaseEvent putItemName(String itemName) {
        attributes.put("itemName", itemName);
        return this;
    }

    public PurchaseEvent putItemId(String itemId) {
        attributes.put("itemId", itemId);
        return this;
    }

    public PurchaseEvent putSuccess(boolean success) {
        attributes.put("success", success);
        return this;
    }

    @Override
    public String toString() {
        return "Purchase " + attributes;
    }
}
