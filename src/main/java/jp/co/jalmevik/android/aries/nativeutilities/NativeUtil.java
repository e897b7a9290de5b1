/*
 * Static helpers called from Unity that read app, device, network, memory, storage and battery
 * information, change clipboard and screen-on state, and show dialogs. Most methods fetch the
 * current activity from UnityPlayer.currentActivity and query an Android system service through
 * it; on lookup failures the value-returning methods log and fall back to an empty string, 0 or
 * false. Methods that touch the window, clipboard or dialogs post their work with runOnUiThread
 * and return before it runs. Results that arrive later, from dialog buttons or the root check, go
 * back through UnitySendMessage to a game object and function name the caller passes in.
 */
package jp.co.jalmevik.android.aries.nativeutilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ネイティブ機能をUnity3Dからコールするためのクラス
 */
public final class NativeUtil {

    /**
     * アプリケーションのバージョンを取得する
     * @return アプリケーションのバージョン名
     */
    public static String getVersionName() {
        // Stays empty when the package lookup throws NameNotFoundException.
        String versionName = "";
        try {
            Activity activity = getUnityCurrentActivity();
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(NativeUtil.class.getSimpleName(), "failed to get version name");
        }
        return versionName;
    }

    /**
     * アプリケーションのバージョンコードを取得する
     * @return アプリケーションのバージョンコード
     */
    public static int getVersionCode() {
        // 0 is returned when the package lookup fails.
        int versionCode = 0;
        try {
            Activity activity = getUnityCurrentActivity();
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(NativeUtil.class.getSimpleName(), "failed to get version code");
        }
        return versionCode;
    }

    /**
     * パッケージ名を取得します
     * @return パッケージ名
     */
    public static String getApplicationPackageName() {
        Activity activity = getUnityCurrentActivity();
        return activity.getPackageName();
    }

