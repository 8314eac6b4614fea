/*
 * Maps a text to a warning tip by searching it for keyword groups. One process-wide instance is
 * created lazily. init must supply the groups and a parallel tip list before check can return
 * anything but null. Both methods lock on the instance.
 */
package com.obrabex.apps.guimiquan.talk;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class TalkWordChecker {
	
	private static final String LOG_TAG = "TalkWordChecker";
	
	private static TalkWordChecker _instance = null;
	
	private List<ArrayList<String>> _keyWord = null;
	private List<String> _tip = null;
	
	public static TalkWordChecker instance() {
		if(null == _instance) {
			_instance = new TalkWordChecker();
		}
		return _instance;
	}
	
	public synchronized void init(List<ArrayList<String>> keyWord, List<String> tip) {
		this._keyWord = keyWord;
		this._tip = tip;
		SwitchLogger.d(LOG_TAG, "init TalkWordChecker, _keyWord.size()=" + _keyWord.size() + ",_tip.size()=" + _tip.size());
	}
	
	public synchronized String check(String str) {
		if(null == _keyWord || null == _tip) {
			SwitchLogger.e(LOG_TAG, "check word fail, not init yet");
			return null;
		}
		for(int i = 0; i < _keyWord.size(); i++) {
			ArrayList<String> wordGroup = _keyWord.get(i);
			for (int j = 0; j < wordGroup.size(); j++) {
				// This is a plain substring match. The first group in list order holding any word
				// found in str wins, and its index picks the tip. A group with no tip at that
				// index yields null, for example group 3 when only 2 tips exist.
				if (-1 != str.indexOf(wordGroup.get(j))) {
					return i >= _tip.size() ? null : _tip.get(i);
				}
			}
		}
		return null;
	}
}
