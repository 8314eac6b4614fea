/*
 * Handle for cancelling a queued or running frame-slicing job.
 */
package com.obrabex.apps.guimiquan.video.operate;

public interface OperaterCommand {
    void cancel();
}
