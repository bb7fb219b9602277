/*
 * Lets app code load pages, register named handlers and step back in history.
 */
package com.x5bridgelibrary.listener;

import com.x5bridgelibrary.jsbridge.BridgeHandler;

public interface X5HandlerListener {

    void loadUrl(String url);

    void registerHandler(String handlerName, BridgeHandler handler);

    void goback(String url);
}
