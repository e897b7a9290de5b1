/*
 * Holds one keyword entry read from a JSON object: its id, type, rank, raw word, and a normalized
 * copy of the word made by TextNormalizer, all exposed through read-only getters.
 */
package net.talveren.gamelib.moderation;

import net.talveren.gamelib.moderation.internal.TextNormalizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keyword definition class
 * 
 */
class Keyword {

    protected static final String KEY_ID = "id";
    protected static final String KEY_RANK = "rank";
    protected static final String KEY_WORD = "keyword";
    protected static final String KEY_TYPE = "type";

    protected int mId;
    protected int mRank;
    protected int mType;
    protected String mWord;
    protected String mNormalizedWord;

    /**
     * All four keys are required, so getInt and getString throw JSONException when one is missing
     * or has the wrong type. The normalized form is computed once here and never refreshed.
     */
    protected Keyword(JSONObject object) throws JSONException {
        mId = object.getInt(KEY_ID);
        mType = object.getInt(KEY_TYPE);
        mRank = object.getInt(KEY_RANK);

        mWord = object.getString(KEY_WORD);
        mNormalizedWord = new TextNormalizer().changeNormalizedText(object.getString(KEY_WORD));
    }

    public int getId() {
        return mId;
    }

    public String getNormalizedWord() {
        return mNormalizedWord;
    }

    public int getRank() {
        return mRank;
    }

    public int getType() {
        return mType;
    }

    public String getWord() {
        return mWord;
    }

}
