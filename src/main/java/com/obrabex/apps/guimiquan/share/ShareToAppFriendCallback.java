/*
 * Adds no methods to ShareCallback; the adapter's in-app friend relay implements it.
 */
package com.obrabex.apps.guimiquan.share;

public interface ShareToAppFriendCallback extends ShareCallback {

}
