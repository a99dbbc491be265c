package com.briritor.kernel.net.listener;

/**
 * Receives the result of a request.
 *
 */
public interface ResultListener {
	/**
	 * If the interaction was succeeded.
	 * 
	 * @param data - result.
	 */
	void onSuccess(Object data);

	/**
	 * If the interaction was failed.
	 * 
	 * @param cause - cause of error.
	 */
	void onFailure(Object cause);
}
