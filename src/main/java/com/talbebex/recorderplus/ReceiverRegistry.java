/*
 * Keeps at most one registered instance of each of six receiver types with the app's
 * LocalBroadcastManager. registerReceiver picks the slot by instanceof, in a fixed order, and
 * registers the receiver for an action equal to its runtime class name. unregisterReceiver picks
 * the same slot and removes whatever instance it holds. Both methods ignore receivers of any other
 * type.
 */
package com.talbebex.recorderplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.talbebex.recorderplus.activity.RecordReceiver;
import com.talbebex.recorderplus.customView.GoogleDriveStatusReceiver;
import com.talbebex.recorderplus.edit.ContextMenuReceiver;
import com.talbebex.recorderplus.edit.MarkerRefreshReceiver;
import com.talbebex.recorderplus.edit.ProjectChangeReceiver;
import com.talbebex.recorderplus.edit.RefreshReceiver;

public class ReceiverRegistry {

    final MainApplication application;
    /**
     * Obtained from the base context passed in, the same way MainApplication gets its
     * broadcastManager, so registrations here see its broadcasts.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * One slot per receiver type; null means nothing of that type is registered through this
     * registry.
     */
    RefreshReceiver refreshReceiver;
    ProjectChangeReceiver projectChangeReceiver;
    ContextMenuReceiver contextMenuReceiver;
    RecordReceiver recordReceiver;
    MarkerRefreshReceiver markerReceiver;
    GoogleDriveStatusReceiver driveStatusReceiver;

    public ReceiverRegistry(MainApplication application, Context base) {
        this.application = application;
        localBroadcastManager = LocalBroadcastManager.getInstance( base );
    }

    /**
     * For every type except GoogleDriveStatusReceiver, a call while its slot is filled does
     * nothing, so the first instance stays registered and the new one never receives broadcasts.
     */
    public void registerReceiver(BroadcastReceiver receiver){
        if(receiver instanceof RefreshReceiver){
            if(refreshReceiver == null){
                refreshReceiver = (RefreshReceiver) receiver;
                IntentFilter filter = new IntentFilter();
                // getClass() gives the runtime class, so a subclass registers under its own name
                // rather than the base name MainApplication uses as the action.
                filter.addAction(receiver.getClass().getName());
                localBroadcastManager.registerReceiver(receiver, filter);
            }

        }else if(receiver instanceof ProjectChangeReceiver){
            if(projectChangeReceiver == null){
                projectChangeReceiver = (ProjectChangeReceiver) receiver;
                IntentFilter filter = new IntentFilter();
                filter.addAction(receiver.getClass().getName());
                localBroadcastManager.registerReceiver(receiver, filter);
            }

        }else if(receiver instanceof ContextMenuReceiver){
            if(contextMenuReceiver == null){
                contextMenuReceiver = (ContextMenuReceiver) receiver;
                IntentFilter filter = new IntentFilter();
                filter.addAction(receiver.getClass().getName());
                localBroadcastManager.registerReceiver(receiver, filter);
            }

        }else if(receiver instanceof RecordReceiver){
            if(recordReceiver == null){
                recordReceiver = (RecordReceiver) receiver;
                IntentFilter filter = new IntentFilter();
                filter.addAction(receiver.getClass().getName());
                localBroadcastManager.registerReceiver(receiver, filter);
            }

        }else if(receiver instanceof MarkerRefreshReceiver){
            if(markerReceiver == null){
                markerReceiver = (MarkerRefreshReceiver) receiver;
                IntentFilter filter = new IntentFilter();
                filter.addAction(receiver.getClass().getName());
                localBroadcastManager.registerReceiver(receiver, filter);
            }

        }else if(receiver instanceof GoogleDriveStatusReceiver){
            if(driveStatusReceiver == null){
                driveStatusReceiver = (GoogleDriveStatusReceiver) receiver;
                IntentFilter filter = new IntentFilter();
                filter.addAction(receiver.getClass().getName());
                localBroadcastManager.registerReceiver(receiver, filter);
            }else{
                // A second GoogleDriveStatusReceiver replaces the first: unregistering empties the
                // slot, so the recursive call takes the first branch once and registers the new
                // instance.
                unregisterReceiver(receiver);
                registerReceiver(receiver);
            }
        }
    }

    /**
     * Removes the instance held in the matching slot, which need not be the argument itself; with
     * an empty slot nothing happens.
     */
    public void unregisterReceiver(BroadcastReceiver receiver){
        if(receiver instanceof RefreshReceiver){
            if(refreshReceiver != null){
                localBroadcastManager.unregisterReceiver(refreshReceiver);
                refreshReceiver = null;
            }

        }else if(receiver instanceof ProjectChangeReceiver){
            if(projectChangeReceiver != null){
                localBroadcastManager.unregisterReceiver(projectChangeReceiver);
                projectChangeReceiver = null;
            }

        }else if(receiver instanceof ContextMenuReceiver){
            if(contextMenuReceiver != null){
                localBroadcastManager.unregisterReceiver(contextMenuReceiver);
                contextMenuReceiver = null;
            }

        }else if(receiver instanceof RecordReceiver){
            if(recordReceiver != null){
                localBroadcastManager.unregisterReceiver(recordReceiver);
                recordReceiver = null;
            }

        }else if(receiver instanceof MarkerRefreshReceiver){
            if(markerReceiver != null){
                localBroadcastManager.unregisterReceiver(markerReceiver);
                markerReceiver = null;
            }

        }else if(receiver instanceof GoogleDriveStatusReceiver){
            if(driveStatusReceiver != null){
                // Clearing the slot lets a later registerReceiver of this type succeed.
                localBroadcastManager.unregisterReceiver(driveStatusReceiver);
                driveStatusReceiver = null;
            }
        }
    }


}
