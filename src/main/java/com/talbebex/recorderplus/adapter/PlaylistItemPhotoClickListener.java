/*
 * Launches a camera app for one playlist project and points its output at a per-project file under
 * app.photoFolder. That path is recorded in app.pendingPhotoPath, and the result returns to the
 * playlist fragment under request code 12.
 */
package com.talbebex.recorderplus.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

class PlaylistItemPhotoClickListener implements View.OnClickListener
{
    final PlaylistAdapter adapter;
    private String fileName;

    PlaylistItemPhotoClickListener(PlaylistAdapter playlistAdapter, String projectFilePath)
    {
        // 获取当前项目文件路径
        this.adapter = playlistAdapter;
        // Keeps only the last path segment; for example, /x/y/rec1.prj gives rec1.prj. A path
        // without a separator is kept whole, since lastIndexOf returns -1.
        int lastSubFolderIdx = projectFilePath.lastIndexOf(File.separator);
        this.fileName = projectFilePath.substring(lastSubFolderIdx + 1, projectFilePath.length()); // 去掉“/xxxx/xxxx/”
    }

    @Override
    public void onClick(View view)
    {
        // Playback is stopped only when audioState is exactly 2. Other nonzero values are left
        // alone.
        if (adapter.app.audioState == 2)
        {
            adapter.app.stopPlayback();
        }

        // 调用照相应用程序
        if (adapter.app.isIntentAvailable(MediaStore.ACTION_IMAGE_CAPTURE))
        {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Bundle bundle = new Bundle();
            // 照片保存位置
            File imgFile = new File(adapter.app.photoFolder + File.separator + fileName, "IMG_" + fileName + ".jpg");
            File mediaStorageDir = imgFile.getParentFile();
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists())
            {
                mediaStorageDir.mkdirs();
            }
            // The path is stored in shared application state before the camera starts, so it is
            // still available after control returns.
            adapter.app.pendingPhotoPath = imgFile.getAbsolutePath();
            Uri fileUri = Uri.fromFile(imgFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            //startActivityForResult 要参考当前类属于哪个类展开调用，因此注意
            adapter.playlistFragment.startActivityForResult(intent, 12);
            adapter.app.sendEvent("onClick", "照相", "playlist_item_img(项目列表页面,成功调用照相应用程序)", -1);
        }
        else
        {
            adapter.app.sendEvent("onClick", "照相", "playlist_item_img(项目列表页面，没有找到照相应用)", -1);
        }
    }
}
