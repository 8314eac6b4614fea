/*
 * Supplies an empty selection tip by default, leaving the limits and the selection action to
 * subclasses.
 */
package com.obrabex.apps.guimiquan.videowall;

public abstract class AbsVideoSelectedStragegy implements IVideoSelectedStragegy {
    private static final long serialVersionUID = 1L;

    @Override
    public String getSelectedTips() {
        return "";
    }
}
