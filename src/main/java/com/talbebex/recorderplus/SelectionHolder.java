package com.talbebex.recorderplus;

import java.util.ArrayList;

/**
 * Starts with selectedCategory at -1 and an empty, untyped selectedIds list.
 */
public class SelectionHolder {

    final MainApplication application;
    public int selectedCategory;
    public ArrayList selectedIds;

    public SelectionHolder(MainApplication application) {
        this.application = application;
        selectedCategory = -1;
        selectedIds = new ArrayList();
    }
}
