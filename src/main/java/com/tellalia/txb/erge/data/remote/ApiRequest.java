/*
 * Builds one signed xUtils request. The constructor sets the timeout and fixed headers, callers
 * fill getQueryParams and getBodyParams, and load then copies both into the RequestParams and
 * signs. The signature hashes the query parameters sorted by key, lower-cased and followed by a
 * fixed key, and is sent as the app-sign header next to a ts header in seconds. ApiClient later
 * reads mode, path and model class to parse the reply and may store paging Meta back here.
 */
package com.tellalia.txb.erge.data.remote;

import android.net.Uri;

import com.zendevio.erge.AppConstants;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.util.HashUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.xutils.http.RequestParams;

/**
 * Api 请求
 * 
 */
public class ApiRequest {

	/**
	 * 默认类型 data['xxs']
	 */
	public static final int DEFAULT_TYPE = 0;
	public static final String PAGE = "page";
	public static final String PAGE_SIZE = "pageSize";
	public static final String TOTAL_COUNT = "totalCount";
	public static final String META = "_meta";
	public static final String DATA = "data";

	private Map<String, String> queryParams = new LinkedHashMap<String, String>();
	private Map<String, String> bodyParams = new LinkedHashMap<String, String>();
	private RequestParams requestParams;
	/**
	 * This only decides which parameters are attached; the HTTP method is chosen by calling
	 * ApiClient.requestGet or requestPost.
	 */
	private int type; // 0 = GET, 1 = Post
	/**
	 * Selects how ApiClient.parseResponse reads the reply: 0 for an object, 1 for a list with
	 * optional paging, 2 for a raw JSON object.
	 */
	private int mode;
	private Class<?> modelClass;
	private String path;
	private boolean failed = false;
	private String errorMessage;
	private String tag;
	/**
	 * Key-ordered snapshot made by sortParams; computeSign walks this list, so keys added
	 * afterwards stay unsigned until the next sort.
	 */
	private List<Entry<String, String>> sortedParams;
	private String uri;
	private Meta meta;
	private int pageCount;

	public ApiRequest(int type, int mode, String path, Class<?> modelClass) {
		this.type = type;
		this.mode = mode;
		this.path = path;
		this.modelClass = modelClass;
		requestParams = new RequestParams();
		// Connect timeout in milliseconds: 8 * 1000 = 8 seconds.
		requestParams.setConnectTimeout(8 * 1000);
		initHeaders();

	}

	private void initHeaders() {
		requestParams.addHeader("app-id",
				"YOUR_APP_ID");
		requestParams.addHeader("platform",
				"android");
		requestParams.addHeader("client-type",
				"app");
		requestParams.addHeader("channel-id",
				AppConstants.CHANNEL_ID);
		TxbappApplication application = TxbappApplication.getInstance();
		// The user-id header reflects the user held when this request is constructed; a later
		// login does not change it.
		if ( application.userInfo != null ) {
			requestParams.addHeader("user-id", ""
					+ TxbappApplication.getInstance().userInfo.getUser_id());
		}
		if (type == 0) {
			this.queryParams.put("device", "mobile");
		}
	}

	public void applySignature(boolean isSign) {
		applySignatureAt(isSign, 0);
	}

	/**
	 * 应用 sign
	 * 
	 * @param isSign
	 */
	public void applySignatureAt(boolean isSign, long ts) {
		// With ts 0 the timestamp is the device clock in seconds minus serverTimeOffset, and the
		// offset is applied only once appSetting exists; for example, 1000000 with an offset of 5
		// gives "999995". A nonzero ts is sent as given.
		String t = ts == 0 ? String.valueOf( (System.currentTimeMillis() / 1000 - (TxbappApplication.getInstance().appSetting == null ? 0 : TxbappApplication.getInstance().serverTimeOffset) ) ) : String.valueOf(ts);
		if (isSign) {
			// Without isSign the previous snapshot is reused. If no snapshot was ever taken, the
			// loop in computeSign ends inside its try and only the fixed key is hashed.
			sortParams(getQueryParams());
		}
		getRequestParams().setHeader("app-sign", computeSign());
		getRequestParams().setHeader("ts",
				t);

	}

