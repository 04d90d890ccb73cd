/*
 * Holds an optional result and an optional error in one value, so a background task can return
 * both at once; either may be null.
 */
package com.brightcove.ssai.tracking;

import androidx.annotation.Nullable;

/**
 * Return object for onPostExecute from async task RemoteTrackerDatasource.GetTrackingResource
 */
public class AsyncTaskResult<R, E> {
    private final R mResult;
    private final E mError;

    public static <RT, ET> AsyncTaskResult<RT, ET> create(@Nullable RT result, @Nullable ET error) {
        return new AsyncTaskResult<>(result, error);
    }

    private AsyncTaskResult(R result, E error) {
        mResult = result;
        mError = error;
    }

    @Nullable
    public R getResult() {
        return mResult;
    }

    @Nullable
    public E getError() {
        return mError;
    }
}
