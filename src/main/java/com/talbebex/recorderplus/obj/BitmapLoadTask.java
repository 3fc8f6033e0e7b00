/*
 * Loads one scaled image off the main thread for an ImageView. doInBackground takes an original
 * image path and a thumbnail path. If the thumbnail file exists, it decodes that file at the
 * view's size. Otherwise it decodes the original and saves the result to the thumbnail path as
 * JPEG. onPostExecute puts the drawable into the loader's memory cache under the thumbnail path.
 * It sets the drawable on the view only if the view's AsyncDrawable still points to this task.
 */
package com.talbebex.recorderplus.obj;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.talbebex.recorderplus.MainApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

 class BitmapLoadTask extends AsyncTask 
{
    final ImageLoader loader;    
      /**
       * Weak, so a view that is gone can be collected; get() then returns null and the load stops.
       */
      private final WeakReference imageViewReference;
      private MainApplication application = MainApplication.getInstance();
      String imagePath = null;
      /**
       * Set when loading begins. cancelPotentialWork compares it with a new request's path to
       * decide whether this task must be cancelled.
       */
      String cachePath = null;
      
      public BitmapLoadTask(ImageLoader objImageLoader, ImageView imageView)
      {
     	 loader = objImageLoader;
     	 this.imageViewReference = new WeakReference<ImageView>(imageView);
      }
     
        @Override
        protected Object doInBackground(Object[] para) 
        {
        
            return loadBitmap((String[]) para);
        }
        
        
 @Override
        protected void onPostExecute(Object result) 
        {
        	BitmapDrawable aa;
        	aa =  (BitmapDrawable) result;      	 
            displayBitmap(aa);
        }
        
        protected BitmapDrawable loadBitmap(String... para)
 {
   
    BitmapDrawable a = null;
    // para must hold at least two entries: the original image path first, then the thumbnail path.
    imagePath = para[0];
    cachePath = para[1];
    File realFile = null;
    File cacheFile = null;
    
 if(imagePath != null && cachePath != null && imageViewReference != null)
 {
 		//获取到imageview
ImageView imageView = (ImageView)imageViewReference.get();
if(imageView == null)
 				return null;
int viewWidth = imageView.getWidth();
int viewHeight = imageView.getHeight();
// A view that has not been laid out has no size to scale to, so nothing is loaded.
if(viewWidth == 0 || viewHeight == 0)
        return null;
realFile = new File(imagePath);
cacheFile = new File(cachePath);    
      if(!realFile.exists())
       	//原始图片不存在，缩略图必不存在
                       return null;
Bitmap bitmap = null;
if(cacheFile.exists()){
//从sdcard读文件，并缩小bitmap到指定分辨率
bitmap = loader.decodeSampledBitmapFromFile(cachePath, viewWidth, viewHeight);

}else{
// 从sdcard读取原始图片并缩小，再缓存到sdcard
 try {
        // The image is decoded at view size, then saved as JPEG quality 90 so later loads read the
        // smaller file; an image that does not decode writes none. OutOfMemoryError and I/O errors
        // are only logged.
        bitmap = loader.decodeSampledBitmapFromFile(imagePath, viewWidth, viewHeight);
        if (bitmap != null) {
         try (FileOutputStream out = new FileOutputStream(cacheFile)) {
          bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
          out.flush();
         }
        }
    } catch (FileNotFoundException e) {
          e.printStackTrace();
    }catch (OutOfMemoryError e){
    	e.printStackTrace();
    }catch (IOException e) {    
				e.printStackTrace();
			}
 
}
// Once the checks above pass, a drawable is returned for any decoded bitmap.
if (bitmap != null)
a = new BitmapDrawable(loader.resources, bitmap); 
}

return a;
 }
        
 protected void displayBitmap(BitmapDrawable value)
      {
      	// Once complete, see if ImageView is still around and set bitmap.
    	 if (isCancelled()) 
         {
    		 // Dropping the value of a cancelled task keeps it out of both the memory cache and
    		 // the view.
    		 value = null;
         }

         if (null != imageViewReference &&  null != value) 
         {
          	// The drawable is cached even when the view has moved on to another task, so a later
          	// displayImage for this path finds it in memory.
          	loader.cache.putBitmap(cachePath, value);
         	ImageView imageView = (ImageView)imageViewReference.get();
              BitmapLoadTask BitmapWorkerTask =
                       loader.getBitmapTask(imageView);
                 // Only the task still bound to the view may set its image. A recycled view that
                 // is bound to a newer task keeps that task's placeholder.
                 if (this == BitmapWorkerTask && imageView != null) 
                 {
                     imageView.setImageDrawable(value);
                 }
         }                 
      }
}
