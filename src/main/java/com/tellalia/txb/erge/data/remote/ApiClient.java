/*
 * Sends GET or POST requests described by an ApiRequest through xUtils and turns each JSON reply
 * into one listener call. Both request methods first check connectivity and then pass the reply
 * body to parseResponse. parseResponse reads err_code and the request's mode into an ApiResult,
 * whose code picks onFail, onSucess or onNoData. The offline path calls onFinished itself, so
 * listeners also get onFinished there, as they do from xUtils when a request ends.
 */
package com.tellalia.txb.erge.data.remote;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tellalia.txb.erge.util.DeviceUtils;

import java.net.UnknownHostException;

import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.x;

/**
 * 网络请求客户端
 * 
 */
public class ApiClient {

	private static ApiClient instance;
	private static final String MESSAGE_KEY = "message";
	private static final String ERR_MSG_KEY = "err_msg";

	private ApiClient() {
	}

	/**
	 * The instance is created on the first call and reused; the client keeps no per-request state.
	 */
	public static ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	/**
	 * When the network is down, nothing is sent: onNetworkError and onFinished are called and null
	 * is returned, so callers must check the Cancelable before using it.
	 */
	public Cancelable requestGet(final Context context, final ApiRequest request,
			final ResultListener listener) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			if (listener != null) {
				listener.onNetworkError(request);
				listener.onFinished();
			}
			return null;
		}
		return x.http().get(request.getRequestParams(),
				new CommonCallback<String>() {

					@Override
					public void onSuccess(String data) {
						if (listener != null) {
							// The body is only parsed when a listener is there to receive the
							// result; requestPost parses before it checks for a listener.
							ApiResult result = parseResponse(request, data);

							switch (result.getCode()) {
							case 0:
								listener.onFail(request, result.getMessage());
								break;
							case 1:
								listener.onSucess(request, result.getData());
								break;
							case 2:
								listener.onNoData(request);
								break;
							default:
								break;
							}
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						if (listener != null) {
							// An unresolvable host gets the check-network text; every other error
							// gets the generic load-failed text.
							if (ex instanceof UnknownHostException) {
								listener.onFail(request, "加载失败,请检查网络！");
							} else {
								listener.onFail(request, "数据加载失败！");
							}
						}
					}

					@Override
					public void onCancelled(CancelledException e) {
					}

					@Override
					public void onFinished() {
						if (listener != null) {
							listener.onFinished();
						}
					}
				});
	}



	/**
	 * A missing err_code reads as 0 through getIntValue and counts as success. Mode 0 converts the
	 * object under getPath() to the model class, or returns the raw value when the model is
	 * String. Mode 1 converts an array to a list and sets code 2 when the array is empty. Mode 2
	 * returns the raw JSONObject. Any other mode leaves code 1 with null data.
	 */
	private ApiResult parseResponse(final ApiRequest request, String data) {
		ApiResult result = new ApiResult();
		JSONObject jsonObject = JSON.parseObject(data);
		int err_code = jsonObject.getIntValue("err_code");
		// 格式1,2
		if (err_code == 0) {
			result.setCode(1);
			if (request.getMode() == ApiRequest.DEFAULT_TYPE) {
				// 格式2 data['xxs'] => data
				if (request.getModelClass() == String.class) {
					Object o = jsonObject.get(request.getPath());
					result.setData(o);
				} else {
					JSONObject obj = jsonObject.getJSONObject(request.getPath());
					Object o = obj.toJavaObject(request.getModelClass());
					result.setData(o);
				}
			} else if (request.getMode() == 1) {
				// 格式1 data['_meta'] , data attr is list
				JSONArray array = jsonObject.getJSONArray(request.getPath());
				if (array.size() == 0) {
					result.setCode(2);
				} else {
					result.setData(array.toJavaList(request.getModelClass()));
					// 判断是否需要有分页内容
					if (request.getQueryParams().containsKey(ApiRequest.PAGE)) {
						JSONObject meta = jsonObject
								.getJSONObject(ApiRequest.META);
						request.setMeta(meta.toJavaObject(Meta.class));
					}
				}
			} else if (request.getMode() == 2) {
				result.setData(jsonObject.getJSONObject(request.getPath()));
			}
		} else {
			// err_msg is preferred and message is the fallback; if both are missing, onFail
			// receives null.
			String message = jsonObject.getString(ERR_MSG_KEY);
			if (message == null) {
				message = jsonObject.getString(MESSAGE_KEY);
			}
			result.setMessage(message);
			result.setCode(0);
		}
		return result;
	}

	public Cancelable requestPost(Context context, final ApiRequest request, final ResultListener listener) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			if (listener != null) {
				listener.onNetworkError(request);
				listener.onFinished();
			}
			return null;
		}
		// Unlike requestGet, every transport error here maps to the same generic message.
		return x.http().post(request.getRequestParams(), new CommonCallback<String>() {

			@Override
			public void onSuccess(String data) {
				ApiResult result = parseResponse(request, data);
				if (listener == null) {
					return;
				}
				switch (result.getCode()) {
				case 0:
					listener.onFail(request, result.getMessage());
					break;
				case 1:
					listener.onSucess(request, result.getData());
					break;
				case 2:
					listener.onNoData(request);
					break;
				default:
					break;
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (listener == null) {
					return;
				}
				listener.onFail(request, "数据加载失败！");
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {
				if (listener != null) {
					listener.onFinished();
				}
			}
		});
	}

	public interface ResultListener {
		void onSucess(ApiRequest request, Object data);

		void onFail(ApiRequest request, String errorMessage);

		void onNoData(ApiRequest request);

		void onFinished();

		void onNetworkError(ApiRequest request);
	}

}
