package com.talbebex.recorderplus.adapter;

import android.view.View;

import junit.framework.Assert;

class PlaylistItemShareListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // Playback is stopped before sharing. Here audioState is expected to be only 0 or 2.
        if (adapter.app.audioState != 0) {
            Assert.assertTrue(adapter.app.audioState == 2);
            adapter.app.stopPlayback();
        }

        // Posted to the handler so it runs after this click returns. The runnable expects
        // audioState to be 0 by then.
        adapter.handler.post(new PlaylistItemShareRunnable(this));
        adapter.app.sendEvent("onClick", "分享录音", "playlist_item_shareMP3(项目列表页面)", -1);
    }

    int position;
    final PlaylistAdapter adapter;

    public PlaylistItemShareListener(PlaylistAdapter adapter, int pos) {
        this.adapter = adapter;
        position = pos;
    }
}
