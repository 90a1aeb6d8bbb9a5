/*
 * Runs the SDK's login screens as the game opens them and checks what the game and storage end up
 * with. Each test grants privacy consent through start, opens a login path with Sdk, and steps
 * through dialogs taken from shown. Results are read from the fake server's hit counts, the text
 * of the game calls, LoginSession, and the stored prefs. Saved accounts are put into AccountStore
 * or UserPrefs before the login opens, because the dialogs read them when shown.
 * AndroidHost.shutdown between phases lets a test start the app again and see what was kept.
 */
package com.fenrevo.paysdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.paysdk.login.LoginRecorder;
import com.fenrevo.paysdk.login.LoginSession;
import com.fenrevo.paysdk.login.UserInfo;
import com.fenrevo.paysdk.model.SortableItem;
import com.fenrevo.paysdk.util.AccountStore;
import com.fenrevo.paysdk.util.PrivacyPrefs;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.util.UserPrefs;
import com.fentezo.bloodwulin2.AccountSdk;
import com.fentezo.bloodwulin2.AppTestBase;
import com.fentezo.bloodwulin2.Sdk;
import com.fentezo.host.AndroidHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Pattern;

/** Jobs 3-7 and 12: the login screens as the game opens them, through to what the game receives. */
public class LoginJobsTest extends AppTestBase {

    /**
     * What the game receives on logout or account change: four empty strings.
     */
    private static final String EMPTY_LOGIN = "[game] nativeOnAccountSDKLogin(\"\", \"\", \"\", \"\")";

    private Activity start() {
        // Consent is stored before startApp, so each test begins with privacy already agreed.
        PrivacyPrefs.getInstance().setPrivacyAgreed(RuntimeEnvironment.getApplication(), true);
        return startApp();
    }

    private static PopupWindow latestPopup() {
        // The recent-accounts dropdown is a PopupWindow, so it is taken from the application
        // shadow's latest popup rather than from a dialog.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private int emptyLogins() {
        // Splitting with limit -1 keeps trailing empty pieces, so n calls always give n+1 pieces
        // even when the last call ends the text. For example, two empty logins give three pieces,
        // which counts as 2.
        return gameCalls().split(Pattern.quote(EMPTY_LOGIN), -1).length - 1;
    }

    private String loginCall(String openid) {
        // Matches a login call by its openid alone, up to its closing quote.
        return "[game] nativeOnAccountSDKLogin(\"" + openid + "\"";
    }

    @Test
    public void sdkLoginOpensFullLoginWithItsButtons() {
        start();
        Sdk.sdkLogin();
        AndroidHost.run(100);
        LoginAllDialog all = shown(LoginAllDialog.class);
        assertNotNull(all);
        // Both third-party sign-in buttons must be visible on the full login.
        assertEquals(View.VISIBLE, view(all, "btn_mc_3rd_1").getVisibility());
        assertEquals(View.VISIBLE, view(all, "btn_mc_3rd_2").getVisibility());
        // the screen recreated, as on rotation, shows its one login dialog again with its buttons
        AndroidHost.launched.get(AndroidHost.launched.size() - 1).recreate();
        // Exactly one fragment after recreation means the dialog was restored rather than added a
        // second time.
        assertEquals(1, sdkScreen().getFragmentManager().getFragments().size());
        all = shown(LoginAllDialog.class);
        click(all, "btn_mc_user_login");
        assertNotNull(shown(UserLoginDialog.class));
        // Account login replaces the full login instead of stacking on top of it.
        assertNull(shown(LoginAllDialog.class));
        click(shown(UserLoginDialog.class), "mch_tv_login_close");
        // Closing account login finishes the SDK screen.
        assertTrue(sdkScreen().isFinishing());
    }

