/*
 * Receives share click, success and failure events; also Serializable.
 */
package com.obrabex.apps.guimiquan.share;

import java.io.Serializable;

public interface ShareCallback extends Serializable {

    void onShareClick();
    void onShareSucc();
    void onShareFail();

}
