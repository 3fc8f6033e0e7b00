package com.talbebex.recorderplus.obj;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/*
 *  内存中缓存BitmapDrawable，并保存可被复用的bitmap
 */
public class BitmapCache {
    /**
     * Maps String keys to BitmapDrawable. Its size unit is kilobytes, because
     * BitmapLruCache.sizeOf returns KB.
     */
    private LruCache cache;
    /**
     * Holds SoftReferences to bitmaps that left the cache. BitmapLruCache.entryRemoved fills it
     * and getReusableBitmap drains it.
     */
    Set reusableBitmaps;

    public BitmapCache() {
        // maxMemory() is in bytes, so maxMemoryKb is in KB, the same unit sizeOfEntry uses. For
        // example, a 64 MB heap gives 65536 KB, and one eighth of that is 8192 KB.
        final int maxMemoryKb = (int)(Runtime.getRuntime().maxMemory() / 1024);
    	 final int cacheSize = maxMemoryKb / 8;
      
      //初始化一个线程安全，不重复的集合用来存放可以会被复用的bitmap
        reusableBitmaps = Collections.synchronizedSet(new HashSet());
        //用来存放bitmapcache,这里的cache使用了1/8的内存
        cache = new BitmapLruCache(this, cacheSize);
    }
    
    //计算一个bitmapdrawable的大小
    public static int getBitmapSize(BitmapDrawable value) {
    	Bitmap bitmap = value.getBitmap();
    	int size;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
    	{
    			// The allocation can be larger than getByteCount() when a bigger bitmap was reused
    			// for a smaller image.
    			size = bitmap.getAllocationByteCount();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
        {
        	size =  bitmap.getByteCount();
        }
        else
        {
        	// Row stride times height counts any row padding as well.
        	size = bitmap.getRowBytes() * bitmap.getHeight();
        }
    	
    	return size;
    }
 
    public Bitmap getReusableBitmap(BitmapFactory.Options options) {
   	 // This unlocked check is only a fast exit. The set can still change before the lock below is
   	 // taken.
   	 if (reusableBitmaps != null && !reusableBitmaps.isEmpty())
        {
   		 
            // A synchronizedSet only locks single calls, so iterating over it requires holding its
            // monitor by hand.
            synchronized (reusableBitmaps) {
                final Iterator iterator = reusableBitmaps.iterator();

                Bitmap bitmap = null;

                // Each entry is handed out and removed, kept (mutable but too small), or dropped
                // (cleared by GC or immutable, which inBitmap cannot use).
                while (iterator.hasNext()) {
                	//遍历是否有可用的bitmap，有则返回并且移除
                    bitmap = (Bitmap) ((SoftReference) iterator.next()).get();

                    //如果有这bitmap不为空而且是可复用的则返回
                    if (null != bitmap && bitmap.isMutable()){

                       	if(canReuseBitmap(bitmap,options))
                       	{
                          // Removing the bitmap before returning it keeps two decodes from getting
                          // the same one.
                          iterator.remove();
                          return bitmap;
                       	}
                     }else{
                     	//如果失效，结构中不可复用则移除
                        iterator.remove();
                        bitmap=null;
                      }
                 }
                
                return null;
            }
        }

        return null;
    }

    //判断bitmap是否可以被复用
    private static boolean canReuseBitmap (Bitmap bitmap,	    		
    		BitmapFactory.Options options)
    {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
    {
        /*
        * From Android 4.4 (KitKat) onward we can re-use if the byte size of
        * the new bitmap is smaller than the reusable bitmap candidate
        * allocation byte count.
        */
        // a sample size below 1 decodes like 1
        int sampleSize = Math.max(options.inSampleSize, 1);
        // Integer division truncates. For a 1000x800 source with sample size 2 in ARGB_8888: 500 *
        // 400 * 4 = 800000 bytes.
        int byteCount = options.outWidth / sampleSize
                * (options.outHeight / sampleSize)
                * getBytesPerPixel(bitmap.getConfig());

        return byteCount <= bitmap.getAllocationByteCount();
    } 
    else 
    {
        /*
         * On earlier versions, the dimensions must match exactly and the inSampleSize must be 1
         */
    	 return bitmap.getWidth() == options.outWidth
                 && bitmap.getHeight() == options.outHeight
                 && options.inSampleSize == 1;
	 }
    }
    
    //获取每个像素的字节大小，在判断bitmap是否可以被复用时使用
    /**
     * A helper function to return the byte usage per pixel of a bitmap based on its configuration.
     */
    private static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        // Any other config, including a null config, counts as 1 byte per pixel.
        return 1;
    }
    
    public void putBitmap(String key, BitmapDrawable value) 
    {
    	// Null keys and values are ignored, because LruCache.put throws on null.
    	if (key == null || value == null || cache == null)
            return;
 
        cache.put(key, value);
    }
 
    public BitmapDrawable getBitmap(String key) 
    {
    	if (cache != null) 
        {
            return (BitmapDrawable) cache.get(key);
        }
 
        return null;
    }
    
    public void removeBitmap(String key)
    {
		// The get also marks the entry as recently used. remove then fires entryRemoved, which
		// moves the bitmap into the reusable set.
		if(getBitmap(key)!=null){
			cache.remove(key);
		}	
    }
}
