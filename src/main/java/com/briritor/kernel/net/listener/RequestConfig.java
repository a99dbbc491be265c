/*
 * Carries per-request settings, namely the result listener, a response class, a tag and a cookie
 * flag, which the callbacks copy when constructed.
 */
package com.briritor.kernel.net.listener;

public class RequestConfig {
	/**
	 * 调试开关
	 */
	public static boolean debug = false;
	public ResultListener listener = null;
	public Class<?> responseClass = null;
	public String tag = null;
	public boolean keepCookies = false;

	@SuppressWarnings("unused")
	public RequestConfig(ResultListener listener) {
		this.listener = listener;
	}

	public boolean isCancelled() {
		if (debug)
			return true;

		return false;
	}
}
