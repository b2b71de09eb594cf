package app.config;

/**
 * The server's addresses and the values the app sends with each request.
 * Some values are rewritten at start from the manifest's channel (BaseActivity.getAppMetaValue).
 */
public class ApiConfig {

    /** The server's base URL; the system property "api.base.url" points the app at another server. */
    public static final String BASE_URL = System.getProperty("api.base.url", "https://api.example/");

    /** WeChat's and QQ's sign-in APIs; the system property "signin.base.url" points both at a stand-in. */
    public static final String WECHAT_API_URL = System.getProperty("signin.base.url", "https://api.weixin.qq.com/");
    public static final String QQ_API_URL = System.getProperty("signin.base.url", "https://graph.qq.com/");

    /** Sent as header app-id. */
    public static String APP_ID = "YOUR_APP_ID";
    /** Appended to the request parameters before they are hashed into the signature. */
    public static String API_KEY = "YOUR_API_KEY";
    /** The numeric channel id, sent as header channel-id. */
    public static String CLIENT_VERSION = "1";
    /** Sent as header client-type. */
    public static final String CLIENT_TYPE = "app";
    /** Sent as header device. */
    public static final String DEVICE = "mobile";
    /** The numeric platform id; 3 is Huawei. */
    public static final String PLATFORM = "1";
    /** Holds the phone maker's app key on channel 14. */
    public static final String MAKER_APP_KEY = "";
    public static final boolean DEBUG_ENABLED = false;
    /** The coupon flag of the last login broadcast. */
    public static int SESSION_STATE = 0;

    public static final String SEND_CAPTCHA_URL = BASE_URL + "v1/user/send-captcha?mobile=";
    public static final String LOGIN_MOBILE_URL = BASE_URL + "v1/user/login-mobile";
    public static final String LOGIN_SNS_URL = BASE_URL + "v1/user/login-sns";
    public static final String SETTING_URL = BASE_URL + "v1/setting/service";
    public static final String PURCHASED_URL = BASE_URL + "v1/order/purchased?user_id=";
    public static final String TASK_LIST_URL = BASE_URL + "v1/task/list?user_id=";
    public static final String TASK_FINISH_URL = BASE_URL + "v1/task/finish?user_id=";
    public static final String TASK_DRAW_URL = BASE_URL + "v1/task/draw?user_id=";
    public static final String UPDATE_PROFILE_URL = BASE_URL + "v1/user/update-profile?user_id=";
    public static final String UPDATE_AVATAR_URL = BASE_URL + "v1/user/update-avatar?user_id=";
    public static final String CREDIT_LIST_URL = BASE_URL + "v1/credit/list?user_id=";
    public static final String FEEDBACK_CATEGORY_URL = BASE_URL + "v1/feedback/category";
    public static final String FEEDBACK_CREATE_URL = BASE_URL + "v1/feedback/create";
}
