package com.brightcove.ssai.data.source;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.vmap.VMAP;

import java.net.URI;

/**
 * Source of VMAP documents fetched asynchronously. Results arrive only through the callback, never
 * as a return value. The two-argument overload lets the implementation pick the timeouts;
 * VMAPHttpDataSource uses 10,000 for both connect and read.
 */
public interface VMAPDataSource {

    /**
     * <p>
     *     Start request for acquiring a {@link VMAP}
     * </p>
     *
     * <p>
     *     To handle the response, {@link SSAICallback} should be provided, which allows access
     *     to the {@link VMAP}
     * </p>
     *
     * @param vmapUrl the complete url including query params, if any
     * @param callback to handle the response
     * @see SSAICallback#onSuccess(Object)
     */
    void getVMAP(@NonNull URI vmapUrl, @NonNull SSAICallback<VMAP> callback);

    /**
     * <p>
     *     Start request for acquiring a {@link VMAP}
     * </p>
     *
     * <p>
     *     To handle the response, {@link SSAICallback} should be provided, which allows access
     *     to the {@link VMAP}
     * </p>
     *
     * @param vmapUrl the complete url including query params, if any
     * @param callback to handle the response
     * @param connectTimeout to be used for connecting resource
     * @param readTimeout to be used for waiting for response
     * @see SSAICallback#onSuccess(Object)
     */
    void getVMAP(@NonNull URI vmapUrl, @NonNull SSAICallback<VMAP> callback, int connectTimeout, int readTimeout);
}
