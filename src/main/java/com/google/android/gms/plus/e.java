/*
 * Creates a com.google.android.gms.plus.internal.g for the k interface. The untyped a(...) casts
 * options to f, which throws ClassCastException for any other type, and hands off to the typed
 * overload. That overload uses a new f when options is null. It builds a PlusSession from
 * clientSettings values, the entries of plusOptions.b, an empty array and the package name twice.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.b.rk;
import com.google.android.gms.common.api.i;
import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.r;
import com.google.android.gms.common.api.t;
import com.google.android.gms.common.internal.m;
import com.google.android.gms.plus.internal.PlusCommonExtras;
import com.google.android.gms.plus.internal.PlusSession;

final class e implements k
{
  @Override
  public i a(Context context, Looper looper, m clientSettings, Object options, r connectedListener, t connectionFailedListener)
  {
    return a(context, looper, clientSettings, (f) options, connectedListener, connectionFailedListener);
  }

  public com.google.android.gms.plus.internal.g a(Context context, Looper looper, m clientSettings, f options, r connectedListener, t connectionFailedListener)
  {
    f plusOptions = options == null ? new f() : options;

    return new com.google.android.gms.plus.internal.g(context, looper, clientSettings, new PlusSession(clientSettings.b(), 
      rk.a(clientSettings.e()), 
      (String[])plusOptions.b.toArray(new String[0]), 
      new String[0], context.getPackageName(), context.getPackageName(), null, new PlusCommonExtras()), connectedListener, connectionFailedListener);
  }

  @Override
  public int a() {
    return 2;
  }
}
