package com.callalin.constant;

/**
 * @description Consent
 */
public abstract class Consent {
    //success
    public static final String SUCCESS = "success";
    //default
    public static final String DEFAULT = "default";
    //cancel
    public static final String CANCEL = "cancel";
    // splash time
    public static final int SPLASH_TIME = 2000;
    //kaelina flag
    public static final String DUMMY_FLAG="KAELINA_FLAG";
    //default MAC_ADDRESS
    public static final String DEFAULT_MAC_ADDRESS="02:00:00:00:00:00";
    //mock return
    public static final String FAKE_DUMMY_RESPONSE="{\"isTest\":0,\"code\":1000,\"content\":\"success\"" +
            ",\"data\":{\"userId\":\"KAELINA_FLAG\"" +
            ",\"sessionId\":\"KAELINA_FLAG\"}}";
}
