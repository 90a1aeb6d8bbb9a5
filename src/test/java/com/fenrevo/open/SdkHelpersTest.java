/*
 * Checks, under Robolectric, the device information FentezoUtils gives the game and how it names
 * the SIM operator. It also checks how FentezoSettings answers for missing entries, and that an
 * OrderInfo survives a round trip through a Bundle.
 */
package com.fenrevo.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.fentezo.bloodwulin2.AppActivity;
import com.fentezo.bloodwulin2.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;

/** Job 19 (the SDK's helpers for the game) and the settings and order rules the SDK rests on. */
public class SdkHelpersTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void utilsReportTheDeviceToTheGame() {
        AppActivity app = startApp();
        FentezoUtils utils = FentezoUtils.getInstance(app);
        String deviceNo = utils.getDeviceNo();
        // Parsing and reprinting must give the same string, which shows deviceNo is a UUID in
        // canonical form.
        assertEquals(deviceNo, UUID.fromString(deviceNo).toString());
        // The qualifier sets 360x640 dp at xhdpi, a scale of 2, so the screen is 720*1280 pixels
        // and the density reads as 320.
        assertEquals("720*1280", utils.getResolution());
        assertEquals(320f, utils.getDensity(), 0f);
        assertEquals("Android" + Build.VERSION.RELEASE, utils.getOS());
        assertEquals(Build.BRAND + " " + Build.MODEL, utils.getPhoneModel());
        assertEquals("1.0.0", utils.getSDKVersion());
    }

    @Test
    public void operatorIsNamedFromTheSimCode() {
        AppActivity app = startApp();
        FentezoUtils utils = FentezoUtils.getInstance(app);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Each pair is a SIM operator code and the expected name. An unlisted code gives 未知, and
        // an empty code gives an empty name.
        String[][] cases = {{"46000", "中国移动"}, {"46002", "中国移动"}, {"46001", "中国联通"},
                {"46003", "中国电信"}, {"31026", "未知"}, {"", ""}};
        for (String[] c : cases) {
            shadowOf(tm).setSimOperator(c[0]);
            // The code is used as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], utils.getNetOperator());
        }
    }

    @Test
    public void settingsGiveEmptyForAMissingKeyAndNullForAMissingList() {
        Context ctx = RuntimeEnvironment.getApplication();
        FentezoSettings settings = FentezoSettings.getInstance();
        assertEquals("1001", settings.getGameID(ctx));
        assertEquals("", settings.getAdjustEventPermission(ctx));
        assertEquals("googlepay", settings.getPayShowList(ctx).optString(0));
        // A key missing from the settings reads as "", while a missing list reads as null.
        assertNull(settings.getPermissions(ctx));
    }

    @Test
    public void orderSurvivesTheBundleBetweenScreens() {
        OrderInfo order = new OrderInfo();
        order.setProductId("gem_60");
        order.setGameOrderId("G-77");
        order.setSdkOrderId("S-12");
        order.setPrice(199);
        order.setProductName("60 gems");
        order.setCallbackInfo("role=9");
        Bundle bundle = new Bundle();
        // filmBundle writes the order and the Bundle constructor reads it back, and all six fields
        // must come back unchanged.
        order.filmBundle(bundle);
        OrderInfo copy = new OrderInfo(bundle);
        assertEquals("gem_60|G-77|S-12|199|60 gems|role=9", copy.getProductId() + "|" + copy.getGameOrderId() + "|"
                + copy.getSdkOrderId() + "|" + copy.getPrice() + "|" + copy.getProductName() + "|" + copy.getCallbackInfo());

        OrderInfo empty = new OrderInfo(new Bundle());
        // An empty Bundle yields "" for the text fields and 0 for the price.
        assertEquals("||0", empty.getProductId() + "|" + empty.getSdkOrderId() + "|" + empty.getPrice());
    }
}
