/*
 * Keeps the user's id and status from construction and, on click, opens the zone through
 * ActivityJump using the clicked view's context; the shorter constructors fill in status 0 and the
 * default colour.
 */
package com.obrabex.apps.guimiquan.common;

import android.graphics.Color;
import android.view.View;

import com.obrabex.apps.guimiquan.common.customText.render.CustomClickableSpan;

/**
 * An "@name" in a text: coloured, and a click opens that user's zone (or the blacklist tip when
 * userStatus is not 0).
 */
public class GmqAtClickSpan extends CustomClickableSpan {

	private static final int DEFAULT_COLOR = Color.rgb(0x4a, 0x90, 0xe2);

	private final String uid;
	private final int userStatus;

	public GmqAtClickSpan(String uid) {
		this(uid, 0);
	}

	public GmqAtClickSpan(String uid, int userStatus) {
		this(uid, userStatus, DEFAULT_COLOR);
	}

	public GmqAtClickSpan(String uid, int userStatus, int color) {
		super(color);
		this.uid = uid;
		this.userStatus = userStatus;
	}

	@Override
	public void onClick(View widget) {
		// from is always 0 for a link clicked in text.
		ActivityJump.startActivityToZoneMain(widget.getContext(), uid, 0, userStatus);
	}
}
