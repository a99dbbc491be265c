package com.briritor.kernel.connect;

import com.briritor.kernel.callback.FilterCallback;
import com.briritor.kernel.callback.MatchCallback;

/**
 * Turns the bytes a link receives into messages (x9 MessageDispatcher, gh2 CommandDispatcher).
 * The link sets both callbacks so replies can be matched against its pending requests.
 */
public interface PacketDispatcher {
    void handleBytes(byte[] data);

    void setCallback(MatchCallback callback);

    void setInterceptor(FilterCallback interceptor);
}
