/*
 * Holds an initially empty list of items tied to one MarkerManageFragment owner.
 */
package com.talbebex.recorderplus.edit;

import java.util.ArrayList;

public class MarkerSelection {
    final MarkerManageFragment owner;
    public ArrayList items;
    public MarkerSelection(MarkerManageFragment owner) {
        this.owner = owner;
        this.items = new ArrayList();
    }
}
