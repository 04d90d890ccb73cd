package com.brightcove.ssai.data.source;

/**
 * VMAPHttpDataSource delivers exactly one of these two calls per request.
 */
public interface SSAICallback<T> {

    /**
     * <p>
     *     Perform its {@link SSAICallback} chain.
     * </p>
     *
     * @param result from the fetched resource
     */
    void onSuccess(T result);

    /**
     * Perform its failover action
     *
     * @param error indicates what happened
     */
    void onError(Throwable error);
}
