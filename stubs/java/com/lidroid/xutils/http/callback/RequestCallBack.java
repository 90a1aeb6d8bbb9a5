// Stands in for xUtils' request callback (com.lidroid.xutils.http.callback.RequestCallBack):
// called on the main thread, with the response on success or the failure and its message.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Only the two outcomes exist here, while xUtils' RequestCallBack also has onStart, onLoading and
 * onCancelled hooks.
 */
public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
