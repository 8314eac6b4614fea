/*
 * Implementations create the card's view on demand from a Context, so the extra carries the
 * adapter, not a View.
 */
package com.obrabex.apps.guimiquan.talk.view.top;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

/**
 * A card shown on top of a chat page; it is passed to the page as the serializable "top_view"
 * extra.
 */
public interface TopViewAdapter extends Serializable {
    public View getView(Context context);
}
