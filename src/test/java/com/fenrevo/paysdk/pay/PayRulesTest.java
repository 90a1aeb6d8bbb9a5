/*
 * Tests PayRouter's purchase rules through the game's entry points in Sdk. Login comes from
 * LoginRecorder, and purchases go to a BillingClient whose owned purchases are shared across the
 * JVM. A buy normally runs: order from Paycheck/generate, billing purchase (paid only when
 * setNextPurchaseToken queued a token), verification at Paycheck/google_pay, consumption, then
 * nativeOnSDKFacai(true) or (false) to the game. Tests count those callbacks in the captured game
 * output and the server's hits per path. consumeOwned runs before and after each test, so no
 * purchase or queued token carries from one test to the next.
 */
package com.fenrevo.paysdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.fentezo.bloodwulin2.AppTestBase;
import com.fentezo.bloodwulin2.Sdk;
import com.fentezo.host.AndroidHost;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.login.ApiUrls;
import com.fenrevo.paysdk.login.LoginRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Pattern;

/** The rules purchases rest on: the price table, ordering, verification and consumption. */
public class PayRulesTest extends AppTestBase {
    /**
     * A one-product list; passing it to initIAP again also re-reports any unconsumed purchase, as
     * the network-error test relies on.
     */
    private static final String P1 = "[{\"productId\":\"p1\",\"prices\":{\"googlepay\":600}}]";
    /**
     * The two results the game receives for a purchase, counted by calls.
     */
    private static final String FALSE = "[game] nativeOnSDKFacai(false)";
    private static final String TRUE = "[game] nativeOnSDKFacai(true)";

    /**
     * Runs both before and after, so a purchase left by a failed test or another class is cleared
     * too.
     */
    @Before
    @After
    public void consumeLeftovers() {
        consumeOwned();
    }

    @Test
    public void priceTableKeepsGooglePayPricesOfTheLastList() {
        startApp();
        Sdk.initIAP("[{\"productId\":\"p1\",\"prices\":{\"googlepay\":600,\"alipay\":500}},"
                + "{\"productId\":\"p2\",\"prices\":{\"wechat\":300}}]", 0);
        PayRouter router = PayRouter.getInstance();
        // Pay type 1 reads the googlepay price; the alipay price of p1 is not kept, so type alipay
        // gives 0.
        assertEquals(600, router.getPrice("p1", 1));
        assertEquals(0, router.getPrice("p1", Constant.PAY_TYPE_ALIPAY));
        assertEquals(0, router.getPrice("p2", Constant.PAY_TYPE_WECHAT));
        // p2 has no googlepay price, and p9 is unknown; both read as 0 rather than failing.
        assertEquals(0, router.getPrice("p2", 1));
        assertEquals(0, router.getPrice("p9", 1));

        // a new list replaces the old one; a broken entry keeps those read before it
        Sdk.initIAP("[{\"productId\":\"p3\",\"prices\":{\"googlepay\":100}},{\"productId\":\"p4\"}]", 0);
        assertEquals(100, router.getPrice("p3", 1));
        // p1 is gone, since the new list replaced the old one.
        assertEquals(0, router.getPrice("p1", 1));
    }

