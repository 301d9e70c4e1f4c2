// Stands in for xUtils 2's HttpHandler: the running download that HttpUtils.download hands back; after cancel() its callback hears nothing more.
package com.lidroid.xutils.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    /** Passes each call on to callBack until cancel(). */
    public RequestCallBack<T> guard(final RequestCallBack<T> callBack) {
        return new RequestCallBack<T>() {
            @Override
            public void onStart() {
                if (!cancelled) {
                    callBack.onStart();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (!cancelled) {
                    callBack.onLoading(total, current, isUploading);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<T> responseInfo) {
                if (!cancelled) {
                    callBack.onSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (!cancelled) {
                    callBack.onFailure(error, msg);
                }
            }
        };
    }
}
