/*
 * Runnable that reposts owner.playRunnable every 30 ms on the owner's handler. While audioState is
 * 2, it syncs the head cursor and, on phones, the cursor time. Otherwise it stops after three idle
 * runs.
 */
package com.talbebex.recorderplus.edit;

public class PlaybackTicker implements Runnable {
    final MarkerManageFragment owner;
    private long lastRun;
    private long lastTick;
    private int idleCount;;

    public PlaybackTicker(MarkerManageFragment owner) {
        this.owner = owner;
        idleCount = 0;
        lastRun = 0;
    }

    @Override
    public void run() {
        lastTick = System.currentTimeMillis();

        // Stop ticking after three runs outside state 2
        if (owner.app.audioState != 2) {
            idleCount++;
            if (idleCount >= 3) {
                owner.handler.removeCallbacks(owner.playRunnable);
                if (!owner.app.isTablet)
                    owner.updatePlayButton();
                return;
            }
        } else {
            // A run in state 2 resets the counter, so the three idle runs must come in a row.
            idleCount = 0;
            if (owner.app.running)
                owner.syncHeadCursor();
            if (!owner.app.isTablet)
                owner.updateHeadCursorTime();
        }

        lastRun = System.currentTimeMillis();
        owner.handler.postDelayed(owner.playRunnable, 30);
    }
}