    @Test
    public void guestRegistersShowsBindTipsThenEntersGameAndLogsBackIn() {
        start();
        Sdk.sdkLogin();
        AndroidHost.run(100);
        click(shown(LoginAllDialog.class), "btn_mc_yk_login");
        awaitServer("Register/hcregister", 1);
        YKBindLoginTipsDialog tips = shown(YKBindLoginTipsDialog.class);
        assertNotNull(tips);
        String openid = LoginSession.getInstance().channelGameInfo.getUserId();
        // Registration alone tells the game nothing; only entering from the tips sends the login.
        assertFalse(gameCalls().contains("nativeOnAccountSDKLogin"));
        click(tips, "btn_mc_enter_game");
        awaitGame(loginCall(openid));
        assertTrue(FentezoApiFactory.getInstance().isLogin());

        // the stored guest logs back in instead of registering again
        AndroidHost.shutdown();
        start();
        Sdk.sdkLogin();
        AndroidHost.run(100);
        click(shown(LoginAllDialog.class), "btn_mc_yk_login");
        awaitServer("Login/hclogin", 1);
        // Still one register call, because the second run logged in with the stored guest.
        assertEquals(1, server.hits("Register/hcregister"));
        assertNotNull(shown(YKBindLoginTipsDialog.class));
    }

    @Test
    public void registerRegistersHandsLoginToGameAndKeepsTheAccount() {
        start();
        Sdk.sdkLogin();
        AndroidHost.run(100);
        click(shown(LoginAllDialog.class), "btn_mc_user_login");
        click(shown(UserLoginDialog.class), "tv_mch_login_to_register");
        UserRegDialog reg = shown(UserRegDialog.class);
        type(reg, "edt_mc_platform_register_account", "player01");
        type(reg, "edt_mc_platform_register_password", "secret12");
        type(reg, "edt_mc_platform_register_password2", "secret12");
        click(reg, "btn_mc_platform_register");
        awaitServer("Register/hcregister", 1);
        awaitGame(loginCall(LoginSession.getInstance().channelGameInfo.getUserId()));
        // The newly registered account becomes the first recent user.
        assertEquals("player01", UserPrefs.getRecentUsers(RuntimeEnvironment.getApplication()).getFirst().getAccount());
        assertEquals("player01", LoginSession.getInstance().getAccount());
    }

    @Test
    public void accountLoginPrefillsHintsEmptyFieldsAndLogsIn() {
        Activity app = start();
        UserInfo older = new UserInfo();
        older.setAccount("older01");
        older.setPassword("pass0001");
        // Added oldest first, so the form below is prefilled from the newest.
        UserPrefs.addRecentUser(app, older);
        UserInfo newest = new UserInfo();
        newest.setAccount("newest01");
        newest.setPassword("pass0002");
        UserPrefs.addRecentUser(app, newest);
        Sdk.sdkLogin();
        AndroidHost.run(100);
        click(shown(LoginAllDialog.class), "btn_mc_user_login");
        UserLoginDialog login = shown(UserLoginDialog.class);
        assertEquals("newest01", login.accountInput.getText().toString());
        assertEquals("pass0002", login.passwordInput.getText().toString());

        // A password of a single space counts as empty.
        login.passwordInput.setText(" ");
        click(login, "btn_mc_login");
        assertEquals(app.getString(ResourceUtil.getResourceId(app, "string", "LOGIN_HINT_PWD")), ShadowToast.getTextOfLatestToast());
        login.accountInput.setText("");
        click(login, "btn_mc_login");
        // With both fields bad, the account hint is shown, so the account is checked before the
        // password. Neither refusal asks the server.
        assertEquals(app.getString(ResourceUtil.getResourceId(app, "string", "LOGIN_HINT")), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.hits("Login/hclogin"));

        login.accountInput.setText("older01");
        login.passwordInput.setText("pass0001");
        click(login, "btn_mc_login");
        awaitServer("Login/hclogin", 1);
        awaitGame(loginCall(LoginSession.getInstance().channelGameInfo.getUserId()));
        assertEquals("older01", LoginSession.getInstance().getAccount());
        // Logging in moves older01 to the front of the recent users.
        assertEquals("older01", UserPrefs.getRecentUsers(app).getFirst().getAccount());
    }

