// Stand-in for Google Play services' GooglePlayServicesUtil (obfuscated name e).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class e {
	/** Error dialog for a connection error code. */
	public static Dialog a(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
