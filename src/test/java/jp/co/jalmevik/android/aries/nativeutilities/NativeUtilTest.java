/*
 * Tests NativeUtil against Robolectric shadows. It covers app facts from the manifest and package
 * manager, a build time read from a zip standing as the APK, network type, battery, ringer mode,
 * storage, clipboard, the screen-on flag, the root check and alert dialogs. Answers sent back to
 * Unity are read as log lines tagged Unity, in the form Object.Method(argument).
 */
package jp.co.jalmevik.android.aries.nativeutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.jalmevik.android.aries.purchase.activity.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilTest {

	/**
	 * JUnit gives each test a new folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private UnityPlayerNativeActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
	}

	/** The Unity messages logged so far, waiting up to five seconds for the first. */
	private static List<String> unityMessages() throws InterruptedException {
		// Polls every 50 ms, up to 100 times, for about five seconds in all. It returns as soon as
		// the first Unity message appears.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Unity").isEmpty(); i++) {
			Thread.sleep(50);
		}
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void appFactsComeFromTheManifestAndTheApk() throws Exception {
		// These values come from the test build's manifest.
		assertEquals("1.0", NativeUtil.getVersionName());
		assertEquals(1, NativeUtil.getVersionCode());
		assertEquals("com.fentevia.mushokutensei", NativeUtil.getApplicationPackageName());
		assertTrue(NativeUtil.isAppInstalled("com.fentevia.mushokutensei"));
		assertFalse(NativeUtil.isAppInstalled("no.such.app"));

		// The date is parsed in the default zone, and ZipEntry stores local time, so formatting it
		// back gives the same text.
		long built = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 14:30").getTime();
		File apk = folder.newFile("app.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			ZipEntry dex = new ZipEntry("classes.dex");
			dex.setTime(built);
			zip.putNextEntry(dex);
			zip.closeEntry();
		}
		// Points the app's sourceDir at the temporary zip. The test expects the build time to be
		// the time of the classes.dex entry.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.sourceDir = apk.getPath();
		assertEquals("2024-03-05 14:30", NativeUtil.getBuildTime());
	}

	@Test
	public void networkStatusFollowsTheActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each row holds a network type, a mobile subtype and the expected status: Wi-Fi gives 3,
		// LTE gives 2 and UMTS gives 1. No active network gives 0.
		int[][] cases = {
				{ConnectivityManager.TYPE_WIFI, 0, 3},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, 2},
				{ConnectivityManager.TYPE_MOBILE_HIPRI, TelephonyManager.NETWORK_TYPE_UMTS, 1}};
		for (int[] c : cases) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, c[0], c[1], true, NetworkInfo.State.CONNECTED));
			assertEquals(c[2], NativeUtil.getNetworkStatus());
			assertTrue(NativeUtil.isNetworkConnected());
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, NativeUtil.getNetworkStatus());
		assertFalse(NativeUtil.isNetworkConnected());
	}

	@Test
	public void deviceStateIsRead() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra("level", 50);
		battery.putExtra("scale", 200);
		activity.sendStickyBroadcast(battery);
		// 50 of 200 is 25 percent, so the level is divided by the scale rather than taken as a
		// percentage.
		assertEquals(25, NativeUtil.getBatteryPercentage());

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertTrue(NativeUtil.isMannerMode());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(NativeUtil.isMannerMode());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
		// The expected value is available blocks, not free blocks: 10 blocks of 4096 bytes is 40
		// KB, where the 20 free blocks would give 80.
		assertEquals(10 * 4096 / 1024, NativeUtil.getFreeStorageSize());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Storage that is not mounted reports 0.
		assertEquals(0, NativeUtil.getFreeStorageSize());
	}

	@Test
	public void clipboardAndKeepScreenOn() {
		NativeUtil.setClipBoard("friend code 4821");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("friend code 4821", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		NativeUtil.setSleepModeDisabled(true);
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
		NativeUtil.setSleepModeDisabled(false);
		// Turning the flag off must clear only FLAG_KEEP_SCREEN_ON.
		assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
	}

	@Test
	public void rootCheckWithoutRootApp() throws Exception {
		NativeUtil.isRooted("Security", "OnRootChecked");
		assertEquals(List.of("Security.OnRootChecked(0)"), unityMessages());
	}

	@Test
	public void rootCheckWithRootApp() throws Exception {
		// Installing one known package is enough to turn the answer from 0 to 1.
		shadowOf(activity.getPackageManager()).addPackage("eu.chainfire.supersu");
		NativeUtil.isRooted("Security", "OnRootChecked");
		assertEquals(List.of("Security.OnRootChecked(1)"), unityMessages());
	}

	@Test
	public void alertSendsThePressedButton() throws Exception {
		NativeUtil.showAlert("Notice", "Maintenance", "OK", "Alert", "OnClosed");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NativeUtil.showAlert("Notice", "Update?", "Later", "Now", "Alert", "OnChosen");
		AlertDialog twoButtons = ShadowAlertDialog.getLatestAlertDialog();
		// Both buttons of the same two-button dialog are clicked, so two answers are sent with the
		// same method name.
		twoButtons.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		twoButtons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper delivers the click answers before the messages are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("Alert.OnClosed(showAlert)", "Alert.OnChosen(showAlertNegative)",
				"Alert.OnChosen(showAlertPositive)"), unityMessages());
	}
}
