package com.x5bridgelibrary.jsbridge;

/**
 * Hands a reply to the responseCallback that the page gave with its call.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
