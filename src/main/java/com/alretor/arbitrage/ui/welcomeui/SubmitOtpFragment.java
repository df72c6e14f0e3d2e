/*
 * Collects a one-time code after login and sends it to the server, in one of two modes chosen by
 * the is2FAOTP argument: an authenticator-app code, where the resend row is hidden, or a code sent
 * by email or message, which can be requested again. Submitting hides the button, shows the
 * progress bar and enqueues the matching submit call. Success starts MainActivity and finishes the
 * host activity; any other answer shows a message and restores the button. Resending repeats the
 * login request with the stored email and password and starts a one-minute countdown held in the
 * timer field, which onDestroyView cancels.
 */
package com.alretor.arbitrage.ui.welcomeui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alretor.arbitrage.R;
import com.alretor.arbitrage.api.DataInterface;
import com.alretor.arbitrage.api.RetrofitClientInstance;
import com.alretor.arbitrage.models.OtpResponse;
import com.alretor.arbitrage.models.UserLogin;
import com.alretor.arbitrage.models.UserResponse;
import com.alretor.arbitrage.ui.MainActivity;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SubmitOtpFragment extends Fragment {

    private TextView tvOtp, tvTitle, tvVerifyIP, tryAgain;
    private Button bt, btGoToLogin;
    private EditText editText;
    private ImageView ivLogo;
    private ProgressBar pb;
    private LinearLayout llBack;
    /**
     * Stays false when no arguments were supplied, so the screen then runs in emailed-code mode.
     */
    private boolean is2FAOTP;
    /**
     * Kept only so resendOtp can repeat the login request; both stay null if arguments are
     * missing.
     */
    private String email, pass;
    private CountDownTimer timer;

    public SubmitOtpFragment() {

    }

    /**
     * The values travel in the arguments Bundle so a recreated fragment can read them again; the
     * keys must match those read in onCreateView.
     */
    public static SubmitOtpFragment newInstance(boolean is2FAOTP, String email, String pass) {
        Bundle args = new Bundle();

        args.putBoolean("is2FAOTP", is2FAOTP);
        args.putString("email",email);
        args.putString("password", pass);

        SubmitOtpFragment fragment = new SubmitOtpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_otp, container, false);

        bt = view.findViewById(R.id.bt_login);
        editText = view.findViewById(R.id.et_otp);
        pb = view.findViewById(R.id.pb);
        tryAgain = view.findViewById(R.id.tv_try_again);
        llBack = view.findViewById(R.id.ll_back);
        btGoToLogin = view.findViewById(R.id.bt_go_to_login);
        ivLogo = view.findViewById(R.id.iv_logo);
        tvOtp = view.findViewById(R.id.tv_enter_otp);
        tvTitle = view.findViewById(R.id.tv_title);
        tvVerifyIP = view.findViewById(R.id.tv_verify_ip);

        // Read on every view creation, so the mode and credentials are restored after recreation
        // too.
        if (getArguments() != null) {
            is2FAOTP = getArguments().getBoolean("is2FAOTP");
            email = getArguments().getString("email");
            pass = getArguments().getString("password");
        }

        // Hiding the resend row in authenticator mode means tryAgain cannot be tapped there, so
        // resendOtp only runs for emailed codes.
        if (is2FAOTP) {
            ivLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_2fa));
            tvTitle.setText("Please enter the 6-digit code found in the authenticator app");
            tvOtp.setText("2-FA code:");
            view.findViewById(R.id.ll_resend_otp).setVisibility(View.GONE);
        }

        // Hiding the button stops a second submit while a request is in flight; both callbacks in
        // submitOtp bring it back.
        bt.setOnClickListener(view1 -> {
            bt.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
            submitOtp(editText.getText().toString());
        });

        tryAgain.setOnClickListener(view1 -> {
            resendOtp();
        });

        llBack.setOnClickListener(view1 -> {
            goBackToLogin();
        });

        btGoToLogin.setOnClickListener(view1 -> {
            goBackToLogin();
        });

        return view;
    }

    private void resendOtp() {
        tryAgain.setTextColor(getResources().getColor(R.color.paleJungleGreen));
        // Taps on the label are ignored until the countdown ends.
        tryAgain.setEnabled(false);
        // Runs for 60000 ms and ticks every 1000 ms, so the label counts down about once a second
        // until onFinish re-enables it.
        timer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // With 59000 ms left, minutes are 0 % 60 = 0 and seconds are 59 % 60 = 59, giving
                // "00:59"; with 60000 ms it gives "01:00".
                String  hms = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));
                tryAgain.setText("Resend in " + hms);
            }

            public void onFinish() {
                // Restores the label's color, text and tap handling, ending the lockout that began
                // at the top of this method.
                tryAgain.setTextColor(Color.parseColor("#ff362159"));
                tryAgain.setText("Resend OTP");
                tryAgain.setEnabled(true);
            }
        }.start();

        // A new code is requested by sending the same login request again with the email and
        // password this screen was created with.
        UserLogin login = new UserLogin(email, pass);
        Retrofit retrofit = RetrofitClientInstance.getRetrofit("", getContext());
        DataInterface dataInterface = retrofit.create(DataInterface.class);
        dataInterface.login(login.getName(), login.getPass()).enqueue(new Callback<UserResponse[]>() {
            @Override
            public void onResponse(Call<UserResponse[]> call, Response<UserResponse[]> response) {
                // An answer that comes after the user left this screen is dropped.
                if (!isAdded()) return;
                // A null body shows nothing; only a parsed body triggers the hint toast.
                if (response.body() != null) {
                    Toast.makeText(getContext(), "Check your email or message for OTP", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserResponse[]> call, Throwable t) {
                if (!isAdded()) return;
                // The countdown keeps running after a failure, so the user must still wait for it
                // before trying again.
                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle("Error")
                        .setMessage(t.getMessage())
                        .setPositiveButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss())
                        .create();
                alertDialog.show();
            }
        });
    }

    private void goBackToLogin() {
        // A new LoginFragment takes the container's place; adding the transaction to the back
        // stack lets the back key return to this screen.
        LoginFragment loginFragment = new LoginFragment();

        FragmentManager fragmentManager = getParentFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        fragmentTransaction.replace(R.id.frag_container, loginFragment);

        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown updates this view's label, so it ends with the view.
        if (timer != null) timer.cancel();
    }

    private void submitOtp(String otp) {
        // Clears any verify-IP hint left from the previous attempt, so it only reflects the latest
        // answer.
        tvVerifyIP.setVisibility(View.GONE);
        Retrofit retrofit = RetrofitClientInstance.getRetrofit("", getContext());
        DataInterface dataInterface = retrofit.create(DataInterface.class);
        Call<OtpResponse[]> call;
        // The mode set from the arguments decides which endpoint receives the code; both return
        // the same response type.
        if (is2FAOTP) {
            call = dataInterface.submit2FAOTPWithIP(otp);
        } else {
            call = dataInterface.submitOTPWithIP(otp);
        }
        call.enqueue(new Callback<OtpResponse[]>() {
            @Override
            public void onResponse(Call<OtpResponse[]> call, Response<OtpResponse[]> response) {
                if (!isAdded()) return;
                if (response.body() != null) {
                    // Only the first element of the body is read, and a status of "1" counts as
                    // success; finishing the host activity keeps the user from backing into the
                    // login flow.
                    if (response.body()[0].getStatus().equals("1")) {
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                        Toast.makeText(getContext(), "Successfully Logged In!", Toast.LENGTH_SHORT).show();
                    } else {
                        // This exact server message shows the verify-IP label instead of a plain
                        // toast, and the user can then submit the same code again once the IP is
                        // verified.
                        if ("Please verify your IP to login.".equals(response.body()[0].getMsg())) {
                            tvVerifyIP.setVisibility(View.VISIBLE);
                            Toast.makeText(getContext(), "Please check your mail and verify IP to submit the same OTP.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), response.body()[0].getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Runs for every response, including a null body or a failed status, so the button
                // always returns after an answer.
                bt.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<OtpResponse[]> call, Throwable t) {
                // A failure that arrives after the fragment is detached is ignored, since
                // getContext would no longer give a usable context for the dialog.
                if (!isAdded()) return;
                bt.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle("Error")
                        .setMessage("Network error")
                        .setPositiveButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss())
                        .create();
                alertDialog.show();
            }
        });
    }
}
