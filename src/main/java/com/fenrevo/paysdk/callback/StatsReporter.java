/*
 * Notification hooks, one per account action: saved-account, guest, password and third-party
 * login, guest binding, mail code sending, mail binding, password reset, account lookup by mail,
 * registration and logout. Implementers receive the raw arguments, so passwords, tokens and check
 * codes arrive exactly as given.
 */
package com.fenrevo.paysdk.callback;

public interface StatsReporter {
    void loginWithSavedAccount();

    void bindGuestAccount(String openId, String oldAccount, String account, String password);

    void sendMailCode(int registerType, String openId, String account, String mail, int sendType);

    void bindMail(int registerType, String token, String account, String mail, String checkCode);

    void resetPassword(int registerType, String account, String openId, String mail, String checkCode, String newPassword);

    void findAccountByMail(String mail);

    void register(String account, String password);

    void loginWithPassword(String openId, String account, String password, boolean nativeCallback);

    void guestLogin(boolean useStoredToken, boolean registerNew);

    void loginOrBindThirdParty(int registerType, String thirdAccount, String thirdToken, String email);
    void logout();
}
