/*
 * Tests the launcher activity that plays Unity's player. Starting it sets
 * UnityPlayer.currentActivity, and it is the package's launch target. PermissionManager requests
 * go through it with request code 0, and their results reach Unity as log lines. An activity
 * result that the payment code does not take leaves no Purchase log.
 */
package jp.co.jalmevik.android.aries.purchase.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {

	@Test
	public void launcherStartSetsCurrentActivity() {
		UnityPlayerNativeActivity activity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
		assertSame(activity, UnityPlayer.currentActivity);
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		// The manifest must name this class as the launcher activity.
		assertEquals(UnityPlayerNativeActivity.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void permissionRequestAndResults() {
		UnityPlayerNativeActivity activity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
		assertFalse(PermissionManager.hasPermission(Manifest.permission.CAMERA));
		PermissionManager.requestPermission(Manifest.permission.CAMERA);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Request code 0 is the code whose results the activity reports back.
		assertEquals(0, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);

		String[] camera = {Manifest.permission.CAMERA};
		// A granted result sends OnPermit, and a denied one sends NotPermit.
		activity.onRequestPermissionsResult(0, camera, new int[] {PackageManager.PERMISSION_GRANTED});
		activity.onRequestPermissionsResult(0, camera, new int[] {PackageManager.PERMISSION_DENIED});
		// Empty arrays also count as not permitted.
		activity.onRequestPermissionsResult(0, new String[0], new int[0]);
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		assertEquals(List.of("UniAndroidPermission.OnPermit()", "UniAndroidPermission.NotPermit()",
				"UniAndroidPermission.NotPermit()"), messages);

		// hasPermission reads the real grant state, not the results passed to the activity above.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertTrue(PermissionManager.hasPermission(Manifest.permission.CAMERA));
	}

	@Test
	public void activityResultNotTakenByPaymentReachesTheBase() {
		UnityPlayerNativeActivity activity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
		// Request code 1 is not a payment result, so it must pass to the base activity without any
		// Purchase log.
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertTrue(ShadowLog.getLogsForTag("Purchase").isEmpty());
	}
}
