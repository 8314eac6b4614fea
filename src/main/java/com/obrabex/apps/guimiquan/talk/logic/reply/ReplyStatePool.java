/*
 * Registry of the reply-bar states, keyed by integer index, holding one shared instance per state
 * class. initAllState must run before create; until then create returns null and logs a message.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

class ReplyStatePool {
	/**
	 * Fixed index table from 0 to 5. The numbers that the state classes pass to create refer to
	 * these keys.
	 */
	private static HashMap<Integer, Class<?>> STATE_CLASS_MAP = new HashMap<Integer, Class<?>>();
	
	private static HashMap<Integer, AbsReplyState> pools;
	
	static {
		STATE_CLASS_MAP.put(0, ReplySendState.class);
		STATE_CLASS_MAP.put(1, ReplyInputState.class);
		STATE_CLASS_MAP.put(2, ReplyAudioState.class);
		STATE_CLASS_MAP.put(3, ReplyMoreState.class);
		STATE_CLASS_MAP.put(4, ReplySmileState.class);
		STATE_CLASS_MAP.put(5, ReplyNormalState.class);

		pools = new HashMap<Integer, AbsReplyState>();

	}

	/**
	 * Builds each state reflectively through its no-argument constructor. A class that fails to
	 * instantiate is logged and left out, so create returns null for its index. Calling this again
	 * replaces every pooled instance.
	 */
	public static void initAllState() {
		AbsReplyState state;
		Set<Integer> indexs = STATE_CLASS_MAP.keySet();
		for(Iterator<Integer> it = indexs.iterator(); it.hasNext();) {
			int index = it.next();
			state = null;
			Class<?> clazz = STATE_CLASS_MAP.get(index);
			try {
				state = (AbsReplyState) clazz.newInstance();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			if(null != state) {
				pools.put(index, state);
			}
		}
	}

	/**
	 * Returns the pooled instance rather than a new object, so repeated calls with the same index
	 * yield the same state and its cached fields.
	 */
	public static AbsReplyState create(int index) {
		AbsReplyState obj = pools.get(index);
		if(null == obj) {
			logMsg("create null with flag:" + index + ",have you init the factory?");
		}
		return obj;
	}
	
	private static void logMsg(String msg) {
		SwitchLogger.d("ReplyStateFactory", msg);
	}
}
