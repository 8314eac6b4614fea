/*
 * Carries one pushed message (a timestamp, a byte payload and a tag) and moves arrays of them into
 * and out of an Android Intent as numbered extras. toIntent writes "push.count", sets "push.type"
 * to 1, then writes three extras per item suffixed with its index. fromIntent reads the count and
 * rebuilds that many items from the same suffixed keys, so both sides must agree on key names and
 * on indexes starting at zero.
 */
package com.tencent.wns.client.data;

import android.content.Intent;

/**
 * 由WNS推送给组件的数据。
 */
public final class PushData {
	private long	time	= 0;
	private byte[]	data	= null;
	private String	msgTag	= "";

	public static PushData[] fromIntent(Intent intent) {
		// A missing count reads as 0, so an Intent without push extras yields an empty array, not
		// null.
		int count = intent.getIntExtra("push.count", 0);

		PushData[] pushes = new PushData[count];

		for (int i = 0; i < count; i++) {

			String nameSuffix = String.valueOf(i);

			PushData push = create();
			// A missing time extra becomes 0 and overwrites the creation time that create() set.
			push.setTime(intent.getLongExtra("push.time" + nameSuffix, 0));
			push.setData(intent.getByteArrayExtra("push.data" + nameSuffix));
			push.setMsgTag(intent.getStringExtra("push.msgtag" + nameSuffix));

			pushes[i] = push;
		}

		return pushes;
	}

	public static void toIntent(Intent intent, PushData push) {
		// Writes the single item under suffix 0, so fromIntent reads it back as a one-element
		// array.
		intent.putExtra("push.count", 1);
		intent.putExtra("push.type", 1);

		intent.putExtra("push.time" + 0, push.getTime());
		intent.putExtra("push.data" + 0, push.getData());
		intent.putExtra("push.msgtag" + 0, push.getMsgTag());
	}

	public static void toIntent(Intent intent, PushData[] pushes) {
		if (intent == null || pushes == null) {
			return;
		}

		intent.putExtra("push.count", pushes.length);
		intent.putExtra("push.type", 1);

		int i = 0;
		int length = pushes.length;
		for (; i < length; i++) {

			String nameSuffix = String.valueOf(i);

			PushData push = pushes[i];

			intent.putExtra("push.time" + nameSuffix, push.getTime());
			intent.putExtra("push.data" + nameSuffix, push.getData());
			intent.putExtra("push.msgtag" + nameSuffix, push.getMsgTag());
		}
	}

	public static PushData create() {
		// New instances start stamped with the current wall-clock time in milliseconds.
		return new PushData(System.currentTimeMillis());
	}

	private PushData(long val) {
		this.setTime(val);
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getMsgTag() {
		return msgTag;
	}

	public void setMsgTag(String msgTag) {
		this.msgTag = msgTag;
	}
}
