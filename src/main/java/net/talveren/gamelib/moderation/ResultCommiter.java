/*
 * Batches filtering Results and posts them to the filtering-commit endpoint. add stores each
 * result on Core.EXECUTOR and arms a one-shot timer. When the timer fires, the flag is cleared and
 * submit reads all stored results, drops and deletes those older than ACTIVE_TIME, and posts the
 * rest as a results array. On success the posted entries are removed and the timer is rearmed if
 * others remain. On error the timer is rearmed so the same entries are retried, and mIsPolling is
 * the guard every rearm checks before scheduling.
 */
package net.talveren.gamelib.moderation;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.talveren.gamelib.core.Core;
import net.talveren.gamelib.core.http.SignedRequest;
import net.talveren.gamelib.moderation.internal.filtering.Result;
import net.talveren.gamelib.moderation.internal.filtering.ResultStorage;
import net.talveren.gamelib.moderation.internal.http.KeywordFilterUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResultCommiter {

    private static final String TAG = ResultCommiter.class.getSimpleName();

    /**
     * 180,000 ms, three minutes between arming and submitting.
     */
    protected static final int COMMIT_INTERVAL = (60 * 3) * 1000;

    /**
     * 86,400, subtracted from Result.getCurrentTimestamp() to form the cutoff passed to
     * trimExpiredResults.
     */
    protected static final int ACTIVE_TIME = 24 * 60 * 60; // 1 day
    protected static final String FILTERING_COMMIT_API_VERSION = "v1.0";

    protected KeywordFilter mFilter;
    protected ResultStorage mStorage;
    protected ScheduledExecutorService mExecutorService;
    protected AtomicBoolean mIsPolling;

    public ResultCommiter(final KeywordFilter filter) {
        mFilter = filter;
        mStorage = new ResultStorage(mFilter.getContext());
        mIsPolling = new AtomicBoolean();
        mExecutorService = Executors.newScheduledThreadPool(1);
    }

    public void add(final Result result) {
        if (result != null) {
            Core.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    addResult(result);
                }
            });
            // The timer starts at once while the storage write runs on the shared executor.
            startTimer();
        }
    }

    protected void addResult(final Result result) {
        mStorage.add(result);
    }

    protected int getInterval() {
        return COMMIT_INTERVAL;
    }

    AtomicBoolean getIsPolling() {
        return mIsPolling;
    }

    ResultStorage getStorage() {
        return mStorage;
    }

    void removeResults(final JSONArray activeResults) {
        mStorage.removeResults(activeResults);
    }

    protected void startTimer() {
        // Only the call that flips the flag from false to true schedules, so many adds inside one
        // interval lead to a single submission.
        if (!mIsPolling.getAndSet(true)) {
            mExecutorService.schedule(new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag before submitting lets results added during the request
                    // arm the next timer.
                    stopTimer();
                    submit();
                }
            }, getInterval(), TimeUnit.MILLISECONDS);
        }
    }

    protected void stopTimer() {
        mIsPolling.set(false);
    }

    public void submit() {
        if (mStorage != null) {
            final JSONArray array = mStorage.readResults();
            if (array.length() > 0) {
                submit(array);
            } else {
                // With nothing stored, the flag is cleared so the next add can arm the timer
                // again.
                stopTimer();
            }
        }
    }

    protected void submit(JSONArray activeResults) {
        if (mFilter != null) {
            final SignedRequest signedRequest = mFilter.getSignedRequest();

            final JSONObject entity = new JSONObject();
            try {
                // Trimming also deletes expired entries from storage, so they are never posted.
                activeResults =
                        trimExpiredResults(activeResults, Result.getCurrentTimestamp()
                                - ACTIVE_TIME);
                entity.put("results", activeResults);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            signedRequest.setEntity(entity.toString());

            // Only the entries actually posted are captured, so success removes exactly those and
            // keeps anything added meanwhile.
            final JSONArray committedResults = activeResults;
            signedRequest.request(
                    "POST",
                    new KeywordFilterUrl(mFilter.getParams()).getFilteringCommitUrl(
                            FILTERING_COMMIT_API_VERSION),
                    new KeywordFilterResponseAdapter<KeywordFilterResponse>(
                            TAG,
                            new KeywordFilterListener<KeywordFilterResponse>() {
                                @Override
                                public void onSuccess(final KeywordFilterResponse response) {
                                    stopTimer();
                                    Core.EXECUTOR.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            mStorage.removeResults(committedResults);
                                            // Results stored while the request was in flight keep
                                            // the cycle going.
                                            if (mStorage.readResults().length() > 0) {
                                                startTimer();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(final int errorCode, final String message) {
                                    // Nothing is removed, so the same stored results are read
                                    // again when the rearmed timer fires.
                                    startTimer();
                                }
                            }) {
                        @Override
                        protected KeywordFilterResponse toKeywordFilterResponse(
                                final String responseBody) throws JSONException {
                            // The reply body is not needed, so onSuccess receives null.
                            return null;
                        }
                    });
        }
    }

    /**
     * Keeps results whose extracted timestamp is at or after the cutoff. For a cutoff of 1000,
     * entries at 1000 and 1200 stay, while one at 999 is removed from storage and left out of the
     * returned array.
     */
    protected JSONArray trimExpiredResults(final JSONArray results, final long expired)
            throws JSONException {
        final JSONArray activeResults = new JSONArray();
        final JSONArray expiredResults = new JSONArray();

        final int length = results.length();
        for (int i = 0; i < length; i++) {
            final JSONObject result = results.getJSONObject(i);
            if (expired <= Result.extractTimestamp(result)) {
                activeResults.put(result);
            } else {
                expiredResults.put(result);
            }
        }

        if (expiredResults.length() > 0) {
            removeResults(expiredResults);
        }

        return activeResults;
    }
}
