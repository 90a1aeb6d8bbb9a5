/*
 * Runs the whole purchase flow from the game's side. It logs in as a guest through the SDK's
 * dialogs, loads prices, then buys p1 twice: first with no token queued, then with one. Between
 * steps it waits on callbacks the game receives and checks the server's hits on Paycheck/generate
 * and Paycheck/google_pay. After the test, consumeOwned from PayRulesTest clears the billing
 * client so the paid purchase does not reach other tests.
 */
package com.fenrevo.paysdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.fentezo.bloodwulin2.AppTestBase;
import com.fentezo.bloodwulin2.Sdk;
import com.fentezo.host.AndroidHost;
import com.fenrevo.paysdk.dialog.LoginAllDialog;
import com.fenrevo.paysdk.dialog.YKBindLoginTipsDialog;

import org.junit.After;
import org.junit.Test;

/** Job 13: the game loads its prices, logs in as a guest and buys, first unpaid, then paid. */
public class PurchaseJobTest extends AppTestBase {

    @After
    public void consumeLeftovers() {
        PayRulesTest.consumeOwned();
    }

    @Test
    public void loggedInPurchaseIsOrderedVerifiedConsumedAndReported() {
        startApp();
        Sdk.sdkLogin();
        // The guest button on the login dialog opens the tips dialog, whose enter-game button
        // finishes the login.
        click(await(LoginAllDialog.class), "btn_mc_yk_login");
        click(await(YKBindLoginTipsDialog.class), "btn_mc_enter_game");
        awaitGame("[game] nativeOnAccountSDKLogin(");
        AndroidHost.run(200); // the login screen ends
        Sdk.initIAP("[{\"productId\":\"p1\",\"prices\":{\"googlepay\":600}}]", 0);
        // Pay type 1 reads the googlepay price just loaded.
        assertEquals(600, PayRouter.getInstance().getPrice("p1", 1));

        // the game's guid argument is the callback info, whose productId names the product
        Sdk.sdkFacai(0, 7, "role1", 10, "Hero", 0, 6f, "{\"productId\":\"p1\"}", "item60", "Gems", "60 gems");
        // No token was queued, so the purchase is not paid: an order is made but nothing is sent
        // for verification.
        awaitGame("[game] nativeOnSDKFacai(false)");
        AndroidHost.run(200); // the pay screen ends
        assertEquals(1, server.hits("Paycheck/generate"));
        assertEquals(0, server.hits("Paycheck/google_pay"));

        // The queued token makes the next billing purchase paid, so this buy orders a second time
        // and is verified once.
        BillingClient.setNextPurchaseToken("job13-token");
        Sdk.sdkFacai(0, 7, "role1", 10, "Hero", 0, 6f, "{\"productId\":\"p1\"}", "item60", "Gems", "60 gems");
        awaitGame("[game] nativeOnSDKFacai(true)");
        assertEquals(2, server.hits("Paycheck/generate"));
        assertEquals(1, server.hits("Paycheck/google_pay"));
        assertTrue("the purchase was consumed", PayRulesTest.owned().isEmpty());
    }

    /** Runs the host until the SDK's screen shows this dialog, for at most five seconds. */
    private <T extends Fragment> T await(Class<T> dialog) {
        // At most 100 steps of 50 ms, or five seconds; the screen is checked first because shown
        // reads from it. After a timeout the result can be null.
        for (int i = 0; i < 100 && (sdkScreen() == null || shown(dialog) == null); i++) {
            AndroidHost.run(50);
        }
        return shown(dialog);
    }
}
