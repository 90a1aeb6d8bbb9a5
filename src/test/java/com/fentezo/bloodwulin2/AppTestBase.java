/*
 * Base class for the app tests: it starts the account server, captures the game's native calls and
 * waits on both. Before each test, it starts one shared AccountServer if none runs, resets its
 * counts and tees System.out into a per-test buffer. It also grants storage permissions. After
 * each test, it shuts the host down, clears the login session and restores System.out. After the
 * class, it stops the server. The wait helpers advance AndroidHost in 50 ms steps until their
 * condition holds or five seconds pass, then assert it.
 */
package com.fentezo.bloodwulin2;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fentezo.host.AccountServer;
import com.fentezo.host.AndroidHost;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.login.LoginSession;
import com.fenrevo.paysdk.util.ResourceUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Starts the app as Android does, with the stand-in account server, and reads what the game's
 * native side receives (the stand-in library prints each call to System.out).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so every test in a class shares one server; stopServer clears it, so the next class
     * starts its own.
     */
    protected static AccountServer server;
    /**
     * JUnit makes a new instance for each test, so each test reads only its own output.
     */
    private final ByteArrayOutputStream game = new ByteArrayOutputStream();
    private PrintStream realOut;

    @Before
    public void startHost() throws Exception {
        if (server == null) {
            server = new AccountServer(AccountServer.DEFAULT_PORT).start();
        }
        // Resetting the counts makes every hits() check count from this test's start.
        server.reset();
        realOut = System.out;
        final PrintStream tee = new PrintStream(game, true, "UTF-8");
        // Calls of println(Object) are written both to the real output and to the buffer, with
        // autoflush on for each.
        System.setOut(new PrintStream(realOut, true, "UTF-8") {
            @Override
            public void println(Object x) {
                super.println(x);
                tee.println(x);
            }
        });
        // Granted before any launch, so file writes to external storage are allowed from start-up.
        AndroidHost.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopHost() {
        AndroidHost.shutdown();
        // Clearing the session means every test starts logged out.
        LoginSession.getInstance().clear();
        System.setOut(realOut);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Launches the game's activity and lets its start-up requests finish. */
    protected AppActivity startApp() {
        AppActivity activity = AndroidHost.launch(AppActivity.class, null);
        // Lets the requests made during start-up go out and be answered before the test goes on.
        AndroidHost.run(300);
        return activity;
    }

    /** Everything the game's native side has received so far. */
    protected String gameCalls() {
        try {
            // Read as UTF-8, the same encoding the tee writes, so calls with non-ASCII text
            // compare correctly.
            return game.toString("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the host until the game has received this call, for at most five seconds. */
    protected void awaitGame(String call) {
        long end = System.nanoTime() + 5_000_000_000L;
        while (!gameCalls().contains(call) && System.nanoTime() < end) {
            AndroidHost.run(50);
        }
        assertTrue("game did not receive " + call + " in:\n" + gameCalls(), gameCalls().contains(call));
    }

    /** Runs the host until the server has answered this path, for at most five seconds. */
    protected void awaitServer(String path, int count) {
        long end = System.nanoTime() + 5_000_000_000L;
        while (server.hits(path) < count && System.nanoTime() < end) {
            AndroidHost.run(50);
        }
        // The extra 200 ms lets the app handle the answer after the hit is counted; the check
        // allows more hits than asked for.
        AndroidHost.run(200);
        assertTrue(path + " reached the server " + server.hits(path) + " times", server.hits(path) >= count);
    }

    /** A view of a dialog, by its id's name. */
    protected static View view(Fragment dialog, String id) {
        // The id is looked up by its name in the app's resources, through the dialog's activity.
        return dialog.getView().findViewById(ResourceUtil.getResourceId(dialog.getActivity(), "id", id));
    }

    /** Clicks a view of a dialog and lets the host run. */
    protected static void click(Fragment dialog, String id) {
        view(dialog, id).performClick();
        AndroidHost.run(100);
    }

    /**
     * Sets the text without running the host, so any reaction waits for the next run.
     */
    protected static void type(Fragment dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    /** The SDK's screen (TransparencyActivity) that the app opened. */
    protected TransparencyActivity sdkScreen() {
        return AndroidHost.newest(TransparencyActivity.class);
    }

    /** The dialog showing on the SDK's screen under this class, or null. */
    protected <T extends Fragment> T shown(Class<T> dialogClass) {
        // Needs the SDK's screen to be open; the call fails if sdkScreen returns null.
        for (Fragment f : sdkScreen().getFragmentManager().getFragments()) {
            // A DialogFragment counts only while its dialog is showing; any other fragment counts
            // as soon as it is attached.
            if (dialogClass.isInstance(f) && (!(f instanceof DialogFragment)
                    || ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())) {
                return dialogClass.cast(f);
            }
        }
        return null;
    }
}
