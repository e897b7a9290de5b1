// The project's start: it plays Unity's part, and no more, for the bridges that the game's C#
// scripts call, with Robolectric as the Android host. Run it with
//   mvn -q test -Dtest=UnityHostExample [-Dcalls=FILE]
// FILE (default example/calls.txt) holds one call a line, lines starting with # skipped:
//   fully.qualified.Class|method|arg|arg...

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.jalmevik.android.aries.purchase.activity.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	/**
	 * Index of the first "Unity" log message not yet printed. It is kept across calls so that each
	 * message prints exactly once.
	 */
	private int printedMessages;

	@Test
	public void run() throws Exception {
		// What a phone always has and Robolectric lacks: the sticky battery broadcast.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra("level", 80);
		battery.putExtra("scale", 100);
		// Level over scale gives 80 percent. The broadcast is sticky so that code registering for
		// it later still gets it back.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);

		// Android starts the launcher activity, and the game runs in it.
		Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();

		// These threads exist before any call runs, so only threads the calls start are waited for
		// below.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")));
		for (String line : lines) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			// The -1 limit keeps trailing empty fields, so "C|m|" passes one empty argument rather
			// than none. A line needs at least class and method, or the next lines throw.
			String[] parts = line.split("\\|", -1);
			String[] args = Arrays.copyOfRange(parts, 2, parts.length);
			Object result = callStatic(parts[0], parts[1], args);
			// Runs work the call posted to the main thread, so its Unity messages are logged
			// before printing.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println(parts[0].substring(parts[0].lastIndexOf('.') + 1) + "." + parts[1]
					+ Arrays.toString(args) + " -> " + result);
			printUnityMessages();
		}

		// The root check, for one, answers from a thread of its own.
		long deadline = System.currentTimeMillis() + 5000;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && !thread.isDaemon()) {
				// The wait is at least 1 ms, since join(0) would wait forever. All threads share
				// the one 5-second deadline.
				thread.join(Math.max(1, deadline - System.currentTimeMillis()));
			}
		}
		printUnityMessages();
	}

	/** As Unity's AndroidJavaClass.CallStatic: the public static method of that name and arity. */
	private static Object callStatic(String className, String name, String[] args) throws Exception {
		// The first public static method with that name and argument count wins. Overloads of
		// equal arity are not told apart.
		for (Method method : Class.forName(className).getMethods()) {
			if (Modifier.isStatic(method.getModifiers()) && method.getName().equals(name)
					&& method.getParameterCount() == args.length) {
				Class<?>[] types = method.getParameterTypes();
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					// Only int, long and boolean are converted. Any other parameter gets the raw
					// string. Boolean.valueOf gives false for anything but "true".
					values[i] = types[i] == int.class ? Integer.valueOf(args[i])
							: types[i] == long.class ? Long.valueOf(args[i])
							: types[i] == boolean.class ? Boolean.valueOf(args[i])
							: args[i];
				}
				Object result = method.invoke(null, values);
				// invoke returns null for void methods, so "void" keeps them apart from a method
				// that returned null.
				return method.getReturnType() == void.class ? "void" : result;
			}
		}
		throw new NoSuchMethodException(className + "." + name + " with " + args.length + " arguments");
	}

	private void printUnityMessages() {
		List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
		for (; printedMessages < messages.size(); printedMessages++) {
			System.out.println("  Unity <- " + messages.get(printedMessages).msg);
		}
	}
}
