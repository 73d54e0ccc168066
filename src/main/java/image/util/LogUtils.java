/*
 * Sends messages at debug, info, warn and error priority to the platform log under
 * ImageLoader.TAG, and skips all of them while loggingDisabled is set.
 */
package image.util;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class LogUtils {
	private static volatile boolean loggingDisabled = false;

	public static void logDebug(String message, Object... args) {
		log(Log.DEBUG, null, message, args);
	}
	public static void logInfo(String message, Object... args) {
		log(Log.INFO, null, message, args);
	}
	public static void logWarn(String message, Object... args) {
		log(Log.WARN, null, message, args);
	}

	public static void logError(Throwable ex) {
		log(Log.ERROR, ex, null);
	}
	public static void logError(String message, Object... args) {
		log(Log.ERROR, null, message, args);
	}

	private static void log(int priority, Throwable ex, String message, Object... args) {
		if (loggingDisabled) {
			return;
		}
		// Formatting happens only when arguments are given, so a message without args is logged
		// literally, "%" included.
		if (args.length > 0) {
			message = String.format(message, args);
		}

		String log;
		if (ex == null) {
			log = message;
		} else {
			// logError(Throwable) passes no message, so the exception's own message heads the
			// output, followed by its stack trace on the next line.
			String errorMessage = (message == null) ? ex.getMessage() : message;
			String errorLog = Log.getStackTraceString(ex);
			log = String.format("%1$s\n%2$s", errorMessage, errorLog);
		}

		Log.println(priority, ImageLoader.TAG, log);
	}
}
