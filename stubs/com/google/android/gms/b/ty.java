// Stand-in for Google Play services' sign-in options builder (obfuscated name ty); the stand-in
// sign-in takes no options, so a() builds an empty set of them.
package com.google.android.gms.b;

import android.os.Bundle;

public final class ty {
	public Bundle a() {
		return new Bundle();
	}
}
