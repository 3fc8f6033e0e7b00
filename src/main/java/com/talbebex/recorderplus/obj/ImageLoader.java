/*
 * Shows images in ImageViews scaled to each view's size, backed by a BitmapCache of drawables and
 * reusable bitmaps. displayImage shows a cached drawable at once when the thumbnail file exists.
 * Otherwise it binds an AsyncDrawable placeholder and starts a BitmapLoadTask. cancelPotentialWork
 * and getBitmapTask keep one task per view by cancelling any task for a different path.
 * decodeSampledBitmapFromFile reads the image bounds first, picks a power-of-two sample size and
 * decodes into a reused bitmap when the cache has one that fits.
 */
package com.talbebex.recorderplus.obj;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

public class ImageLoader
{

    public BitmapCache cache;
    /**
     * Used for every BitmapDrawable that this class and its tasks create.
     */
    Resources resources;
  
    public ImageLoader(Context context) 
    {
        resources = context.getResources();
        cache = new BitmapCache();
    }
    
    /**
     * Returns the largest power of two that keeps both decoded sides above the requested ones.
     * Example: 4000x3000 for 500x400 gives halves of 2000x1500. The loop doubles 1 to 2 (1500 >
     * 400 and 2000 > 500), then to 4 (750 > 400 and 1000 > 500), and stops at 375. So 4 gives a
     * 1000x750 bitmap. An image no larger than the request in either side keeps 1.
     */
    public static int calculateInSampleSize (BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
     
        if (height > reqHeight || width > reqWidth) {
             int halfHeight = height / 2;
              int halfWidth = width / 2;
             while ((halfHeight / inSampleSize) > reqHeight
                  && (halfWidth / inSampleSize) > reqWidth) 
             {
                  inSampleSize *= 2;
              }
         }
         
          return inSampleSize;
    }
    
    public Bitmap decodeSampledBitmapFromFile(String path,
            int reqWidth, int reqHeight) 
    {
    	BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, which the sample size and the reuse
        // check both need.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        int sampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // getReusableBitmap compares against outWidth, outHeight and inSampleSize, so it must run
        // after they are set. A null result lets the decoder allocate a new bitmap.
        options.inBitmap = cache.getReusableBitmap(options);
        // Returns null when the file does not decode.
        return BitmapFactory.decodeFile (path, options);
    }
    
    /**
     * Returns the task bound through the view's AsyncDrawable. Returns null if the view is null,
     * holds another kind of drawable, or its task has been collected.
     */
    BitmapLoadTask getBitmapTask(ImageView imageView) 
    {
    	   if (imageView != null) 
           {
               final Drawable drawable = imageView.getDrawable();
               
               final AsyncDrawable asyncDrawable =
                       (drawable instanceof AsyncDrawable) ?
                               (AsyncDrawable) drawable : null;
              
               if (asyncDrawable != null) 
               {
                   return asyncDrawable.getBitmapWorkerTask();
               }
           }

           return null;
    }
    
    public boolean cancelPotentialWork(String data, ImageView imageView) 
    {
 
    	BitmapLoadTask task;
        boolean result;
    	
    	task = getBitmapTask(imageView);

        if (task != null) 
        {
            final String bitmapData = task.cachePath;
            // A task with no path yet (cachePath is set only when it starts loading) or with a
            // different path is cancelled so it cannot overwrite the view. A task already loading
            // this path keeps running, and false tells the caller not to start another.
            if (bitmapData == null || bitmapData.compareTo(data) != 0) 
            {
                task.cancel(true);
                result = true;
            }
            else
                result = false;
        }
        else
            result =  true;
        
        return result;
    }
    
    /**
     * Returns the resource's bitmap from the memory cache. On a miss it decodes the resource and
     * caches it under String.valueOf(resId).
     */
    public Bitmap getBitmapFromResource(int resId) 
    {
    	final String imageKey = String.valueOf(resId);
    	Bitmap bitmap = null;
        final BitmapDrawable value = cache.getBitmap(imageKey);

        if (null != value) 
        {
            bitmap =  value.getBitmap();
        } 
        else 
        {                   	
        	  BitmapFactory.Options options = new BitmapFactory.Options();
              options.inJustDecodeBounds = true;
              BitmapFactory.decodeResource(resources, resId, options);
            
             //获取可复用的bitmap
             Bitmap bitmapInstance; 
             // The reuse check reads the bounds filled just above; inSampleSize stays at its
             // default here.
             bitmapInstance = cache.getReusableBitmap(options);
             if (null != bitmapInstance) 
             {
            	 options.inBitmap = bitmapInstance;
             }

             options.inJustDecodeBounds = false;
           
              final Bitmap imageBitmap = BitmapFactory.decodeResource(resources, resId, options);
              final BitmapDrawable drawableBitmap = new BitmapDrawable(resources, imageBitmap);
              cache.putBitmap(imageKey, drawableBitmap);
              bitmap = imageBitmap;
         }
        
        return bitmap;
    }
    
    public void displayImage(String realPath, String cachePath,ImageView imageView) 
    {
    	// Nothing happens when either path is null.
    	if (realPath != null && cachePath != null)
        {
    		File realFile = new File(realPath);
    		if(!realFile.exists()){
    			//没有图片文件则清空原来的bitmap
    			imageView.setImageDrawable(null);  			
    		}
    		else
    		{
    		
    			if (imageView != null)
            	{
    				// A view with zero width or height starts no task below, so on a cache miss it
    				// keeps whatever it showed.
    				int width = imageView.getWidth();
    				int height = imageView.getHeight();
    				
    				File cacheFile = new File(cachePath);
    				// A missing thumbnail file makes the memory copy stale, so it is dropped and a
    				// task will rebuild the file.
    				if(!cacheFile.exists()){
        	   			//没有文件则清空原来asyncDrawable的缓存
        	  			cache.removeBitmap(cachePath);    			
        	  	   	}
    				else
    				{
                        final BitmapDrawable value = cache.getBitmap(cachePath);
                        if (null != value) 
                        {
                        	// A cached drawable is shown at once and no task is started.
                        	imageView.setImageDrawable(value);
                        	return ;
                        }                     
    				}
    			//1.判断view的尺寸
                if (width != 0 && height != 0) 
                {
                	//2.对imageView绑定任务，并且执行
                     if (cancelPotentialWork(cachePath, imageView)) 
                     {
                    	  //创建新任务
                         final BitmapLoadTask task = new BitmapLoadTask(this, imageView);
                         // 创建一个asyncDrawable并且绑定到task,然后绑定到imageView                        
                         AsyncDrawable asyncDrawable =
                                 new AsyncDrawable(this, resources, null, task);
                         // The placeholder has no bitmap. Binding it before execute lets
                         // getBitmapTask find this task from the view.
                         imageView.setImageDrawable(asyncDrawable);                                        
                         String[] paramFilePath = { realPath, cachePath};
                         task.execute(paramFilePath);
                     }
                 }
    		}
    	}
    }
    }
}
