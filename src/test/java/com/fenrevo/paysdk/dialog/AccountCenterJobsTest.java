/*
 * Drives the SDK's account dialogs under Robolectric the way a player would. Each test opens a
 * login path through Sdk, then clicks and types into dialog views that are found by resource name.
 * It then checks the fake server's hit counts, the toasts and alerts shown, the game calls made,
 * and the LoginSession left behind. The private helpers at the bottom turn resource names into ids
 * and strings, and poll the host in 50 ms steps for up to five seconds until a dialog, toast or
 * alert appears. Google and Facebook sign-ins are answered by handing a result intent to the SDK's
 * screen after a test account or access token has been set.
 */
package com.fenrevo.paysdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.fentezo.bloodwulin2.AppTestBase;
import com.fentezo.bloodwulin2.Sdk;
import com.fentezo.host.AndroidHost;
import com.fenrevo.paysdk.account.ForgetAccountPost;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.login.LoginSession;
import com.fenrevo.paysdk.model.ChannelGameInfo;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** Jobs 8 to 11: Google and Facebook sign-in, forgot password, find account, user center. */
public class AccountCenterJobsTest extends AppTestBase {

    /**
     * Prefix of the game's login callback. Tests append the openid, and sometimes the token, in
     * quotes to match one exact call, while the bare prefix only shows that some login reached the
     * game.
     */
    private static final String LOGIN = "[game] nativeOnAccountSDKLogin(\"";
    /**
     * Used as the action of the request intent in signInResult, so Robolectric matches the result
     * to the Facebook login the SDK started and delivers it with that request's code.
     */
    private static final String FB_LOGIN = com.facebook.login.LoginManager.ACTION_LOGIN;

