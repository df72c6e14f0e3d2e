package com.alretor.arbitrage.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alretor.arbitrage.GlobalAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit that every screen uses. The server's cookies (the login session) are kept in
 * the "Cookies" preferences, so a new instance, or the app after a restart, sends them again.
 */
public class RetrofitClientInstance {

    /**
     * System property that points every request at one server (scheme, host and port, e.g.
     * http://127.0.0.1:8089); each request keeps its path. Unset, the URLs stay as written.
     */
    public static final String SERVER = "alretor.server";

    public static Retrofit getRetrofit(String url, Context context) {
        OkHttpClient.Builder client = new OkHttpClient.Builder().cookieJar(new PrefsCookieJar(context));
        String server = System.getProperty(SERVER);
        if (server != null) {
            HttpUrl to = HttpUrl.get(server);
            client.addInterceptor(chain -> {
                HttpUrl from = chain.request().url();
                HttpUrl moved = from.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
                return chain.proceed(chain.request().newBuilder().url(moved).build());
            });
        }
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(GlobalAccess.webAlretor + url)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                // The callers touch views in their callbacks.
                .callbackExecutor(mainThread::post)
                .build();
    }

    private static class PrefsCookieJar implements CookieJar {
        private final SharedPreferences prefs;

        PrefsCookieJar(Context context) {
            prefs = context.getSharedPreferences("Cookies", Context.MODE_PRIVATE);
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            SharedPreferences.Editor editor = prefs.edit();
            // Keyed by domain and name, so a new value replaces the old one.
            for (Cookie cookie : cookies) {
                editor.putString(cookie.domain() + ";" + cookie.name(), cookie.toString());
            }
            editor.apply();
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                String domain = entry.getKey().substring(0, entry.getKey().indexOf(';'));
                Cookie cookie = Cookie.parse(url.newBuilder().host(domain).build(), (String) entry.getValue());
                if (cookie != null && cookie.matches(url) && cookie.expiresAt() > System.currentTimeMillis()) {
                    cookies.add(cookie);
                }
            }
            return cookies;
        }
    }
}
