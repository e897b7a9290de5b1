/*
 * Tests the ID bridge. The TTID must be 64 lowercase hex characters, stay the same across calls,
 * and be saved under uuid only in encrypted form; a value already saved is returned instead of a
 * new one. The file also checks the hash of empty input and a password-based encryption round
 * trip.
 */
package jp.co.jalmevik.android.aries.idManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.jalmevik.android.aries.purchase.activity.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdManagerTest {

	@Test
	public void ttidIsStableAndStoredOnlyEncrypted() {
		Context context = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
		// The preference file name passed here is the one read back below.
		IdManagerUnityBrigde.initializeApplicationValues(false, "IdPrefs");

		String ttid = IdManagerUnityBrigde.getTTID();
		assertTrue(ttid, ttid.matches("[0-9a-f]{64}"));
		assertEquals(ttid, IdManagerUnityBrigde.getTTID());

		SharedPreferences preferences = context.getSharedPreferences("IdPrefs", Context.MODE_PRIVATE);
		String stored = preferences.getString("uuid", "");
		// The saved string must be neither empty nor the plain TTID.
		assertFalse(stored.isEmpty() || stored.contains(ttid));
		assertEquals(ttid, Encryption.decryptString(stored, "", Encryption.getKey(context), false));

		// The stored value wins over one made anew.
		String other = CommonIDUtils.getHash("other");
		// commit writes before returning, so the next getTTID sees the replaced value.
		preferences.edit().putString("uuid", Encryption.encryptString(other, "", Encryption.getKey(context), false)).commit();
		assertEquals(other, IdManagerUnityBrigde.getTTID());
	}

	@Test
	public void emptyInputHashesToTheFallback() {
		assertEquals("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@", CommonIDUtils.getHash(""));
	}

	@Test
	public void passwordRoundTripGivesTheTextBack() {
		String encrypted = Encryption.encryptString("friend code 4821", "0123456789abcdef", null, true);
		assertEquals("friend code 4821", Encryption.decryptString(encrypted, "0123456789abcdef", null, true));
	}
}
