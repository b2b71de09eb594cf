package app.config;

/** The app's ids at the sign-in and sharing services; placeholders until the app is registered. */
public class ThirdPartyKeys {
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /** Sent with a sign-in's code to WeChat's API for the access token. */
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /** The QQ app id. */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
