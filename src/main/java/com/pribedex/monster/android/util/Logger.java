/*
 * Writes Android log messages tagged with the calling code's source file name, but only while
 * enabled is true.
 */
package com.pribedex.monster.android.util;

import android.util.Log;

public class Logger {
	/**
	 * 是否打印日志
	 */
	private static boolean enabled = false;

	private static StackTraceElement getCallerStackTraceElement(int deep) {
		return Thread.currentThread().getStackTrace()[deep];
	}

	private static String formatLogMessage(StackTraceElement caller, String msg) {
		return String.format("%s.%s() %s:%d : %s", caller.getClassName(),
				caller.getMethodName(), caller.getFileName(),
				caller.getLineNumber(), msg);
	}

	private static void printLog(int priority, String msg, Throwable throwable) {
		if (enabled) {
			// Frame 5 matches the call chain of debug or info, then printLog, then
			// getCallerStackTraceElement. Adding or removing a wrapper between the public method
			// and here makes the tag name the wrong frame.
			StackTraceElement caller = getCallerStackTraceElement(5);
			switch (priority) {
			case Log.VERBOSE:
				Log.v(caller.getFileName(), msg, throwable);
				break;
			case Log.DEBUG:
				// Only the DEBUG level prefixes the message with the caller's class, method, file
				// and line.
				Log.d(caller.getFileName(), formatLogMessage(caller, msg),
						throwable);
				break;
			case Log.INFO:
				Log.i(caller.getFileName(), msg, throwable);
				break;
			case Log.WARN:
				Log.w(caller.getFileName(), msg, throwable);
				break;
			case Log.ERROR:
				Log.e(caller.getFileName(), msg, throwable);
				break;
			default:
				break;
			}
		}
	}

	public static void debug(String msg) {
		printLog(Log.DEBUG, msg, null);
	}

	public static void info(String msg) {
		// Info messages get a fixed prefix in front of the text.
		printLog(Log.INFO, "monster pro:" + msg, null);
	}
}
