/*
 * Turns an HTTP reply into KeywordFilterListener callbacks. The subclass's toKeywordFilterResponse
 * parses the body first, and onSuccess is reached only by a status of 200 with a body that parses.
 * Every other outcome tries to read code and message fields from the body as JSON and passes them
 * to onError. If the listener is null, the result is dropped without notice.
 */
package net.talveren.gamelib.moderation;

import net.talveren.gamelib.core.http.HttpResponse;
import net.talveren.gamelib.core.http.ResponseListener;
import net.talveren.gamelib.core.internal.GLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KeywordFilterResponseAdapter<T extends KeywordFilterResponse> implements
        ResponseListener {

    protected KeywordFilterListener<T> mListener;
    protected String mTag;

    public KeywordFilterResponseAdapter(final String tag, final KeywordFilterListener<T> listener) {
        mTag = tag;
        mListener = listener;
    }

    @Override
    public void onResponse(final HttpResponse response, final String responseBody) {
        GLog.i(mTag, "Response body:" + responseBody);

        // 400 is the default so a null response can never count as success.
        int statusCode = 400;
        int errorCode = 0;
        String message = responseBody;

        if (response != null) {
            statusCode = response.getStatusCode();
        } else {
            errorCode = 1000; // Network error
            message = "Network error";
        }

        if (message == null) {
            message = "";
        }

        T entry = null;
        try {
            // Parsing runs before the status check, so a 200 reply whose body fails to parse falls
            // through to the error path.
            entry = toKeywordFilterResponse(message);

            if (statusCode == 200) {
                // Success response
                if (mListener != null) {
                    mListener.onSuccess(entry);
                }
                return;
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        // Error response
        try {
            // Error case contains {code:.., message:..}
            final JSONObject json = new JSONObject(message);
            // If the body is not JSON with these fields, the earlier values stand: code 0 and the
            // raw body for a server reply, or 1000 and the network message for a null response.
            errorCode = json.getInt("code");
            message = json.getString("message");
        } catch (final JSONException e) {
            // ignore (Unable to parse errorCode and message from response body)
        }

        if (mListener != null) {
            mListener.onError(errorCode, message);
        }

    }

    protected abstract T toKeywordFilterResponse(final String responseBody) throws JSONException;
}
