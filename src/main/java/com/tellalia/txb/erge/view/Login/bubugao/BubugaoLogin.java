/*
 * Runs a chained sign-in against an account service. init builds the client and binds it, and the
 * connection listener's a() then calls login, which sends the authorize request. Each reply
 * reaches authCallback with a type code, and a successful reply triggers the next request:
 * authorize, then token, then open id, then user info, then loginSuccess. The token and open-id
 * results are kept in fields for later steps, so the steps must run in that order. Any failed step
 * ends in loginFail, with the type, state code and state info in the message.
 */
package com.tellalia.txb.erge.view.Login.bubugao;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.eebbk.bfc.account.auth.client.BfcAccountAuth;
import com.eebbk.bfc.account.auth.client.request.AuthorizeRequest;
import com.eebbk.bfc.account.auth.client.request.OpenIdRequest;
import com.eebbk.bfc.account.auth.client.request.TokenRequest;
import com.eebbk.bfc.account.auth.client.request.UserInfoRequest;
import com.eebbk.bfc.account.auth.client.response.AuthorizeResponse;
import com.eebbk.bfc.account.auth.client.response.OpenIdResponse;
import com.eebbk.bfc.account.auth.client.response.RefreshTokenResponse;
import com.eebbk.bfc.account.auth.client.response.Response;
import com.eebbk.bfc.account.auth.client.response.TokenResponse;
import com.eebbk.bfc.account.auth.client.response.UserInfoResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellalia.txb.erge.view.BindMobileActivity;
import com.tellalia.txb.erge.view.Login.ThirdPartyLogin;

public class BubugaoLogin<T> extends ThirdPartyLogin {

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    /**
     * Initialized before debugMode's own initializer runs and never reassigned, so it always holds
     * the release key; setDebug does not change it.
     */
    public static final String CLIENT_KEY = BubugaoLogin.debugMode ? "YOUR_DEBUG_CLIENT_KEY" : "YOUR_CLIENT_KEY";
    /**
     * Read by init's client builder, by each new instance's clientKeyArgument and by
     * ParentalPayHelper.init2, so changing it affects only what is built or called afterwards.
     */
    public static boolean debugMode = false;
    public static void setDebug(boolean mode){
        debugMode = mode;
    }

    private BfcAccountAuth authClient;
    /**
     * scope and state go into the authorize request, and requestUri goes into each user-info
     * request.
     */
    private String scope = "BASE_USER_INFO";
    private String state = "bbk_state";
    private String requestUri = "getBaseInfo";
    /**
     * Read once per instance at construction, so setDebug must come before new BubugaoLogin(...).
     */
    private String clientKeyArgument = debugMode?"YOUR_DEBUG_CLIENT_KEY_ARGUMENT":"YOUR_CLIENT_KEY_ARGUMENT";

    /**
     * Filled in during the chain and read by later steps; jumpToBindMobile reads openIdResponse
     * and userInfoResponse, so it is valid only after the user-info step has succeeded.
     */
    private OpenIdResponse openIdResponse;
    private TokenResponse tokenResponse;
    private UserInfoResponse userInfoResponse;

    @Override
    public void init() {
        // The one debugMode value sets both the debug flag and the debug URL, and the client is
        // built on the application context rather than the activity.
        authClient = new BfcAccountAuth.Builder()
                .setDebug(debugMode)
                .setDebugUrl(debugMode)
                .build(activity.getApplicationContext());
        // Binding passes authCallback for request results and connectionListener, whose a()
        // restarts login.
        authClient.bindService(activity,authCallback,connectionListener);
    }

    @Override
    public void login() {
        // On the first call only init runs and no request is sent. authClient is assigned before
        // bindService, so when the listener's a() calls login again it takes the else branch.
        if (authClient == null) {
            init();
        } else {
            // 判断是否支持授权登录
            if (authClient.isSupport(activity)) {
                // First step of the chain; its reply comes back to authCallback as type 1.
                authClient.enqueue(activity, new AuthorizeRequest.Builder()
                        .setClientId(CLIENT_ID)
                        .setClientKey(CLIENT_KEY)
                        .setClientKeyArgument(clientKeyArgument)
                        .setScope(scope)
                        .setState(state)
                        .build(activity));
            } else {
                loginFail("不支持授权登录，请更新个人中心版本");
            }
        }
    }

