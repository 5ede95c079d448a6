/*
 * Drives the login screens under Robolectric against the server set up by TestSupport. The tests
 * cover phone registration with an SMS code, password login, password reset, third-party login
 * with phone binding, confirming a PC login from a scanned QR code, and the SMS resend countdowns.
 * setUp runs before each test and logs the shared application out, so no login carries over from
 * an earlier test. Screens are built one at a time: a screen's next or click handler starts the
 * following screen, started() takes that Intent from the application's record, and the test builds
 * the next activity from it. Server replies arrive asynchronously, so every check on them goes
 * through waitFor.
 */
package com.ft.lhb.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.TestSupport;
import com.ft.lhb.app.setting.BindPhoneActivity;
import com.ft.lhb.login.receiver.SMSReceiver;
import com.ft.lhb.login.service.SendSMSTimeService;
import com.ft.lhb.login.service.TimerThread;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.often.Urls;
import com.ft.lhb.often.UserEntriy;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.wxapi.WXEntryActivity;
import com.ft.lhb.zxing.ZXINGActivity;
import com.ft.lhb.zxing.camera.FrameSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import static com.ft.lhb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Every test therefore begins logged out, and a test that needs a user creates one with
        // loginNewUser.
        MyApplication.getInstance().logout();   // one application object serves all tests
    }

    /**
     * Fetched on each call rather than held in a field, so a check after a logout and a new login
     * reads whatever user the application holds at that moment.
     */
    private static UserEntriy user() {
        return MyApplication.getInstance().getUserInfo();
    }

    /**
     * Sets the field text directly; the activity reads it only when next or a button click runs,
     * so each type call must come before that call.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns the text of the most recent toast Robolectric recorded, which stays in place until
     * ShadowToast.reset().
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity started of that class (activities started are recorded app-wide). */
    private static Intent started(Class<?> cls) throws Exception {
        // The one-element array lets the lambda keep the Intent it polled, so it can be returned
        // after waitFor.
        final Intent[] next = new Intent[1];
        // Each poll removes one recorded start, and starts of other classes are dropped until one
        // matches cls. An Intent the test needs later must therefore be taken before a call here
        // skips past it.
        waitFor(() -> (next[0] = shadowOf(MyApplication.getInstance()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(cls.getName()));
        return next[0];
    }

    /** Registers a new phone user through the app's registration screens and leaves them logged in. */
    static String loginNewUser(String password) throws Exception {
        // Repeats the setUp server call, so the helper does not depend on setUp having run.
        TestSupport.server();
        // Builds an 11-digit number from 139 plus a value from 10000000 to 99999999. For example,
        // nextInt returning 2345678 gives 13912345678; the random part keeps runs from reusing a
        // phone that is already registered.
        final String phone = "139" + (10000000 + new Random().nextInt(90000000));
        PhoneAccountActivity send = Robolectric.buildActivity(PhoneAccountActivity.class).setup().get();
        type(send, R.id.accountlogin_phone_text, phone);
        send.next(null);
        // next(null) requests the code. This helper skips the verify screen and waits only until
        // the server store has a code for the phone.
        waitFor(() -> server.Store.lastCode(phone) != null);
        // The code goes in under the extra key veritfy, spelled as the fill screen reads it.
        PhoneFillInformationActivity fill = Robolectric.buildActivity(PhoneFillInformationActivity.class,
                new Intent().putExtra("phone", phone).putExtra("veritfy", server.Store.lastCode(phone))).setup().get();
        // The nickname uses the last four digits, so 13912345678 gives u5678.
        type(fill, R.id.fillinformation_nickname, "u" + phone.substring(7));
        type(fill, R.id.fillinformation_pwd, password);
        type(fill, R.id.fillinformation_repwd, password);
        fill.next(null);
        // Registration counts as done only once the application reports a login; returning earlier
        // would race the asynchronous reply.
        waitFor(() -> MyApplication.getInstance().isLoggedIn());
        return phone;
    }

    /** Sends a request the app builds (GET to the PC-login host) and returns the answer, or "code msg". */
    private static Object post(Map<String, String> map, boolean get) throws Exception {
        // With get false the map goes through TestSupport.reply; with true, HttpUtils sends it as
        // a GET to the fixed host, and the two answers are awaited here.
        if (!get)
            return TestSupport.reply(map);
        final Object[] out = new Object[1];
        // The callback stores either the JSON or a code-and-message String, so the caller tells
        // success from failure with instanceof. showError is overridden to capture the error in
        // place of the base handling.
        HttpUtils.getInstance().getWithParams(MyApplication.getInstance(), Urls.at("https://www.api-host.example/index.php"), map, new CallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                out[0] = json;
            }

            @Override
            protected void showError(Context c, int code, String msg, boolean dialog) {
                // For example, code 1001 with message m becomes the String "1001 m".
                out[0] = code + " " + msg;
            }
        }, false);
        waitFor(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void registersWithTheServerCodeAndIsLoggedIn() throws Exception {
        // The 199 prefix plus eight random digits gives a fresh number for this flow.
        final String phone = "199" + (10000000 + new Random().nextInt(90000000));
        PhoneAccountActivity account = Robolectric.buildActivity(PhoneAccountActivity.class).setup().get();
        // Five digits fail the phone check locally. The toast is then reset so the next check
        // cannot pass on this one.
        type(account, R.id.accountlogin_phone_text, "12345");
        account.next(null);
        assertEquals("请输入正确的手机号码", toast());
        ShadowToast.reset();
        // These 11 characters include a comma, so the check must reject the content as well as the
        // length.
        type(account, R.id.accountlogin_phone_text, "1,012345678");
        account.next(null);
        assertEquals("请输入正确的手机号码", toast());
        type(account, R.id.accountlogin_phone_text, phone);
        account.next(null);
        Intent toVerify = started(PhoneGetVerifyActivity.class);

        PhoneGetVerifyActivity verify = Robolectric.buildActivity(PhoneGetVerifyActivity.class, toVerify).setup().get();
        Button resend = (Button) verify.findViewById(R.id.phone_getveritfy_resend);
        // The resend button is already disabled at 180 seconds as soon as the verify screen is set
        // up.
        assertFalse(resend.isEnabled());
        assertEquals("180秒后重新发送", resend.getText().toString());
        // A wrong code must be refused by the server with the wrong-or-expired toast before the
        // real code is tried.
        type(verify, R.id.phone_getveritfy_text, "0");
        verify.next(null);
        waitFor(() -> "验证码错误或已过期".equals(toast()));
        type(verify, R.id.phone_getveritfy_text, server.Store.lastCode(phone));
        verify.next(null);
        Intent toFill = started(PhoneFillInformationActivity.class);
        assertEquals(server.Store.lastCode(phone), toFill.getStringExtra("veritfy"));
        // the SMS resend countdown: after 180 s the button sends again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertTrue(resend.isEnabled());
        assertEquals("重新发送", resend.getText().toString());

        PhoneFillInformationActivity fill = Robolectric.buildActivity(PhoneFillInformationActivity.class, toFill).setup().get();
        type(fill, R.id.fillinformation_nickname, "新用户");
        type(fill, R.id.fillinformation_pwd, "secret1");
        // Mismatched passwords are rejected before any request, so the toast is checked without
        // waiting.
        type(fill, R.id.fillinformation_repwd, "secret2");
        fill.next(null);
        assertEquals("两次输入的密码不一致", toast());
        type(fill, R.id.fillinformation_repwd, "secret1");
        fill.next(null);
        waitFor(() -> MyApplication.getInstance().isLoggedIn());
        assertEquals(phone, user().getPhone());
        assertEquals("新用户", user().getName());
        assertTrue(fill.isFinishing());
        // Waits until a positive maxId is saved in the info preferences, a write that comes after
        // the login.
        waitFor(() -> PreferencesUtils.getInt("info", MyApplication.getInstance(), "maxId", -1) > 0);
        // a resend the server refuses (the phone is registered now) leaves the button usable
        resend.performClick();
        waitFor(() -> "该手机号已注册".equals(toast()));
        assertTrue(resend.isEnabled());
    }

    @Test
    public void logsOutAndInAgainWithTheMessagesTheCodeShows() throws Exception {
        // Registers and logs in, keeping the user id, then logs out so the id can be compared
        // after the next login.
        String phone = loginNewUser("secret1");
        String id = user().getUserId();
        MyApplication.getInstance().logout();
        assertFalse(MyApplication.getInstance().isLoggedIn());

        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        // An empty phone and then an empty password are each caught locally, in that order, before
        // any request is sent.
        type(login, R.id.account_phone_text, "");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号码", toast());
        type(login, R.id.account_phone_text, phone);
        type(login, R.id.account_pwd_text, "");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", toast());
        // A wrong password does reach the server. Its error toast comes back asynchronously, hence
        // waitFor, and the app stays logged out.
        type(login, R.id.account_pwd_text, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "手机号或密码错误".equals(toast()));
        assertFalse(MyApplication.getInstance().isLoggedIn());

        type(login, R.id.account_pwd_text, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> MyApplication.getInstance().isLoggedIn());
        // The same userId shows that the login found the registered account instead of creating a
        // new one.
        assertEquals(id, user().getUserId());
        // A successful login stores the phone under login_phone in the device preferences.
        assertEquals(phone, PreferencesUtils.getString("device", login, "login_phone"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void resetsAForgottenPassword() throws Exception {
        String phone = loginNewUser("secret1");
        MyApplication.getInstance().logout();
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, new Intent().putExtra("phone", phone)).setup().get();
        Button get = (Button) find.findViewById(R.id.findpwd_getverifty);
        // Requests a reset code for the phone passed in the intent extra.
        get.performClick();
        waitFor(() -> "验证码已发送".equals(toast()));
        // One second of main-looper time lets the countdown tick, and the button stays disabled
        // while it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(get.isEnabled());
        type(find, R.id.findpwd_verifty, server.Store.lastCode(phone));
        find.findpwd(null);
        Intent toChange = started(ChangePwdActivity.class);

        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, toChange).setup().get();
        type(change, R.id.change_pwd, "newpass");
        type(change, R.id.rechange_pwd, "newpas");
        change.ok(null);
        assertEquals("两次输入的密码不一致", toast());
        type(change, R.id.rechange_pwd, "newpass");
        change.ok(null);
        // Changing the password logs the user in again, followed by the success toast.
        waitFor(() -> MyApplication.getInstance().isLoggedIn());
        assertEquals("密码重置成功", toast());
        // Logging in with the old password now yields an error String, while the new password
        // yields a JSONObject.
        assertTrue(post(HttpMap.login(phone, "secret1", null), false) instanceof String);
        assertTrue(post(HttpMap.login(phone, "newpass", null), false) instanceof JSONObject);
    }

    @Test
    public void thirdPartyLoginsThroughTheStandInsThenBindsAPhone() throws Exception {
        // qqlogin alone reaches a logged-in state, and the QQ name prefix shows which provider
        // made the account.
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        login.qqlogin(null);
        waitFor(() -> MyApplication.getInstance().isLoggedIn());
        assertTrue(user().getName().startsWith("QQ用户"));
        // Kept so a later QQ login can be shown to map to the same account.
        String qqUser = user().getUserId();

        // the other version's chooser, pointed at the same LoginBusiness
        MyApplication.getInstance().logout();
        // LoginActivity offers provider buttons as well, and its weibo button logs in without any
        // further screen.
        LoginActivity chooser = Robolectric.buildActivity(LoginActivity.class).setup().get();
        chooser.findViewById(R.id.login_weibo).performClick();
        waitFor(() -> MyApplication.getInstance().isLoggedIn());
        assertTrue(user().getName().startsWith("微博用户"));

        MyApplication.getInstance().logout();
        chooser = Robolectric.buildActivity(LoginActivity.class).setup().get();
        chooser.findViewById(R.id.login_weixina).performClick();
        // The WeChat button starts WXEntryActivity instead, and building that activity from the
        // Intent completes the login.
        Intent wx = started(WXEntryActivity.class);
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        waitFor(() -> MyApplication.getInstance().isLoggedIn());
        assertTrue(user().getName().startsWith("微信用户"));

        // QQ again: the same account
        MyApplication.getInstance().logout();
        Robolectric.buildActivity(AccountLoginActivity.class).setup().get().qqlogin(null);
        waitFor(() -> MyApplication.getInstance().isLoggedIn());
        assertEquals(qqUser, user().getUserId());
        // A third-party account starts with bindingPhone "0", and binding below changes it to "1".
        assertEquals("0", user().getBindingPhone());

        final String phone = "137" + (10000000 + new Random().nextInt(90000000));
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(bind, R.id.bind_phone_text, phone);
        bind.findViewById(R.id.bind_phone_getverify).performClick();
        waitFor(() -> server.Store.lastCode(phone) != null);
        type(bind, R.id.bind_phone_verify, server.Store.lastCode(phone));
        // Five characters fail the six-character minimum locally, before the bind request.
        type(bind, R.id.bind_phone_pwd, "12345");
        bind.findViewById(R.id.bind_phone_ok).performClick();
        assertEquals("密码不能少于6位", toast());
        type(bind, R.id.bind_phone_pwd, "bindpw1");
        bind.findViewById(R.id.bind_phone_ok).performClick();
        // Binding finishes the activity with RESULT_OK and updates the user's phone and binding
        // flag. The bound phone can then log in with the password set here.
        waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("1", user().getBindingPhone());
        assertEquals(phone, user().getPhone());
        assertTrue(post(HttpMap.login(phone, "bindpw1", null), false) instanceof JSONObject);
    }

    @Test
    public void confirmsAPcLoginMarkScannedFromTheQrCode() throws Exception {
        loginNewUser("secret1");
        // A random mark means each run confirms a PC login the server has not seen before.
        String mark = "pc" + new Random().nextInt(1000000);
        ZXINGActivity scanner = Robolectric.buildActivity(ZXINGActivity.class).setup().get();
        while (shadowOf(scanner).getNextStartedActivity() != null) ;
        assertTrue(FrameSource.deliver(new byte[200 * 200], 200, 200));   // no code in the frame
        // Idling runs any work the blank frame posted; no activity may start from it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(scanner).getNextStartedActivity());
        // Encodes the mark as a 200 by 200 QR code and writes it as luminance bytes row by row at
        // index y*200+x, with dark modules 0 and light ones 255. For example, the module at x 3, y
        // 2 goes to index 403.
        BitMatrix qr = new QRCodeWriter().encode(mark, BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[200 * 200];
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                frame[y * 200 + x] = (byte) (qr.get(x, y) ? 0 : 255);
        FrameSource.deliver(frame, 200, 200);
        // A decoded frame finishes the scanner and starts PCCheckLoginActivity with the mark in
        // pcLogin_data.
        Intent check = started(PCCheckLoginActivity.class);
        assertTrue(scanner.isFinishing());
        assertEquals(mark, check.getStringExtra("pcLogin_data"));

        // Asks the server by GET whether this mark is confirmed; the answer must be false before
        // the button press and true after it.
        Callable<Boolean> confirmed = () -> {
            Map<String, String> ask = ParamsHelper.getInstance().createUserParams("Login", "AppReturnAg");
            ask.put("Mark", mark);
            return ((JSONObject) post(ask, true)).getBoolean("isPcLogin");
        };
        assertFalse(confirmed.call());
        PCCheckLoginActivity confirm = Robolectric.buildActivity(PCCheckLoginActivity.class, check).setup().get();
        confirm.findViewById(R.id.pcLogin_check).performClick();
        // The confirmation saves the mark in LHDS_PREFS under p_m_ plus the user id; for user id
        // 10001 the key is p_m_10001.
        String key = "p_m_" + MyApplication.getInstance().getUserID();
        waitFor(() -> mark.equals(PreferencesUtils.getString("LHDS_PREFS", confirm, key)));
        assertEquals("网页版登录成功", toast());
        assertTrue(confirmed.call());
    }

    @Test
    public void smsCountdownCancelledMidwayStartsAgain() throws Exception {
        // SMSTimer needs only a bare button shown in a plain activity.
        Button button = new Button(MyApplication.getInstance());
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(button);
        SMSTimer timer = new SMSTimer(button);
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Cancels after 5 seconds and starts again. One more second must show 179, so the
        // countdown restarts from 180 instead of continuing from 175, which would show 174.
        timer.cancel();
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("179秒后重新发送", button.getText().toString());
    }

    @Test
    public void oldSmsServiceCountsDownOnTheReceiversButton() throws Exception {
        ServiceController<SendSMSTimeService> service = Robolectric.buildService(SendSMSTimeService.class);
        // Reflection sets intervalSeconds to 1 before create(), so the whole countdown lasts one
        // second.
        java.lang.reflect.Field interval = SendSMSTimeService.class.getDeclaredField("intervalSeconds");
        interval.setAccessible(true);
        interval.setInt(service.get(), 1);
        Button button = new Button(MyApplication.getInstance());
        // The receiver is registered for TimerThread.ACTION before the service is created, so no
        // broadcast arrives before it listens; it writes each tick into the button.
        MyApplication.getInstance().registerReceiver(new SMSReceiver(button), new IntentFilter(TimerThread.ACTION));
        service.create();
        waitFor(() -> !button.isEnabled());
        assertEquals("1秒后重新发送", button.getText().toString());
        waitFor(button::isEnabled);
        assertEquals("重新发送", button.getText().toString());
    }
}
