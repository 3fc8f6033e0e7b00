// Stand-in for the android.support library (v4): ViewPager. It holds every page's fragment view
// and shows the current page only; pages change through setCurrentItem, not by swiping. Like the
// library's fragment adapter, it tells the pages when they come into view (setUserVisibleHint).
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {

    /** Told when the pages scroll and when another page becomes the current one. */
    public interface OnPageChangeListener {

        /** A page is scrolled: position, offset within it, offset in pixels. */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /** A page became the current one. */
        void onPageSelected(int position);

        /** The scroll state changed. */
        void onPageScrollStateChanged(int state);
    }

    private FragmentPagerAdapter adapter;
    private OnPageChangeListener listener;
    private int current;
    private final ArrayList<android.app.Fragment> pages = new ArrayList<>();

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the adapter's pages now and again each time it reports a change. */
    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (ViewPager.this.adapter == adapter) {
                    populate();
                }
            }
        });
        populate();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the page at item (kept within the pages) and tells the listener when it changed. */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current) {
            return;
        }
        int old = current;
        current = item;
        if (listener != null) {
            listener.onPageSelected(item);
        }
        show();
        if (old < pages.size() && item < pages.size()) {
            pages.get(old).setUserVisibleHint(false);
            pages.get(item).setUserVisibleHint(true);
        }
    }

    private void populate() {
        pages.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            pages.add(adapter.instantiateItem(this, i));
        }
        show();
    }

    private void show() {
        for (int i = 0; i < pages.size(); i++) {
            View view = pages.get(i).getView();
            if (view != null) {
                view.setVisibility(i == current ? VISIBLE : GONE);
            }
        }
    }

    /** A page's view arrives when its fragment makes it, after populate. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        show();
    }
}
