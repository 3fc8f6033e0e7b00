// Stand-in for Google Play services' ClientSettings (obfuscated name m): the account and scopes
// the clients are built with; the rest of what q passes is not kept.
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.Bundle;
import android.view.View;

import java.util.Map;
import java.util.Set;

import com.google.android.gms.common.api.Scope;

public final class m {
	private final Account account;
	private final Set<Scope> scopes;

	public m(Account account, Set<Scope> scopes, Map apiOptions, int gravity, View view,
			String packageName, String className, Bundle signInOptions) {
		this.account = account;
		this.scopes = scopes;
	}

	/** Account name, null without an account. */
	public String b() {
		return account == null ? null : account.name;
	}

	public Set<Scope> e() {
		return scopes;
	}
}
