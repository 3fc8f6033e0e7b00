// Stand-in for Google Play services' Plus.PlusOptions (obfuscated name f): b holds the visible
// actions.
package com.google.android.gms.plus;

import java.util.HashSet;
import java.util.Set;

public final class f {
	final Set<String> b = new HashSet<>();
}
