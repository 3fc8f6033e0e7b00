package com.talbebex.recorderplus;

import java.util.ArrayList;

/**
 * Starts with currentIndex at -1 and an empty, untyped items list.
 */
public class SelectionHolder {

    final MainApplication application;
    public int currentIndex;
    public ArrayList items;

    public SelectionHolder(MainApplication application) {
        this.application = application;
        currentIndex = -1;
        items = new ArrayList();
    }
}
