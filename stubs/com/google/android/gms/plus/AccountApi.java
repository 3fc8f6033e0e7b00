// Stand-in for Google Play services' Plus.AccountApi.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.p;

public final class AccountApi {
	/** Clears the default account: the stand-in signs in with none, so there is none to clear. */
	public void a(p client) {
	}
}
