/*
 * Drives the login and register dialogs against a scripted server and checks how the SDK answers
 * error codes. It checks the messages shown, which dialog stays open, whether the game is told of
 * a login, and how guest accounts are retried or registered anew. The helpers open the dialogs the
 * way a player would. The counts passed to awaitServer add up across one test.
 */
package com.fenrevo.paysdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.paysdk.dialog.LoginAllDialog;
import com.fenrevo.paysdk.dialog.UserLoginDialog;
import com.fenrevo.paysdk.dialog.UserQuickLoginDialog;
import com.fenrevo.paysdk.dialog.UserRegDialog;
import com.fenrevo.paysdk.dialog.YKBindLoginTipsDialog;
import com.fenrevo.paysdk.model.SortableItem;
import com.fenrevo.paysdk.util.AccountStore;
import com.fenrevo.paysdk.util.PrivacyPrefs;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.util.UserPrefs;
import com.fentezo.bloodwulin2.AppTestBase;
import com.fentezo.bloodwulin2.Sdk;
import com.fentezo.host.AndroidHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The server's error answers to login and register, and the checks of the register dialog. */
public class AccountRulesTest extends AppTestBase {
    private Activity app;

    /**
     * Stores privacy consent before the app starts, as for a user who has already agreed.
     */
    private void start() {
        PrivacyPrefs.getInstance().setPrivacyAgreed(RuntimeEnvironment.getApplication(), true);
        app = startApp();
    }

    /**
     * Resolves a string resource by name, so the expected texts follow the app's own strings.
     */
    private String text(String name) {
        return app.getString(ResourceUtil.getResourceId(app, "string", name));
    }

    private UserLoginDialog openLoginDialog() {
        Sdk.sdkLogin();
        AndroidHost.run(100);
        // Login goes from the user-login button on LoginAllDialog to UserLoginDialog.
        click(shown(LoginAllDialog.class), "btn_mc_user_login");
        return shown(UserLoginDialog.class);
    }

    private void quickLogin() {
        Sdk.sdkAutoLogin();
        AndroidHost.run(100);
        click(shown(UserQuickLoginDialog.class), "btn_mc_user_login");
    }

    @Test
    public void refusedLoginKeepsTheDialogAndInvalidTokenOpensTheLogin() {
        start();
        UserLoginDialog login = openLoginDialog();
        ((TextView) view(login, "edt_mc_platform_login_account")).setText("player01");
        ((TextView) view(login, "edt_mc_platform_login_password")).setText("secret12");
        // With error code 3 on login, the toast puts 登录失败: before the server message, the dialog
        // stays open and no login reaches the game.
        server.answer("Login/hclogin", 3, "密码错误");
        click(login, "btn_mc_login");
        awaitServer("Login/hclogin", 1);
        assertEquals("登录失败:密码错误", ShadowToast.getTextOfLatestToast());
        assertNotNull(shown(UserLoginDialog.class));
        assertFalse(FentezoApiFactory.getInstance().isLogin());
        assertFalse(gameCalls().contains("nativeOnAccountSDKLogin"));
        click(login, "mch_tv_login_close");

        // a saved normal user whose token the server refuses gets the login screen
        SortableItem saved = new SortableItem();
        saved.setGameId("1001");
        saved.setAccount("player01");
        saved.setOpenId("openid01");
        saved.setToken("token01");
        // A saved record with user type 2, together with usertype 2 in UserPrefs, sets up the
        // quick login for a normal user.
        saved.setUserType(2);
        AccountStore.getInstance().saveAccount(app, saved);
        UserPrefs.putUserLong("usertype", 2, app);
        // Code 6 for a saved normal user gives an invalid-token toast and then the full login
        // choice.
        server.answer("Login/hclogin", 6, "token invalid");
        quickLogin();
        // This is the second login hit in this test, after the refused password.
        awaitServer("Login/hclogin", 2);
        assertEquals(text("AUTO_LOGIN_TOKEN_INVAILD"), ShadowToast.getTextOfLatestToast());
        assertNotNull(shown(LoginAllDialog.class));
        assertFalse(gameCalls().contains("nativeOnAccountSDKLogin"));
    }

    @Test
    public void guestRegisterTakenRetriesWithANewGuest() {
        start();
        Sdk.sdkLogin();
        AndroidHost.run(100);
        // Code 2 on a guest register leads to a second register with a new guest, and that
        // register ends with the bind tip shown.
        server.answer("Register/hcregister", 2, "account exists");
        click(shown(LoginAllDialog.class), "btn_mc_yk_login");
        awaitServer("Register/hcregister", 2);
        assertNotNull(shown(YKBindLoginTipsDialog.class));
        // The generated guest account is 18 characters long.
        assertEquals(18, UserPrefs.getUserString("ykaccount", app).length());
    }

