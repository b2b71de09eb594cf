/*
 * Runs a one-off Xiaomi purchase. init sets up MiCommplatform with the app id and key and turns
 * off its toasts and alert dialogs. pay logs the user into Xiaomi, and on success startPay submits
 * a fixed order. Both entry points are static and keep no state of their own; everything goes
 * through the MiCommplatform singleton.
 */
package com.tellalia.txb.erge.sdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zendevio.erge.TxbappApplication;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class SDKUtil {

    public static void init(Application application){
        Log.e("fuck", "xiaomi SDKInit");

        // Init has to run before the getInstance() calls below and before any login or payment.
        MiAppInfo miAppInfo = new MiAppInfo();
        miAppInfo.setAppId("YOUR_XIAOMI_APP_ID");//应用id
        miAppInfo.setAppKey("YOUR_XIAOMI_APP_KEY");//应用key
        //SDK初始化
        MiCommplatform.Init(application, miAppInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(int errCode, @Nullable String msg) {
                Log.e("fuck", "xiaomi sdk Init success");
            }
        });

        //关闭toast展示
        MiCommplatform.getInstance().setToastDisplay(false);
        //关闭alertdialog展示
        MiCommplatform.getInstance().setAlertDialogDisplay(false);
    }

    public static void pay(final Activity activity){
        // Re-runs init on each call, so the platform is set up before miLogin even if init was
        // never called at startup.
        init(activity.getApplication());
        // The account argument is the app's own user id turned into a string by concatenation;
        // TxbappApplication's userInfo must already be set, or this line throws.
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener(){
            @Override
            public void finishLoginProcess(int errCode, @Nullable MiAccountInfo miAccountInfo) {
                // errCode 0 is the only path to payment; any other code is shown in a short toast
                // and nothing is bought.
                if (errCode == 0) {
                    Log.e("fuck", "小米登录成功");
                    startPay(activity);

                } else {
                    Toast.makeText(activity, "小米登录失败（"+errCode+"）", Toast.LENGTH_SHORT).show();
                }

            }
        }, 0, "app", "" + TxbappApplication.getInstance().userInfo.getUser_id());
    }


    private static void startPay(final Activity activity){
        // Every call builds the same order: a fixed order id and a fee of 1, which is 1 fen (0.01
        // yuan) by the unit comment below.
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        //设置订单编号
        miBuyInfo.setCpOrderId("leyuan8157925517703092543");
        //设置用户信息
        miBuyInfo.setCpUserInfo("xiaomiPay");
        //设置计费点信息，金额单位：分
        miBuyInfo.setFeeValue(1);
        //设置商品名称
        miBuyInfo.setPurchaseName("示例应用VIP会员");

        // The outcome is only logged and nothing reaches the caller; an exception from miUniPay is
        // caught and logged the same way.
        try {
            MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int errCode, @Nullable String msg) {
                    if (errCode != 0) {
                        //购买失败，仅记录错误码
                        Log.e("fuck", "OnPayProcessListener  fail code=" + errCode);

                    } else {
                        Log.e("fuck", "OnPayProcessListener  success");
                    }
                }
            });
        } catch (Exception e) {
            Log.e("fuck", "OnPayProcessListener失败Exception=" + e.getMessage());
        }
    }

}
