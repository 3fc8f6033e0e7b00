// Stand-in for the android.support library (v4): ViewPager's page change listener.
package android.support.v4.view;

public interface bv {

    /** A page is scrolled: position, offset within it, offset in pixels. */
    void a(int position, float positionOffset, int positionOffsetPixels);

    /** A page became the current one. */
    void a_(int position);

    /** The scroll state changed. */
    void b_(int state);
}
