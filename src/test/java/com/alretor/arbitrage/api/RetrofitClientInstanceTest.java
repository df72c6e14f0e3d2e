/*
 * Checks the client against the mock server. A cookie set in the login answer to one Retrofit
 * instance must be sent by a new instance, through the preferences-backed cookie jar. The
 * password-change call must post to its own path.
 */
package com.alretor.arbitrage.api;

import static org.junit.Assert.assertEquals;

import com.alretor.arbitrage.AppTest;

import org.junit.Test;

import okhttp3.mockwebserver.MockResponse;

public class RetrofitClientInstanceTest extends AppTest {

    @Test
    public void sessionCookieSetByLoginIsSentByTheNextInstance() throws Exception {
        answers.put("/login", new MockResponse().addHeader("Set-Cookie", "session=abc; Path=/").setBody("[{\"status\":\"1\"}]"));
        answer("/isLoggedIn", "[{\"status\":\"1\"}]");
        RetrofitClientInstance.getRetrofit("", app).create(DataInterface.class).login("me@mail.com", "secret").execute();
        RetrofitClientInstance.getRetrofit("", app).create(DataInterface.class).isLoggedIn().execute();
        // The first recorded request is the login; the second, the isLoggedIn call, must carry the
        // cookie.
        server.takeRequest();
        assertEquals("session=abc", server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void passwordChangePostsToItsPath() throws Exception {
        // No answer is set for this path, so the server returns 404; only the recorded path is
        // checked.
        RetrofitClientInstance.getRetrofit("", app).create(DataInterface.class).verifyOTPChangePass("123456", "new").execute();
        assertEquals("/verifyOTPChangePass", server.takeRequest().getPath());
    }
}
