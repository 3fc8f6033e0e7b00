// Stand-in for Google Play services' Plus (obfuscated name d): c is the Plus API, whose client
// plus/e.java builds; h is the account API.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.c;

public final class d {
	public static final c c = new c(new e());
	public static final AccountApi h = new AccountApi();
}
