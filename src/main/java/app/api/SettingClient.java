/*
 * Fetches service settings with a signed GET, parses the body with Gson on OkHttp's thread, and
 * passes either the data or an error to a SettingCallback through a Handler. Result values go into
 * fields and only an outcome code travels in Message.arg1. The handler therefore reads whatever
 * those fields hold when it runs.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.config.ApiConfig;
import app.util.BaseApi;
import app.util.Md5Utils;
import app.util.ServerClock;

import com.google.gson.Gson;
import com.tellalia.txb.erge.model.ServiceSetting;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

// 设置客户端
public class SettingClient extends BaseApi {
	/**
	 * Outcome codes used as switch case labels in the handler, so they must stay constant.
	 */
	final int MSG_LOAD_SUCCESS = 1;
	final int MSG_LOAD_ERROR = 2;
	ServiceSetting settings;
	// 上下文
	public Context context = null;
	// 回调监听器
	SettingCallback listener = null;
	String errorMessage = "";
	/**
	 * Set only from a server err_code. Network and parse failures keep the last value, which is 0
	 * at first.
	 */
	int errorCode = 0;

	public interface SettingCallback {
		void onSettingsLoaded(ServiceSetting settings); // 设置加载成功
		void onSettingsError(int code, String msg); // 加载失败
	}

	/**
	 * Must be called before the response is handled, because the handler calls the listener
	 * without a null check.
	 */
	public void setListener(SettingCallback listener) {
		this.listener = listener;
	}

	// 获取设置信息
	public void fetchSettings() {
		// The signature is the upper-case MD5 of the API key alone, with no request parameters.
		String sign = Md5Utils.md5Upper(ApiConfig.API_KEY);

		//1.客户端请求开始
		Request request = new Request.Builder()
				.url(ApiConfig.SETTING_URL)
				.header("ts", ServerClock.getInstance().getTimestamp())
				.header("app-id", ApiConfig.APP_ID)
				.header("app-sign", sign)
				.header("platform", "android")
				.header("client-type", ApiConfig.CLIENT_TYPE)
				.header("channel-id", ApiConfig.CLIENT_VERSION)
				.header("device", ApiConfig.DEVICE)
				.header("user-id", "0").build();

		//2.拿到客户端Call,并添加回掉
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				errorMessage = e instanceof UnknownHostException ?
						"请检查网络，连接失败！" : e.getMessage();
				Message message = handler.obtainMessage();
				message.arg1 = MSG_LOAD_ERROR;
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					Gson gson = new Gson();
					// Gson returns null for an empty body; the else branch below reports that case
					// with the generic message.
					ServiceSetting setting = gson.fromJson(response.body().string(), ServiceSetting.class);
					if (setting!=null){
						// Any non-zero err_code is an error, and its message and code are passed
						// through unchanged.
						if (setting.getErr_code()!= 0) {
							errorMessage = setting.getErr_msg();
							errorCode = setting.getErr_code();
							Message message = handler.obtainMessage();
							message.arg1 = MSG_LOAD_ERROR;
							handler.sendMessage(message);
						} else {
							ServiceSetting.DataBean dataBean= setting.getData();
							Log.e("////////////////////",""+dataBean.getShare_title());
							// Only the data part is kept, copied into a new ServiceSetting, so the
							// response's error fields do not reach the listener.
							settings = new ServiceSetting();
							settings.setData(dataBean);
							Message message = handler.obtainMessage();
							message.arg1 = MSG_LOAD_SUCCESS;
							handler.sendMessage(message);
						}
					} else {
						// 返回内容为空
						errorMessage = "出现未知错误";
						Message message = handler.obtainMessage();
						message.arg1 = MSG_LOAD_ERROR;
						handler.sendMessage(message);
					}
				} catch (RuntimeException e) {
					// 返回内容不是JSON，或成功时没有数据
					errorMessage = e.getMessage();
					Message message = handler.obtainMessage();
					message.arg1 = MSG_LOAD_ERROR;
					handler.sendMessage(message);
				}
			}
		});
	}

	// 处理回调
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each case reads the fields set just before posting, and an unknown arg1 is ignored.
			switch (msg.arg1) {
				case MSG_LOAD_SUCCESS:
					listener.onSettingsLoaded(settings);
					break;
				case MSG_LOAD_ERROR:
					listener.onSettingsError(errorCode, errorMessage);
					break;
			}
		}
	};

}
