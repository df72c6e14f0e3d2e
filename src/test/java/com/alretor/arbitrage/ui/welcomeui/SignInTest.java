/*
 * Robolectric tests of the sign-in flow in MainActivity. loginWith reaches the login fragment by
 * answering isLoggedIn with status "0", then fills in and submits the form. otpScreen adds an
 * accepted login answer and waits for the code screen, whose form depends on the answer's is2FA
 * flag. The tests answer each request by its path and check toasts, dialogs, view visibility, the
 * form bodies sent and what the activity starts. The start check is the first request in every
 * test here, so the login and code requests are taken after it.
 */
package com.alretor.arbitrage.ui.welcomeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alretor.arbitrage.AppTest;
import com.alretor.arbitrage.R;
import com.alretor.arbitrage.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

/** Jobs 2 to 5: log in, submit the code, resend it, back to login. */
public class SignInTest extends AppTest {
    /**
     * The activity of the latest loginWith call, replaced on each call.
     */
    private MainActivity activity;

    private View loginWith(String email, String pass) throws Exception {
        answer("/isLoggedIn", "[{\"status\":\"0\"}]");
        // Kept in the base class's controller so a test can drive the lifecycle, as the
        // dropped-answers test does.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> screen(activity) instanceof LoginFragment);
        View view = screen(activity).getView();
        ((EditText) view.findViewById(R.id.et_email)).setText(email);
        ((EditText) view.findViewById(R.id.et_password)).setText(pass);
        click(view, R.id.bt_login);
        return view;
    }

    private View otpScreen(boolean is2FA) throws Exception {
        // Status "1" accepts the login, and is2FA picks between the plain OTP screen and the 2-FA
        // one.
        answer("/login", "[{\"status\":\"1\",\"msg\":\"Code sent\",\"is2FA\":" + is2FA + "}]");
        loginWith("me@mail.com", "secret");
        waitFor(() -> screen(activity) instanceof SubmitOtpFragment);
        return screen(activity).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the message view of the latest dialog, which holds the error
        // text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loginRefusesBadEmailOrEmptyPasswordWithoutRequest() throws Exception {
        loginWith("me@mail", "secret");
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        View view = screen(activity).getView();
        ((EditText) view.findViewById(R.id.et_email)).setText("me@mail.com");
        ((EditText) view.findViewById(R.id.et_password)).setText("");
        click(view, R.id.bt_login);
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        // The one request is the isLoggedIn check at start, so neither refused attempt reached the
        // server.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void acceptedLoginOpensOtpScreen() throws Exception {
        View view = otpScreen(false);
        assertEquals("/isLoggedIn", server.takeRequest().getPath());
        // The form body is URL-encoded, so the @ is sent as %40.
        assertEquals("name=me%40mail.com&pass=secret", server.takeRequest().getBody().readUtf8());
        assertEquals("OTP:", text(view, R.id.tv_enter_otp));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_resend_otp).getVisibility());
    }

    @Test
    public void authenticatorAccountOpensTwoFactorScreenAndSubmitsThere() throws Exception {
        View view = otpScreen(true);
        assertEquals("2-FA code:", text(view, R.id.tv_enter_otp));
        assertEquals(View.GONE, view.findViewById(R.id.ll_resend_otp).getVisibility());

        answer("/submit2FAOTPWithIP", "[{\"status\":\"1\"}]");
        ((EditText) view.findViewById(R.id.et_otp)).setText("123456");
        click(view, R.id.bt_login);
        waitFor(activity::isFinishing);
        server.takeRequest();
        server.takeRequest();
        // After skipping isLoggedIn and login, the third request is the 2-FA submit carrying the
        // code.
        assertEquals("OTP=123456", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void loginRefusalShowsMsgAndFailureShowsDialog() throws Exception {
        answer("/login", "[{\"status\":\"0\",\"msg\":\"Wrong email or password\"}]");
        View view = loginWith("me@mail.com", "bad");
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));

        answers.put("/login", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        click(view, R.id.bt_login);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Network error", dialogMessage());
        assertTrue(screen(activity) instanceof LoginFragment);
    }

    @Test
    public void acceptedOtpOpensMainActivity() throws Exception {
        View view = otpScreen(false);
        answer("/submitOTPWithIP", "[{\"status\":\"1\",\"msg\":\"Logged in\"}]");
        click(view, R.id.bt_login);
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The toast text is the app's own, not the "Logged in" msg of the answer.
        assertEquals("Successfully Logged In!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedOtpShowsVerifyIpHintMsgOrNetworkError() throws Exception {
        View view = otpScreen(false);
        answer("/submitOTPWithIP", "[{\"status\":\"0\",\"msg\":\"Please verify your IP to login.\"}]");
        click(view, R.id.bt_login);
        // This exact msg makes the verify-IP hint appear.
        waitFor(() -> view.findViewById(R.id.tv_verify_ip).getVisibility() == View.VISIBLE);

        answer("/submitOTPWithIP", "[{\"status\":\"0\",\"msg\":\"Invalid code\"}]");
        click(view, R.id.bt_login);
        waitFor(() -> "Invalid code".equals(ShadowToast.getTextOfLatestToast()));
        // Any other refusal shows its msg as a toast and hides the hint again.
        assertEquals(View.GONE, view.findViewById(R.id.tv_verify_ip).getVisibility());

        answers.put("/submitOTPWithIP", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        click(view, R.id.bt_login);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Network error", dialogMessage());
        // After a network failure the submit button is visible again.
        assertEquals(View.VISIBLE, view.findViewById(R.id.bt_login).getVisibility());
    }

    @Test
    public void resendCountsDownAndRepeatsLogin() throws Exception {
        View view = otpScreen(false);
        click(view, R.id.tv_try_again);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second into the resend countdown it reads 00:59, so the count starts from a minute.
        assertEquals("Resend in 00:59", text(view, R.id.tv_try_again));
        waitFor(() -> server.getRequestCount() == 3);
        server.takeRequest();
        server.takeRequest();
        // Resend sends the login again with the same email and password, as the third request
        // after isLoggedIn and the first login.
        assertEquals("name=me%40mail.com&pass=secret", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void answersAfterLeavingAScreenAreDropped() throws Exception {
        View view = otpScreen(false);
        answerLate("/submitOTPWithIP", "[{\"status\":\"1\"}]", 1000);
        click(view, R.id.bt_login);
        // Going back while the delayed success is pending must keep that answer from finishing the
        // activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        deliver();
        assertFalse(activity.isFinishing());

        answerLate("/login", "[{\"status\":\"1\",\"is2FA\":false}]", 1000);
        loginWith("me@mail.com", "secret");
        // The activity is destroyed with the login answer still pending. This part and the next
        // have no assertion, so they pass only if delivering the late answer throws nothing.
        controller.pause().stop().destroy();
        deliver();

        answerLate("/isLoggedIn", "[{\"status\":\"0\"}]", 1000);
        // The same holds for the start check: this activity is destroyed right after setup, so it
        // gets its isLoggedIn answer late.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        deliver();
    }

    @Test
    public void backAndGoToLoginReturnToLogin() throws Exception {
        View view = otpScreen(false);
        click(view, R.id.ll_back);
        assertTrue(screen(activity) instanceof LoginFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        click(screen(activity).getView(), R.id.bt_go_to_login);
        assertTrue(screen(activity) instanceof LoginFragment);
    }
}
