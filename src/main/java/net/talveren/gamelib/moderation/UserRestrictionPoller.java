/*
 * Fetches the current user restriction from the server after a delay and saves it into the
 * UserRestrictionStorage that KeywordFilter provides. queryUserRestriction only arms a one-shot
 * 90-second timer, calls made while it is pending are merged, and nothing repeats unless
 * queryUserRestriction is called again. Successful replies are written on Core.EXECUTOR, and
 * errors are ignored.
 */
package net.talveren.gamelib.moderation;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.talveren.gamelib.core.Core;
import net.talveren.gamelib.core.http.SignedRequest;
import net.talveren.gamelib.moderation.internal.filtering.UserRestriction;
import net.talveren.gamelib.moderation.internal.filtering.UserRestrictionStorage;
import net.talveren.gamelib.moderation.internal.http.KeywordFilterUrl;

public class UserRestrictionPoller {

    /**
     * 90,000 ms, ninety seconds.
     */
    protected static final int SEND_INTERVAL = 90 * 1000;
    protected static final String USER_RESTRICTION_API_VERSION = "v1.0";

    protected KeywordFilter mFilter;
    protected ScheduledExecutorService mExecutorService;
    protected AtomicBoolean mIsRunning;
    protected UserRestrictionStorage mStorage;

    public UserRestrictionPoller(final KeywordFilter filter) {
        mFilter = filter;
        mStorage = mFilter.getUserRestrictionStorage();
        mIsRunning = new AtomicBoolean();
        mExecutorService = Executors.newScheduledThreadPool(1);
    }

    protected int getInterval() {
        return SEND_INTERVAL;
    }

    AtomicBoolean getIsRunning() {
        return mIsRunning;
    }

    UserRestrictionStorage getStorage() {
        return mStorage;
    }

    public void queryUserRestriction() {
        // No request is sent now; the first one goes out when the timer fires.
        startTimer();
    }

    protected void queryUserRestrictionInternal() {
        if (mFilter != null) {
            final SignedRequest signedRequest = mFilter.getSignedRequest();
            signedRequest.request(
                    "GET",
                    new KeywordFilterUrl(mFilter.getParams()).getUserRestrictionUrl(
                            USER_RESTRICTION_API_VERSION),

                    new UserRestriction.ResponseAdapter(new KeywordFilterListener<UserRestriction>() {

                        @Override
                        public void onSuccess(final UserRestriction response) {
                            // A null reply leaves the stored restriction as it was.
                            if (response == null) {
                                return;
                            }

                            Core.EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {
                                    mStorage.put(response);
                                }
                            });
                        }

                        // Errors are dropped with no retry, so another queryUserRestriction call
                        // is needed.
                        @Override
                        public void onError(final int errorCode, final String message) {
                        }
                    }));
        }

    }

    protected void startTimer() {
        // Only the call that flips the flag from false to true schedules the query.
        if (!mIsRunning.getAndSet(true)) {
            mExecutorService.schedule(new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag before the request lets a call made while the request is
                    // in flight arm the next query.
                    stopTimer();
                    queryUserRestrictionInternal();
                }
            }, getInterval(), TimeUnit.MILLISECONDS);
        }
    }

    protected void stopTimer() {
        mIsRunning.set(false);
    }
}
