/*
 * Stand-in for the init entry of an obfuscated third-party library (com.ixdeevf.olol) that no
 * registry serves. SplashActivity calls l.a(Context) once at start; this stand-in only records
 * that the init ran and logs it. Nothing of the library is decoded or rebuilt.
 */
package com.ixdeevf.olol;

import android.content.Context;
import android.util.Log;

public class l {

	/** True once a(Context) has run. */
	public static boolean inited = false;

	public static void a(Context context) {
		inited = context != null;
		Log.i("olol", "init " + (context == null ? "without context" : context.getPackageName()));
	}
}
