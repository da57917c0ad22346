package com.huawei.hms.support.api.client;

/** Stand-in for the Huawei push client (not served by any registry): receives an asynchronous result. */
public interface ResultCallback<R> {
    void onResult(R result);
}
