/*
 * Decides on a background thread whether the device looks rooted and reports "1" or "0" to a Unity
 * game object and function. It first looks for any package listed by RootAppLibrary through the
 * activity's PackageManager, and only if none is installed does it start a shell and try su.
 */
package jp.co.jalmevik.android.aries.nativeutilities;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class RootChecker {
    /**
     * 親アクティビティへの参照
     */
    private Activity activity;

    /**
     * コンストラクタ
     * 
     * @param activity
     *            親アクティビティへの参照
     */
    public RootChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * 非同期でRootチェックを行う
     * 
     * @param targetGameObject
     *            Unity側戻り先ゲームオブジェクト
     * @param targetFunction
     *            Unity側戻り先関数
     */
    public void asyncRootCheck(final String targetGameObject, final String targetFunction) {
        // A new thread per call keeps the package lookups and the waiting shell off the caller's
        // thread; UnitySendMessage is called from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rootアプリの有無でチェック
                boolean rootCheck = rootCheckByApplication();
                if (!rootCheck) {
                    // Rootアプリが見つからなかった場合suコマンドを使って見つける
                    rootCheck = rootCheckByCommand() == 1;
                }
                
                if (rootCheck) {
                    UnityPlayer.UnitySendMessage(targetGameObject, targetFunction, "1");
                } else {
                    UnityPlayer.UnitySendMessage(targetGameObject, targetFunction, "0");
                }
            }
        }).start();
    }

    /**
     * Rootチェック(既知のRootアプリが存在するかどうか)
     * 
     * @return true: Root化済み, false: 未Root化
     */
    private boolean rootCheckByApplication() {
        RootAppLibrary library = new RootAppLibrary();
        boolean isInstalledRoot = false;
        // The loop checks every listed package; one installed package is enough for true.
        for (int i = 0; i < library.getCount(); i++) {
            PackageManager pm = activity.getPackageManager();
            String packageName = library.getRootAppPack(i);

            try {
                pm.getApplicationInfo(packageName, 0);
                isInstalledRoot = true;
            } catch (PackageManager.NameNotFoundException e) {
                // 特にインストールされていない場合には何もせず
            }
        }
        return isInstalledRoot;
    }

    /**
     * Rootチェック(コマンドsuが存在するかどうか)
     * 
     * @return -1: Root化の状態が分からない, 0: 未Root化, 1: Root化済み
     */
    private int rootCheckByCommand() {
        Process process = null;
        try {
            // The shell runs su and then exit; exit with no argument returns the status of the
            // last command, so the exit code reflects whether su ran successfully.
            process = new ProcessBuilder().command("/system/bin/sh").start();
            BufferedWriter os = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            os.write("su\n");
            os.write("exit\n");
            os.flush();
            // Closing the writer sends end of input, so the shell ends even if a line was not
            // consumed.
            os.close();
            int result = process.waitFor();
            process.destroy();
            // Exit code 0 maps to 1, and any other code maps to 0.
            return (result == 0) ? 1:0;

        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }
}
