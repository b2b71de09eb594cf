/*
 * Carries the outcome of parsing one response in ApiClient.parseResponse: a status code, an error
 * message for failures and the decoded payload.
 */
package com.tellalia.txb.erge.data.remote;

public class ApiResult {

	// 0 请求失败
	// 1 data[]存在
	// 2 data[]不存在

	private int code;
	private String message;
	private Object data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
