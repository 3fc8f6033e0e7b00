// Stand-in for Google Play services' sign-in API holder (obfuscated name tr): c is the sign-in
// client's builder, a plain client whose connecting succeeds.
package com.google.android.gms.b;

import com.google.android.gms.common.api.k;
import com.google.android.gms.common.internal.BaseClient;

public final class tr {
	public static final k c = BaseClient.BUILDER;
}
