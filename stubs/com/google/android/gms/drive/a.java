/*
 * Stand-in for Google Play services' Drive (obfuscated name a): f the Drive API, b the file
 * scope, h the Drive API's calls.
 *
 * Drive is a server that can't be had, so the stand-in keeps "Drive" on the device, in the folder
 *     new File(Environment.getExternalStorageDirectory(), "DriveStandIn")
 * (outside the app's files dir; see DriveApi.root()). A Drive folder is a directory there and a
 * Drive file a file; a title is a name, so a folder holds one file per title. Results are
 * delivered through PendingResult on the main looper.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.internal.BaseClient;

public final class a {
	public static final c f = new c(BaseClient.BUILDER);
	public static final Scope b = new Scope("https://www.googleapis.com/auth/drive.file");
	public static final DriveApi h = new DriveApi();
}
