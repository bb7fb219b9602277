package com.x5bridgelibrary.listener;

import android.graphics.Bitmap;

public interface X5EventListener {

    /**
     * @return id of the view that holds the web view
     */
    int obtainLayoutId();

    void onPageStarted(String url, Bitmap favicon);

    void onPageFinished(String url);
}
