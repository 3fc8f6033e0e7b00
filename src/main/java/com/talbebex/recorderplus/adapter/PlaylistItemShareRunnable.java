/*
 * Carries out the share step that PlaylistItemShareListener posts after stopping playback. It
 * switches the app to the row's project and, only if the switch succeeds, either starts an export
 * or hands off directly to the export handler.
 */
package com.talbebex.recorderplus.adapter;

import android.os.Message;

import java.util.HashMap;

import junit.framework.Assert;

class PlaylistItemShareRunnable implements Runnable {
    final PlaylistItemShareListener clickListener;

    @Override
    public void run() {
        Assert.assertTrue(clickListener.adapter.app.audioState == 0);
        final HashMap map = (HashMap) clickListener.adapter.items.get(clickListener.position);
        int projectId = Integer.valueOf(map.get("project_id").toString());
        // If the switch fails, nothing further happens: no thread is started and no message is
        // sent.
        boolean isOK = clickListener.adapter.app.switchProject(projectId);
        if (isOK) {
            int isneed_creationMP3File = Integer.valueOf(map.get("isneed_creationMP3File")
                    .toString());
            // A flag of 1 starts exportThread on encodeTask and shows the progress dialog. Any
            // other value sends what=3 to exportHandler instead.
            if (isneed_creationMP3File == 1) {
                clickListener.adapter.app.exportThread = new Thread(clickListener.adapter.activity.encodeTask);
                clickListener.adapter.app.exportThread.start();
                clickListener.adapter.activity.showProgressDialog();
            } else {
                Message message = new Message();
                message.what = 3;
                clickListener.adapter.activity.exportHandler.sendMessage(message);
            }
        }
    }

    PlaylistItemShareRunnable(PlaylistItemShareListener clickListener) {
        this.clickListener = clickListener;
    }
}
