/*
 * Callbacks for a request's lifecycle: start, loading progress, and then a typed success result or
 * a failure cause.
 */
package com.telnonix.ants.response;

/**
 * 响应接口
 */
public interface AntsResponse<T> {
    boolean isProgress();

    void onStart(String action);

    void onSuccess(String action, T t);

    void onLoading(long total, long current);

    void onFailure(String action, Throwable cause);
}
