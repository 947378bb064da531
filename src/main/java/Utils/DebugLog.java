/*
 * Writes Android log lines at five levels, tagged with the simple class name of the calling code,
 * with the message prefixed by that caller's method name and line number, both read from the
 * current thread's stack trace.
 */
package Utils;

import android.util.Log;

public class DebugLog {
	public static void v() {
		Log.v(className(), metaData());
	}

	public static void v(String log) {
		Log.v(className(), metaData() + log);
	}

	public static void d() {
		Log.d(className(), metaData());
	}

	public static void d(String log) {
		Log.d(className(), metaData() + log);
	}

	public static void i() {
		Log.i(className(), metaData());
	}

	public static void i(String log) {
		Log.i(className(), metaData() + log);
	}

	public static void w() {
		Log.w(className(), metaData());
	}

	public static void w(String log) {
		Log.w(className(), metaData() + log);
	}

	public static void e() {
		Log.e(className(), metaData());
	}

	public static void e(String log) {
		Log.e(className(), metaData() + log);
	}

	private static String className() {
		// Index 4 skips the stack walk, this helper and the public log method, so it points at the
		// caller only while className is called straight from one of those methods; for
		// a.b.MainActivity the tag is MainActivity.
		StackTraceElement element = Thread.currentThread().getStackTrace()[4];
		String className = element.getClassName();
		return className.substring(className.lastIndexOf(".") + 1);
	}

	private static String metaData() {
		StackTraceElement element = Thread.currentThread().getStackTrace()[4];
		String methodName = element.getMethodName();
		int lineNumber = element.getLineNumber();
		return methodName + " [Line " + lineNumber + "] ";
	}
}
