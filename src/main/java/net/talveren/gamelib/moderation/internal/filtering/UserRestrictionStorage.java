/*
 * Persists one UserRestriction in an app-private file and caches the last value in memory. The
 * file contents are passed through AuthCipher.scramble on write and AuthCipher.descramble on read.
 * getUserRestriction serves the cache and reads the file only while the cache is null. put updates
 * the cache only when no IOException is thrown, and clear removes both the file and the cache.
 * When the file already exists, put writes to a temporary name and renames it over the original.
 */
package net.talveren.gamelib.moderation.internal.filtering;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.talveren.gamelib.core.internal.crypto.AuthCipher;
import net.talveren.gamelib.moderation.internal.IOUtils;

import org.json.JSONException;

public class UserRestrictionStorage
{
    protected static final String FILE_PATH = "restriction.dat";
    protected static final String TEMP_FILE_PATH = "restriction.tmp";

    private Context mContext;
    private UserRestriction mUserRestriction;

    public UserRestrictionStorage(Context context)
    {
        mContext = context;
    }

    public synchronized void initialize()
    {
    }

    /**
     * Deletes the file and the cached value, so getUserRestriction returns null until the next put.
     */
    public synchronized void clear()
    {
        File file = mContext.getFileStreamPath(FILE_PATH);
        if (file.exists()) {
            file.delete();
        }
        mUserRestriction = null;
    }

    /**
     * A parse failure leaves the cache null, so the next call reads and parses the file again.
     */
    public UserRestriction getUserRestriction()
    {
        synchronized (this) {
            if (mUserRestriction != null) {
                return mUserRestriction;
            }
            String contents = readUserRestriction();
            if (contents == null) {
                return null;
            }
            try {
                mUserRestriction = fromFileString(contents);
            } catch (JSONException ex) {
                ex.printStackTrace();
                mUserRestriction = null;
            }
            return mUserRestriction;
        }
    }

    /**
     * A null restriction writes no bytes and sets the cache to null, so the file is left empty.
     */
    public void put(UserRestriction restriction)
    {
        synchronized (this) {
            File original = mContext.getFileStreamPath(FILE_PATH);
            boolean isReplace = original.exists();
            // Only a first-time write goes straight to FILE_PATH. Any later write goes to the temp
            // name first, and the original stays until the rename.
            String filename = (isReplace) ? TEMP_FILE_PATH : FILE_PATH;
            FileOutputStream out = null;
            try {
                out = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                String contents = fileStringOf(restriction);
                if (contents != null) {
                    out.write(contents.getBytes());
                }
                if (isReplace) {
                    File newFile = mContext.getFileStreamPath(TEMP_FILE_PATH);
                    newFile.renameTo(original);
                    // If renameTo failed, this removes the temp file and the old contents remain.
                    // After a successful rename, nothing is left at the temp name.
                    newFile.delete();
                }
                mUserRestriction = restriction;
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                IOUtils.closeQuietly(out);
            }
        }
    }

    /**
     * This method takes no lock itself; getUserRestriction calls it while holding the lock. It
     * returns null both when the file is missing and when reading throws.
     */
    String readUserRestriction()
    {
        File file = mContext.getFileStreamPath(FILE_PATH);
        if (!file.exists()) {
            return null;
        }
        String contents = null;
        FileInputStream in = null;
        try {
            in = mContext.openFileInput(FILE_PATH);
            byte[] buf = new byte[in.available()];
            in.read(buf);
            contents = new String(buf);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
        return contents;
    }

    /**
     * Null input gives null. A JSONException from UserRestriction propagates to
     * getUserRestriction, which then leaves the cache null.
     */
    protected UserRestriction fromFileString(String value) throws JSONException
    {
        UserRestriction restriction = null;
        if (value != null) {
            String json = AuthCipher.descramble(value);
            restriction = new UserRestriction(json);
        }
        return restriction;
    }

    /**
     * Inverse of fromFileString: the JSON text is scrambled before it is written. A null
     * restriction yields null, so put writes nothing.
     */
    protected String fileStringOf(UserRestriction restriction)
    {
        String value = null;
        if (restriction != null) {
            value = restriction.toString();
            value = AuthCipher.scramble(value);
        }
        return value;
    }
}
