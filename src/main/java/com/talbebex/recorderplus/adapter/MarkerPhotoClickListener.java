/*
 * Opens a camera app for one marker's photo after stopping playback. The picture is written to the
 * path that adapter.buildSourcePath derives from the marker's MARKER_PICPATH. The stored
 * MARKER_PICPATH goes into the shared app.pendingPhotoPath, and the request goes out through
 * adapter.fragment with request code 100. When no capture intent is available, only an event is
 * logged.
 */
package com.talbebex.recorderplus.adapter;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.util.HashMap;

import junit.framework.Assert;

class MarkerPhotoClickListener implements View.OnClickListener
{
    final MarkerListAdapter adapter;
    int markerIndex;

    MarkerPhotoClickListener(MarkerListAdapter listAdapter, int index)
    {
        adapter = listAdapter;
        markerIndex = index;
    }

    @Override
    public void onClick(View view)
    {
        // Playback is stopped before the camera opens. Any nonzero audioState is expected to be
        // 2, and the assertion throws otherwise.
        if (adapter.app.audioState != 0)
        {
            Assert.assertTrue(adapter.app.audioState == 2);
            adapter.app.stopPlayback();
        }

        if (adapter.app.isIntentAvailable(MediaStore.ACTION_IMAGE_CAPTURE))
        {
            // pendingPhotoPath keeps the stored picture path as it is, while the camera's output
            // goes to the path built from it on the next line.
            adapter.app.pendingPhotoPath = ((HashMap) adapter.items.get(markerIndex)).get("MARKER_PICPATH").toString();
            String fileName = adapter.buildSourcePath(adapter.app.pendingPhotoPath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File sourceFile = new File(fileName);
            // Create the storage directory if it does not exist
            if (!sourceFile.getParentFile().exists())
            {
                // The camera app writes into this folder, so the folder has to exist before
                // launch.
                sourceFile.getParentFile().mkdirs();
            }
            Uri fileUri = Uri.fromFile(sourceFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            adapter.fragment.startActivityForResult(intent, 100);
            adapter.app.sendEvent("onClick", "照相", "editText_description(标记点管理页面，成功调用照相应用程序)", -1);
        }
        else
        {
            adapter.app.sendEvent("onClick", "照相", "editText_description(标记点管理页面，没有找到照相应用程序)", -1);
        }
    }
}
