/*
 * Keeps the latest KeywordList in a private app file laid out as an 8-byte timestamp header
 * followed by the AuthCipher-scrambled text of the list, and caches that timestamp in memory.
 * initialize reads only the header, so exist and getTimestamp work without loading the list.
 * getKeywordList reads and parses the full file, put writes a new file and clear removes it.
 * Public access to the file and the cached timestamp is guarded by the instance lock.
 */
package net.talveren.gamelib.moderation;

import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.talveren.gamelib.core.internal.crypto.AuthCipher;
import net.talveren.gamelib.moderation.internal.IOUtils;

import org.json.JSONException;

class KeywordStorage {
    protected static final String FILE_PATH = "kwlt";
    protected static final String TEMP_FILE_PATH = "kwlt.tmp";

    protected Context mContext;
    protected String mTimestamp;

    public KeywordStorage(final Context context) {
        mContext = context;
    }

    /**
     * Resetting the timestamp makes exist return false until the next put or initialize.
     */
    public synchronized void clear() {
        final File file = mContext.getFileStreamPath(FILE_PATH);
        if (file.exists()) {
            file.delete();
        }
        mTimestamp = null;
    }

    public boolean exist() {
        synchronized (this) {
            return !TextUtils.isEmpty(mTimestamp);
        }
    }

    /**
     * Storage depends on the list's toString text being something the KeywordList constructor in
     * fromFileString can parse back.
     */
    protected String fileStringOf(final KeywordList keywordList) {
        return keywordList != null ? AuthCipher.scramble(keywordList.toString()) : null;
    }

    protected KeywordList fromFileString(final String content) throws JSONException {
        KeywordList keywordList = null;
        if (content != null) {
            final String string = AuthCipher.descramble(content);
            keywordList = new KeywordList(string);
        }
        return keywordList;
    }

    public KeywordList getKeywordList() {
        KeywordList list = null;
        synchronized (this) {
            final String content = readKeywordList();
            try {
                list = fromFileString(content);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public String getTimestamp() {
        synchronized (this) {
            return mTimestamp;
        }
    }

    /**
     * IOUtils turns the header's eight bytes into a long, which is stored as its decimal text. A
     * missing file or a read error leaves the cached timestamp unchanged.
     */
    public void initialize() {
        synchronized (this) {
            final File file = mContext.getFileStreamPath(FILE_PATH);
            if (file.exists()) {
                FileInputStream input = null;
                try {
                    input = mContext.openFileInput(FILE_PATH);

                    final byte[] timestampB = new byte[8];
                    input.read(timestampB);
                    mTimestamp = String.valueOf(IOUtils
                            .bytesToLong(timestampB));
                } catch (final IOException e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(input);
                }
            }
        }
    }

    public void put(final KeywordList keywordList) {
        synchronized (this) {
            final File file = mContext.getFileStreamPath(FILE_PATH);
            final boolean exist = file.exists();

            // When a file already exists, the new data goes to a temporary file that is then
            // renamed over the original, so the current file is not truncated first.
            String fileName = FILE_PATH;
            if (exist) {
                fileName = TEMP_FILE_PATH;
            }

            FileOutputStream output = null;
            try {
                output = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                final String content = fileStringOf(keywordList);
                if (content != null) {
                    // The timestamp must be a decimal long, or Long.parseLong throws
                    // NumberFormatException, which this method does not catch.
                    output.write(IOUtils.longToBytes(Long.parseLong(keywordList.getTimestamp())));
                    output.write(content.getBytes());
                }
                if (exist) {
                    final File temp = mContext.getFileStreamPath(TEMP_FILE_PATH);
                    temp.renameTo(file);
                    temp.delete();
                }
                mTimestamp = keywordList.getTimestamp();
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(output);
            }
        }
    }

    /**
     * Not synchronized itself; getKeywordList calls it under the lock. Besides returning the text
     * after the header, it refreshes the cached timestamp from that header. The body length is
     * taken from available() after the header has been read.
     */
    String readKeywordList() {
        final File file = mContext.getFileStreamPath(FILE_PATH);
        if (!file.exists()) {
            return new String();
        }

        Closeable closeable = null;
        FileInputStream input = null;
        String content = null;
        try {
            input = mContext.openFileInput(FILE_PATH);
            closeable = input;
            final byte[] timestampB = new byte[8];
            input.read(timestampB);
            final byte[] contentB = new byte[input.available()];
            input.read(contentB);
            content = new String(contentB);
            mTimestamp = String.valueOf(IOUtils.bytesToLong(timestampB));
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(closeable);
        }
        return content;
    }
}
