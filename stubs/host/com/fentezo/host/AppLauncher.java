// The start: Android (here Robolectric) launches the game's AppActivity with the stand-in account
// server on 127.0.0.1, runs its main looper for a while and prints what the game's native side
// receives. Run it with: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
package com.fentezo.host;

import com.fentezo.bloodwulin2.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        AccountServer server = new AccountServer(AccountServer.DEFAULT_PORT).start();
        try {
            AndroidHost.launch(AppActivity.class, null);
            AndroidHost.run(Long.getLong("start.millis", 3000));
        } finally {
            server.stop();
        }
    }
}
