package com.x5bridgelibrary.jsbridge;

/**
 * Answers one named call of the page; it runs on the main thread.
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