    @Test
    public void guestLoginRetriesWithoutTokenOrRegistersANewGuest() {
        start();
        // Seeds a stored guest: user type 1 with an account, password, openid and token.
        UserPrefs.putUserLong("usertype", 1, app);
        UserPrefs.putUserString("ykaccount", "guest0001", app);
        UserPrefs.putUserString("ykpwd", "pw000001", app);
        UserPrefs.putUserString("ykid", "openid01", app);
        UserPrefs.putUserString("yktoken", "token01", app);

        // the guest button's stored token has expired: one retry without it
        Sdk.sdkLogin();
        AndroidHost.run(100);
        server.answer("Login/hclogin", 6, "token invalid");
        click(shown(LoginAllDialog.class), "btn_mc_yk_login");
        awaitServer("Login/hclogin", 2);
        AndroidHost.run(300);
        // Two login hits and no register: code 6 for a guest leads to exactly one retry without
        // the token.
        assertEquals(2, server.hits("Login/hclogin"));
        assertEquals(0, server.hits("Register/hcregister"));
        int tips = 0;
        // Counts the tips among all fragments, so a tip shown twice would fail the test.
        for (Fragment f : sdkScreen().getFragmentManager().getFragments()) {
            tips += f instanceof YKBindLoginTipsDialog ? 1 : 0;
        }
        assertEquals(1, tips);
        click(shown(YKBindLoginTipsDialog.class), "btn_mc_enter_game");
        // Entering the game keeps the stored guest account.
        assertEquals("guest0001", UserPrefs.getUserString("ykaccount", app));

        // the same from the quick login; a guest the server no longer knows is registered anew
        server.answer("Login/hclogin", 6, "token invalid");
        quickLogin();
        // The quick-login path makes login hits 3 and 4 in the same way.
        awaitServer("Login/hclogin", 4);
        click(shown(YKBindLoginTipsDialog.class), "btn_mc_enter_game");
        // Code 2 on a guest login is followed by a register: the fifth login leads to a new guest,
        // and the stored guest account changes.
        server.answer("Login/hclogin", 2, "no such guest");
        quickLogin();
        awaitServer("Register/hcregister", 1);
        assertEquals(5, server.hits("Login/hclogin"));
        assertNotNull(shown(YKBindLoginTipsDialog.class));
        assertFalse("guest0001".equals(UserPrefs.getUserString("ykaccount", app)));
    }

    @Test
    public void refusedRegisterShowsTheServerMessageAndKeepsTheDialog() {
        start();
        click(openLoginDialog(), "tv_mch_login_to_register");
        UserRegDialog reg = shown(UserRegDialog.class);
        ((TextView) view(reg, "edt_mc_platform_register_account")).setText("player01");
        ((TextView) view(reg, "edt_mc_platform_register_password")).setText("secret12");
        // Unlike login, a refused register shows the server message alone, and no recent user is
        // saved.
        server.answer("Register/hcregister", 3, "账号已存在");
        click(reg, "btn_mc_platform_register");
        awaitServer("Register/hcregister", 1);
        assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());
        assertNotNull(shown(UserRegDialog.class));
        assertTrue(UserPrefs.getRecentUsers(app) == null || UserPrefs.getRecentUsers(app).isEmpty());
        assertFalse(gameCalls().contains("nativeOnAccountSDKLogin"));
    }

    @Test
    public void registerDialogChecksTermsCharactersLengthAndMatch() {
        start();
        click(openLoginDialog(), "tv_mch_login_to_register");
        UserRegDialog reg = shown(UserRegDialog.class);
        TextView account = (TextView) view(reg, "edt_mc_platform_register_account");
        TextView password = (TextView) view(reg, "edt_mc_platform_register_password");
        TextView confirm = (TextView) view(reg, "edt_mc_platform_register_password2");
        TextView accountTips = (TextView) view(reg, "edt_mc_platform_register_account_tips");

        // With every field empty, the toast shows LOGIN_HINT.
        click(reg, "btn_mc_platform_register");
        assertEquals(text("LOGIN_HINT"), ShadowToast.getTextOfLatestToast());

        // Each row holds the account, password, confirmation and expected string key. An
        // underscore, 5 or 19 characters in the account, a ! in the password, a 5-character
        // password or a mismatch is each refused, and a bad password character also reports
        // reg_acc_regex.
        String[][] refused = {
                {"ab_123", "secret12", "", "reg_acc_regex"},
                {"abc12", "secret12", "", "reg_acc_wrong_length"},
                {"abcdefghij012345678", "secret12", "", "reg_acc_wrong_length"},
                {"player01", "secret!2", "", "reg_acc_regex"},
                {"player01", "12345", "", "reg_pwd_wrong_length"},
                {"player01", "secret12", "secret13", "reg_pwd_check_no_same"},
        };
        for (String[] c : refused) {
            account.setText(c[0]);
            password.setText(c[1]);
            confirm.setText(c[2]);
            click(reg, "btn_mc_platform_register");
            // The message joins the three inputs, so a failing row names itself.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], text(c[3]), ShadowToast.getTextOfLatestToast());
        }
        // typing shows the account rule under the field until the account is valid
        account.setText("ab_123");
        assertEquals(View.VISIBLE, accountTips.getVisibility());
        assertEquals(text("reg_acc_regex"), accountTips.getText().toString());
        // 18 letters meet the rule, so the tip hides, while 19 characters were refused above.
        account.setText("abcdefghijklmnopqr");
        assertEquals(View.GONE, accountTips.getVisibility());

        // the terms must be ticked; the agreement link itself never unticks them
        password.setText("secret");
        confirm.setText("secret");
        // btn_mc_read flips the terms tick off, so registering is refused.
        click(reg, "btn_mc_read");
        click(reg, "btn_mc_platform_register");
        assertEquals(text("PLEASE_READ_ACC_AGREEMNET"), ShadowToast.getTextOfLatestToast());
        // After the agreement link is tapped, the terms count as ticked and exactly one register
        // request goes out.
        click(reg, "txt_mc_agreement");
        click(reg, "btn_mc_platform_register");
        awaitServer("Register/hcregister", 1);
        assertEquals(1, server.hits("Register/hcregister"));
    }
}
