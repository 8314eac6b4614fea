/*
 * Callback with no arguments; each implementation decides what reloading means.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

/**
 * Told to reload a list after an action on one of its items has succeeded.
 */
public interface RefreshListener {
    public void onRefresh();
}
