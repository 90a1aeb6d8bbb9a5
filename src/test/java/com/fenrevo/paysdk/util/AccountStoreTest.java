/*
 * Tests the saved-account stores the login screens read, on Robolectric's application context. The
 * save helper stores a SortableItem through the AccountStore singleton, with a token derived from
 * its openid and a login time that decides which entry is newest. The first test checks the newest
 * account per game, updates keyed by game and name, the kept password, the fallback for an unknown
 * game, lookup by name and that no password or token is logged. The second drives UserPrefs'
 * recent users: a cap of five, newest first, no repeats, and removal by index.
 */
package com.fenrevo.paysdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.fenrevo.paysdk.login.UserInfo;
import com.fenrevo.paysdk.model.SortableItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.LinkedList;

/** The saved accounts the login screens read: AccountStore's accounts and UserPrefs' recent users. */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AccountStore store = AccountStore.getInstance();

    private void save(String game, String account, String openid, String pass, long time) {
        SortableItem item = new SortableItem();
        item.setGameId(game);
        item.setAccount(account);
        item.setOpenId(openid);
        item.setPassword(pass);
        // Tying the token to the openid lets the update check that the token was replaced, and
        // gives the log check a fixed prefix to look for.
        item.setToken("token-" + openid);
        item.setUserType(2);
        // The login time, not the order of saving, decides which account is newest.
        item.setLoginTime(time);
        store.saveAccount(ctx, item);
    }

    @Test
    public void latestAccountIsTheGamesNewestAndSavingUpdatesByGameAndName() {
        save("1001", "alice01", "o1", "pwalice", 100);
        save("1001", "bob0001", "o2", "pwbob", 300);
        save("2002", "carol01", "o3", "pwcarol", 500);
        // bob0001, at time 300, beats alice01, at 100, in game 1001; carol01, at 500, belongs to
        // another game and is not considered.
        assertEquals("bob0001", store.getLatestAccount(ctx, "1001").getAccount());

        // the same game and name updates the entry; an empty password keeps the saved one
        save("1001", "alice01", "o4", "", 400);
        SortableItem latest = store.getLatestAccount(ctx, "1001");
        assertEquals("alice01", latest.getAccount());
        assertEquals("o4", latest.getOpenId());
        assertEquals("token-o4", latest.getToken());
        // The saved password survives an update that brings an empty one.
        assertEquals("pwalice", latest.getPassword());

        // the same name under another game is another account
        save("2002", "alice01", "o5", "pw2", 600);
        // Game 1001 still gives o4 (time 400), although o5 (time 600) is newer across all games.
        assertEquals("o4", store.getLatestAccount(ctx, "1001").getOpenId());
        assertEquals("o5", store.getLatestAccount(ctx, "2002").getOpenId());
        // a game without accounts falls back to the newest of all
        assertEquals("o5", store.getLatestAccount(ctx, "9999").getOpenId());
        // Lookup by name alone finds bob0001's entry.
        assertEquals("o2", store.getAccountByName(ctx, "bob0001").getOpenId());
        // the saved passwords and tokens stay out of the device log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Each log message must hold none of the saved passwords or token prefixes.
            assertFalse(item.msg, item.msg.contains("pwalice") || item.msg.contains("token-o"));
        }
    }

    private void addRecent(String account, String password) {
        UserInfo user = new UserInfo();
        user.setAccount(account);
        user.setPassword(password);
        UserPrefs.addRecentUser(ctx, user);
    }

    @Test
    public void recentUsersAreAtMostFiveNewestFirstWithoutRepeats() {
        // Six users against a cap of five: user01, the oldest, is dropped.
        for (int i = 1; i <= 6; i++) {
            addRecent("user0" + i, "pw" + i);
        }
        LinkedList<UserInfo> recent = UserPrefs.getRecentUsers(ctx);
        assertEquals(5, recent.size());
        assertEquals("user06", recent.getFirst().getAccount());
        assertEquals("user02", recent.getLast().getAccount());

        // logging in again moves the account to the front, keeping its password when none is given
        addRecent("user03", "");
        recent = UserPrefs.getRecentUsers(ctx);
        assertEquals(5, recent.size());
        assertEquals("user03", recent.getFirst().getAccount());
        assertEquals("pw3", recent.getFirst().getPassword());
        // user03 moved from the middle to the front, so the size stays five and user02 remains
        // last.
        assertEquals("user02", recent.getLast().getAccount());

        // Index 0 is user03, so removing it puts user06 back first and leaves four.
        UserPrefs.removeRecentUser(ctx, 0);
        assertEquals("user06", UserPrefs.getRecentUsers(ctx).getFirst().getAccount());
        assertEquals(4, UserPrefs.getRecentUsers(ctx).size());
    }
}