    /**
     * アプリケーションのbuild時間を取得する
     * @return アプリケーションのbuild時間
     */
    public static String getBuildTime() {
        String buildTime = "";
        // Declared outside the try so the finally block can close the archive whatever fails.
        ZipFile zf = null;
        try {
            Activity activity = getUnityCurrentActivity();
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), 0);
            zf = new ZipFile(ai.sourceDir);
            // Uses the modification time of the classes.dex entry inside the installed APK; if
            // that entry is missing, ze is null and the resulting exception is caught, leaving an
            // empty string.
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            // Formatted in the device's default time zone, so the same APK shows different strings
            // on devices in different zones.
            buildTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(time));
        } catch (Exception e) {
            Log.d(NativeUtil.class.getSimpleName(), "failed to get build time");
        } finally {
            if (zf != null) {
                try {
                    // A close failure is ignored; the time is already computed.
                    zf.close();
                } catch (IOException e) {

                }
            }
        }

        return buildTime;
    }

    /**
     * ネットワークの状態を取得する
     * @return ネットワークの状態
     *      0: 未接続または不明
     *      1: モバイル(LTE以外)
     *      2: モバイル(LTE)
     *      3: WIFI
     */
    public static int getNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager)
                getUnityCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so both no network
        // and a network still connecting give 0.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return 0;
        }

        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 3;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                // Any mobile subtype other than LTE, including 2G and HSPA types, reports 1.
                int subType = activeNetwork.getSubtype();
                if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                    // LTE
                    return 2;
                } else {
                    // 3G
                    return 1;
                }
            // Connected types not listed, such as Ethernet or Bluetooth, also give 0, even though
            // isNetworkConnected returns true for them.
            default:
                return 0;
        }
    }

     /**
      * アプリケーションが使用中のJavaのヒープサイズを取得する
      * @return アプリケーションが使用中のJavaのヒープサイズ(KB)
      */
    public static long getUsedMemorySize() {
        Runtime runtime = Runtime.getRuntime();
        long freeMem = runtime.freeMemory(); // in Bytes
        long total = runtime.totalMemory(); // in Bytes
        // Used heap is allocated minus free, in KB: with 64 MB allocated and 16 MB free this gives
        // 50331648 / 1024 = 49152.
        return (total - freeMem) / 1024;
    }

    /**
     * 端末のシステムメモリサイズを取得する
     * @return 端末のシステムメモリサイズ(KB)
     */
    public static long getSystemMemorySize() {
        long systemMem = 0;
        // MemoryInfo.totalMem exists from API 16; older devices fall back to parsing
        // /proc/meminfo.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Activity activity = getUnityCurrentActivity();

            MemoryInfo mi = new MemoryInfo();
            ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(mi);

            // totalMem is in bytes; dividing by 1024 gives KB to match the other branch.
            systemMem = mi.totalMem / 1024;
        } else { // Android OS version below 4.1.x
            Process process;
            try {
                process = Runtime.getRuntime().exec("cat /proc/meminfo");
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        process.getInputStream()), 1024);
                String line;
                while ((line = reader.readLine()) != null) {
                    // A line like "MemTotal: 1024000 kB" loses every non-digit run and parses as
                    // 1024000, which is already in KB, so no division follows.
                    if (line.contains("MemTotal:")) {
                        String memTotal = line.replaceAll("\\D+", "");
                        systemMem = Long.parseLong(memTotal);
                        // Only the first MemTotal line is used.
                        break;
                    }
                }
                reader.close();
                process.destroy();
            } catch (IOException e) {
                // The result stays 0 unless the value was already parsed before the failure.
                Log.d(NativeUtil.class.getSimpleName(), "failed to get system memory");
            }
        }

        return systemMem;
    }

    /**
   　 * 外部ストレージの空き容量を取得する
     * @return 外部ストレージの空き容量(KB)
     */
    public static long getFreeStorageSize() {
        long availableSpace = 0L;
        String state = Environment.getExternalStorageState();
        // A read-only mount still has measurable free space, so it is counted too; any other state
        // returns 0.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            String path = Environment.getExternalStorageDirectory().getPath();
            availableSpace = getAvailableStorageSize(path);

            // getAvailableStorageSize returns bytes; this converts to KB.
            availableSpace = availableSpace / 1024;
        }
        return availableSpace;
    }

    /**
     * バッテリーの残量をpercent(0-100)で取得する
     * @return バッテリーの残量(%)
     */
    public static long getBatteryPercentage() {
        Activity activity = getUnityCurrentActivity();
        // Registering a null receiver with this filter returns the last sticky battery broadcast
        // without keeping a receiver registered.
        Intent batteryIntent = activity.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        int rawLevel = batteryIntent.getIntExtra("level", 0);
        int scale = batteryIntent.getIntExtra("scale", 100);
        // Integer division on level and scale, e.g. level 45 with scale 50 gives 90; a missing
        // scale extra defaults to 100 so the level is read as a percentage.
        int percentLevel = rawLevel * 100 / scale;
        return percentLevel;
    }

    /**
     * 端末が起動してからの経過時間 (スリープ時間を含む) を示します。 この値は SystemClock.elapsedRealtime() で 返された値と同じ時刻源を使用します。これはタイムスタンプ比較に利用できます。
     * @return 端末が起動してからの経過時間(s)
     */
    public static long getElapsedRealTimeSeconds() {
        // Milliseconds since boot, including deep sleep, truncated to whole seconds.
        return (SystemClock.elapsedRealtime())/1000;
    }


    /**
     * システムのクリップボードに指定のテキストを追加する
     * @param text クリップボードに追加するテキスト
     */
    public static void setClipBoard(final String text) {
        final Activity activity = getUnityCurrentActivity();

        // The copy runs later on the UI thread; this method returns before the clipboard changes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ClipData and the content ClipboardManager exist from API 11; older releases use
                // the text ClipboardManager's setText.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // "Clip" is only the user-visible label of the clip data.
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Clip", text);
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                }
            }
        });
    }

    /**
     * スリープ状態に入らないよう設定する
     * @param isEnabled スリープ状態に入らないようにする
     */
    public static void setSleepModeDisabled(final boolean isEnabled) {
        final Activity activity = getUnityCurrentActivity();

        // Window flags are changed on the UI thread; FLAG_KEEP_SCREEN_ON holds only while this
        // window is visible, and false clears it again.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isEnabled) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * ネットワークへ接続しているか確認する
     * @return ネットワークに接続しているかどうか
     *      <true>: ネットワークへの接続を行っている
     *      <false>: ネットワークへの接続を行っていない
     */
    public static boolean isNetworkConnected() {
        Activity activity = getUnityCurrentActivity();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Any connected network type counts, unlike getNetworkStatus, which gives 0 for unlisted
        // types.
        return (activeNetwork != null) && activeNetwork.isConnected();
    }

     /**
      * パッケージ名からアプリケーションがインストールされているか確認する
      * @param packageName 確認するパッケージ名
      * @return アプリケーションがインストールされているかどうか
      *     <true>: インストールされている
      *     <false>: インストールされていない
      */
    public static boolean isAppInstalled(String packageName) {
        // Starts true, and only a NameNotFoundException from the lookup turns it false.
        boolean isInstalled = true;
        PackageManager pm = getUnityCurrentActivity().getPackageManager();
        try {
            pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * マナーモード確認
     * @return マナーモードになっているかどうか
     *     <true>: バイブレーションまたはサイレント
     *     <false>: 通常
     */
    public static boolean isMannerMode() {
        Activity activity = getUnityCurrentActivity();
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Only vibrate and silent count; normal ringer mode and any other value give false.
        switch (am.getRingerMode()) {
        case AudioManager.RINGER_MODE_VIBRATE:
        case AudioManager.RINGER_MODE_SILENT:
            return true;
        default:
            return false;
        }
    }

    /**
     * サブアカウントか判定する
     * @return サブアカウントか
     *     <true>: サブアカウント
     *     <false>: メインアカウント
     */
    public static boolean isSubAccount() {
        // Below API 18 this always reports a main account.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        String externalPath = Environment.getExternalStorageDirectory().getPath();
        // Decided by the external storage path alone: exactly "/storage/emulated/0", or any path
        // containing "sdcard", means main account, and any other non-null path means sub account.
        if (externalPath == null || "/storage/emulated/0".equals(externalPath)
                || externalPath.contains("sdcard")) {
            return false;
        }
        return true;
    }
    
    /**
     * root化されているかチェックする
     * @param targetGameObject Unity側戻り先ゲームオブジェクト
     * @param targetFunction Unity側戻り先関数
     */
    public static void isRooted(String targetGameObject, String targetFunction) {
        Activity activity = getUnityCurrentActivity();
        RootChecker rootChecker = new RootChecker(activity);
        // Returns at once; the check runs on its own thread and answers "1" or "0" to the given
        // Unity target.
        rootChecker.asyncRootCheck(targetGameObject, targetFunction);
    }
    
    /**
     * 警告ダイアログを表示する
     * @param titleString タイトル文字列
     * @param messageString メッセージ文字列
     * @param positiveBtnText Positive Button文字列
     * @param targetGameObject Unity側戻り先ゲームオブジェクト
     * @param targetFunction Unity側戻り先関数
     */
    public static void showAlert(String titleString, final String messageString, final String positiveBtnText, final String targetGameObject, final String targetFunction) {
        Activity activity = getUnityCurrentActivity();
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(titleString);
        alertDialogBuilder.setMessage(messageString);
        // Not cancelable, so only the button closes the dialog; its click sends the message
        // "showAlert" to the Unity target.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(positiveBtnText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        UnityPlayer.UnitySendMessage(targetGameObject, targetFunction, "showAlert");
                    }
                });
        // The builder is filled on the calling thread, but create and show run on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }
    
    /**
     * 警告ダイアログを表示する
     * @param titleString タイトル文字列
     * @param messageString メッセージ文字列
     * @param negativeBtnText Negative Button文字列
     * @param positiveBtnText Positive Button文字列
     * @param targetGameObject Unity側戻り先ゲームオブジェクト
     * @param targetFunction Unity側戻り先関数
     */
    public static void showAlert(String titleString, final String messageString, final String negativeBtnText, final String positiveBtnText, final String targetGameObject, final String targetFunction) {
        Activity activity = getUnityCurrentActivity();
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(titleString);
        alertDialogBuilder.setMessage(messageString);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(positiveBtnText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        UnityPlayer.UnitySendMessage(targetGameObject, targetFunction, "showAlertPositive");
                    }
                });
        // Both buttons call the same Unity function and are told apart by the message string,
        // "showAlertPositive" or "showAlertNegative".
        alertDialogBuilder.setNegativeButton(negativeBtnText,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    UnityPlayer.UnitySendMessage(targetGameObject, targetFunction, "showAlertNegative");
                }
            });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }
    
    /**
     * Every method that needs a Context goes through this static field, so calling them before
     * Unity has set an activity fails with a NullPointerException.
     */
    private static Activity getUnityCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * TargetApi silences the lint warning for getAvailableBytes, which the runtime check only
     * reaches on API 18 and later.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getAvailableStorageSize(String path) {
        StatFs stat = new StatFs(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getAvailableBytes();
        } else {
            // Casting to long before multiplying avoids int overflow: 1,000,000 blocks of 4096
            // bytes is 4,096,000,000, above the int maximum of 2,147,483,647.
            return (long) stat.getAvailableBlocks() * stat.getBlockSize();
        }
    }
}
