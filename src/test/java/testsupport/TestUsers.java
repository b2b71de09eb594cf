package testsupport;

import com.alibaba.fastjson.JSON;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.zendevio.erge.TxbappApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.storage.UserPrefs;
import appserver.AppServer;

/** Signs a user in on the test server by mobile and captcha and keeps it as the app does after a login. */
public final class TestUsers {

    private TestUsers() {
    }

    /** A fresh mobile number makes a new user, not VIP. */
    public static MyUserInfo.DataBean signIn(String mobile) {
        get("v1/user/send-captcha?mobile=" + mobile);
        String body = get("v1/user/login-mobile?mobile=" + mobile + "&captcha=" + AppServer.captcha(mobile));
        MyUserInfo.DataBean user = JSON.parseObject(body).getJSONObject("data").toJavaObject(MyUserInfo.DataBean.class);
        TxbappApplication.getInstance().userInfo = user;
        UserPrefs.saveUserInfo(user, TxbappApplication.getInstance());
        return user;
    }

    public static String get(String path) {
        try (InputStream in = new URL(TestServer.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
