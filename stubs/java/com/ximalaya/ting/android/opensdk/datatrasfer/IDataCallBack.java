// Stand-in for the radio SDK (stubs/): the callback of CommonRequest's data calls.
package com.ximalaya.ting.android.opensdk.datatrasfer;

/**
 * Receives the answer of one data call, on the main thread.
 */
public interface IDataCallBack<T> {

    void onSuccess(T object);

    void onError(int code, String message);
}
