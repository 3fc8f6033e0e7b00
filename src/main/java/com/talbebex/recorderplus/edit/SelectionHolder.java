package com.talbebex.recorderplus.edit;

import java.util.ArrayList;

/**
 * Holds a list of items for its owning fragment. The list starts empty.
 */
public class SelectionHolder {
    final MarkerManageFragment owner;
    public ArrayList items;
    public SelectionHolder(MarkerManageFragment owner) {
        this.owner = owner;
        this.items = new ArrayList();
    }
}