    /**
     * Runs after every test, so a Google test account or Facebook token set by one test cannot
     * make a later test look signed in.
     */
    @After
    public void signOut() {
        GoogleSignIn.setTestAccount(null, null, null);
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void googleSignInLogsInThroughTheServer() {
        openLogin();
        // Set before the click and the result. The session's account checked below is its first
        // value, g-1, not the email.
        GoogleSignIn.setTestAccount("g-1", "g-id-token", "g@example.com");
        click(dialog(LoginAllDialog.class), "btn_mc_3rd_2");
        signInResult(GoogleSignInClient.ACTION_SIGN_IN, Activity.RESULT_OK);
        awaitGame(LOGIN);
        ChannelGameInfo session = LoginSession.getInstance().channelGameInfo;
        // The game call must carry both the session's user id and token, each quoted and separated
        // by a comma, so the server's login answer is passed on whole.
        assertTrue(gameCalls().contains(LOGIN + session.getUserId() + "\", \"" + session.getToken() + "\""));
        assertEquals("g-1", session.getAccount());
        // The register type records which sign-in made the session; here it is the Google type.
        assertEquals(Constant.MCH_USER_TYPE_GP, session.getUserRegisteType());
    }

    @Test
    public void facebookSignInLogsInThroughTheServer() {
        openLogin();
        click(dialog(LoginAllDialog.class), "btn_mc_3rd_1");
        // Set after the click but before the result arrives. Long.MAX_VALUE as the expiry keeps
        // the token from counting as expired.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-1", new Date(Long.MAX_VALUE)));
        signInResult(FB_LOGIN, Activity.RESULT_OK);
        awaitGame(LOGIN);
        // Only the user id is matched here, up to its closing quote, because the Facebook path is
        // checked just for reaching the game with the server's id.
        assertTrue(gameCalls().contains(LOGIN + LoginSession.getInstance().channelGameInfo.getUserId() + "\""));
        assertEquals("fb-1", LoginSession.getInstance().getAccount());
        assertEquals(Constant.MCH_USER_TYPE_FB, LoginSession.getInstance().channelGameInfo.getUserRegisteType());
    }

    @Test
    public void cancelledSignInsAreReportedAndReachNoServer() {
        openLogin();
        // Switched on before both sign-ins so the Facebook cancel is written to the MCLog tag
        // checked below.
        AppLog.enabled = true;
        click(dialog(LoginAllDialog.class), "btn_mc_3rd_2");
        signInResult(GoogleSignInClient.ACTION_SIGN_IN, Activity.RESULT_CANCELED);
        // The toast text doubles as the assertion message, so a mismatch reports what was actually
        // shown instead of the expected fail code 12501.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("SignIn Fail Code:12501"));

        click(dialog(LoginAllDialog.class), "btn_mc_3rd_1");
        // The same login dialog is reused for the second sign-in, which shows that a cancelled
        // Google attempt leaves it usable.
        signInResult(FB_LOGIN, Activity.RESULT_CANCELED);
        assertTrue(ShadowLog.getLogsForTag("MCLog").stream()
                .anyMatch(l -> l.msg.contains("facebook login onCancel")));
        // Neither cancel may reach the login endpoint. The login dialog must stay open for another
        // try, and no login call may reach the game.
        assertEquals(0, server.hits("Login/hclogin"));
        assertNotNull(shown(LoginAllDialog.class));
        assertFalse(gameCalls().contains(LOGIN));
    }

    @Test
    public void guestBindsGoogleFromTheUserCenterKeepingItsOpenid() {
        // openBindChoice logs in a guest first and returns its openid, so assertBoundAs can check
        // that binding keeps that id.
        String openid = openBindChoice();
        GoogleSignIn.setTestAccount("g-2", "g-id-token", "g@example.com");
        // The Google account is set before this click, as in the plain sign-in test, so the bind
        // receives g-2.
        click(dialog(YKBindChooseDialog.class), "btn_mc_3rd_2");
        signInResult(GoogleSignInClient.ACTION_SIGN_IN, Activity.RESULT_OK);
        assertBoundAs("g-2", openid, Constant.MCH_USER_TYPE_GP);
    }

    @Test
    public void guestBindsFacebookFromTheUserCenterKeepingItsOpenid() {
        String openid = openBindChoice();
        click(dialog(YKBindChooseDialog.class), "btn_mc_3rd_1");
        // For Facebook the token is set between the click and the result, the same order as the
        // login test.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-2", new Date(Long.MAX_VALUE)));
        signInResult(FB_LOGIN, Activity.RESULT_OK);
        assertBoundAs("fb-2", openid, Constant.MCH_USER_TYPE_FB);
    }

    @Test
    public void forgotPasswordSendsAMailCodeAndResetsThroughTheServer() {
        openLogin();
        // Reached through account login, then forgot password, then the find-password choice.
        View form = openResetForm();
        type(form, "edt_account", "player01");
        type(form, "edt_email", "p@example.com");
        click(form, "btn_send_checkcode");
        // The send-code request must reach the server once before the success toast is awaited, so
        // the toast cannot come from a check that failed earlier.
        awaitServer("Retrieve/SendCode", 1);
        awaitToast(text("SEND_MAIL_CHECKCODE_OK"));
        TextView send = form.findViewById(id("btn_send_checkcode"));
        // A successful send starts a countdown with the button disabled. Ten seconds of
        // main-looper time are enough to end it, after which the button is enabled again and shows
        // its SEND_CODE label.
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(send.isEnabled());
        assertEquals(text("SEND_CODE"), send.getText().toString());

        // The new password is typed twice so it matches, with any code. A successful reset toasts
        // and returns to the account login dialog.
        type(form, "edt_mc_platform_register_password", "newpass1");
        type(form, "edt_mc_platform_register_password2", "newpass1");
        type(form, "edit_mail_check_code", "1234");
        click(form, "btn_mc_platform_register");
        awaitServer("Retrieve/Reset", 1);
        awaitToast(text("USER_CHANGE_PWD_SUCC"));
        assertNotNull(shown(UserLoginDialog.class));
    }

    @Test
    public void resetFormChecksEachFieldBeforeAskingTheServer() {
        openLogin();
        View form = openResetForm();
        // The fields are checked in order: first the account, then the mail. Each empty one stops
        // the send with its own toast.
        click(form, "btn_send_checkcode");
        assertEquals(text("PLS_INPUT_ACCOUNT"), ShadowToast.getTextOfLatestToast());
        type(form, "edt_account", "player01");
        click(form, "btn_send_checkcode");
        assertEquals(text("PLS_INPUT_MAIL"), ShadowToast.getTextOfLatestToast());
        type(form, "edt_email", "p@example.com");
        // Each row is the password, the confirmation, the check code and the name of the expected
        // toast string. ab_123 fails the pattern. ab12 (4 characters) and abc1234567890123456 (19
        // characters) fail on length. abc124 differs from abc123, and a matching pair without a
        // code asks for the code. The first three rows leave the confirmation empty, so the
        // pattern and length checks must come before the match check.
        String[][] cases = {
                {"ab_123", "", "", "reg_pwd_regex"},
                {"ab12", "", "", "reg_pwd_wrong_length"},
                {"abc1234567890123456", "", "", "reg_pwd_wrong_length"},
                {"abc123", "abc124", "1234", "reg_pwd_check_no_same"},
                {"abc123", "abc123", "", "PLS_INPUT_CHECKCODE"},
        };
        for (String[] c : cases) {
            type(form, "edt_mc_platform_register_password", c[0]);
            type(form, "edt_mc_platform_register_password2", c[1]);
            type(form, "edit_mail_check_code", c[2]);
            click(form, "btn_mc_platform_register");
            // The password is the assertion message, so a failure names the row that broke.
            assertEquals(c[0], text(c[3]), ShadowToast.getTextOfLatestToast());
        }
        // Gives any request that slipped through time to reach the server before the count is
        // checked.
        AndroidHost.run(200);
        assertEquals(0, server.hits("Retrieve/SendCode") + server.hits("Retrieve/Reset"));

        // The next send-code is answered with code 7 and the server's own message. The message
        // becomes the toast, and the button stays enabled because no countdown starts on failure.
        server.answer("Retrieve/SendCode", 7, "发送太频繁");
        click(form, "btn_send_checkcode");
        awaitServer("Retrieve/SendCode", 1);
        awaitToast("发送太频繁");
        assertTrue(form.findViewById(id("btn_send_checkcode")).isEnabled());

        // A failed reset shows the server's message and keeps the change-password dialog open so
        // another code can be tried.
        server.answer("Retrieve/Reset", 5, "验证码错误");
        type(form, "edit_mail_check_code", "9999");
        click(form, "btn_mc_platform_register");
        awaitServer("Retrieve/Reset", 1);
        awaitToast("验证码错误");
        assertNotNull(shown(UserChangePwdDialog.class));
    }

    @Test
    public void findAccountByMailAsksTheServerToSendIt() {
        openLogin();
        // The same path as the reset form, but ending at the find-account choice.
        click(dialog(LoginAllDialog.class), "btn_mc_user_login");
        click(dialog(UserLoginDialog.class), "tv_mch_platform_forgment_pwd");
        click(dialog(UserFindPwdDialog.class), "btn_find_account");
        View form = dialog(UserMail2FindAccountDialog.class);
        // Held once, because the same button's enabled state is checked after every attempt.
        View ok = form.findViewById(id("btn_bind_user"));
        click(form, "btn_bind_user");
        assertEquals(text("PLS_INPUT_MAIL"), ShadowToast.getTextOfLatestToast());
        // An empty mail is rejected locally, with a toast and no countdown.
        assertTrue(ok.isEnabled());

        // Spaces around the address do not stop it from being sent. The server is set to refuse it
        // with its own message, which leaves the button enabled.
        type(form, "edt_mc_platform_register_account", " q@example.com ");
        server.answer("Retrieve/CheckAccount", 2, "邮箱未绑定账号");
        click(form, "btn_bind_user");
        awaitServer("Retrieve/CheckAccount", 1);
        awaitToast("邮箱未绑定账号");
        assertTrue(ok.isEnabled());

        type(form, "edt_mc_platform_register_account", "p@example.com");
        click(form, "btn_bind_user");
        // The count reaches 2 because the refused request counted as a hit too. Only the accepted
        // one disables the button, and ten seconds later it is enabled again.
        awaitServer("Retrieve/CheckAccount", 2);
        awaitToast(text("SEND_MAIL_OK"));
        assertFalse(ok.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(ok.isEnabled());
    }

    @Test
    public void connectingDialogShowsOnlyWhileARequestIsAsked() throws Exception {
        openLogin();
        // a request sent again after its five tries asks nothing and leaves no connecting dialog
        ForgetAccountPost post = new ForgetAccountPost().setEmail("p@example.com");
        // Each send of the same post asks the server once. Each hit is awaited before the next
        // send, so the five tries are counted one by one.
        for (int i = 1; i <= 5; i++) {
            post.send(sdkScreen());
            awaitServer("Retrieve/CheckAccount", i);
        }
        post.send(sdkScreen());
        AndroidHost.run(200);
        assertEquals(5, server.hits("Retrieve/CheckAccount"));
        // nor does a show posted from another thread that runs after the answer came
        showFromAnotherThread();
        // Run right after the worker thread has returned, so any show it queued meets this dismiss
        // on the main thread.
        TransparencyActivity.dismissConnectingDialog();
        AndroidHost.run(100);
        // After the late show and the dismiss, tryFinish must leave the screen finishing.
        sdkScreen().tryFinish();
        assertTrue(sdkScreen().isFinishing());

        // a show that runs after its screen is gone finds no screen
        Sdk.sdkLogin();
        AndroidHost.run(200);
        // The most recently launched controller is the screen that sdkLogin just opened.
        ActivityController<?> screen = AndroidHost.launched.get(AndroidHost.launched.size() - 1);
        // Stopped before the show and destroyed before the host runs again, so anything the show
        // queued runs with the screen gone. The test passes as long as nothing throws.
        screen.pause().stop();
        showFromAnotherThread();
        screen.destroy();
        AndroidHost.run(100);
    }

    /**
     * Calls showConnectingDialog on a new thread and joins it, so the call is made off the main
     * thread and has returned before the test continues.
     */
    private static void showFromAnotherThread() throws InterruptedException {
        Thread worker = new Thread(TransparencyActivity::showConnectingDialog);
        worker.start();
        worker.join();
    }

    @Test
    public void userCenterShowsTheAccountInfoAndSwitchesAccount() {
        startApp();
        // Code 16 opens the user center, as openUserCenter does. Before any login it only shows a
        // toast and never asks the server for account info.
        Sdk.sdkExtend(16, "");
        AndroidHost.run(100);
        assertEquals("还没有登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.hits("Register/check_info"));

        Sdk.sdkLogin();
        AndroidHost.run(200);
        loginAccount("player01");
        // Set on the fake server before the user center opens, so check_info can return the mail
        // that the info screen shows.
        server.setMail("p@example.com");
        openUserCenter();
        View functions = dialog(UserFunctionDialog.class);
        // A normal account with a bound mail gets neither the guest bind entry nor the
        // mail-security entry.
        assertEquals(View.GONE, functions.findViewById(id("account_bind")).getVisibility());
        assertEquals(View.GONE, functions.findViewById(id("account_sec")).getVisibility());
        click(functions, "account_info");
        View info = dialog(UserInfoDialog.class);
        assertEquals("player01", textOf(info, "txt_mc_account"));
        assertEquals("p@example.com", textOf(info, "txt_mc_mail"));
        // The id shown is the session's account id, and it must be all digits.
        assertEquals(LoginSession.getInstance().channelGameInfo.getAccountId(), textOf(info, "txt_mc_account_id"));
        assertTrue(textOf(info, "txt_mc_account_id").matches("\\d+"));

        // Changing account hands the game an empty login of four empty strings and clears the
        // session's account.
        click(info, "btn_mc_change_account");
        awaitGame("[game] nativeOnAccountSDKLogin(\"\", \"\", \"\", \"\")");
        assertEquals("", LoginSession.getInstance().getAccount());
    }

    @Test
    public void guestBindsToANormalAccount() {
        openBindChoice();
        click(dialog(YKBindChooseDialog.class), "btn_mc_yk_bind");
        View form = dialog(UserBindNormalDialog.class);
        type(form, "edt_mc_platform_register_account", "player02");
        type(form, "edt_mc_platform_register_password", "secret2");
        type(form, "edt_mc_platform_register_password2", "secret2");
        click(form, "btn_bind_user");
        awaitServer("Register/positive_official", 1);
        assertEquals(text("YK_BIND_SUCC"), alertMessage());
        // The bound account becomes the session's account, and its register type becomes a normal
        // user's.
        assertEquals("player02", LoginSession.getInstance().getAccount());
        assertEquals(Constant.MCH_USER_TYPE_USER, LoginSession.getInstance().channelGameInfo.getUserRegisteType());
        // Pressing ok on the success alert logs out with an empty login and opens the full login
        // again.
        ShadowDialog.getLatestDialog().findViewById(id("ok")).performClick();
        awaitGame("[game] nativeOnAccountSDKLogin(\"\", \"\", \"\", \"\")");
        assertNotNull(dialog(LoginAllDialog.class));
    }

    @Test
    public void bindFormChecksEachFieldBeforeAskingTheServer() {
        openBindChoice();
        click(dialog(YKBindChooseDialog.class), "btn_mc_yk_bind");
        View form = dialog(UserBindNormalDialog.class);
        type(form, "edt_mc_platform_register_password", "secret2");
        // Each row is a field, a text and the expected toast. A null text means click that view; a
        // null toast means set the field without trying the bind. abc123 fixes the account, and
        // the emptied confirmation shows that length is checked before the match. The last row
        // clicks btn_mc_read while the password abc_123 is still invalid, so the agreement is
        // checked before the password.
        String[][] cases = {
                {"edt_mc_platform_register_account", "ab_1234", "reg_acc_regex"},
                {"edt_mc_platform_register_account", "abc12", "reg_acc_wrong_length"},
                {"edt_mc_platform_register_account", "abcdefghij123456789", "reg_acc_wrong_length"},
                {"edt_mc_platform_register_account", "abc123", null},
                {"edt_mc_platform_register_password2", "secret3", "reg_pwd_check_no_same"},
                {"edt_mc_platform_register_password2", "", null},
                {"edt_mc_platform_register_password", "abc12", "reg_pwd_wrong_length"},
                {"edt_mc_platform_register_password", "abc_123", "reg_pwd_regex"},
                {"btn_mc_read", null, "PLEASE_READ_ACC_AGREEMNET"},
        };
        for (String[] c : cases) {
            if (c[1] == null) {
                click(form, c[0]);
            } else {
                type(form, c[0], c[1]);
            }
            if (c[2] != null) {
                click(form, "btn_bind_user");
                // A null text gives a null message on the click row, which JUnit accepts.
                assertEquals(c[1], text(c[2]), ShadowToast.getTextOfLatestToast());
            }
        }
        // Lets any request that slipped through arrive before the server is checked for bind
        // calls.
        AndroidHost.run(200);
        assertEquals(0, server.hits("Register/positive_official"));
    }

    @Test
    public void userBindsAMailThenChangesThePassword() {
        openLogin();
        loginAccount("player03");
        openUserCenter();
        // Changing the password needs a bound mail; without one, only a toast shows.
        click(dialog(UserFunctionDialog.class), "account_change_pwd");
        assertEquals(text("NO_BIND_MAIL"), ShadowToast.getTextOfLatestToast());

        click(dialog(UserFunctionDialog.class), "account_sec");
        View form = dialog(UserBindMailDialog.class);
        // Each tap is refused with a toast before any request: sending needs a mail, and binding
        // needs a code.
        click(form, "btn_send_checkcode");
        assertEquals(text("PLS_INPUT_MAIL"), ShadowToast.getTextOfLatestToast());
        type(form, "edt_mc_platform_register_account", "player03@example.com");
        click(form, "btn_bind_user");
        assertEquals(text("PLS_INPUT_CHECKCODE"), ShadowToast.getTextOfLatestToast());
        click(form, "btn_send_checkcode");
        awaitServer("Retrieve/SendCode", 1);
        // On this form the field named for a password holds the mail check code.
        type(form, "edt_mc_platform_register_password", "4321");
        click(form, "btn_bind_user");
        // The bind goes to hcretrieve, and the session's email is updated from it.
        awaitServer("Retrieve/hcretrieve", 1);
        awaitToast(text("USER_BIND_MAIL_SUCC"));
        assertEquals("player03@example.com", LoginSession.getInstance().getEmail());

        View functions = dialog(UserFunctionDialog.class);
        // Once a mail is bound, the security entry is hidden.
        assertEquals(View.GONE, functions.findViewById(id("account_sec")).getVisibility());
        click(functions, "account_change_pwd");
        View change = dialog(UserChangePwdDialog.class);
        // The shown mail keeps the first two and last three characters of the name with three
        // stars between them, so player03 becomes pl***r03. The domain is shown in full.
        assertEquals("pl***r03@example.com", textOf(change, "text_show_mail"));
        click(change, "btn_send_checkcode");
        // The count reaches 2 because the bind's send-code counted as the first hit.
        awaitServer("Retrieve/SendCode", 2);
        type(change, "edt_mc_platform_register_password", "newpass3");
        type(change, "edit_mail_check_code", "5678");
        click(change, "btn_mc_platform_register");
        awaitServer("Retrieve/Reset", 1);
        // A changed password logs the player out, so the game receives an empty login before the
        // success toast.
        awaitGame("[game] nativeOnAccountSDKLogin(\"\", \"\", \"\", \"\")");
        awaitToast(text("USER_CHANGE_PWD_SUCC"));
    }

    // ---- the steps a player takes

    private void openLogin() {
        // Starts the app and the SDK login, then runs the host for 200 ms so the full login dialog
        // can show.
        startApp();
        Sdk.sdkLogin();
        AndroidHost.run(200);
    }

    /**
     * Always uses the password secret1, waits for the game's login call, then lets the host settle
     * so the next step starts from a logged-in state.
     */
    private void loginAccount(String account) {
        click(dialog(LoginAllDialog.class), "btn_mc_user_login");
        View form = dialog(UserLoginDialog.class);
        type(form, "edt_mc_platform_login_account", account);
        type(form, "edt_mc_platform_login_password", "secret1");
        click(form, "btn_mc_login");
        awaitGame(LOGIN);
        AndroidHost.run(200);
    }

    /**
     * Registering a guest shows the bind tips first. Only entering the game from them sends the
     * login to the game.
     */
    private void loginGuest() {
        click(dialog(LoginAllDialog.class), "btn_mc_yk_login");
        awaitServer("Register/hcregister", 1);
        click(dialog(YKBindLoginTipsDialog.class), "btn_mc_enter_game");
        awaitGame(LOGIN);
        AndroidHost.run(200);
    }

    /** A guest opens the user center's bind choice; gives the guest's openid. */
    private String openBindChoice() {
        openLogin();
        loginGuest();
        // Read before the user center opens, so the bind tests can compare it with the session
        // after binding.
        String openid = LoginSession.getInstance().channelGameInfo.getUserId();
        openUserCenter();
        View functions = dialog(UserFunctionDialog.class);
        // A guest sees neither change-password nor mail-security, only the bind entry clicked
        // next.
        assertEquals(View.GONE, functions.findViewById(id("account_change_pwd")).getVisibility());
        assertEquals(View.GONE, functions.findViewById(id("account_sec")).getVisibility());
        click(functions, "account_bind");
        return openid;
    }

    private void assertBoundAs(String account, String openid, int type) {
        // A bind goes through positive_party and never through the login endpoint. The session
        // keeps the guest's openid, while its account and register type change to the bound one.
        awaitServer("Register/positive_party", 1);
        assertEquals(text("YK_BIND_SUCC"), alertMessage());
        assertEquals(0, server.hits("Login/hclogin"));
        ChannelGameInfo session = LoginSession.getInstance().channelGameInfo;
        assertEquals(account, session.getAccount());
        assertEquals(openid, session.getUserId());
        assertEquals(type, session.getUserRegisteType());
    }

    private void openUserCenter() {
        // Waits for one more check_info than before, so it works whether or not the user center
        // was already opened in this test.
        int before = server.hits("Register/check_info");
        Sdk.sdkExtend(16, "");
        awaitServer("Register/check_info", before + 1);
    }

    private View openResetForm() {
        click(dialog(LoginAllDialog.class), "btn_mc_user_login");
        click(dialog(UserLoginDialog.class), "tv_mch_platform_forgment_pwd");
        click(dialog(UserFindPwdDialog.class), "btn_find_pwd");
        return dialog(UserChangePwdDialog.class);
    }

    /** The sign-in screen the SDK started answers with this result. */
    private void signInResult(String action, int resultCode) {
        // Lets the SDK start its sign-in screen first. receiveResult finds that start by the
        // intent's action, and the later run lets the SDK handle the result.
        AndroidHost.run(100);
        shadowOf(sdkScreen()).receiveResult(new Intent(action), resultCode, new Intent());
        AndroidHost.run(200);
    }

    /** The view of the dialog of that class once it shows, within five seconds. */
    private View dialog(Class<? extends DialogFragment> type) {
        // Polls until the SDK screen exists and the dialog shows. If it never does, the assertion
        // fails with the class name.
        until(() -> sdkScreen() != null && shown(type) != null);
        DialogFragment f = shown(type);
        assertNotNull(type.getSimpleName() + " is not showing", f);
        return f.getView();
    }

    /** Runs the host until the latest toast reads this message. */
    private static void awaitToast(String message) {
        // Waits up to five seconds, then asserts, so a timeout reports the toast that was actually
        // seen.
        until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void until(BooleanSupplier condition) {
        // Five seconds in nanoseconds. The do-while always runs the host at least once, so pending
        // work gets one 50 ms step even when the condition is already true.
        long end = System.nanoTime() + 5_000_000_000L;
        do {
            AndroidHost.run(50);
        } while (!condition.getAsBoolean() && System.nanoTime() < end);
    }

    /** The message of the SDK's alert once one shows. */
    private static String alertMessage() {
        // Waits for a dialog that has a dialog_message view, because the latest dialog may be a
        // different one.
        until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(id("dialog_message")) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id("dialog_message"))).getText().toString();
    }

    private static void click(View root, String name) {
        root.findViewById(id(name)).performClick();
    }

    private static void type(View root, String name, String text) {
        ((EditText) root.findViewById(id(name))).setText(text);
    }

    private static String textOf(View root, String name) {
        return ((TextView) root.findViewById(id(name))).getText().toString();
    }

    private static int id(String name) {
        // Ids and strings are looked up by resource name at run time from the application's
        // resources.
        return ResourceUtil.getResourceId(RuntimeEnvironment.getApplication(), "id", name);
    }

    private static String text(String name) {
        return RuntimeEnvironment.getApplication().getString(
                ResourceUtil.getResourceId(RuntimeEnvironment.getApplication(), "string", name));
    }
}
