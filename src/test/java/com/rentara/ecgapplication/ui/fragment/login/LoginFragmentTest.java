/*
 * Runs LoginActivity and its LoginFragment under Robolectric against the server from TestSupport.
 * The tests cover the privacy consent dialog, the order of field checks, password login and the
 * saved credentials, the runtime permission flow, the password eye toggle, the register and
 * forgotten-password links, and third-party sign-in results. Each test first calls server() and
 * resetDebounce(). The helpers open the activity with the consent flag already set, click with the
 * simulated clock moved on, and poll with waitFor for a started screen or a toast.
 */
package com.rentara.ecgapplication.ui.fragment.login;

import static com.rentara.ecgapplication.TestSupport.resetDebounce;
import static com.rentara.ecgapplication.TestSupport.server;
import static com.rentara.ecgapplication.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.ui.activity.MainActivity;
import com.rentara.ecgapplication.ui.activity.login.ForgetPasswordActivity;
import com.rentara.ecgapplication.ui.activity.login.LoginActivity;
import com.rentara.ecgapplication.ui.activity.login.RegisterActivity;
import com.rentara.ecgapplication.utils.oauth.OAuthConstant;
import com.rentara.ecgapplication.utils.oauth.OAuthDataUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    /**
     * The five permissions the login asks for; tests grant them all to get past the permission
     * check, or leave them ungranted to exercise the request flow.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server();
        resetDebounce();
    }

    private LoginActivity open(boolean agreed, Intent intent) {
        // The stored consent flag is read when the activity is built: false shows the privacy
        // dialog, true shows none.
        ECGApplication.getSpUtils().putBoolean("is_agree", agreed);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static LoginFragment fragment(LoginActivity activity) {
        return (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void click(LoginActivity activity, int id) {
        // Moves the simulated clock 1.5 s and drains the main looper before and after the click,
        // so clicks in one test are spaced apart and the work each one posts has run before the
        // next assertion.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestDialogContent() {
        // Reads the message of the newest dialog; the cast fails if that dialog is not a
        // MaterialDialog.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /**
     * Each call pops one intent off the started queue, so an intent for a different screen is used
     * up and lost while waitFor keeps polling.
     */
    private Callable<Boolean> started(final LoginActivity activity, final Class<?> screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The started screens are one queue for the whole app: this takes them off it.
                Intent next = shadowOf(activity).getNextStartedActivity();
                return next != null && screen.getName().equals(next.getComponent().getClassName());
            }
        };
    }

    private Callable<Boolean> toast(final int resId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the newest toast counts, but an older toast with the same text still
                // matches until a newer one replaces it.
                return app.getString(resId).equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private void login(LoginActivity activity, String phone, String password) {
        LoginFragment fragment = fragment(activity);
        // Sets the fields straight on the fragment's views, then presses btn_login.
        fragment.ed_phone.setText(phone);
        fragment.ed_pswd.setText(password);
        click(activity, R.id.btn_login);
    }

    @Test
    public void privacyDialogSeeMoreOpensPolicyAndAgreeIsKept() {
        LoginActivity activity = open(false, null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The negative button opens the privacy page through ACTION_VIEW and leaves the flag
        // false.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://policy.example/privacy.html", policy.getDataString());
        assertFalse(ECGApplication.getSpUtils().getBoolean("is_agree"));

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(ECGApplication.getSpUtils().getBoolean("is_agree"));
        assertFalse(dialog.isShowing());
        // Dialogs shown so far; building a second activity after consent must not add one.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void validationChecksAccountThenEmptyThenLength() {
        shadowOf(app).grantPermissions(PERMS);
        LoginActivity activity = open(true, null);
        login(activity, "not-an-account", "");
        // The account is checked first: an invalid account with an empty password still reports
        // the account format.
        assertEquals(app.getString(R.string.string_erro_formatted_phone), latestDialogContent());
        login(activity, "13800138000", "");
        assertEquals(app.getString(R.string.string_passowrod_empty), latestDialogContent());
        login(activity, "demo@example.com", " 12345 ");
        // An email address passes the account check, and the seven-character " 12345 " is rejected
        // for length.
        assertEquals(app.getString(R.string.string_psw_length), latestDialogContent());
    }

    @Test
    public void passwordLoginKeepsSessionOpensMainAndFillsFieldsNextTime() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        LoginActivity activity = open(true, null);
        login(activity, "13800138000", "123456");
        // A good login starts MainActivity, finishes the login screen and stores user id "10001"
        // with a 32-character token.
        waitFor(started(activity, MainActivity.class));
        assertTrue(activity.isFinishing());
        assertEquals("10001", ECGApplication.getSPUID());
        assertEquals(32, ECGApplication.getUsertoken().length());

        // A fresh login screen is filled with the phone and password from the last successful
        // login.
        LoginFragment next = fragment(open(true, null));
        assertEquals("13800138000", next.ed_phone.getText().toString());
        assertEquals("123456", next.ed_pswd.getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        LoginActivity activity = open(true, null);
        String token = ECGApplication.getUsertoken();
        login(activity, "13800138000", "654321");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Wrong account or password".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // peek does not consume: no screen was started, and the stored token is unchanged by the
        // failed login.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(token, ECGApplication.getUsertoken());
    }

    @Test
    public void missingPermissionsAreAskedAndAGrantGoesOnToTheCheck() {
        LoginActivity activity = open(true, null);
        // Without the permissions the click asks for all five before any field check.
        login(activity, "", "");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, request.requestedPermissions.length);
        // A new int[5] is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so this
        // reports every permission granted.
        int[] granted = new int[5];
        shadowOf(app).grantPermissions(PERMS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
        // After the grant, validation goes on and rejects the empty account.
        assertEquals(app.getString(R.string.string_erro_formatted_phone), latestDialogContent());
    }

    @Test
    public void deniedPermissionsAskAgainOrSendToSettings() {
        LoginActivity activity = open(true, null);
        login(activity, "", "");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        for (String perm : PERMS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
        activity.onRequestPermissionsResult(request.requestCode, PERMS, denied);
        shadowOf(Looper.getMainLooper()).idle();
        // Denied with a rationale to show, the screen explains the permissions in a dialog.
        assertEquals(app.getString(R.string.string_open_permission_desc), latestDialogContent());

        // "Allow" asks again for the denied ones; without a rationale to show, the denial is for
        // good and only the settings can help.
        for (String perm : PERMS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perm, false);
        }
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // The second request uses a different request code from the first.
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestCode != request.requestCode);
        // A new screen, with every rationale now off, so the same denial leads to the settings
        // dialog.
        activity = open(true, null);
        login(activity, "", "");
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, PERMS, denied);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.string_go_setting_desc), latestDialogContent());
    }

    @Test
    public void eyeIconShowsAndHidesThePassword() {
        LoginActivity activity = open(true, null);
        LoginFragment fragment = fragment(activity);
        // The password starts hidden; each press of the eye icon swaps the transformation method.
        assertTrue(fragment.ed_pswd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(activity, R.id.imageview_show_pswd);
        assertTrue(fragment.ed_pswd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(activity, R.id.imageview_show_pswd);
        assertTrue(fragment.ed_pswd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void registerAndForgetPasswordLinks() {
        LoginActivity activity = open(true, null);
        click(activity, R.id.textview_register);
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // The register screen is told, through EXTRA_TYPE, that it came from login, and its login
        // link just finishes it.
        assertTrue(register.getBooleanExtra(LoginFragment.EXTRA_TYPE, false));
        RegisterActivity registerScreen = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        registerScreen.findViewById(R.id.textview_login).performClick();
        assertTrue(registerScreen.isFinishing());

        LoginActivity fromRegister = open(true, new Intent(app, LoginActivity.class).putExtra(LoginFragment.EXTRA_TYPE, true));
        click(fromRegister, R.id.textview_register);
        // A login screen opened from register with EXTRA_TYPE set finishes on the register link.
        assertTrue(fromRegister.isFinishing());

        click(activity, R.id.textview_pswd_forget);
        assertEquals(ForgetPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qqAndWeiboSignInLogInOnTheServer() throws Exception {
        LoginActivity activity = open(true, null);
        click(activity, R.id.qq_login);
        waitFor(started(activity, MainActivity.class));
        // The QQ openid is read back from shared preferences and must belong to an account the
        // server holds under "32000".
        String openId = app.getSharedPreferences("qq_standin", Context.MODE_PRIVATE).getString("openid", null);
        assertNotNull(server().accountOf("32000", openId));

        LoginActivity again = open(true, null);
        click(again, R.id.sina_login);
        waitFor(started(again, MainActivity.class));
        // The Weibo uid comes from the saved auth JSON and must belong to an account under
        // "33000".
        JSONObject saved = new JSONObject(OAuthDataUtil.getInstance(app).getAuthData());
        assertNotNull(server().accountOf("33000", saved.getString("uid")));
    }

    @Test
    public void weChatSignInFailsWithoutTheWeChatApp() throws Exception {
        LoginActivity activity = open(true, null);
        click(activity, R.id.weixin_login);
        waitFor(toast(R.string.string_oauth_fail));
        // WeChat sign-in here only shows the failure toast and starts no screen.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void signInResultsAreRoutedByProviderAndOutcome() throws Exception {
        LoginActivity activity = open(true, null);
        LoginFragment fragment = fragment(activity);
        // For Weibo the account is keyed by "uid"; the "openid" in the same JSON is ignored.
        fragment.onComplete(OAuthConstant.OAuthType.SINA, OAuthConstant.OAuthResultCode.Code_Success, new JSONObject().put("uid", "weibo-42").put("openid", "not-this"));
        waitFor(started(activity, MainActivity.class));
        assertNotNull(server().accountOf("33000", "weibo-42"));

        // A QQ resolve error shows the failure toast, and a cancel shows the cancel toast whatever
        // its result code.
        fragment.onComplete(OAuthConstant.OAuthType.QQ, OAuthConstant.OAuthResultCode.Code_Resolve_Error, null);
        waitFor(toast(R.string.string_oauth_fail));
        fragment.onCancel(OAuthConstant.OAuthType.QQ, OAuthConstant.OAuthResultCode.Code_Success);
        waitFor(toast(R.string.string_oauth_cancel));
        // For WeChat the account is keyed by "openid", saved under "31000" after the success
        // toast.
        fragment.onComplete(OAuthConstant.OAuthType.WEIXIN, OAuthConstant.OAuthResultCode.Code_Success, new JSONObject().put("openid", "wx-7").put("uid", "not-this"));
        waitFor(toast(R.string.string_oauth_success));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return server().accountOf("31000", "wx-7") != null;
            }
        });
        fragment.onError(OAuthConstant.OAuthType.WEIXIN, OAuthConstant.OAuthResultCode.Code_Fail, new Throwable("x"));
        waitFor(toast(R.string.string_oauth_fail));
    }
}
