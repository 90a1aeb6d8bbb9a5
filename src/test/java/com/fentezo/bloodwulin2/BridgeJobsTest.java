/*
 * Drives the app's bridge jobs under Robolectric through Sdk calls, key events and system
 * broadcasts, then checks what the UI shows or which lines the game's native side receives. Each
 * test starts the app with startApp. Work is posted to the main looper or to other threads, so
 * AndroidHost.run is called after each trigger and before any check. Network state is faked
 * through the shadow ConnectivityManager, reached via AppActivity.m_Context, so setNetwork and
 * broadcast are used only after the app has started. networkCalls narrows gameCalls down to the
 * network reports.
 */
package com.fentezo.bloodwulin2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.fentezo.host.AndroidHost;
import com.fenrevo.paysdk.util.DeviceId;
import com.zendalix.txjhl.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/** Jobs 14 to 18: exit and keys, store review, device and network facts, notifications, files. */
public class BridgeJobsTest extends AppTestBase {

    /**
     * Start of the line the game gets for a network change; the type and subtype follow it, e.g.
     * wifi as "1, 0)". It is used both to await a report and to pick reports out of gameCalls.
     */
    private static final String NETWORK = "[game] nativeOnNetworkChange(";

    @Test
    public void exitDialogBackKeyAndLeaveReachTheGame() {
        AppActivity app = startApp();
        // Job 14 opens the exit dialog; run(100) then lets the main looper show it before it is
        // looked up.
        Sdk.sdkExtend(14, "");
        AndroidHost.run(100);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals(app.getString(R.string.exitgame_msg), shadowOf(exit).getMessage().toString());
        // The negative button only closes the dialog: the activity must keep running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AndroidHost.run(50);
        assertFalse(exit.isShowing());
        assertFalse(app.isFinishing());

        // Both halves of a back press are sent, as a device sends them; the game is expected to
        // get extend code 3 for it.
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        awaitGame("[game] nativeOnSDKExtend(3, \"\")");

        // sdkExit needs no button press here: the leave report is awaited directly.
        Sdk.sdkExit();
        awaitGame("[game] nativeOnSDKLeave(true)");
    }

    @Test
    public void goToCommentRunsTheStoreReviewFlow() {
        startApp();
        // The review flow finishes asynchronously, so only its log line under the GameAccountSdk
        // tag shows it ran to the end.
        Sdk.goToComment();
        AndroidHost.run(100);
        assertTrue(ShadowLog.getLogsForTag("GameAccountSdk").stream()
                .anyMatch(l -> "goToComment finished".equals(l.msg)));
    }

    @Test
    public void deviceFactsForTheGame() {
        // Granted before startApp, so the permission holds for the whole run of the app.
        AndroidHost.grant(Manifest.permission.READ_PHONE_STATE);
        AppActivity app = startApp();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // These values are set after the app has started, so the DeviceInfo getters below are
        // expected to read them when called.
        shadowOf(tm).setDeviceId("358240051111110");
        shadowOf(tm).setNetworkCountryIso("tw");

        assertEquals("358240051111110", DeviceInfo.getDeviceId());
        // getMacAddress is expected to be the telephony id with DeviceId's own id appended, e.g.
        // "358240051111110" followed by whatever DeviceId returns.
        assertEquals("358240051111110" + new DeviceId(app).getDeviceId(), DeviceInfo.getMacAddress());
        assertEquals("tw", DeviceInfo.getSimCountryCode());
        // Release and API level together, e.g. release "11" on API 30 gives "11(30)".
        assertEquals(Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")", DeviceInfo.getSystemVersion());
        // With no network set, Robolectric's default active network is expected to be mobile; with
        // none at all getNetwork gives -1.
        assertEquals(ConnectivityManager.TYPE_MOBILE, AppActivity.getNetwork());
        setNetwork(null);
        assertEquals(-1, AppActivity.getNetwork());
    }

