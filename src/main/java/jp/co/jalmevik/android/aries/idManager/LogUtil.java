package jp.co.jalmevik.android.aries.idManager;

import android.util.Log;

/**
 * ログ出力用クラス
 *
 */
final public class LogUtil {

	/**
	 * ログレベル d (AppValues.IS_DEBUG の時のみ出力)
	 * @param value タグに使うオブジェクト
	 * @param msg メッセージ
	 */
	public static void d(Object value, String msg) {
		// Debug and verbose output is suppressed unless IS_DEBUG is set; i, w and e always log.
		if (!AppValues.IS_DEBUG) {
			return;
		}
		// The tag is the argument's runtime class name, not its value.
		String tag = (value == null) ? "(null)" : value.getClass().getSimpleName();
		String text = (msg == null) ? "(null)" : msg;
		Log.d(tag, text);
	}

	public static void d(Class<?> value, String msg) {
		if (!AppValues.IS_DEBUG) {
			return;
		}
		// Class literals take this overload, so the tag is the class's own name.
		String tag = (value == null) ? "(null)" : value.getSimpleName();
		String text = (msg == null) ? "(null)" : msg;
		Log.d(tag, text);
	}

	/**
	 * ログレベル v (AppValues.IS_DEBUG の時のみ出力)
	 * @param value タグに使うオブジェクト
	 * @param msg メッセージ
	 */
	public static void v(Object value, String msg) {
		if (!AppValues.IS_DEBUG) {
			return;
		}
		String tag = (value == null) ? "(null)" : value.getClass().getSimpleName();
		String text = (msg == null) ? "(null)" : msg;
		Log.v(tag, text);
	}

	public static void v(Class<?> value, String msg) {
		if (!AppValues.IS_DEBUG) {
			return;
		}
		String tag = (value == null) ? "(null)" : value.getSimpleName();
		String text = (msg == null) ? "(null)" : msg;
		Log.v(tag, text);
	}

	/**
	 * ログレベル i
	 * @param value タグに使うオブジェクト
	 * @param msg メッセージ
	 */
	public static void i(Object value, String msg) {
		String tag = (value == null) ? "(null)" : value.getClass().getSimpleName();
		String text = (msg == null) ? "(null)" : msg;
		Log.i(tag, text);
	}

	public static void i(Class<?> value, String msg) {
		String tag = (value == null) ? "(null)" : value.getSimpleName();
		String text = (msg == null) ? "(null)" : msg;
		Log.i(tag, text);
	}

	/**
	 * ログレベル w
	 * @param value タグに使うオブジェクト
	 * @param msg メッセージ
	 */
	public static void w(Object value, String msg) {
		String tag = (value == null) ? "(null)" : value.getClass().getSimpleName();
		String text = (msg == null) ? "(null)" : msg;
		Log.w(tag, text);
	}

	public static void w(Class<?> value, String msg) {
		String tag = (value == null) ? "(null)" : value.getSimpleName();
		String text = (msg == null) ? "(null)" : msg;
		Log.w(tag, text);
	}

	/**
	 * ログレベル e
	 * @param value タグに使うオブジェクト
	 * @param msg メッセージ
	 */
	public static void e(Object value, String msg) {
		String tag = (value == null) ? "(null)" : value.getClass().getSimpleName();
		String text = (msg == null) ? "(null)" : msg;
		Log.e(tag, text);
	}

	public static void e(Class<?> value, String msg) {
		String tag = (value == null) ? "(null)" : value.getSimpleName();
		String text = (msg == null) ? "(null)" : msg;
		Log.e(tag, text);
	}

	/**
	 * ログレベル e
	 * @param value タグに使うオブジェクト
	 * @param msg メッセージ
	 * @param e 例外
	 */
	public static void e(Object value, String msg, Throwable e) {
		String tag = (value == null) ? "(null)" : value.getClass().getSimpleName();
		String text = (msg == null) ? "(null)" : msg;
		Log.e(tag, text, e);
	}

	public static void e(Class<?> value, String msg, Throwable e) {
		String tag = (value == null) ? "(null)" : value.getSimpleName();
		String text = (msg == null) ? "(null)" : msg;
		Log.e(tag, text, e);
	}
}
