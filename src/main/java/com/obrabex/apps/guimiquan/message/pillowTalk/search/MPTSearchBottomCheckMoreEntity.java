/*
 * Holds the label text of a search section's bottom row, which the adapter reads to fill that row.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk.search;

public class MPTSearchBottomCheckMoreEntity {
    private String bottomTipStr;

    public MPTSearchBottomCheckMoreEntity(String bottomTipStr) {
        this.bottomTipStr = bottomTipStr;
    }

    public String getBottomTipStr() {
        return bottomTipStr;
    }

}
