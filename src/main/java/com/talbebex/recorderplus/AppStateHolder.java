/*
 * Holds the application reference and a selectedIndex that starts at 0.
 */
package com.talbebex.recorderplus;

public class AppStateHolder {

    final MainApplication application;
    public int selectedIndex;

    public AppStateHolder(MainApplication application) {
        this.application = application;
        this.selectedIndex = 0;
    }
}
