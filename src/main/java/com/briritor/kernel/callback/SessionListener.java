/*
 * Session lifecycle callbacks that SessionManager invokes through its Handler for start, removal,
 * error, ready and closed states.
 */
package com.briritor.kernel.callback;

public interface SessionListener {

    /**
     * 连接上了
     */
    public void onSessionStart(String s);

    /**
     * 断开连接
     */
    public void onSessionRemove(String s);

    public void onSessionError(String errMsg);


    public void onSessionReady();

    public void onSessionClosed();

}