    @Test
    public void orderNeedsLoginAndTheServersOrder() {
        startApp();
        buy();
        AndroidHost.run(300);
        // Without a login the SDK only shows this toast: no pay screen opens and no order is asked
        // for.
        assertEquals("还没有登录", ShadowToast.getTextOfLatestToast());
        assertNull(TransparencyActivity.instance);
        assertEquals(0, server.hits("Paycheck/generate"));

        logIn();
        server.answer("Paycheck/generate", 0, "no order");
        buy();
        awaitCount(FALSE, 1);
        // The toast carries the server's refusal code 0 and its message; no verification follows
        // and nothing is bought.
        assertEquals("支付失败:0 msg:no order", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.hits("Paycheck/generate"));
        assertEquals(0, server.hits("Paycheck/google_pay"));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void unverifiedPurchaseBlocksNewOrdersAndIsReportedAgain() {
        startApp();
        logIn();
        buyUnverified("rules-token-1");

        buy();
        awaitCount(TRUE, 1);
        // The unconsumed p1 is verified again instead of ordered again, so generate stays at one
        // and google_pay reaches two.
        assertEquals("no second order for the unconsumed product", 1, server.hits("Paycheck/generate"));
        assertEquals(2, server.hits("Paycheck/google_pay"));
        assertTrue(owned().isEmpty());

        // No token is queued now, so this order ends unpaid and reports false.
        buy(); // consumed, the product is ordered again
        awaitCount(FALSE, 2);
        assertEquals(2, server.hits("Paycheck/generate"));
    }

    @Test
    public void refusalWithStateConsumesButNetworkErrorKeepsForReplay() {
        startApp();
        logIn();
        // A code-0 refusal on verification still counts as delivered: the result is true and the
        // purchase consumed.
        server.answer("Paycheck/google_pay", 0, "already paid");
        BillingClient.setNextPurchaseToken("rules-token-2");
        buy();
        awaitCount(TRUE, 1);
        assertTrue(owned().isEmpty());

        buyUnverified("rules-token-3");
        // Nothing listens on port 1, so verification fails to connect; re-running initIAP
        // re-reports the owned purchase.
        ApiUrls.setBaseUrl("http://127.0.0.1:1");
        Sdk.initIAP(P1, 0);
        awaitCount(FALSE, 2);
        assertEquals("支付失败:-2 msg:网络连接失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        // The toast carries code -2, and the purchase stays owned so a later start can report it
        // again.
        assertEquals(1, owned().size());

        ApiUrls.setBaseUrl("http://127.0.0.1:" + server.port());
        Sdk.initIAP(P1, 0);
        // With the server reachable again, the same purchase is verified, reported true and
        // consumed.
        awaitCount(TRUE, 2);
        assertTrue(owned().isEmpty());
    }

    @Test
    public void consumeFailureIsReportedAsNotConsumed() {
        startApp();
        logIn();
        buyUnverified("rules-token-4");
        // Consuming it here leaves the router's own later consume with nothing to consume.
        consumeOwned(); // the Play service no longer holds it

        PayRouter.getInstance().notifyPurchaseFinished(1);
        awaitCount(FALSE, 2);
        // The failed consume is reported as false with code -7.
        assertEquals("支付失败:-7 msg:订单消耗失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    /** A paid purchase of p1 that the server refuses to verify: reported false, left unconsumed. */
    private void buyUnverified(String token) {
        // Code -5 makes verification fail, so the paid purchase is reported false and kept.
        server.answer("Paycheck/google_pay", -5, "not verified");
        BillingClient.setNextPurchaseToken(token);
        buy();
        awaitCount(FALSE, 1);
        assertEquals(1, owned().size());
        assertEquals("p1", owned().get(0).getSku());
    }

    /** The game buys p1: its guid argument is the callback info, whose productId names the product. */
    private static void buy() {
        Sdk.sdkFacai(0, 7, "role1", 10, "Hero", 0, 6f, "{\"productId\":\"p1\"}", "item60", "Gems", "60 gems");
    }

    private static void logIn() {
        LoginRecorder.getInstance().saveLoginInfo("guest1", "openid1", "pwd1", "token1", Constant.MCH_USER_TYPE_YK);
    }

    /** Awaits the game's count-th such call, then lets the pay screen that reported it end. */
    private void awaitCount(String call, int count) {
        // A five-second deadline, measured with nanoTime so clock changes do not affect it.
        long end = System.nanoTime() + 5_000_000_000L;
        while (calls(call) < count && System.nanoTime() < end) {
            AndroidHost.run(50);
        }
        // Exact count: an extra callback fails the test as much as a missing one, and the message
        // shows all calls received.
        assertEquals(gameCalls(), count, calls(call));
        AndroidHost.run(100);
    }

    private int calls(String call) {
        // Pattern.quote is needed because the calls hold brackets and parentheses; limit -1 keeps
        // trailing empty pieces, so output that is exactly one call splits into two pieces, giving
        // 1 rather than 0.
        return gameCalls().split(Pattern.quote(call), -1).length - 1;
    }

    /** The purchases the Play service (the billing stand-in, shared by the JVM) holds unconsumed. */
    static List<Purchase> owned() {
        return play().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    /** Consumes what the Play service still holds, so no purchase outlives its test. */
    static void consumeOwned() {
        BillingClient play = play();
        // Each consume's result is ignored; owned() is listed before any consume runs.
        for (Purchase purchase : owned()) {
            play.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult result, String token) {
                        }
                    });
        }
        // Clears any queued token, so the next buy starts unpaid.
        BillingClient.setNextPurchaseToken(null);
    }

    private static BillingClient play() {
        // The listener does nothing, because this client is only used to query and consume.
        return BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            }
        }).build();
    }
}