    private final BfcAccountAuth.CallBack authCallback = new BfcAccountAuth.CallBack() {

        @Override
        public void a(int type, String request, String response) {
            // An empty reply is dropped silently, so the login neither succeeds nor fails.
            if (TextUtils.isEmpty(response))
                return;
            // Each type code is matched to the response class parsed for it: 1 authorize, 2 token,
            // 4 open id, 5 user info, 3 refresh. Any other code is ignored.
            switch (type) {
                case 1:
                    // The TypeToken keeps the generic argument, so Gson parses the inner data as
                    // AuthorizeResponse and not as a plain map.
                    Response<AuthorizeResponse> authorizeResult = new Gson().fromJson(response,new TypeToken<Response<AuthorizeResponse>>(){}.getType());
                    if (authorizeResult.isSuccess()){
                        // The authorization code from step 1 is traded for a token, which returns
                        // as type 2.
                        authClient.enqueue(activity, new TokenRequest.Builder()
                                .setClientId(CLIENT_ID)
                                .setClientKey(CLIENT_KEY)
                                .setClientKeyArgument(clientKeyArgument)
                                .setCode(authorizeResult.getData().getCode())
                                .build(activity));
                    }else {
                        loginFail("type:"+type+",stateCode:"+authorizeResult.getStateCode()+",info:"+authorizeResult.getStateInfo());
                    }
                    break;

                case 2:
                    Response<TokenResponse> tokenResult = new Gson().fromJson(response,new TypeToken<Response<TokenResponse>>(){}.getType());
                    if (tokenResult.isSuccess()){
                        // Kept because the user-info request in case 4 and refreshUserInfo both
                        // read its access token.
                        tokenResponse = tokenResult.getData();
                        authClient.enqueue(activity, new OpenIdRequest.Builder()
                                .setClientId(CLIENT_ID)
                                .setClientKey(CLIENT_KEY)
                                .setClientKeyArgument(clientKeyArgument)
                                .setAccessToken(tokenResult.getData().getAccessToken())
                                .build(activity));
                    }else {
                        loginFail("type:"+type+",stateCode:"+tokenResult.getStateCode()+",info:"+tokenResult.getStateInfo());
                    }
                    break;
                case 4:
                    Response<OpenIdResponse> openIdResult = new Gson().fromJson(response,new TypeToken<Response<OpenIdResponse>>(){}.getType());
                    if (openIdResult.isSuccess()){
                        // Kept for its union id, which loginSuccess and jumpToBindMobile use.
                        openIdResponse = openIdResult.getData();
                        // Uses the stored token from case 2 and not the open-id data; the reply
                        // returns as type 5.
                        authClient.enqueue(activity, new UserInfoRequest.Builder()
                                .setClientId(CLIENT_ID)
                                .setClientKey(CLIENT_KEY)
                                .setClientKeyArgument(clientKeyArgument)
                                .setAccessToken(tokenResponse.getAccessToken())
                                .setRequestUri(requestUri)
                                .build(activity));
                    }else {
                        loginFail("type:"+type+",stateCode:"+openIdResult.getStateCode()+",info:"+openIdResult.getStateInfo());
                    }
                    break;
                case 5:
                    Log.e("fuck","user info response received");
                    Response<UserInfoResponse> userInfoResult = new Gson().fromJson(response,new TypeToken<Response<UserInfoResponse>>(){}.getType());
                    if (userInfoResult.isSuccess()){
                        userInfoResponse = userInfoResult.getData();
                        // End of the chain: the union id from step 4 and the user info from step 5
                        // go to the caller together.
                        loginSuccess(openIdResponse.getUnionId(),userInfoResponse);
                    }else {
                        loginFail("type:"+type+",stateCode:"+userInfoResult.getStateCode()+",info:"+userInfoResult.getStateInfo());
                    }
                    break;
                case 3:
                    Response<RefreshTokenResponse> refreshResult = new Gson().fromJson(response,new TypeToken<Response<RefreshTokenResponse>>(){}.getType());
                    if (refreshResult.isSuccess()){
                    }else {
                        // A failed refresh is reported the same way as a failed login step.
                        loginFail("type:"+type+",stateCode:"+refreshResult.getStateCode()+",info:"+refreshResult.getStateInfo());
                    }
                    break;
            }
        }
    };

    /**
     * a() calls login; b() does nothing.
     */
    private BfcAccountAuth.ConnectionListener connectionListener=new BfcAccountAuth.ConnectionListener() {
        @Override
        public void a() {
            login();
        }

        @Override
        public void b() {
        }
    };

    /**
     * Sends the user-info request again with the stored token. It needs case 2 to have set
     * tokenResponse; with no client bound it does nothing.
     */
    private void refreshUserInfo(){
        if (authClient != null) {
            authClient.enqueue(activity, new UserInfoRequest.Builder()
                    .setClientId(CLIENT_ID)
                    .setClientKey(CLIENT_KEY)
                    .setClientKeyArgument(clientKeyArgument)
                    .setAccessToken(tokenResponse.getAccessToken())
                    .setRequestUri(requestUri)
                    .build(activity));
        }
    }

    public BubugaoLogin(Activity activity, ThirdPartyLogin.LoginCallBack loginCallBack) {
        super(activity, loginCallBack);
    }

    public void jumpToBindMobile(){
        Log.e("fuck","步步高跳转绑定手机");
        // SerializableMap carries four strings in one extra: the fixed type "bubugao", the union
        // id, the nickname and the picture URL.
        Intent intent = new Intent(activity,BindMobileActivity.class);
        SerializableMap map = new SerializableMap();
        map.put("sns_type","bubugao");
        map.put("unionid",openIdResponse.getUnionId());
        map.put("name",userInfoResponse.getNickName());
        map.put("pictureurl",userInfoResponse.getPictureUrl());
        intent.putExtra("extraMap",map);

        // Request code 123 is the value the activity's result handler has to match for this
        // screen.
        activity.startActivityForResult(intent,123);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (authClient!=null){
            // Unbinds only if init ran, since authClient is null until then.
            authClient.unBindService(activity);
        }
    }
}
