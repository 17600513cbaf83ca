/*
 * The constructor reads the two top-level values from the SDK map. It then splits result on '&'
 * and each pair at its first '=' to fill the three fields, unwrapping quotes or braces when asked.
 * Getters return null for anything that was absent.
 */
package com.quadador.wangfei.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The answer of an Alipay authorisation (AuthTask.authV2): its "resultStatus" and "result",
 * where "result" is a list of key=value pairs joined by '&' holding the result code, the auth
 * code and the Alipay user id. "9000" with result code "200" means authorised.
 */
public class AuthResult {

	private String resultStatus;
	private String result;
	private String resultCode;
	private String authCode;
	private String userid;

	/**
	 * @param rawResult      the map authV2 returned
	 * @param removeBrackets strip the quotes or braces a value may be wrapped in
	 */
	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		// A null map leaves every field null.
		if (rawResult == null) {
			return;
		}
		for (Map.Entry<String, String> entry : rawResult.entrySet()) {
			if (TextUtils.equals(entry.getKey(), "resultStatus")) {
				resultStatus = entry.getValue();
			} else if (TextUtils.equals(entry.getKey(), "result")) {
				result = entry.getValue();
			}
		}
		if (result == null) {
			return;
		}
		for (String pair : result.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs with no '=' or an empty key are skipped; splitting at the first '=' keeps any
			// further '=' in the value, so a=b=c gives key a and value b=c.
			if (eq <= 0) {
				continue;
			}
			String key = pair.substring(0, eq);
			String value = pair.substring(eq + 1);
			if (removeBrackets) {
				value = removeBrackets(value);
			}
			if ("result_code".equals(key)) {
				resultCode = value;
			} else if ("auth_code".equals(key)) {
				authCode = value;
			} else if ("user_id".equals(key)) {
				userid = value;
			}
		}
	}

	private String removeBrackets(String str) {
		// Strips one wrapping pair only when both ends match and there are at least two chars:
		// "abc" and {abc} become abc, while "abc} and a lone quote stay as they are.
		if (str.length() >= 2 && (str.startsWith("\"") && str.endsWith("\"")
				|| str.startsWith("{") && str.endsWith("}"))) {
			return str.substring(1, str.length() - 1);
		}
		return str;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getUserid() {
		return userid;
	}
}
