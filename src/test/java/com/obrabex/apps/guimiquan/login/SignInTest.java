/*
 * Drives each sign-in path of the app through Robolectric against the StandIn rule's server,
 * checking screens, tips and the records in that server's Store. Before each test, signedOut
 * resets the app to a fresh install and clears toasts, so every test starts signed out and sees
 * only its own tips. The private helpers share one pattern. A click queues asynchronous work,
 * started waits until a screen is launched or a new toast appears, and open or tip then asserts
 * which of the two happened. Verification codes and captcha answers are read back from the Store
 * after the app asks for them.
 */
package com.obrabex.apps.guimiquan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppStart;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.bindPhone.BindPhoneIndexActivity;
import com.obrabex.apps.guimiquan.login.phonePasswd.PhonePasswdFindActivity;
import com.obrabex.apps.guimiquan.login.phonePasswd.PhonePasswdResetActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterInputActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterSetPasswdActivity;
import com.obrabex.apps.guimiquan.login.recommendTopic.RecommendTopicActivity;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountKeeper;
import com.obrabex.libs.accountSystem.AccountSystem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import stubserver.LoginArea;
import stubserver.Store;

/**
 * The sign-in screens against the stand-in, from where the app opens them: register by phone,
 * sign-in by password, by SMS code and by QQ, Weibo and WeChat, password reset, phone binding and
 * the image captcha.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Both fields are set in signedOut before each test. store is the StandIn server's Store from
     * which the helpers read codes and records.
     */
    private Context context;
    private Store store;

    @Before
    public void signedOut() throws Exception {
        context = RuntimeEnvironment.getApplication();
        store = standIn.server().store();
        // The app is reset to a fresh install through the rule, and ShadowToast.reset then drops
        // toasts from earlier work so the null check in the QQ and Weibo test means no toast at
        // all.
        AppStart.freshInstall(standIn);
        ShadowToast.reset();
    }

    @Test
    public void registerByPhoneThenFollowTheRecommendedTopics() throws Exception {
        String phone = "13911112222";
        // the sign-in screen's "注册"
        Activity input = Robolectric.buildActivity(PhoneRegisterInputActivity.class,
                new Intent(context, PhoneRegisterInputActivity.class).putExtra("start_type", 1)).setup().get();
        // fetchCode returns the code the Store holds for this phone after the send.
        String code = fetchCode(input, R.id.phoneRegister_input_phone_number, R.id.phoneRegister_refetch_btn, phone);

        // Putting 0000 in front of the real code makes a wrong code. It must show the code-error
        // tip and start no screen.
        type(input, R.id.phoneRegister_input_code, "0000" + code);
        input.findViewById(R.id.phoneRegister_btn).performClick();
        tip(input, context.getString(R.string.register_code_error));

        type(input, R.id.phoneRegister_input_code, code);
        input.findViewById(R.id.phoneRegister_btn).performClick();
        final Activity info = open(input, PhoneRegisterSetPasswdActivity.class);
        // The identity label table is filled from the server, so the form is filled only once rows
        // exist.
        StandIn.waitFor(() -> ((TableLayout) info.findViewById(R.id.register_label_table)).getChildCount() > 0);
        type(info, R.id.phone_register_set_etxt_nickName, "小新");
        type(info, R.id.phone_register_set_etxt_passwd, "abc123");
        info.findViewById(R.id.phone_register_set_btn_submit).performClick();
        // Submitting without a label is refused with a toast before any screen starts.
        assertEquals("至少选择一个标签哦", ShadowToast.getTextOfLatestToast());
        tap(info, "学生党");
        info.findViewById(R.id.phone_register_set_btn_submit).performClick();

        final Activity topics = open(info, RecommendTopicActivity.class);
        // The new user record must hold the nickname, the password and the chosen label's id. Its
        // auth must equal the account the app signed in with.
        JSONObject user = store.first("users", "phone", phone);
        assertEquals("小新", user.getString("nickname"));
        assertEquals("abc123", user.getString("password"));
        assertEquals(store.first("identity_labels", "name", "学生党").getString("id"), user.getString("labels"));
        assertEquals(user.getString("auth"), LoginBusiness.getInstance().getAccount().getAuth());

        // The topic list arrives asynchronously. The next-step button then follows the shown
        // topics and finishes the screen.
        StandIn.waitFor(() -> StandIn.texts(topics.getWindow().getDecorView()).contains("情感树洞"));
        topics.findViewById(R.id.recommend_next_step).performClick();
        StandIn.waitFor(topics::isFinishing);
        assertTrue(topics.isFinishing());
        List<String> followed = new ArrayList<String>();
        // Each of the user's topic_focus rows is resolved to its topic title, so the check is made
        // by name.
        for (JSONObject focus : store.find("topic_focus", "userid", user.getString("userid"))) {
            followed.add(store.get("topics", focus.getString("topic_id")).getString("title"));
        }
        assertTrue(followed.toString(), followed.contains("情感树洞"));
    }

    @Test
    public void passwordSignInOpensTheMainScreenAndWrongInputShowsItsTip() throws Exception {
        Activity login = Robolectric.buildActivity(LoginIndexActivity.class).setup().get();
        // An unknown number gives the no-account tip and a wrong password gives the password-error
        // tip, with no screen started either time. A password failing the app's input check gives
        // its own toast.
        signIn(login, "13800138000", "123456");
        tip(login, context.getString(R.string.login_index_login_with_phone_no_account));
        signIn(login, LoginArea.PHONE, "wrong12");
        tip(login, context.getString(R.string.login_index_login_with_phone_error));
        signIn(login, LoginArea.PHONE, "abc12");
        // This toast is read at once, without tip's wait for a new toast.
        assertEquals(context.getString(R.string.tip_register_ucenter_passwd_input_error), ShadowToast.getTextOfLatestToast());
        // no answer at all (nothing listens where the host points)
        String host = ServerCfg.HOST;
        // Port 0 picks a free loopback port. Closing the socket at the end of the try leaves
        // nothing listening there, so the sign-in request fails to connect.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ServerCfg.HOST = "http://127.0.0.1:" + closed.getLocalPort();
        }
        signIn(login, LoginArea.PHONE, "123456");
        tip(login, context.getString(R.string.tip_login_fail_obrabex));
        // HOST is put back right away, so the next sign-in reaches the StandIn server again.
        ServerCfg.HOST = host;
        assertFalse(LoginBusiness.getInstance().isLogon());

        // The same account and password now succeed.
        signIn(login, LoginArea.PHONE, "123456");
        // the account has labels, so the stand-in answers isLabelExists 1 and the app goes home
        open(login, MainActivity.class);
        assertTrue(login.isFinishing());
        JSONObject user = store.first("users", "phone", LoginArea.PHONE);
        assertEquals(user.getString("auth"), LoginBusiness.getInstance().getAccount().getAuth());
        // Signing in also records this device for the user in the devices table.
        assertNotNull("the device is bound to the user", store.first("devices", "userid", user.getString("userid")));
        // Logging out through AccountSystem must clear what LoginBusiness reports as signed in.
        AccountSystem.instance(context).logout();
        assertFalse(LoginBusiness.getInstance().isLogon());
    }

    @Test
    public void afterThreeWrongPasswordsTheImageCaptchaLetsTheUserIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginIndexActivity.class).setup().get();
        // The loop copies i into a final local because the lambda cannot capture the changing loop
        // variable. Waiting for wrong_passwords to reach that count keeps attempts from
        // overlapping, and settle lets the failure's dialog and tip come back.
        for (int i = 1; i <= 3; i++) {
            final int wrong = i;
            signIn(login, LoginArea.PHONE, "wrong12");
            StandIn.waitFor(() -> store.first("users", "phone", LoginArea.PHONE).optInt("wrong_passwords") == wrong);
            settle();
        }
        // the third failure offers the sign-in by SMS code
        assertEquals("短信登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.b_dialog_ok)).getText());
        // After three failures, even the correct password leads to the captcha screen instead of
        // the main screen.
        signIn(login, LoginArea.PHONE, "123456");
        final Activity captcha = open(login, UserVerificationActivity.class);
        // the first image has come in (its answer field is cleared then)
        StandIn.waitFor(() -> store.value("captcha:" + LoginArea.PHONE) != null && !GmqLoadingDialog.isDialogShowing());

        // A one-letter answer is wrong. It gives the error toast and clears the field for a new
        // image.
        type(captcha, R.id.gmq_user_verification_editText, "x");
        captcha.findViewById(R.id.gmq_user_verification_commit).performClick();
        StandIn.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // a new image comes after a wrong answer
        StandIn.waitFor(() -> !GmqLoadingDialog.isDialogShowing()
                && ((EditText) captcha.findViewById(R.id.gmq_user_verification_editText)).length() == 0);
        // The right answer is the value the Store holds under "captcha:" plus the phone, read
        // after the new image has come.
        type(captcha, R.id.gmq_user_verification_editText, String.valueOf(store.value("captcha:" + LoginArea.PHONE)));
        captcha.findViewById(R.id.gmq_user_verification_commit).performClick();
        StandIn.waitFor(captcha::isFinishing);
        assertTrue(captcha.isFinishing());

        // Passing the captcha only finishes its screen. The password sign-in is repeated and now
        // opens the main screen.
        signIn(login, LoginArea.PHONE, "123456");
        open(login, MainActivity.class);
        assertTrue(LoginBusiness.getInstance().isLogon());
    }

    @Test
    public void signInBySmsCode() throws Exception {
        Activity login = Robolectric.buildActivity(LoginIndexActivity.class).setup().get();
        // The phone typed on the sign-in screen must be carried into the SMS screen's phone field.
        type(login, R.id.activity_login_index_account_input, LoginArea.PHONE);
        tap(login, "手机验证码登录");
        Activity quick = open(login, LoginQuickIndexActivity.class);
        assertEquals(LoginArea.PHONE, ((EditText) quick.findViewById(R.id.etPhone)).getText().toString());
        String code = fetchCode(quick, R.id.etPhone, R.id.refetchBtn, LoginArea.PHONE);

        // A 9 in front makes a wrong code, which gives the code-error tip and leaves the user
        // signed out.
        type(quick, R.id.etCode, "9" + code);
        quick.findViewById(R.id.loginBtn).performClick();
        tip(quick, context.getString(R.string.register_code_error));
        assertFalse(LoginBusiness.getInstance().isLogon());

        type(quick, R.id.etCode, code);
        quick.findViewById(R.id.loginBtn).performClick();
        open(quick, MainActivity.class);
        assertEquals(store.first("users", "phone", LoginArea.PHONE).getString("auth"),
                LoginBusiness.getInstance().getAccount().getAuth());
    }

    @Test
    public void forgottenPasswordIsResetByCode() throws Exception {
        Activity login = Robolectric.buildActivity(LoginIndexActivity.class).setup().get();
        type(login, R.id.activity_login_index_account_input, LoginArea.PHONE);
        tap(login, "忘记密码");
        Activity find = open(login, PhonePasswdFindActivity.class);
        String code = fetchCode(find, R.id.phone_input, R.id.phone_passwd_find_fetch_btn, LoginArea.PHONE);
        // The fetched code passes the find screen, and the reset screen then takes the new
        // password.
        type(find, R.id.phone_passwd_find_code_input, code);
        tap(find, "下一步");
        Activity reset = open(find, PhonePasswdResetActivity.class);

        type(reset, R.id.phone_passwd_reset_passwd_input, "new456");
        reset.findViewById(R.id.phone_passwd_reset_submit_btn).performClick();
        // Submitting stores the new password and signs the user in, opening the main screen.
        open(reset, MainActivity.class);
        JSONObject user = store.first("users", "phone", LoginArea.PHONE);
        assertEquals("new456", user.getString("password"));
        assertEquals(user.getString("auth"), LoginBusiness.getInstance().getAccount().getAuth());
    }

    @Test
    public void aSignedInUserBindsAPhone() throws Exception {
        // The added user has only a weibo platform id and no phone. Saving its userid, auth and
        // pauth as the app's account makes the bind screen run signed in.
        JSONObject user = store.addUser(new JSONObject().put("platform", "weibo:t1").put("nickname", "微博用户"));
        AccountKeeper.saveAccount(context, new Account(user.getString("userid"), user.getString("auth"),
                user.getString("pauth"), 3));
        // the sign-in screen opens it for a platform account without a phone
        Activity bind = Robolectric.buildActivity(BindPhoneIndexActivity.class,
                new Intent(context, BindPhoneIndexActivity.class).putExtra("from", 1)).setup().get();

        // LoginArea.PHONE already belongs to a user, so after the number is confirmed the screen
        // shows the phone-exists tip and requests no code.
        type(bind, R.id.bind_phone_input, LoginArea.PHONE);
        bind.findViewById(R.id.bind_phone_code_fetch_button).performClick();
        tapDialogOk();
        tip(bind, context.getString(R.string.register_get_verification_phone_exist));

        // A number with no user gets a code. Binding writes phone and password onto the same user
        // record, opens the identity label screen and finishes the bind screen.
        String code = fetchCode(bind, R.id.bind_phone_input, R.id.bind_phone_code_fetch_button, "13922223333");
        type(bind, R.id.bind_phone_code_inputer, code);
        type(bind, R.id.passwd_text, "bind123");
        tap(bind, "绑定手机");
        open(bind, com.obrabex.apps.guimiquan.mine.infoEdit.label.SelectIdentityLabelActivity.class);
        JSONObject bound = store.get("users", user.getString("id"));
        assertEquals("13922223333", bound.getString("phone"));
        assertEquals("bind123", bound.getString("password"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void qqAndWeiboAnswerCancelledAndWeChatGoesToItsSdk() throws Exception {
        Activity login = Robolectric.buildActivity(LoginIndexActivity.class).setup().get();
        // Each platform button is tapped twice with settle after each tap, and both platforms are
        // checked in turn.
        for (String button : new String[] {"QQ登录", "微博登录"}) {
            tap(login, button);
            settle();
            // cancelled: not signed in, and a second tap starts again instead of "... 正在登录中"
            tap(login, button);
            settle();
            assertNull(ShadowToast.getTextOfLatestToast());
            assertFalse(LoginBusiness.getInstance().isLogon());
        }

        tap(login, "微信登录");
        // started lists launches first to last, so index 0 is the first screen the WeChat tap
        // started.
        Intent wechat = started(login).get(0);
        assertEquals(com.obrabex.libs.weixin.LibLoginEntranceActivity.class.getName(), wechat.getComponent().getClassName());
        // The launched intent is run through the WeChat entrance itself to see how it ends.
        Activity entrance = Robolectric.buildActivity(com.obrabex.libs.weixin.LibLoginEntranceActivity.class, wechat)
                .setup().get();
        // the WeChat SDK finds no WeChat on this device: error 103
        assertTrue(entrance.isFinishing());
        // The entrance finishes with result code 11 and error_code 103 in its result intent, and
        // the user stays signed out.
        assertEquals(11, shadowOf(entrance).getResultCode());
        assertEquals(103, shadowOf(entrance).getResultIntent().getIntExtra("error_code", 0));
        assertFalse(LoginBusiness.getInstance().isLogon());
    }

    @Test
    public void aWeiboSignInEntranceRecreatedWhileWeiboIsInFrontEndsCancelled() throws Exception {
        Intent intent = new Intent(context, com.obrabex.libs.weibo.LibLoginEntranceActivity.class)
                .putExtra("app_key", "weibo-key").putExtra("scope", "all");
        // the system reclaimed the entrance while the Weibo app was in front; back from it, it is recreated
        Activity entrance = Robolectric.buildActivity(com.obrabex.libs.weibo.LibLoginEntranceActivity.class, intent)
                .setup(new Bundle()).get();
        // The recreated entrance finishes at once with result code 102.
        assertTrue(entrance.isFinishing());
        assertEquals(102, shadowOf(entrance).getResultCode());
    }

    /**
     * Fills both fields and clicks sign-in without waiting. Callers follow with tip, open or
     * started to see the outcome.
     */
    private static void signIn(Activity login, String account, String password) {
        type(login, R.id.activity_login_index_account_input, account);
        type(login, R.id.activity_login_index_passwd_input, password);
        login.findViewById(R.id.activity_login_index_loginbtn).performClick();
    }

    /** Types phone, taps the fetch button and confirms the number; returns the code the stand-in sent. */
    private String fetchCode(final Activity screen, int phoneInput, final int fetchButton, String phone) throws Exception {
        // The code held before the fetch is kept so the new code can be told apart from an older
        // one for the same phone.
        String before = store.code(phone);
        type(screen, phoneInput, phone);
        screen.findViewById(fetchButton).performClick();
        // The number-confirmation dialog must be accepted before any code is requested.
        tapDialogOk();
        // the button counts down once the code is sent
        StandIn.waitFor(() -> !screen.findViewById(fetchButton).isEnabled());
        assertFalse(screen.findViewById(fetchButton).isEnabled());
        assertNotNull(store.code(phone));
        assertFalse(store.code(phone).equals(before));
        return store.code(phone);
    }

    /**
     * Runs the main looper until screen starts other screens or a tip shows; returns the screens
     * started, first to last.
     */
    private static List<Intent> started(final Activity screen) throws Exception {
        // The latest toast is remembered by identity, so the wait ends only on a new toast and not
        // on one left from an earlier step.
        final Object toast = ShadowToast.getLatestToast();
        StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != toast);
        // settle gives further launches, or a toast raised alongside, time to land before the
        // queue is drained.
        settle();
        List<Intent> started = new ArrayList<Intent>();
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null;
                next = shadowOf(screen).getNextStartedActivity()) {
            // Inserting each intent at index 0 reverses the order in which getNextStartedActivity
            // hands them out. The loop also empties the queue for the next call.
            started.add(0, next);
        }
        return started;
    }

    /** Waits for screen to start type (among others) and opens it. */
    private static <T extends Activity> T open(Activity screen, Class<T> type) throws Exception {
        // Only a launch whose component class matches type is built and set up. If none matches,
        // the failure lists the launches and the latest toast.
        List<Intent> started = started(screen);
        for (Intent intent : started) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not among " + started + ", tip: "
                + ShadowToast.getTextOfLatestToast());
    }

    /** Waits for a tip on screen; asserts it and that no screen was started. */
    private static void tip(Activity screen, String tip) throws Exception {
        // started returns once a new toast shows or a screen starts. An empty list therefore means
        // the tip came without navigation.
        assertEquals(new ArrayList<Intent>(), started(screen));
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
    }

    /** Lets replies that are on their way come back (half a second). */
    private static void settle() throws Exception {
        // System.nanoTime gives a deadline 500,000,000 ns ahead, and StandIn.waitFor keeps polling
        // until it has passed.
        final long end = System.nanoTime() + 500_000_000L;
        StandIn.waitFor(() -> System.nanoTime() > end);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void tapDialogOk() {
        // The most recent dialog is used. Asserting it is not null gives a clear failure when the
        // expected confirmation never opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        dialog.findViewById(R.id.b_dialog_ok).performClick();
    }

    /** Taps the shown view of screen that reads text. */
    private static void tap(Activity screen, String text) {
        // The whole window's view tree is searched, so any shown view can be tapped by its label.
        View view = StandIn.textView(screen.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        StandIn.tap(view);
    }
}
