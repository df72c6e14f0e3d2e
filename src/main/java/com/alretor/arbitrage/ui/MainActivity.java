package com.alretor.arbitrage.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alretor.arbitrage.R;
import com.alretor.arbitrage.api.DataInterface;
import com.alretor.arbitrage.api.RetrofitClientInstance;
import com.alretor.arbitrage.fragments.HomeFragment;
import com.alretor.arbitrage.models.IsLoggedInReponse;
import com.alretor.arbitrage.ui.welcomeui.LoginFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher. Shows the home screen when the server says the session is logged in, else the login
 * screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A recreated activity gets its screens back from the fragment manager.
        if (savedInstanceState != null) return;

        DataInterface dataInterface = RetrofitClientInstance.getRetrofit("", this).create(DataInterface.class);
        dataInterface.isLoggedIn().enqueue(new Callback<IsLoggedInReponse[]>() {
            @Override
            public void onResponse(Call<IsLoggedInReponse[]> call, Response<IsLoggedInReponse[]> response) {
                if (response.body() != null && "1".equals(response.body()[0].getStatus())) {
                    showFragment(new HomeFragment());
                } else {
                    showFragment(new LoginFragment());
                }
            }

            @Override
            public void onFailure(Call<IsLoggedInReponse[]> call, Throwable t) {
                showFragment(new LoginFragment());
            }
        });
    }

    private void showFragment(Fragment fragment) {
        // The answer may come after the activity was stopped or destroyed; a destroyed one drops it.
        getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, fragment).commitAllowingStateLoss();
    }
}
