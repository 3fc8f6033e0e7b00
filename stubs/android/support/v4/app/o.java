// Stand-in for the android.support library (v4): the activity type that gms' common/api/q.java holds
// as a field. Nothing calls into it, so it is empty.
package android.support.v4.app;

public class o {
}
