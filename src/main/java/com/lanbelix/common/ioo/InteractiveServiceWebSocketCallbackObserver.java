/*
 * Service-side callbacks for a parsed channel message and for a socket failure.
 */
package com.lanbelix.common.ioo;

public interface InteractiveServiceWebSocketCallbackObserver {
    void onUpdateSocket(InteractiveMessage message);
    void onErrorSocket();
}
