/*
 * Sends each tracking event's URI as an HTTP GET through HttpService on an AsyncTask background
 * thread, then reports the outcome through the callback on completion. Each track call copies the
 * list into an array and starts a new task. doInBackground sends the requests one at a time and
 * keeps going after a failure, sorting the events into succeeded and failed lists. onPostExecute
 * calls onError when the exception reports failed URIs, then onSuccess when at least one event
 * succeeded, so a mixed batch triggers both callbacks.
 */
package com.brightcove.ssai.tracking;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.brightcove.player.network.HttpService;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.exception.TrackingException;

import java.util.ArrayList;
import java.util.List;

/**
 * A remote datasource that sends tracking events through HTTP GET requests
 */
public class RemoteTrackerDatasource implements TrackerDatasource {

    private static final String TAG = RemoteTrackerDatasource.class.getSimpleName();

    public static TrackerDatasource create(@NonNull HttpService httpService) {
        return new RemoteTrackerDatasource(httpService);
    }

    private RemoteTrackerDatasource(@NonNull HttpService httpService) {
        this.mHttpService = httpService;
    }

    @Override
    public void track(@NonNull List<TrackingEvent> trackingEvents, @NonNull SSAICallback<List<TrackingEvent>> ssaiCallback) {
        // The array copy fixes this batch, so later changes to the caller's list do not affect it.
        new GetTrackingResource(mHttpService, ssaiCallback).execute(trackingEvents.toArray(new TrackingEvent[0]));
    }

    /**
     * Static nested class, so the task holds no reference to the outer datasource, only to the
     * service and callback passed in.
     */
    private static class GetTrackingResource extends AsyncTask<TrackingEvent, Void, AsyncTaskResult<List<TrackingEvent>, TrackingException>> {

        @NonNull
        private final HttpService httpService;
        @NonNull
        private final SSAICallback<List<TrackingEvent>> callback;

        private GetTrackingResource(
                @NonNull HttpService httpService,
                @NonNull SSAICallback<List<TrackingEvent>> callback
        ) {
            this.httpService = httpService;
            this.callback = callback;
        }

        @Override
        protected AsyncTaskResult<List<TrackingEvent>, TrackingException> doInBackground(TrackingEvent... endpoints) {

            List<TrackingEvent> failedTrackingEvents = new ArrayList<>();
            List<TrackingEvent> successTrackingEvents = new ArrayList<>();

            for (TrackingEvent trackingEvent : endpoints) {
                try {
                    // Any exception from the request counts as a failure for this event alone; the
                    // loop moves on to the next event.
                    httpService.doGetRequest(trackingEvent.getUri());
                    successTrackingEvents.add(trackingEvent);
                } catch (Exception e) {
                    String msgToPrint = "Error tracking uri: ";

                    // Guards the log message only; the event is recorded as failed whether or not
                    // it or its URI is null.
                    if (trackingEvent != null && trackingEvent.getUri() != null) {
                        msgToPrint += trackingEvent.getUri() + " " + e;
                    } else {
                        msgToPrint += e.toString();
                    }

                    Log.e(TAG, msgToPrint);
                    failedTrackingEvents.add(trackingEvent);
                }
            }

            // The failed list is wrapped in an exception even when it is empty; onPostExecute
            // decides whether to report it.
            return AsyncTaskResult.create(successTrackingEvents, new TrackingException(failedTrackingEvents));
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<TrackingEvent>, TrackingException> result) {
            TrackingException exception = result.getError();
            List<TrackingEvent> trackingEvents = result.getResult();
            // Errors are reported before successes, and only when the exception reports failed
            // URIs.
            if (exception != null && exception.hasFailedUris()) {
                callback.onError(exception);
            }
            // onSuccess is skipped entirely when no request succeeded.
            if (trackingEvents != null && !trackingEvents.isEmpty()) {
                callback.onSuccess(trackingEvents);
            }
        }
    }

    private final HttpService mHttpService;

}
