/*
 * Gathers settings and builds a p from them. The constructor takes the main looper, package name
 * and class name from the context, and sets r to a new ty and o to tr.c. a(c) and a(Scope) add to
 * the map i and the set b and return this for chaining, and a() packs the fields into an m. b()
 * builds an ao from a(), o, i, p and q. It goes through c() when k is non-negative, else through
 * d() when l is, else builds it directly.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.b.tr;
import com.google.android.gms.b.ty;
import com.google.android.gms.common.internal.aw;
import com.google.android.gms.common.internal.m;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class q {
	
	private Account a; 
	private android.support.v4.app.o j; 
	private int k = -1; 
	private int l = -1; 
	
	private final Context h;
	private final Set p = new HashSet(); 
	private t m; 
	private k o; 
	private final Set b = new HashSet(); 
	private final Map i = new HashMap(); 
	private final Map g = new HashMap(); 
	private View d; 
	private int c; 
	private final java.util.Set q = new HashSet(); 
	private String e; 
	private String f; 
	private ty r; 
	private Looper n; 
	
	public q(Context context) {
		r = new ty();
		o = tr.c;
		h = context;
		n = context.getMainLooper();
		e = context.getPackageName();
		f = context.getClass().getName();
	}
	
	
	private p c() {
	    bc fragment = bc.a(j);
	    ao client = new ao(h.getApplicationContext(), n, 
	    			a(), o, i, p, q, k, -1);
	    fragment.a(k, client, m);
	    return client;
    }
	
	private p d() {
	    bf headless = bf.a(j);
	    p client = headless.a(l);
	    
	    if (client == null) {
	      client = new ao(h.getApplicationContext(), n, a(), 
	    		  o, i, p, q, -1, l);
	    }

	    headless.a(l, client, m);
	    return client;
    }

	public q a(c api) {
		// Each api becomes a key with a null value, and everything its c() returns is added to b,
		// so a later a() includes it.
		i.put(api, null);
		b.addAll(api.c());
		return this;
	}

	  
	public q a(Scope scope) {
	    b.add(scope);
	    return this;
    }
	  
	public m a() {
	    return new m(a, b, g, 
	      c, d, e, f, r.a());
    }
	  
	public p b()
	{
	    aw.b(!i.isEmpty(), 
	      "must call addApi() to add at least one API");
	    if (k >= 0)
	      return c();
	    if (l >= 0)
	      return d();
	
	    p client = new ao(
	      h, n, a(), 
	      o, i, p, 
	      q, -1, -1);
	    return client;
    }

}
