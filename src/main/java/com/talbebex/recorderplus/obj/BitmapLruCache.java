package com.talbebex.recorderplus.obj;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.lang.ref.SoftReference;

/**
 * LruCache measured in kilobytes that gives every removed bitmap to the owner's reusable set.
 */
class BitmapLruCache extends LruCache {
    final BitmapCache owner;

    BitmapLruCache (BitmapCache owner, int maxSize)
    {
         super(maxSize);
         this.owner = owner;
    }

    @Override
    protected int sizeOf(Object key, Object value) 
    {
    	return sizeOfEntry((String) key, (BitmapDrawable) value);
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) 
    {
    	// LruCache calls this on eviction, on remove(), and when put() replaces a value. All three
    	// cases offer oldValue for reuse.
    	addToReusable( evicted, (String) key, (BitmapDrawable) oldValue, (BitmapDrawable) newValue) ;
    }

    /**
     * Moves the bitmap of a removed entry to the reusable list for reuse.
     * 
     * @param evicted
     *            whether the entry was removed to make space
     * @param key
     *            the entry's key
     * @param oldValue
     *            the entry's value
     * @param newValue
     *            the new value for the key, if any
     */
    protected void addToReusable(final boolean evicted, final String key, final BitmapDrawable oldValue,
            final BitmapDrawable newValue ) 
    {
                    // A soft reference lets the GC reclaim the bitmap if no decode picks it up
                    // first.
                    owner.reusableBitmaps.add(new SoftReference(oldValue.getBitmap()));
    }
        

    /**
     * get the size in kilobytes of a bitmap in a BitmapDrawable, at least 1.
     * 
     * @return size in kilobytes
     */
    protected int sizeOfEntry(String key, BitmapDrawable value) 
    {
    	 int size = BitmapCache.getBitmapSize(value) / 1024;
         // The minimum of 1 keeps tiny bitmaps counted. For example, 500 bytes / 1024 = 0, which
         // becomes 1 KB.
         return size == 0 ? 1 : size;
    }
}
