package com.quadador.wangfei.http;

/**
 * 回调的通用能力
 */
public abstract class ICommCallback<T> {

    /**
     * 请求成功
     */
    public abstract void onSucceed(T result);


    /**
     * 请求失败
     */
    public abstract void onFailed(Throwable ex);

    /**
     * 请求完成
     */
    public void onComplete() {
    }

    /**
     * 请求进度回调
     */
    public void onDownloading(long totalSize, long currentSize) {
    }
}
