package com.huawei.hms.api;

/** Stand-in for the Huawei push client (not served by any registry): why a connection failed. */
public class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
