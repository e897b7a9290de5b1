/*
 * Keeps Result records as a single JSON array in an app-private file. add reads the whole array,
 * appends one record and rewrites the file. removeResults rewrites the file without the matching
 * entries, and clear deletes the file. add and removeResults do their read-modify-write while
 * holding this instance's lock, which readResults and clear also take. A missing, empty or
 * unparseable file reads as an empty array, so the next write replaces it.
 */
package net.talveren.gamelib.moderation.internal.filtering;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.talveren.gamelib.moderation.internal.IOUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultStorage
{
	protected static final String FILE_PATH = "commit_list.dat";
	
	private Context mContext;

	public ResultStorage(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Rebuilding the object from result.toString() stores a separate JSONObject. A null result is
	 * ignored. If parsing fails, the record is not written and only a stack trace is printed.
	 */
	public synchronized void add(Result result)
	{
		if (result != null) {
			// readResults locks on this again; Java monitors are reentrant, so this doesn't block.
			JSONArray results = readResults();
			try {
				JSONObject json = new JSONObject(result.toString());
				results.put(json);
				writeResults(results);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public void clear()
	{
		synchronized (this) {
			File file = mContext.getFileStreamPath(FILE_PATH);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	public JSONArray readResults()
	{
		synchronized (this) {
			JSONArray results = null;
			File commitList = mContext.getFileStreamPath(FILE_PATH);
			if (commitList.exists()) {
				FileInputStream input = null;
				try {
					input = mContext.openFileInput(FILE_PATH);
					int size = input.available();
					if (size > 0) {
						byte[] buf = new byte[size];
						input.read(buf);
						// Decodes with the default charset, matching getBytes() in writeResults.
						String jsonStr = new String(buf);
						results = new JSONArray(jsonStr);
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (JSONException ex) {
					ex.printStackTrace();
				} finally {
					IOUtils.closeQuietly(input);
				}
			}
			
			// Every failure path above ends here, so callers never receive null.
			if (results == null) {
				results = new JSONArray();
			}
			return results;
		}
	}
	
	/**
	 * Drops one stored record for each target that equals it, so a record added in the same second
	 * as a removed one, even with the same contents, stays.
	 */
	public void removeResults(JSONArray removeTargets)
	{
		synchronized (this) {
			JSONArray currentResults = readResults();
			JSONArray newResults = new JSONArray();
			// One flag per target makes each target remove at most one stored record. With two
			// identical stored records and one matching target, the first is dropped and the
			// second kept.
			boolean[] removed = new boolean[removeTargets.length()];
			
			int currentSize = currentResults.length();
			for (int i = 0; i < currentSize; ++i) {
				try {
					JSONObject currentResult = currentResults.getJSONObject(i);
					// If a stored record or a target lacks a timestamp, the exception skips this
					// record. It is then never copied into newResults and is dropped from the
					// file.
					String currentTimestamp = currentResult.getString(Result.KEY_TIMESTAMP);
					boolean removeTarget = false;
					final int LAST = removeTargets.length();
					for (int j = 0; j < LAST; ++j) {
						JSONObject target = removeTargets.getJSONObject(j);
						String removeTimestamp = target.getString(Result.KEY_TIMESTAMP);
						// The timestamp check runs before the full string comparison. A match
						// needs both the same timestamp and identical serialized JSON.
						if (!removed[j] && currentTimestamp.equals(removeTimestamp)
								&& currentResult.toString().equals(target.toString())) {
							removed[j] = true;
							removeTarget = true;
							break;
						}
					}
					
					if (!removeTarget) {
						newResults.put(currentResult);
					}
					
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
			
			writeResults(newResults);
		}
	}
	
	/**
	 * This method takes no lock itself; add and removeResults call it while already holding this
	 * instance's lock. Without MODE_APPEND, openFileOutput replaces the previous contents, so the
	 * file always holds exactly the array passed in.
	 */
	void writeResults(JSONArray results)
	{
		if (results != null) {
			FileOutputStream out = null;
			try {
				out = mContext.openFileOutput(FILE_PATH, Context.MODE_PRIVATE);
				out.write(results.toString().getBytes());
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				IOUtils.closeQuietly(out);
			}
		}
	}
}
