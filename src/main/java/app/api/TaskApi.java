/*
 * Loads a user's task list, reports a task as finished and claims a task reward, each as a signed
 * GET request, then passes every outcome to a TaskListener through a Handler. The three request
 * methods send the same header set and an app-sign computed with Md5Utils.md5Upper over the query
 * values plus ApiConfig.API_KEY. Each OkHttp callback stores its result in shared fields and posts
 * a Message tagged in arg1. handleMessage runs on the Looper of the thread that built the object,
 * reads those fields and calls the listener. Because the fields are shared across calls, a
 * listener sees the values last written before its message is handled.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.tellalia.txb.erge.model.TaskCenter;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import app.config.ApiConfig;
import app.util.BaseApi;
import app.util.Md5Utils;
import app.util.ServerClock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskApi extends BaseApi {
    public interface TaskListener{
        void onTasksLoaded(TaskCenter center,List<TaskCenter.DataBean.TaskBean> tasks);
        void onError(int code, String msg);
        void onSuccess(String msg);
        void onFailure(int code, String msg);
        void onTaskData(TaskCenter.DataBean data);
        void onDataError(int code, String msg);
    }
    /**
     * These six outcome tags travel in Message.arg1. They are final with constant values, so they
     * can serve as case labels in handleMessage.
     */
    final int msgTasks = 1, msgError = 2,msgText = 3,msgFailed = 4,msgData = 5,msgDataError = 6;
    TaskCenter center;
    /**
     * A successful load sets this together with center; it is the task list inside center's data.
     */
    List<TaskCenter.DataBean.TaskBean> tasks;
    TaskCenter.DataBean taskData;
    /**
     * Holds either error text or, for finishTask, the server's success text, which is passed to
     * onSuccess.
     */
    String errorMsg = "";
    /**
     * Only server replies with a nonzero err_code change this, so network and parse failures carry
     * the previous code, which is 0 before any server error.
     */
    int errorCode = 0;
    public Context context = null;
    TaskListener listener = null;
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * token must be non-null, because toLowerCase is called on it for the signature before any
     * request is made.
     */
    public void loadTasks(int userId, String token) {
        // Signature over the query parameters plus the app key
        String sign = Md5Utils.md5Upper("user_id=" + userId + "&user_token=" + token.toLowerCase() + ApiConfig.API_KEY);
        // The signed string uses the lowercased token, while the URL carries the token as passed.
        // For example, userId 7 and token "AbC" sign "user_id=7&user_token=abc" followed by the
        // key, but the URL ends in "7&user_token=AbC". The ts header comes from ServerClock and is
        // not part of the signed string.
        Request request = new Request.Builder()
                .url(ApiConfig.TASK_LIST_URL + userId + "&user_token=" + token)
                .header("ts", ServerClock.getInstance().getTimestamp())
                .header("app-id", ApiConfig.APP_ID)
                .header("app-sign", sign)
                .header("platform", "android")
                .header("client-type", ApiConfig.CLIENT_TYPE)
                .header("channel-id", ApiConfig.CLIENT_VERSION)
                .header("device", ApiConfig.DEVICE)
                .header("user-id",userId+"")
                .build();
        // In this method every failure, whether from the network, the server or parsing, reaches
        // the listener through onError.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorMsg = (e instanceof UnknownHostException)
                        ? "请检查网络，连接失败！"
                        : e.getMessage();
                Message msg = handler.obtainMessage();
                msg.arg1 = msgError;
                handler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseText = response.body().string();
                    Gson gson = new Gson();
                    TaskCenter task = gson.fromJson(responseText, TaskCenter.class);
                    // On err_code 0, center keeps the whole reply, so onTasksLoaded receives both
                    // the reply and its task list.
                    if (task.getErr_code() == 0) {
                        center=task;
                        tasks=center.getData().getTask();
                        Message msg = handler.obtainMessage();
                        msg.arg1 = msgTasks;
                        handler.sendMessage(msg);
                    } else {
                        errorMsg = task.getErr_msg();
                        errorCode = task.getErr_code();
                        Message msg = handler.obtainMessage();
                        msg.arg1 = msgError;
                        handler.sendMessage(msg);
                    }
                } catch (RuntimeException e) {
                    // A body that is not JSON, an empty one or a success without data ends here with
                    // errorCode unchanged.
                    errorMsg = e.getMessage();
                    Message msg = handler.obtainMessage();
                    msg.arg1 = msgError;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Its signed string puts type first, so the keys are in alphabetical order, while the URL puts
     * type after user_id. For example, userId 7, type "x" and token "AbC" sign
     * "type=x&user_id=7&user_token=abc" plus the key. Success reaches onSuccess; everything else
     * reaches onFailure.
     */
    public void finishTask(int userId,String type, String token) {
        String sign = Md5Utils.md5Upper("type="+type+"&user_id=" + userId + "&user_token=" + token.toLowerCase() + ApiConfig.API_KEY);
        Request request = new Request.Builder()
                .url(ApiConfig.TASK_FINISH_URL + userId +  "&type="+type+"&user_token=" + token)
                .header("ts", ServerClock.getInstance().getTimestamp())
                .header("app-id", ApiConfig.APP_ID)
                .header("app-sign", sign)
                .header("platform", "android")
                .header("client-type", ApiConfig.CLIENT_TYPE)
                .header("channel-id", ApiConfig.CLIENT_VERSION)
                .header("device", ApiConfig.DEVICE)
                .header("user-id",userId+"")
                .build();
        // Unlike in loadTasks, network failures here go to onFailure, the same listener method as
        // this method's other failure paths.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorMsg = (e instanceof UnknownHostException)
                        ? "请检查网络，连接失败！"
                        : e.getMessage();
                Message msg = handler.obtainMessage();
                msg.arg1 = msgFailed;
                handler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseText = response.body().string();
                    JSONObject data = new JSONObject(responseText);
                    // The reply is parsed with JSONObject, so a missing err_code, err_msg or data
                    // key throws JSONException and ends in onFailure, as does a body that is not
                    // JSON.
                    if (data.getInt("err_code") == 0) {
                        errorMsg = data.getString("data")+"";
                        Message msg = handler.obtainMessage();
                        msg.arg1 = msgText;
                        handler.sendMessage(msg);
                    } else {
                        errorMsg = data.getString("err_msg");
                        errorCode = data.getInt("err_code");
                        Log.e("111111111",""+errorMsg);
                        Message msg = handler.obtainMessage();
                        msg.arg1 = msgFailed;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    errorMsg = ex.getMessage();
                    Message msg = handler.obtainMessage();
                    msg.arg1 = msgFailed;
                    handler.sendMessage(msg);
                }
            }
        });
    }
    /**
     * This uses the same signing as finishTask. Success goes to onTaskData and every kind of
     * error goes to onDataError.
     */
    public void claimTaskReward(int userId, String type, String token) {
        String sign = Md5Utils.md5Upper("type="+type+"&user_id=" + userId + "&user_token=" + token.toLowerCase() + ApiConfig.API_KEY);
        Request request = new Request.Builder()
                .url(ApiConfig.TASK_DRAW_URL + userId +  "&type="+type+"&user_token=" + token)
                .header("ts", ServerClock.getInstance().getTimestamp())
                .header("app-id", ApiConfig.APP_ID)
                .header("app-sign", sign)
                .header("platform", "android")
                .header("client-type", ApiConfig.CLIENT_TYPE)
                .header("channel-id", ApiConfig.CLIENT_VERSION)
                .header("device", ApiConfig.DEVICE)
                .header("user-id",userId+"")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorMsg = (e instanceof UnknownHostException)
                        ? "请检查网络，连接失败！"
                        : e.getMessage();
                Message msg = handler.obtainMessage();
                msg.arg1 = msgDataError;
                handler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    Gson gson = new Gson();
                    String responseText = response.body().string();
                    Log.e("111111111",""+responseText);
                    // Unlike finishTask, this parses into TaskCenter with Gson, so bad input
                    // raises a RuntimeException rather than a JSONException. An empty body yields
                    // null and fails at getErr_code.
                    TaskCenter task = gson.fromJson(responseText , TaskCenter.class);
                    if (task.getErr_code() == 0) {
                        // Only the data part is kept. It is null if the reply had none, and
                        // onTaskData receives it as it is.
                        taskData=task.getData();
                        Message msg = handler.obtainMessage();
                        msg.arg1 = msgData;
                        handler.sendMessage(msg);
                    } else {
                        errorMsg = task.getErr_msg();
                        errorCode = task.getErr_code();
                        Message msg = handler.obtainMessage();
                        msg.arg1 = msgDataError;
                        handler.sendMessage(msg);
                    }
                } catch (RuntimeException e) {
                    // A body that is not JSON, or an empty one, ends here with errorCode unchanged.
                    errorMsg = e.getMessage();
                    Message msg = handler.obtainMessage();
                    msg.arg1 = msgDataError;
                    handler.sendMessage(msg);
                }
            }
        });
    }
    /**
     * Bound at construction to the constructing thread's Looper. The listener must be set before
     * any message arrives, and tags with no matching case are ignored.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case msgError:
                    listener.onError(errorCode,errorMsg);
                    break;
                case msgDataError:
                    listener.onDataError(errorCode,errorMsg);
                    break;
                case msgTasks:
                    listener.onTasksLoaded(center,tasks);
                    break;
                case msgData:
                    listener.onTaskData(taskData);
                    break;
                case msgText:
                    listener.onSuccess(errorMsg);
                    break;
                case msgFailed:
                    listener.onFailure(errorCode,errorMsg);
                    break;
            }
        }
    };


}
