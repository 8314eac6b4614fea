/*
 * Receives broadcasts for this app's push action and routes each to subclass callbacks by the
 * integer "push.type" extra. Subclasses implement onPushReceived and may override the reborn-time
 * and timer hooks; start registers the receiver and stop removes it.
 */
package com.tencent.wns.client.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.base.Global;
import com.tencent.wns.client.data.PushData;

/**
 * wns推送给组件的接收器，由组件实现。
 */
public abstract class PushReceiver extends BroadcastReceiver {
	/**
	 * 推送广播的action，按包名区分
	 */
	public static String	PUSH_ACTION	= String.format("wns.push.to.%s", Global.getPackageName());

	/**
	 * 推送广播的发送方须有的权限（manifest中声明为signature级），其他应用发不进来
	 */
	public static String	PUSH_PERMISSION	= Global.getPackageName() + ".permission.WNS_PUSH";

	/**
	 * 启动时，注册系统广播。
	 */
	public void start() {
		Global.registerReceiver(this, new IntentFilter(PUSH_ACTION), PUSH_PERMISSION, null);
	}

	/**
	 * 停止时，注销系统广播。
	 */
	public void stop() {
		try {
			// Any IllegalArgumentException is swallowed, so stop can be called when not
			// registered.
			Global.unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
			// ignore if not registered
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		// Broadcasts with any other action are ignored.
		if (!PUSH_ACTION.equals(intent.getAction()))
			return;

		// Anything thrown by parsing or a callback is caught and dropped here.
		try {
			// push.type: 1 推送数据, 2 重连时间, 3 定时器
			switch (intent.getIntExtra("push.type", 0)) {
			// A missing or unknown type, defaulting to 0, matches no case and is ignored.
			case 2:
				onRebornTime();
				break;
			case 1:
				PushData[] pushes = PushData.fromIntent(intent);
				onPushReceived(pushes);
				break;
			case 3:// 定时器相关
				// An absent extra counts as not expired.
				boolean expired = intent.getBooleanExtra("push.expired", false);
				String data = intent.getStringExtra("push.data");

				onWnsTimer(data, expired);
				break;
			}
		} catch (Throwable e) {
		}
	}

	/* 接收wns推送数据 */
	public abstract boolean onPushReceived(PushData[] pushes);

	/**
	 * No-op by default; override to react.
	 */
	public void onRebornTime() {
		// do nothing
	}

	/** 定时器到达的回调 */
	public void onWnsTimer(String data, boolean expired) {
	}
}
