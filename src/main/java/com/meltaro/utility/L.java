/*
 * Logging front end over android.util.Log: every call is dropped unless CAN_LOG is true, and
 * messages go out under either the shared TAG or, in the Class overloads, the class's fully
 * qualified name. The Exception overloads print the stack trace into a string and pass it through
 * error(String), so they obey the same switch.
 */
package com.meltaro.utility;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <b>Logging Utilities</b>
 *         
 */
public class L {
	public static String TAG = "Karrumari Amman Songs";

	/**
	 * Single switch for all output; set to false, every method here logs nothing.
	 */
	private static boolean CAN_LOG = true;

	/**
	 * Private so the class is used only through its static methods.
	 */
	private L() {
	}

	public static void debug(Class<?> theClass, String message) {
		if (CAN_LOG) {
			Log.d(theClass.getName(), message);
		}
	}

	public static void info(Class<?> theClass, String message) {
		if (CAN_LOG) {
			Log.i(theClass.getName(), message);
		}
	}

	public static void warn(Class<?> theClass, String message) {
		if (CAN_LOG) {
			Log.w(theClass.getName(), message);
		}
	}

	public static void warn(Class<?> theClass, String message, Throwable t) {
		if (CAN_LOG) {
			Log.w(theClass.getName(), message, t);
		}
	}

	public static void error(Class<?> theClass, String message) {
		if (CAN_LOG) {
			Log.e(theClass.getName(), message);
		}

	}

	public static void error(Class<?> theClass, String message, Throwable t) {
		if (CAN_LOG) {
			Log.e(theClass.getName(), message, t);
		}
	}

	public static void error(Class<?> theClass, String message, Exception e) {
		// The trace text is built even when CAN_LOG is false; only the final error call is gated.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String sStackTrace = sw.toString(); // stack trace as a string
		pw.close();
		error(theClass, sStackTrace);
	}

	public static void log(String message) {
		if (CAN_LOG) {
			Log.i(TAG, message);
		}
	}

	public static void debug(String message) {
		if (CAN_LOG) {
			Log.d(TAG, message);
		}
	}

	public static void info(String message) {
		if (CAN_LOG) {
			Log.i(TAG, message);
		}
	}

	public static void warn(String message) {
		if (CAN_LOG) {
			Log.w(TAG, message);
		}
	}

	public static void warn(String message, Throwable t) {
		if (CAN_LOG) {
			Log.w(TAG, message, t);
		}
	}

	public static void error(String message) {
		if (CAN_LOG) {
			Log.e(TAG, message);
		}
	}

	public static void error(String message, Throwable t) {
		if (CAN_LOG) {
			Log.e(TAG, message, t);
		}
	}

	public static void error(String message, Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String sStackTrace = sw.toString(); // stack trace as a string
		pw.close();
		error(sStackTrace);
	}

	/**
	 * FileUtil calls this as L.error(ex), which logs the full trace under TAG.
	 */
	public static void error(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String sStackTrace = sw.toString(); // stack trace as a string
		pw.close();
		error(sStackTrace);
	}
}
