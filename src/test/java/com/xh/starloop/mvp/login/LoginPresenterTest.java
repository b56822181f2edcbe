package com.xh.starloop.mvp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.xh.starloop.TestHosts;
import com.xh.starloop.model.UserModel;
import com.xh.starloop.mvp.login.contract.LoginContract;
import com.xh.starloop.mvp.login.model.dto.RegisterDto;
import com.xh.starloop.mvp.login.presenter.LoginPresenter;
import com.xh.starloop.util.Encryption;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {
    @Test
    public void loginSendsSignedFormAndHandsTheUserToTheView() throws Exception {
        TestHosts.stopBackend();
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), TestHosts.apiPort());
        try {
            server.enqueue(new MockResponse().setBody("{\"code\":\"1\",\"message\":\"ok\",\"data\":{\"id\":7,\"name\":\"star\"}}"));
            AtomicReference<UserModel> user = new AtomicReference<>();
            new LoginPresenter(new View() {
                @Override
                public void loginSuccess(UserModel userModel) {
                    user.set(userModel);
                }
            }).login("phone", "13800138000", "secret1");

            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull(request);
            HttpUrl url = request.getRequestUrl();
            assertEquals("/api/v1/login", url.encodedPath());
            assertEquals("type=phone&value=13800138000&password=secret1", request.getBody().readUtf8());
            assertEquals("starloop_android_phone", url.queryParameter("app_key"));
            long time = Long.parseLong(url.queryParameter("time"));
            assertEquals(Encryption.getMd5("type=phone&value=13800138000&password=secret1", time), url.queryParameter("sign"));
            assertTrue(TestHosts.idleUntil(() -> user.get() != null));
            assertEquals(7, user.get().getId());
        } finally {
            server.shutdown();
        }
    }

    /** A view that expects no other callback. */
    private static class View implements LoginContract.IView {
        public void isRegister(boolean isRegister) { throw new AssertionError(); }
        public void getCodeSuccess() { throw new AssertionError(); }
        public void checkCodeSuccess() { throw new AssertionError(); }
        public void loginSuccess(UserModel userModel) { throw new AssertionError(); }
        public void registerSuccess(RegisterDto registerDto) { throw new AssertionError(); }
        public void resetSuccess() { throw new AssertionError(); }
        public void error(String errorMsg) { throw new AssertionError(errorMsg); }
    }
}
