// Stand-in for the android.support library (v4): ViewPager. It holds every page's fragment view
// and shows the current page only; pages change through setCurrentItem, not by swiping. Like the
// library's fragment adapter, it tells the pages when they come into view (setUserVisibleHint).
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v13.app.h;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {

    private h adapter;
    private bv listener;
    private int current;
    private final ArrayList<android.app.Fragment> pages = new ArrayList<>();

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the adapter's pages now and again each time it reports a change. */
    public void setAdapter(h adapter) {
        this.adapter = adapter;
        adapter.a(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (ViewPager.this.adapter == adapter) {
                    populate();
                }
            }
        });
        populate();
    }

    public void setOnPageChangeListener(bv listener) {
        this.listener = listener;
    }

    /** Shows the page at item (kept within the pages) and tells the listener when it changed. */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.b() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.b() - 1));
        if (item == current) {
            return;
        }
        int old = current;
        current = item;
        if (listener != null) {
            listener.a_(item);
        }
        show();
        if (old < pages.size() && item < pages.size()) {
            pages.get(old).setUserVisibleHint(false);
            pages.get(item).setUserVisibleHint(true);
        }
    }

    private void populate() {
        pages.clear();
        for (int i = 0; i < adapter.b(); i++) {
            pages.add(adapter.a(this, i));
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
