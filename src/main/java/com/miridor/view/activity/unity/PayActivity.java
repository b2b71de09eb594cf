/*
 * Runs one payment for the order in the order_info extra. onCreate reads the order, and startPay
 * calls PayTask.payV2 on a worker thread. A handler returns the result map to the main thread. The
 * activity then finishes with pay_type, pay_flag and pay_result_tip extras, which
 * MyUnityPlayerActivity.handlePayResult reads.
 */
package com.miridor.view.activity.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alipay.sdk.app.PayTask;
import com.zendevio.erge.R;
import com.tellalia.txb.erge.model.pay.PayOrderInfo;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.util.PayResult;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PayActivity extends Activity {
    private PayOrderInfo payOrderInfo;
    private PayHandler2 payHandler;

    public void startPay() {
        // The handler binds to the looper of the calling thread, which is the main thread when
        // called from onCreate, so result handling runs there.
        this.payHandler = new PayHandler2(this);
        this.startAlipay(this.payOrderInfo);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            this.getWindow().getDecorView().setSystemUiVisibility(5894);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.payOrderInfo = (PayOrderInfo) this.getIntent().getSerializableExtra("order_info");
        this.startPay();
    }

    private void startAlipay(final PayOrderInfo alipayOrderInfo) {
        // Without an order, a toast shows and the activity finishes at once as a type-1 failure.
        if (alipayOrderInfo != null) {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(PayActivity.this);
                    Map<String, String> result = alipay.payV2(alipayOrderInfo.getAli(), true);
                    Message msg = Message.obtain();
                    // Message code 3 is the only one the handler acts on.
                    msg.what = 3;
                    msg.obj = result;
                    PayActivity.this.payHandler.sendMessage(msg);
                }
            };
            (new Thread(payRunnable)).start();
        } else {
            DeviceUtils.showShortToast(this, R.string.str_order_info_fail);
            this.finishWithResult(1, false, this.getString(R.string.str_order_info_fail));
        }

    }

    private void finishWithResult(int type, boolean flag, String msg) {
        Intent intent = (new Intent()).putExtra("pay_type", type).putExtra("pay_flag", flag).putExtra("pay_result_tip", msg);
        // -1 is RESULT_OK, so the caller receives failures too; pay_flag tells success from
        // failure.
        this.setResult(-1, intent);
        this.finish();
    }

    private static class PayHandler2 extends Handler {
        /**
         * Weak reference, so a pending result does not keep the activity reachable.
         */
        private WeakReference<PayActivity> activityRef;

        private PayHandler2(PayActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PayActivity activity = this.activityRef.get();
            switch (msg.what) {
                case 3:
                    Map<String, String> result = (Map) msg.obj;
                    PayResult payResult = new PayResult(result);
                    String resultStatus = payResult.getResultStatus();
                    // Status 9000 counts as success, 6001 as cancel, and any other status as
                    // failure; all results report type 1.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        activity.finishWithResult(1, true, activity.getString(R.string.str_pay_success));
                    } else {
                        int resource = R.string.str_pay_fail;
                        if (TextUtils.equals(resultStatus, "6001")) {
                            resource = R.string.str_pay_cancel;
                        }

                        activity.finishWithResult(1, false, activity.getString(resource));
                    }
            }

        }
    }
}
