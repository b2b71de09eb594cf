/*
 * Singleton around the parental-payment manager. init2 sets the manager's debug flag from
 * BubugaoLogin.debugMode and initializes it with BubugaoLogin's client id and key, logging success
 * or the error code. checkMachine asks the manager whether paid mode can start, turns failure
 * reason codes into readable messages, and returns everything in a BbkMachineInfo.
 */
package com.tellalia.txb.erge.view.Login.bubugao;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.eebbk.opensdk.parentalpayment.CheckFailedListener;
import com.eebbk.opensdk.parentalpayment.ParentalPayMentManager;
import com.eebbk.opensdk.parentalpayment.check.OnInitSateListener;

public class ParentalPayHelper {

    private static ParentalPayHelper instance;

    private ParentalPayHelper(){

    }

    /**
     * Created on the first call; later calls return that same instance.
     */
    public static ParentalPayHelper getInstance(){
        if (instance==null){
            instance = new ParentalPayHelper();
        }
        return instance;
    }

    /**
     * Reads debugMode at call time, so setDebug must run first; CLIENT_KEY is passed as fixed at
     * class load.
     */
    public void init2(Context context) {
        ParentalPayMentManager.getInstance().setmIsDebug(BubugaoLogin.debugMode);
        ParentalPayMentManager.getInstance().init(context, BubugaoLogin.CLIENT_ID, BubugaoLogin.CLIENT_KEY, new OnInitSateListener() {
            @Override
            public void a() {
                Log.i("fuck", "ParentalPayMentManager.getInstance().init--->onSuccess");
            }

            @Override
            public void a(int i) {
                Log.i("fuck", "ParentalPayMentManager.getInstance().init--->onFail-->errorCode" + i);
            }
        });
    }


    /**
     * Messages chosen by reason code in checkMachine's listener.
     */
    private String unboundMsg = "未绑定";
    private String phoneNotUpdatedMsg = "手机端未更新";
    private String modelUnsupportedMsg = "机型不支持";
    private String serialUnavailableMsg = "序列号未烧录或获取失败";
    private String payCheckFailedMsg = "代付校验失败";
    /**
     * 检测是否能开启付费模式
     */
    public BbkMachineInfo checkMachine() {
        final BbkMachineInfo info = new BbkMachineInfo();
        // The listener writes errMsg into the same info object that is returned. Code 0 leaves
        // errMsg null. Codes 1052–1055 map to fixed messages, and any other code gets the generic
        // text plus the code, e.g. 1060 gives payCheckFailedMsg followed by ",errCode:1060".
        boolean result = ParentalPayMentManager.getInstance().isCanStartParentalPayEx(new CheckFailedListener() {
            @Override
            public void a(int reasonCode) {
                switch (reasonCode) {
                    case 0:
                        break;
                    case 1052:
                        info.setErrMsg(unboundMsg);
                        break;
                    case 1053:
                        info.setErrMsg(phoneNotUpdatedMsg);
                        break;
                    case 1055:
                        info.setErrMsg(modelUnsupportedMsg);
                        break;
                    case 1054:
                        info.setErrMsg(serialUnavailableMsg);
                        break;
                    default:
                        info.setErrMsg(payCheckFailedMsg+",errCode:"+reasonCode);
                        break;
                }
            }
        });
        // The flag comes from the return value alone, whatever the listener recorded.
        info.setCanStartPlay(result);
        if (result){
            // Only on success are the model from Build.MODEL and the manager's machine info
            // stored; after a failure both stay null.
            info.setMachineInfo(Build.MODEL);
            Log.e("fuck","getMachineInfo()="+ParentalPayMentManager.getInstance().getMachineInfo());
            info.setMachineId(ParentalPayMentManager.getInstance().getMachineInfo());
        }
        return info;
    }
}