	public void setPage(int page) {
		String _page = String.valueOf(page);
		this.getRequestParams().removeParameter(PAGE);
		this.getRequestParams().addQueryStringParameter(PAGE, _page);
		this.getQueryParams().put(PAGE, _page);
		// The page value changed, so the sign is recomputed over the keys sorted again, so that a
		// page key added since load is signed too.
		this.applySignature(true);
	}

	public Map<String, String> getQueryParams() {
		return queryParams;
	}

	public Map<String, String> getBodyParams() {
		return bodyParams;
	}

	public void load(String uri) {
		this.uri = uri;
		this.requestParams.setUri(uri);
		applyParams();
		applySignature(true);
	}

	public void loadWithTimestamp(String uri, long timestamp) {
		this.uri = uri;
		this.requestParams.setUri(uri);
		applyParams();
		applySignatureAt(true, timestamp);
	}

	/**
	 * Query values go into the URL for both types; body values are attached only for type 1.
	 */
	private void applyParams() {
		for (Entry<String, String> item : getQueryParams().entrySet()) {
			requestParams.addQueryStringParameter(item.getKey(), item.getValue());
		}
		if (type == 1) {
			for (Entry<String, String> item : bodyParams.entrySet()) {
				requestParams.addBodyParameter(item.getKey(), item.getValue());
			}
		}
	}

	/**
	 * Joins the non-blank query parameters in sorted order as key=encoded value, separated by &.
	 * For example, {page=2, device=mobile} gives "device=mobile&page=2", which is lower-cased,
	 * followed by the fixed key, hashed and upper-cased.
	 */
	private String computeSign() {
		StringBuilder preHash = new StringBuilder();
		try {
			// 由uri参数字典序排序构建原始字符串
			int count = 0;
			for (Entry<String, String> entry : sortedParams) {

				if (queryParams.get(entry.getKey()) == null
						|| queryParams.get(entry.getKey()).trim().length() == 0) {
					// 移除最后多余的&
					if (count == getQueryParams().size() - 1 && preHash.length() > 0) {
						preHash.deleteCharAt(preHash.length() - 1);
					}
					count++;
					continue;
				}
				preHash.append(entry.getKey())
						.append("=")
						.append(Uri.encode(queryParams.get(entry.getKey()), "UTF-8"));
				if (count++ != getQueryParams().size() - 1) {
					preHash.append("&");
				}
			}
		} catch (Exception e) {
		}

		// Lower-casing happens before the key is appended, so the key keeps its case; with no
		// non-blank parameters only the key is hashed.
		if (preHash.length() == 0) {
			preHash.append("YOUR_SIGNATURE_KEY");
		} else {
			preHash = new StringBuilder(preHash.toString().toLowerCase());
			preHash.append("YOUR_SIGNATURE_KEY");
		}
		return HashUtils.hash(preHash.toString()).toUpperCase();
	}

	public String getPath() {
		return path;
	}

	public int getMode() {
		return mode;
	}

	public int getType() {
		return type;
	}

	public Class<?> getModelClass() {
		return modelClass;
	}

	public RequestParams getRequestParams() {
		return requestParams;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isFailed() {
		return failed;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void markFailed(String errorMessage) {
		this.failed = true;
		this.errorMessage = errorMessage;
	}

	/**
	 * String.compareTo orders keys by UTF-16 code unit, so "Z" sorts before "a" and "page" sorts
	 * before "pageSize".
	 */
	private List<Entry<String, String>> sortParams(Map<String, String> params) {
		sortedParams = new ArrayList<Entry<String, String>>(params.entrySet());
		Collections.sort(sortedParams,
				new Comparator<Entry<String, String>>() {

					@Override
					public int compare(Entry<String, String> lhs,
							Entry<String, String> rhs) {
						return lhs.getKey().compareTo(rhs.getKey());
					}

				});

		return sortedParams;
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

}
