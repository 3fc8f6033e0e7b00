// Stand-in for Google Play services' Result (obfuscated name z).
package com.google.android.gms.common.api;

public interface z {
	Status b();
}
