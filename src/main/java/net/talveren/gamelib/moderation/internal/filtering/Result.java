/*
 * Builds a small JSON record holding a timestamp, a result flag and, for failures, an id. The
 * no-argument constructor marks the record OK; the int constructor marks it NG and stores the id.
 * Both stamp the current time in whole seconds. toString gives the serialized JSON, which
 * ResultStorage persists and later compares string-for-string.
 */
package net.talveren.gamelib.moderation.internal.filtering;

import org.json.JSONException;
import org.json.JSONObject;

public class Result
{
	private static final long DENOMINATOR_TO_SEC = 1000;
	protected static final String KEY_TIMESTAMP = "timestamp";
	protected static final String KEY_RESULT = "result";
	protected static final String KEY_ID = "id";
	protected static final String RESULT_OK = "OK";
	protected static final String RESULT_NG = "NG";
	
	protected JSONObject mJson;
	
	public Result() throws JSONException
	{
		init(RESULT_OK);
	}
	
	public Result(int id) throws JSONException
	{
		init(RESULT_NG);
		mJson.put(KEY_ID, id);
	}
	
	/**
	 * Replaces mJson entirely, so calling it again would drop any id already put.
	 */
	protected void init(String result) throws JSONException {
		mJson = new JSONObject();
		mJson.put(KEY_TIMESTAMP, getCurrentTimestamp());
		mJson.put(KEY_RESULT, result);
	}
	
	public String toString()
	{
		return mJson.toString();
	}
	
	public static long getCurrentTimestamp()
	{
		// Integer division truncates: 12999 ms gives 12.
		return System.currentTimeMillis() / DENOMINATOR_TO_SEC;
	}
	
	public static long extractTimestamp(JSONObject json) throws JSONException {
		return json.getLong(KEY_TIMESTAMP);
	}

	/**
	 * Returns null instead of throwing when the value can't be read as a string.
	 */
	String getTimestamp() {
		String timestamp;
		try {
			timestamp = mJson.getString(KEY_TIMESTAMP);
		} catch (JSONException ex) {
			ex.printStackTrace();
			timestamp = null;
		}
		return timestamp;
	}
}
