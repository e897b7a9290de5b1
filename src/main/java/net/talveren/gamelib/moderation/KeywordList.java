/*
 * Parses a keyword-list reply into a timestamp string and an array of Keyword objects. It also
 * supplies a ResponseAdapter that builds the list from a raw body for the HTTP layer.
 */
package net.talveren.gamelib.moderation;

import org.json.JSONArray;
import org.json.JSONException;

class KeywordList extends KeywordFilterResponse {

    private static final String TAG = KeywordList.class.getSimpleName();

    protected static final String KEYWORDS = "keywords";
    protected static final String TIMESTAMP = "timestamp";

    protected String mTimestamp = null;
    protected Keyword mKeywords[] = null;

    protected KeywordList(final String responseBody) throws JSONException {
        super(responseBody);

        // The timestamp field is required, and without it the constructor throws JSONException.
        mTimestamp = getEntry().getString(TIMESTAMP);

        // The keywords array is optional, and when it is absent getKeywords returns null rather
        // than an empty array.
        final JSONArray keywordArray = getEntry().optJSONArray(KEYWORDS);
        if (keywordArray != null) {
            final int length = keywordArray.length();

            mKeywords = new Keyword[length];

            for (int i = 0; i < length; i++) {
                // A single malformed element throws and aborts the whole list.
                mKeywords[i] = new Keyword(keywordArray.getJSONObject(i));
            }
        }
    }

    public Keyword[] getKeywords() {
        return mKeywords;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public static class ResponseAdapter extends
            KeywordFilterResponseAdapter<KeywordList> {

        public ResponseAdapter(final KeywordFilterListener<KeywordList> listener) {
            super(TAG, listener);
        }

        @Override
        protected KeywordList toKeywordFilterResponse(final String responseBody)
                throws JSONException {
            return new KeywordList(responseBody);
        }
    }

}
