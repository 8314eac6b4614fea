/*
 * Serializable holder of one heading string, which can only be set.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import java.io.Serializable;

/**
 * The letter heading one group of the friend list.
 */
public class MineFriendIndicator implements Serializable {

    private static final long serialVersionUID = 1L;

    private String indicator;

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }
}
