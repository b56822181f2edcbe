/*
 * Robolectric tests that drive the phone login flow screen by screen. LoginActivity takes a phone
 * number and starts LoginStepTwoActivity, which asks for a password or an SMS code depending on
 * the backend's answer; LoginStepThreeActivity then sets the password for a registration or a
 * reset. The helpers build each screen from the Intent the previous screen started, and idle the
 * main looper so that backend replies, toasts and navigation are applied before any assertion.
 * Tests share the backend's user and SMS-code records through TestHosts.backend(), and the saved
 * session under the "USER_MODEL" preference key; setUp must route RxJava IO to the trampoline
 * first.
 */
package com.xh.starloop.mvp.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.xh.starloop.R;
import com.xh.starloop.TestHosts;
import com.xh.starloop.home.ui.activity.NewMainActivity;
import com.xh.starloop.model.UserModel;
import com.xh.starloop.mvp.login.ui.activity.LoginActivity;
import com.xh.starloop.mvp.login.ui.activity.LoginStepThreeActivity;
import com.xh.starloop.mvp.login.ui.activity.LoginStepTwoActivity;
import com.xh.starloop.util.SharedPreferencesUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login jobs L1–L5 through LoginActivity and its two steps, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so it precedes every request the screens make.
        TestHosts.backend();
        // Each request runs where it is subscribed, so its reply is waiting on the main looper when a screen is set up.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // A null handler restores RxJava's default IO scheduler, so the trampoline does not carry
        // over into other test classes.
        RxJavaPlugins.setIoSchedulerHandler(null);
    }

    // L1 (registered) and L2
    @Test
    public void registeredPhoneLogsInWithItsPasswordAndOpensHome() throws Exception {
        LoginStepTwoActivity step = phoneStep("13800138000");
        // For a registered phone, step two asks for a password, not a code.
        assertEquals("请输入密码", text(step, R.id.step_two_text));
        logIn(step, "654321");
        // A wrong password only toasts: nothing is started and no user is saved.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step).getNextStartedActivity());
        assertNull(SharedPreferencesUtils.getObject("USER_MODEL", UserModel.class));

        logIn(step, "123456");
        // The home screen opens with CLEAR_TOP, so the login screens below it are closed.
        Intent home = started(step, NewMainActivity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        UserModel user = SharedPreferencesUtils.getObject("USER_MODEL", UserModel.class);
        assertEquals(1, user.getId());
        assertEquals("13800138000", user.getPhone());
    }

    // L1 (not registered) and L3
    @Test
    public void newPhoneGetsACodeSetsItsPasswordAndRegisters() throws Exception {
        String phone = "13712345678";
        LoginStepTwoActivity step = phoneStep(phone);
        // For an unknown phone, step two sends a code as soon as it is set up; phoneStep's idle
        // lets that toast appear.
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("验证码", text(step, R.id.step_two_text));
        assertEquals("下一步", text(step, R.id.login_step_two_btn));
        assertEquals("验证码", ((EditText) step.findViewById(R.id.login_pwd)).getHint().toString());
        // wrong() always returns a six-digit code that differs from the one the backend sent.
        type(step, R.id.login_pwd, wrong(TestHosts.backend().smsCode(phone)));
        step.findViewById(R.id.login_step_two_btn).performClick();
        // idle() is called directly here because logIn is not used.
        idle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step).getNextStartedActivity());

        LoginStepThreeActivity three = enterCode(step, phone);
        assertTrue(three.getIntent().getBooleanExtra("IS_REGIST", false));
        // Five characters fail the length check, so step three stays open for the six-character
        // retry.
        setPassword(three, "abc12", "abc12");
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        setPassword(three, "abc123", "abc123");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue((started(three, LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A fresh login with the new password shows that registration stored it.
        LoginStepTwoActivity login = phoneStep(phone);
        logIn(login, "abc123");
        started(login, NewMainActivity.class);
        assertEquals(phone, SharedPreferencesUtils.getObject("USER_MODEL", UserModel.class).getPhone());
    }

    // L4
    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String phone = "13787654321";
        // The phone is registered first, so the reset has a password to replace.
        LoginStepThreeActivity register = enterCode(phoneStep(phone), phone);
        setPassword(register, "first1", "first1");
        started(register, LoginActivity.class);
        LoginStepTwoActivity login = phoneStep(phone);
        // The forgotten-password link reopens step two in reset mode, marked by the IS_REST_PSW
        // extra.
        login.findViewById(R.id.login_step_two_forget_psw).performClick();
        Intent resetIntent = started(login, LoginStepTwoActivity.class);
        assertTrue(resetIntent.getBooleanExtra("IS_REST_PSW", false));
        LoginStepTwoActivity reset = Robolectric.buildActivity(LoginStepTwoActivity.class, resetIntent).setup().get();
        // The reset screen sends its code on setup, and idling delivers the toast.
        idle();
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("验证码", text(reset, R.id.step_two_text));

        // the code is checked with the new password, on step three
        type(reset, R.id.login_pwd, wrong(TestHosts.backend().smsCode(phone)));
        reset.findViewById(R.id.login_step_two_btn).performClick();
        // In reset mode the wrong code still opens step three; the rejection only comes when the
        // password is submitted.
        LoginStepThreeActivity wrongCode = Robolectric.buildActivity(LoginStepThreeActivity.class, started(reset, LoginStepThreeActivity.class)).setup().get();
        setPassword(wrongCode, "second2", "second2");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wrongCode).getNextStartedActivity());

        LoginStepThreeActivity three = enterCode(reset, phone);
        assertTrue(three.getIntent().getBooleanExtra("IS_REST_PSW", false));
        setPassword(three, "second2", "second2");
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        started(three, LoginActivity.class);

        LoginStepTwoActivity again = phoneStep(phone);
        // The first password must now fail, because the reset replaced it.
        logIn(again, "first1");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        logIn(again, "second2");
        started(again, NewMainActivity.class);
    }

    // L5
    @Test
    public void wrongInputIsRefusedWithTheScreensMessages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row pairs a phone input with the toast that refuses it.
        String[][] phones = {{"", "请输入手机号"}, {"1380013800", "请输入正确的手机号"}, {"12800138000", "请输入正确的手机号"}};
        for (String[] phone : phones) {
            type(login, R.id.activity_login_layout_phone, phone[0]);
            login.findViewById(R.id.activity_login_layout_next_button).performClick();
            assertEquals(phone[1], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        // This icon only shows a toast that the login method is not supported.
        login.findViewById(R.id.activity_login_layout_wechat_icon).performClick();
        assertEquals("暂不支持该登录方式", ShadowToast.getTextOfLatestToast());

        logIn(phoneStep("13800138000"), "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // The unused number puts step two in code mode, so an empty entry asks for the code.
        LoginStepTwoActivity code = phoneStep("13700000009");
        logIn(code, "");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(code).getNextStartedActivity());

        // A new phoneStep sends a new code, and enterCode reads the latest one from the backend.
        LoginStepThreeActivity three = enterCode(phoneStep("13700000009"), "13700000009");
        setPassword(three, "abc123", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        setPassword(three, "abc123", "abc124");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(three).getNextStartedActivity());
        // Neither rejected submission registered the phone in the backend's user store.
        assertFalse(TestHosts.backend().store().users.containsKey("13700000009"));
    }

    /** Enters the phone on LoginActivity and opens the step two it starts, with the backend's answer shown. */
    private static LoginStepTwoActivity phoneStep(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.activity_login_layout_phone, phone);
        login.findViewById(R.id.activity_login_layout_next_button).performClick();
        Intent intent = started(login, LoginStepTwoActivity.class);
        // The number reaches step two only through the PHONE_NUMBER extra.
        assertEquals(phone, intent.getStringExtra("PHONE_NUMBER"));
        LoginStepTwoActivity step = Robolectric.buildActivity(LoginStepTwoActivity.class, intent).setup().get();
        // Idling after setup applies the backend's reply, which sets password or code mode and
        // shows any toast.
        idle();
        return step;
    }

    /** Enters the SMS code last sent to phone on step two; returns the step three it starts. */
    private static LoginStepThreeActivity enterCode(LoginStepTwoActivity step, String phone) throws Exception {
        // The code must already have been sent, which phoneStep does for an unregistered phone.
        String code = TestHosts.backend().smsCode(phone);
        type(step, R.id.login_pwd, code);
        step.findViewById(R.id.login_step_two_btn).performClick();
        idle();
        Intent intent = started(step, LoginStepThreeActivity.class);
        // Step three receives both the code and the phone as extras.
        assertEquals(code, intent.getStringExtra("CODE"));
        assertEquals(phone, intent.getStringExtra("PHONE_NUMBER"));
        return Robolectric.buildActivity(LoginStepThreeActivity.class, intent).setup().get();
    }

    /**
     * login_pwd holds either the password or the code, depending on the mode step two chose.
     */
    private static void logIn(LoginStepTwoActivity step, String password) {
        type(step, R.id.login_pwd, password);
        step.findViewById(R.id.login_step_two_btn).performClick();
        idle();
    }

    /**
     * Both fields are filled before the click, so each check sees the pair as the user entered it.
     */
    private static void setPassword(LoginStepThreeActivity three, String password, String repeat) {
        type(three, R.id.login_step_three_psw, password);
        type(three, R.id.login_step_three_psw_repet, repeat);
        three.findViewById(R.id.login_step_three_btn).performClick();
        idle();
    }

    private static String wrong(String code) {
        // Returns "111111" if the code is "000000", and "000000" otherwise: for example "123456"
        // gives "000000".
        return code.equals("000000") ? "111111" : "000000";
    }

    /**
     * The view must be an EditText, or the cast throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles first, so a start issued by a queued reply is recorded. getNextStartedActivity removes
     * the Intent, so every start can be checked only once.
     */
    private static Intent started(Activity from, Class<?> screen) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void idle() {
        // Runs every task queued on the main looper, including replies delivered by the
        // trampolined requests.
        shadowOf(getMainLooper()).idle();
    }
}
