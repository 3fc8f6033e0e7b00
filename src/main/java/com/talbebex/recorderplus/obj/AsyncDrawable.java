/*
 * A placeholder drawable that an ImageView holds while a BitmapLoadTask loads its image.
 * ImageLoader.getBitmapTask reads the task back from it to learn which task owns the view.
 */
package com.talbebex.recorderplus.obj;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class AsyncDrawable extends BitmapDrawable 
{
    private final WeakReference taskReference;
    final ImageLoader loader;
    
    public AsyncDrawable(ImageLoader loader2, Resources res, Bitmap bitmap,
            BitmapLoadTask BitmapWorkerTask) 
    {
        super(res, bitmap);
 
        loader = loader2;
        // The task is held weakly, so this drawable does not keep a task alive once nothing else
        // refers to it.
        taskReference =
            new WeakReference(BitmapWorkerTask);
    }
    
    public BitmapLoadTask getBitmapWorkerTask() 
    {
        return (BitmapLoadTask) taskReference.get();
    }
}
