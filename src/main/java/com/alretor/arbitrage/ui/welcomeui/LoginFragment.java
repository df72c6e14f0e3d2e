/*
 * Checks the email against GlobalAccess.emailPattern and requires a non-empty password, then sends
 * both through a Retrofit client whose callbacks run on the main thread. While the request is out,
 * the login button is hidden behind a progress bar, and each callback brings it back, but only
 * while the fragment is still added. A status of "1" opens SubmitOtpFragment on the back stack
 * with the 2FA flag, email and password. Any other status toasts the server's msg, and a failed
 * call shows an error dialog.
 */
package com.alretor.arbitrage.ui.welcomeui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alretor.arbitrage.GlobalAccess;
import com.alretor.arbitrage.R;
import com.alretor.arbitrage.api.DataInterface;
import com.alretor.arbitrage.api.RetrofitClientInstance;
import com.alretor.arbitrage.models.UserLogin;
import com.alretor.arbitrage.models.UserResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Email and password screen. An accepted login opens SubmitOtpFragment in the mode the server
 * answers with.
 */
public class LoginFragment extends Fragment {

    private EditText etEmail, etPassword;
    private Button btLogin;
    private ProgressBar pb;

    public LoginFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        etEmail = view.findViewById(R.id.et_email);
        etPassword = view.findViewById(R.id.et_password);
        btLogin = view.findViewById(R.id.bt_login);
        pb = view.findViewById(R.id.pb);

        // The email is trimmed; the password is sent as typed, so spaces around it count.
        btLogin.setOnClickListener(view1 -> {
            login(etEmail.getText().toString().trim(), etPassword.getText().toString());
        });

        return view;
    }

    private void login(String email, String pass) {
        if (!email.matches(GlobalAccess.emailPattern)) {
            Toast.makeText(getContext(), "Please enter a valid email", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pass.isEmpty()) {
            Toast.makeText(getContext(), "Please enter your password", Toast.LENGTH_SHORT).show();
            return;
        }
        // With the button gone, a second tap can't send another request until a callback brings it
        // back.
        btLogin.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);

        UserLogin login = new UserLogin(email, pass);
        Retrofit retrofit = RetrofitClientInstance.getRetrofit("", getContext());
        DataInterface dataInterface = retrofit.create(DataInterface.class);
        dataInterface.login(login.getName(), login.getPass()).enqueue(new Callback<UserResponse[]>() {
            @Override
            public void onResponse(Call<UserResponse[]> call, Response<UserResponse[]> response) {
                // An answer that comes after the user left this screen is dropped.
                if (!isAdded()) return;
                btLogin.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                // A null body gives no message: only the button comes back, and the screen stays
                // as it is.
                if (response.body() != null) {
                    // Only the first element of the answer array is read.
                    if (response.body()[0].getStatus().equals("1")) {
                        // The server's is2FA flag chooses the mode SubmitOtpFragment opens in; it
                        // also gets the same email and password.
                        openSubmitOtp(SubmitOtpFragment.newInstance(response.body()[0].getIs2FA(), email, pass));
                    } else {
                        Toast.makeText(getContext(), response.body()[0].getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserResponse[]> call, Throwable t) {
                if (!isAdded()) return;
                btLogin.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                // Its only button, labelled Cancel, just closes the dialog; the user tries again
                // with the login button.
                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle("Error")
                        .setMessage("Network error")
                        .setPositiveButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss())
                        .create();
                alertDialog.show();
            }
        });
    }

    /**
     * Replaces the screen in frag_container with animations and adds the change to the back stack,
     * so Back returns to this login screen.
     */
    private void openSubmitOtp(SubmitOtpFragment submitOtpFragment) {
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        fragmentTransaction.replace(R.id.frag_container, submitOtpFragment);

        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
    }
}