    @Test
    public void autoLoginShowsLastUserCountsDownAndLogsIn() {
        Activity app = start();
        SortableItem saved = new SortableItem();
        saved.setGameId("1001");
        saved.setAccount("player01");
        saved.setOpenId("openid01");
        saved.setToken("token01");
        saved.setPassword("secret12");
        saved.setUserType(2);
        // Logged in 65 minutes and 10 seconds ago. The label shows 1 hour and 5 minutes, so the
        // seconds are dropped.
        saved.setLoginTime(System.currentTimeMillis() - (65 * 60 + 10) * 1000L);
        AccountStore.getInstance().saveAccount(app, saved);
        // Stored with the same user type, 2, as the saved item.
        UserPrefs.putUserLong("usertype", 2, app);

        Sdk.sdkAutoLogin();
        AndroidHost.run(100);
        UserQuickLoginDialog quick = shown(UserQuickLoginDialog.class);
        assertEquals("player01", ((TextView) view(quick, "show_id")).getText().toString());
        assertEquals("1小时5分前", ((TextView) view(quick, "login_time")).getText().toString());
        // 2.5 seconds of countdown is not yet enough to log in. The first check rules out an early
        // login, and polling then waits for it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(0, server.hits("Login/hclogin"));
        awaitServer("Login/hclogin", 1);
        awaitGame(loginCall(LoginSession.getInstance().channelGameInfo.getUserId()));
        assertEquals("player01", LoginSession.getInstance().getAccount());
    }

    @Test
    public void autoLoginWithoutSavedLoginOpensFullLoginAndChangeAccountStopsTheCountdown() {
        Activity app = start();
        Sdk.sdkAutoLogin();
        AndroidHost.run(100);
        assertNull(shown(UserQuickLoginDialog.class));
        click(shown(LoginAllDialog.class), "mch_tv_login_close");

        UserPrefs.putUserLong("usertype", 1, app);
        UserPrefs.putUserString("ykaccount", "guest0001", app);
        // A guest login two days and one minute ago is shown in whole days.
        UserPrefs.putUserLong("yktime", System.currentTimeMillis() - 2 * 86400_000L - 60_000L, app);
        Sdk.sdkAutoLogin();
        AndroidHost.run(100);
        UserQuickLoginDialog quick = shown(UserQuickLoginDialog.class);
        assertEquals("guest0001", ((TextView) view(quick, "show_id")).getText().toString());
        assertEquals("2天前", ((TextView) view(quick, "login_time")).getText().toString());
        click(quick, "btn_mc_change_account");
        assertNotNull(shown(LoginAllDialog.class));
        // Running 3.5 seconds of countdown time with no login shows that changing account stopped
        // the countdown.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(0, server.hits("Login/hclogin"));

        // a quick login dismissed by a touch outside logs nothing in either
        AndroidHost.shutdown();
        start();
        Sdk.sdkAutoLogin();
        AndroidHost.run(100);
        shown(UserQuickLoginDialog.class).getDialog().cancel();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // Lets anything left from the countdown run before the server is checked.
        AndroidHost.run(200);
        assertEquals(0, server.hits("Login/hclogin"));
    }

    @Test
    public void logoutGivesGameEmptyLoginAndOpensLoginAgain() {
        start();
        // A stored guest session, type 1, so there is a login for the logout to end.
        LoginRecorder.getInstance().saveLoginInfo("guest0001", "openid01", "pw000001", "token01", 1);
        AccountSdk.sdkLogout();
        awaitGame(EMPTY_LOGIN);
        assertFalse(FentezoApiFactory.getInstance().isLogin());
        AndroidHost.run(100);
        assertNotNull(shown(LoginAllDialog.class));
    }

