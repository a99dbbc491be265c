package com.briritor.kernel.net.listener;

import java.util.ArrayList;

/**
 * Suports handling of Cookies.
 */
public interface CookieListener extends ResultListener {
	/**
	 * Handles the cookies.
	 * 
	 * @param cookies - a list of cookies needed to parse and save.
	 */
	void onCookies(ArrayList<String> cookies);
}
