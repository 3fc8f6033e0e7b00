package com.talbebex.recorderplus.edit;

import android.os.Handler;

/**
 * The category page's handler. It is built with the fragment on the main thread; no code sends
 * it messages.
 */
public class CategoryManagerHandler extends Handler {
    final CategoryManagerFragment fragment;

    CategoryManagerHandler(CategoryManagerFragment f) {
        fragment = f;
    }
}