    @Test
    public void onlyNetworkChangesAreReportedToTheGame() {
        // The receiver's remembered type and subtype are set to -1, the values that no network
        // gives. The first broadcast with no network is then no change and stays unreported.
        NetworkChangeReceiver.set_type(-1);
        NetworkChangeReceiver.set_sub_type(-1);
        startApp();
        setNetwork(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Wifi is type 1 with subtype 0, a change from -1, -1, so it is reported.
        awaitGame(NETWORK + "1, 0)");
        // The same wifi again is no change, so nothing new is reported.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        setNetwork(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitGame(NETWORK + "-1, -1)");
        // Exactly two reports, in order: the no-network start and the repeated wifi left no lines.
        assertEquals(NETWORK + "1, 0)\n" + NETWORK + "-1, -1)\n", networkCalls());
    }

    @Test
    public void onlyWifiAndThirdGenerationMobileCountAsFast() {
        // Wifi is fast whatever the subtype. Mobile is fast only for these 3G subtypes, so EDGE
        // and also LTE count as slow. Any other type, such as ethernet, is slow even with a 3G
        // subtype.
        assertTrue(NetworkChangeReceiver.isConnectionFast(ConnectivityManager.TYPE_WIFI, 0));
        assertTrue(NetworkChangeReceiver.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA));
        assertTrue(NetworkChangeReceiver.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS));
        assertFalse(NetworkChangeReceiver.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertFalse(NetworkChangeReceiver.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertFalse(NetworkChangeReceiver.isConnectionFast(ConnectivityManager.TYPE_ETHERNET, TelephonyManager.NETWORK_TYPE_HSDPA));
    }

    @Test
    public void batteryLevelIsReportedAsPercentageOfScale() {
        startApp();
        // The level is scaled to a percentage of scale: 3 of 4 gives 3 * 100 / 4 = 75.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 3).putExtra("scale", 4));
        awaitGame("[game] nativeOnBatteryChange(75)");
        assertEquals(75, BatteryBroadcastReceiver.getBatteryLevel());
        // With no scale extra, the level 45 is reported unchanged, as if the scale were 100.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45));
        awaitGame("[game] nativeOnBatteryChange(45)");
    }

    @Test
    public void notificationIsPostedAndCancelled() {
        AppActivity app = startApp();
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Arguments: context, class name of the activity to open on tap, ticker, title, text and
        // the notification id 7, which is also the id to cancel with.
        Cocos2dxNotification.doNotify(app, AppActivity.class.getName(), "ticker", "Daily reward", "Come back", 7);
        Notification n = nm.getNotification(7);
        assertNotNull(n);
        assertEquals("Daily reward", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(AppActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cancelling by the same id 7 removes it from the manager.
        Cocos2dxNotification.doCancal(app, 7);
        assertNull(nm.getNotification(7));
        // A class name that names no existing activity posts nothing. Since 7 is already
        // cancelled, the manager must hold no notifications at all.
        Cocos2dxNotification.doNotify(app, "com.fentezo.bloodwulin2.NoSuchActivity", "t", "t", "c", 8);
        assertEquals(0, nm.size());
    }

    @Test
    public void fileHelpersMakeFoldersAndReadRawResources() throws Exception {
        AppActivity app = startApp();
        File root = app.getFilesDir();
        String deep = root + "/saves/slot1/backup";
        // mkdir makes every missing folder of the path. As the second call shows, it also returns
        // true when the folder already exists; an empty path gives false.
        assertTrue(FileUtil.mkdir(deep));
        assertTrue(new File(deep).isDirectory());
        assertTrue(FileUtil.mkdir(deep));
        assertFalse(FileUtil.mkdir(""));
        // mkFileDir makes only the folders above the file, not the file itself; a bare name with
        // no parent folder gives false.
        assertTrue(FileUtil.mkFileDir(root + "/logs/today/game.log"));
        assertTrue(new File(root, "logs/today").isDirectory());
        assertFalse(new File(root, "logs/today/game.log").exists());
        assertFalse(FileUtil.mkFileDir("game.log"));

        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        // The raw resource is read here in 256-byte chunks to get the expected bytes, so
        // getRawFile must return the whole stream, not one buffer's worth.
        try (InputStream in = app.getResources().openRawResource(R.drawable.notification_icon)) {
            byte[] buf = new byte[256];
            for (int n; (n = in.read(buf)) != -1; ) {
                whole.write(buf, 0, n);
            }
        }
        assertArrayEquals(whole.toByteArray(), FileUtil.getRawFile(app, R.drawable.notification_icon));
    }

    /**
     * Sets the active network the app sees; null means no network. It goes through
     * AppActivity.m_Context, so the tests call it only after startApp.
     */
    private static void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) AppActivity.m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Sends a system broadcast and lets the receivers and the game's thread handle it. */
    private void broadcast(Intent intent) {
        AppActivity.m_Context.sendBroadcast(intent);
        AndroidHost.run(100);
    }

    private String networkCalls() {
        StringBuilder calls = new StringBuilder();
        // Keeps only the network reports, each ended by a newline, so their count and order can be
        // compared as one string.
        for (String line : gameCalls().split("\n")) {
            if (line.startsWith(NETWORK)) {
                calls.append(line).append('\n');
            }
        }
        return calls.toString();
    }
}
