package ir.draveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RNIABModuleTest {

    private final ReactHost host = new ReactHost().installEngineAndMarket();

    /**
     * Order matters here: the module must exist before init, and idle after init delivers the
     * setup results. Without it, events and replayed purchases would not yet be in place when the
     * helper returns.
     */
    private void startAndInit() {
        host.start();
        host.billing.init();
        host.idle();
    }

    private List<String> eventNames() {
        return host.context.emittedEvents.stream().map(Map.Entry::getKey).collect(Collectors.toList());
    }

    /**
     * Takes the newest emitted payload. With no event yet the index is -1 and the list throws, so
     * call it only after something was emitted.
     */
    private Object lastPayload() {
        return host.context.emittedEvents.get(host.context.emittedEvents.size() - 1).getValue();
    }

    /** The sku of the purchase flow that the activity was asked to start, or null. */
    private String purchaseFlowSku() {
        // The activity keeps only its latest intent-sender request, so null means no purchase flow
        // was started in this test.
        ShadowActivity.IntentSenderRequest flow = shadowOf(host.activity).getLastIntentSenderRequest();
        if (flow == null) {
            return null;
        }
        // Every flow must come back to the activity with this request code, the same one that the
        // cancelled result below is sent with.
        assertEquals(32459, flow.requestCode);
        // Sending fires the market's pending intent, which starts the purchase screen built in
        // getBuyIntent with the requested sku as an extra.
        flow.send();
        return shadowOf(host.app).getNextStartedActivity().getStringExtra("sku");
    }

    @Test
    public void constantsNameTheEventsAndPayloadKeys() {
        host.start();
        assertEquals(Map.of("checkPremium", "checkPremium", "premiumFailure", "premiumFailure",
                "billingInitialized", "billingInitialized", "discount_arg", "discount", "token_arg", "token"),
                host.billing.getConstants());
    }

    @Test
    public void initReportsOnlyTheLowestOwnedPremiumAndPurchaseReportsAnOwnedOne() {
        // Owned in this order, premium_50 first, yet init reports premium_20: the module picks the
        // lowest discount, not the first one listed.
        host.market.addOwned("premium_50", "token-50");
        host.market.addOwned("premium_20", "token-20");
        startAndInit();
        assertEquals(List.of("checkPremium", "billingInitialized"), eventNames());
        assertEquals(Map.of("discount", 20, "token", "token-20"), host.context.emittedEvents.get(0).getValue());

        // Asking for a discount that is already owned emits its payload, 50 and token-50, rather
        // than opening the market.
        host.billing.purchasePremium(50);
        assertEquals(Map.of("discount", 50, "token", "token-50"), lastPayload());
        assertNull(purchaseFlowSku());
    }

    @Test
    public void purchaseStartsTheMarketFlowAndACancelledResultFails() {
        startAndInit();
        assertEquals(List.of("billingInitialized"), eventNames());
        host.billing.purchasePremium(30);
        assertEquals("premium_30", purchaseFlowSku());

        // The market's screen answering cancelled on the flow's request code makes the module emit
        // premiumFailure after billingInitialized.
        shadowOf(host.activity).callOnActivityResult(32459, Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals(List.of("billingInitialized", "premiumFailure"), eventNames());
    }

    @Test
    public void purchaseAskedBeforeInitIsReplayedOnceReadyAndNullMeansPremium0() {
        host.start();
        // Before init no flow starts; the request is kept and, with null as the discount, replays
        // as premium_0 once init and idle have run.
        host.billing.purchasePremium(null);
        assertNull(purchaseFlowSku());
        host.billing.init();
        host.idle();
        assertEquals("premium_0", purchaseFlowSku());
    }

    @Test
    public void purchaseWithTheMarketRefusingTheBindOnlyShowsAToast() {
        // With the bind refused, a purchase ends in exactly one toast, with no event and no flow.
        shadowOf(host.app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        startAndInit();
        host.billing.purchasePremium(30);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(eventNames().isEmpty());
        assertNull(purchaseFlowSku());
    }

    @Test
    public void rateAppOpensBazaarAndLogsTheEventOrShowsAToast() {
        host.start();
        host.billing.rateApp();
        Intent rate = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, rate.getAction());
        assertEquals("bazaar://details?id=ir.draveza", rate.getDataString());
        assertEquals("com.farsitel.bazaar", rate.getPackage());
        assertEquals("Rate Initiated {Market=Bazaar}", ShadowLog.getLogsForTag("Answers").get(0).msg);

        // With activity checks on, starting an intent that no activity handles throws, and the
        // module answers with a toast instead.
        shadowOf(host.app).checkActivities(true); // no Bazaar app
        host.billing.rateApp();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void hostDestroyReleasesBillingAndQueuesLaterPurchases() {
        startAndInit();
        // Destroying the host unbinds the single billing connection. A purchase asked after resume
        // then waits for the next init, just as before the first one.
        host.context.onHostDestroy();
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
        host.context.onHostResume(host.activity);
        host.billing.purchasePremium(30);
        assertNull(purchaseFlowSku());
        host.billing.init();
        host.idle();
        assertEquals("premium_30", purchaseFlowSku());
    }
}
