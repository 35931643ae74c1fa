package com.veltazo.util;

/**
 * Callers still evaluate their arguments and build the varargs array.
 */
public class DebugLog {

	// logging is disabled; arguments are ignored
	public static void log(Object... args) {
	}
}