    @Test
    public void switchAccountAndDeletingTheGuestAlsoLogOut() {
        Activity app = start();
        LoginRecorder.getInstance().saveLoginInfo("player01", "openid01", "pw000001", "token01", 2);
        // Code 16 opens the user center, which first asks check_info.
        Sdk.sdkExtend(16, "");
        awaitServer("Register/check_info", 1);
        click(shown(UserFunctionDialog.class), "account_info");
        click(shown(UserInfoDialog.class), "btn_mc_change_account");
        awaitGame(EMPTY_LOGIN);
        AndroidHost.run(100);
        assertFalse(FentezoApiFactory.getInstance().isLogin());
        // the new login screen works: a guest logs in from it
        click(shown(LoginAllDialog.class), "btn_mc_yk_login");
        awaitServer("Register/hcregister", 1);
        click(shown(YKBindLoginTipsDialog.class), "btn_mc_enter_game");
        AndroidHost.run(100);
        // Entering the game from the tips on the new screen logs the guest in.
        assertTrue(FentezoApiFactory.getInstance().isLogin());

        // deleting the stored guest clears it, logs out and opens the login again
        FentezoApiFactory.getInstance().delYkUser();
        AndroidHost.run(100);
        // Waits up to five seconds for a second empty login: the first came from the account
        // change, and the second from deleting the guest.
        long end = System.nanoTime() + 5_000_000_000L;
        while (emptyLogins() < 2 && System.nanoTime() < end) {
            AndroidHost.run(50);
        }
        assertEquals(2, emptyLogins());
        // The guest's traces are cleared: the account becomes an empty string, usertype becomes 0,
        // and AccountStore holds no guest.
        assertEquals("", UserPrefs.getUserString("ykaccount", app));
        assertEquals(0, UserPrefs.getUserLong("usertype", app));
        assertNull(AccountStore.getInstance().getYkAccount(app));
        assertFalse(FentezoApiFactory.getInstance().isLogin());
        assertNotNull(shown(LoginAllDialog.class));
    }

    @Test
    public void recentAccountsDropdownPicksAndDeletesWithConfirm() {
        Activity app = start();
        // Added in order, so the dropdown lists the newest first: third01, second01, first01.
        for (String name : new String[] {"first01", "second01", "third01"}) {
            UserInfo user = new UserInfo();
            user.setAccount(name);
            user.setPassword("pw" + name);
            UserPrefs.addRecentUser(app, user);
        }
        Sdk.sdkLogin();
        AndroidHost.run(100);
        click(shown(LoginAllDialog.class), "btn_mc_user_login");
        UserLoginDialog login = shown(UserLoginDialog.class);
        click(login, "rl_mch_login_switch_account");
        ListView list = (ListView) latestPopup().getContentView();
        // Position 2 is the oldest account, first01, and picking it fills both fields.
        list.performItemClick(null, 2, 2);
        assertEquals("first01", login.accountInput.getText().toString());
        assertEquals("pwfirst01", login.passwordInput.getText().toString());

        click(login, "rl_mch_login_switch_account");
        list = (ListView) latestPopup().getContentView();
        ((ViewGroup) list.getAdapter().getView(2, null, list)).getChildAt(1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(ResourceUtil.getResourceId(app, "id", "cancel")).performClick();
        // Cancel keeps all three accounts.
        assertEquals(3, UserPrefs.getRecentUsers(app).size());
        ((ViewGroup) list.getAdapter().getView(2, null, list)).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getResourceId(app, "id", "ok")).performClick();
        assertEquals(2, UserPrefs.getRecentUsers(app).size());
        // first01 is gone, and second01 is now the oldest of the two left.
        assertEquals("second01", UserPrefs.getRecentUsers(app).getLast().getAccount());
        // Deleting the picked account fills the form from third01, the newest remaining account.
        assertEquals("third01", login.accountInput.getText().toString());
        assertEquals("pwthird01", login.passwordInput.getText().toString());
    }
}
