/*
 * Fetches a VMAP over HTTP on an AsyncTask. getVMAP stores the timeouts and callback in fields and
 * starts a task that downloads the document, builds it and parses it off the main thread.
 * onPostExecute then hands either the error or the parsed VMAP to the stored callback. The fields
 * are shared by every task this instance starts, so a later call replaces the callback and
 * timeouts that earlier, unfinished tasks will read.
 */
package com.brightcove.ssai.data.source;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.network.HttpService;
import com.brightcove.ssai.tracking.AsyncTaskResult;

import java.net.URI;

/**
 * Implementation of fetching {@link VMAP} from a network resource through a url following HTTP protocol
 */
public class VMAPHttpDataSource implements VMAPDataSource {

    private SSAICallback<VMAP> mVMAPCallback;
    private int connectTimeout;
    private int readTimeout;

    @Override
    public void getVMAP(@NonNull URI vmapUrl, @NonNull SSAICallback<VMAP> callback) {
        // The two-argument form delegates with a connect timeout and a read timeout of 10,000
        // each.
        getVMAP(vmapUrl, callback, 10_000, 10_000);
    }

    @Override
    public void getVMAP(@NonNull URI vmapUrl, @NonNull SSAICallback<VMAP> callback, int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.mVMAPCallback = callback;

        new GetVMAPTask().execute(vmapUrl);
    }


    @SuppressLint("StaticFieldLeak")
    private class GetVMAPTask extends AsyncTask<URI, Void, AsyncTaskResult<VMAP, Exception>> {

        @Override
        protected AsyncTaskResult<VMAP, Exception> doInBackground(URI... uris) {
            // Exactly one URI is accepted; with zero or several, no request is made and no error
            // is set, so onPostExecute takes the onSuccess branch.
            URI vmapUrl = (null != uris && 1 == uris.length) ? uris[0] : null;
            VMAP vmap = null;
            Exception error = null;
            if (null != vmapUrl) {
                HttpService httpService = new HttpService(connectTimeout, readTimeout);
                try {
                    String vmapXml = httpService.doGetRequest(vmapUrl);
                    vmap = new VMAP(vmapXml);
                    vmap.parse();
                } catch (Exception e) {
                    // Failures from the request, the VMAP constructor or parse are captured rather
                    // than thrown, so they reach onError on the main thread.
                    error = e;
                }
            }
            return AsyncTaskResult.create(vmap, error);
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<VMAP, Exception> result) {
            if (result.getError() != null) {
                mVMAPCallback.onError(result.getError());
            } else {
                mVMAPCallback.onSuccess(result.getResult());
            }
        }
    }
}
