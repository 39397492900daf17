// Stand-in for Crashlytics Answers, which no registry serves: each logged event is written to
// android.util.Log under the tag "Answers" instead of being sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i("Answers", event.toString());
    }
}
