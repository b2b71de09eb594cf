/*
 * Loads a user's purchase records with a signed GET and delivers the list, or an error, to a
 * ShoppingRecordCallback on the handler's thread. The OkHttp callback parses the body with Gson,
 * stores either the list or the error pair in fields, and posts a bare outcome code. The handler
 * switches on that code and reads those fields.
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
import com.tellalia.txb.erge.model.ShoppingRecord;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ShoppingRecordClient extends BaseApi {
	final int MSG_LOAD_SUCCESS = 1;
	final int MSG_LOAD_ERROR = 2;
	ShoppingRecord recordResponse;
	List<ShoppingRecord.DataBean> records;
	ShoppingRecord.DataBean selectedRecord;
	String errorMessage = "";
	/**
	 * Set only from a server err_code. Network and parse failures keep the previous value.
	 */
	int errorCode = 0;
	// 上下文
	public Context context = null;

	// 回调监听器
	ShoppingRecordCallback listener = null;

	public interface ShoppingRecordCallback {
		void onRecordsLoaded(List<ShoppingRecord.DataBean> records); // 购买历史加载完成

		void onError(int code, String msg); // 加载购买历史失败
	}

	public void setListener(ShoppingRecordCallback listener) {
		this.listener = listener;
	}

	// 获取用户购买记录
	public void fetchShoppingRecords(int userId, String user_token) {
		// The signature covers user_id and the lower-cased token plus the API key, while the URL
		// carries the token as given. For example, token "AbC" is signed as "abc" but sent as
		// "AbC". user_token must be non-null for toLowerCase.
		String sign = Md5Utils.md5Upper("user_id=" + userId
				+ "&user_token=" + user_token.toLowerCase() + ApiConfig.API_KEY);
		// The user ID is concatenated straight after the configured URL, followed by the token
		// parameter, and the user-id header carries the same ID.
		Request request = new Request.Builder()
				.url(ApiConfig.PURCHASED_URL + userId + "&user_token="
						+ user_token).header("ts", ServerClock.getInstance().getTimestamp())
				.header("app-id", ApiConfig.APP_ID)
				.header("app-sign", sign)
				.header("platform", "android")
				.header("client-type", ApiConfig.CLIENT_TYPE)
				.header("channel-id", ApiConfig.CLIENT_VERSION)
				.header("device", ApiConfig.DEVICE)
				.header("user-id", "" + userId).build();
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
					String source = response.body().string();
					Log.e("111111111",""+source);
					ShoppingRecord record = gson.fromJson(source, ShoppingRecord.class);
					// err_code 0 means success. The data list is stored as-is and becomes the
					// listener's argument.
					if (record.getErr_code() == 0) {
						records = record.getData();
						Message message = handler.obtainMessage();
						Log.e("111111111",""+records.size());
						message.arg1 = MSG_LOAD_SUCCESS;
						handler.sendMessage(message);
					} else {
						errorMessage = record.getErr_msg();
						errorCode = record.getErr_code();
						Message message = handler.obtainMessage();
						message.arg1 = MSG_LOAD_ERROR;
						handler.sendMessage(message);
					}
				} catch (RuntimeException e) {
					// 返回内容不是JSON、为空或成功时没有数据列表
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
			// The listener must be set by now, since it is called without a null check.
			switch (msg.arg1) {
				case MSG_LOAD_SUCCESS:
					listener.onRecordsLoaded(records);
					break;
				case MSG_LOAD_ERROR:
					listener.onError(errorCode, errorMessage);
					break;
			}
		}
	};

}
