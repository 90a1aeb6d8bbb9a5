/*
 * Starts the game's activity and follows what it does on start. The first test waits for the init
 * callback with the channel name, the device request to Login/facility and the game id read from
 * the settings, and expects the agreement screen to open. It also checks that a second activity
 * that is not the task's root finishes at once and logs no "close". The second test agrees,
 * restarts the host and expects no agreement screen, since PrivacyPrefs keeps the answer.
 */
package com.fentezo.bloodwulin2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fentezo.host.AndroidHost;
import com.fenrevo.paysdk.activity.HCAgreementActivity;
import com.fenrevo.paysdk.login.GameInfo;
import com.fenrevo.paysdk.util.PrivacyPrefs;
import com.fenrevo.paysdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1 and 2: the start, the settings, the channel and the agreement screen. */
public class AppStartTest extends AppTestBase {

    @Test
    public void startReadsSettingsReportsChannelAndOpensAgreement() {
        startApp();
        awaitGame("[game] nativeOnSDKInit(\"fentezo_newsdk\")");
        // One request to the device path must reach the server during start-up.
        awaitServer("Login/facility", 1);
        assertEquals("1001", GameInfo.getInstance().getGameId());
        assertNotNull(AndroidHost.newest(HCAgreementActivity.class));

        // a second instance that is not the task's root closes, leaving FMOD to the game's
        ActivityController<AppActivity> extra = Robolectric.buildActivity(AppActivity.class);
        Shadows.shadowOf(extra.get()).setIsTaskRoot(false);
        extra.setup();
        // The extra instance finishes during setup because it is not the task's root.
        assertTrue(extra.get().isFinishing());
        // Driving it to destroy runs its teardown, whose log the loop below checks for "close".
        extra.pause().stop().destroy();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FMOD")) {
            assertNotEquals("close", item.msg);
        }
    }

    @Test
    public void agreeingIsRecordedAndNotAskedAgain() {
        startApp();
        HCAgreementActivity agreement = AndroidHost.newest(HCAgreementActivity.class);
        agreement.findViewById(ResourceUtil.getResourceId(agreement, "id", "btn_mc_agree")).performClick();
        assertEquals(true, agreement.isFinishing());
        assertEquals(true, PrivacyPrefs.getInstance().isPrivacyAgreed(agreement));
        // Shutting the host down lets the next startApp start the app again, with only stored data
        // carried over.
        AndroidHost.shutdown();

        startApp();
        assertNull(AndroidHost.newest(HCAgreementActivity.class));
    }
}
