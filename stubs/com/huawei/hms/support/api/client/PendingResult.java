package com.huawei.hms.support.api.client;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Huawei push client (not served by any registry): a result handed to its callback
 * on the main thread's next turn.
 */
public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(mResult));
    }
}
