/*
 * Holds the selection rules shared by the label editing screens. Identity labels are toggled only
 * if none of their conflicting ids is already selected, and state labels are capped at five.
 * Custom state labels come back from CustomStateLabelActivity. The names of custom labels the user
 * left unselected are kept in a SolifyArrayList, so they can be offered again. The fetch methods
 * fill the caller's sets with the default selection. saveSelectedLabels passes the final selection
 * to an ILabelStrategy.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.ILabelStrategy;
import com.obrabex.libs.common.container.SolifyArrayList;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditLabelLogic {

	/**
	 * Custom label ids are built by string concatenation, not addition. For example, index 0 gives
	 * "1000070" and index 12 gives "10000712".
	 */
	public static int CUSTOM_LABEL_ID_BASE = 100007;
	
	private Activity activity;
	
	/**
	 * Maps an identity id to the ids it may not be selected with. Every pair appears in both
	 * directions, for example "8" lists "4" and "4" lists "8".
	 */
	private Map<String, String[]> conflictIdentityMap = new HashMap<String, String[]>(8);
	
	private SolifyArrayList<String> notSelectedCustomLabelList;
	
	public EditLabelLogic(Activity activity) {
		this.activity = activity;
		initConflicIdentityMap();
		// Holds the names written by saveNotSelectedCustomLabelList, which
		// addFromNotSelectedCustomLabelList turns back into labels.
		notSelectedCustomLabelList = new SolifyArrayList<String>(activity, "state_label_custom", 1000);
	}
	
	// 身份id -> 与之矛盾的身份id
	private void initConflicIdentityMap() {
		conflictIdentityMap.put("6", new String[] {"3", "9", "10"});
		conflictIdentityMap.put("5", new String[] {"9", "10"});
		conflictIdentityMap.put("9", new String[] {"6", "5", "7"});
		conflictIdentityMap.put("3", new String[] {"6", "4", "7"});
		conflictIdentityMap.put("4", new String[] {"3", "8", "7"});
		conflictIdentityMap.put("8", new String[] {"4"});
		conflictIdentityMap.put("7", new String[] {"9", "4", "3", "10"});
		conflictIdentityMap.put("10", new String[] {"6", "5", "7"});
	}
	
	/**
	 * Removing a label is always allowed. Adding one is refused with a tip that names the selected
	 * labels it conflicts with.
	 */
	public void clickIdentityLabel(View labelView, LabelEntity label, Set<LabelEntity> identitySet) {
		if(label == null || identitySet == null)  return ;
		if(identitySet.contains(label)) {
			identitySet.remove(label);
			LabelViewRenderer.renderSingleLabel(labelView, false);
		} else {
			List<String> conflictIdentityList = detectIdentityConflict(label.getId(), identitySet);
			if(!conflictIdentityList.isEmpty()) {
				Tip.show(activity, conflictTipString(conflictIdentityList));
			} else {
				identitySet.add(label);
				LabelViewRenderer.renderSingleLabel(labelView, true);
			}
		}
	}
	
	public boolean detectIfIdentityConflict(String identity_id, Set<LabelEntity> selectedIdentities) {
		return !detectIdentityConflict(identity_id, selectedIdentities).isEmpty();
	}
	
	/**
	 * Returns the names of selected labels whose ids conflict with identity_id. An id with no map
	 * entry makes the lookup return null, and the loop's NullPointerException is caught, so such
	 * an id never conflicts. For example, "8" with selected ids {"4","5"} yields only the name of
	 * "4".
	 */
	public List<String> detectIdentityConflict(String identity_id, Set<LabelEntity> selectedIdentities) {
		List<String> conflictIdentity = new ArrayList<String>();
		try {
			String[] candidates = conflictIdentityMap.get(identity_id);
			for(String candidate:candidates) {
				for(LabelEntity entity:selectedIdentities) {
					if(entity.getId().equals(candidate)) {
						conflictIdentity.add(entity.getName());
					}
				}
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
		return conflictIdentity;
	}
	
	/**
	 * All names but the last are joined with the ideographic comma and the last is appended. For
	 * example, [A, B, C] becomes "A、B、C", wrapped in the tip sentence.
	 */
	public String conflictTipString(List<String> conflicIdentityList) {
		if(conflicIdentityList.isEmpty()) return "";
		StringBuffer conflictsString = new StringBuffer();
		for(int i=0; i<conflicIdentityList.size()-1; ++i) {
			conflictsString.append(conflicIdentityList.get(i) + "、");
		}
		return "与" + conflictsString.append(conflicIdentityList.get(conflicIdentityList.size() - 1)) + "身份矛盾了喔~";
	}
	
	public void clickInterestLabel(View labelView, LabelEntity label, Set<LabelEntity> interestSet) {
		if(interestSet.contains(label)) {
			interestSet.remove(label);
			LabelViewRenderer.renderSingleLabel(labelView, false);
		} else {
			interestSet.add(label);
			LabelViewRenderer.renderSingleLabel(labelView, true);
		}
	}
	
	public void clickStateLabel(View labelView, LabelEntity label, Set<LabelEntity> stateSet) {
		if(stateSet.contains(label)) {
			stateSet.remove(label);
			LabelViewRenderer.renderSingleLabel(labelView, false);
		} else {
			SwitchLogger.d("Mtw", "state label length:" + stateSet.size());
			// Five is the cap for state labels, and goCustomStateLabel checks the same limit.
			if(stateSet.size() < 5) {
				stateSet.add(label);
				LabelViewRenderer.renderSingleLabel(labelView, true);
			} else {
				GmqTip.show(activity, "最多只能选择5个状态哦~");
			}
		}
	}
	
	/**
	 * The full list is sent so the custom screen can reject duplicate names. The new name comes
	 * back in that screen's "custom_label_name" result extra.
	 */
	public void goCustomStateLabel(List<LabelEntity> allStateLabels, Set<LabelEntity> stateSet) {
		if(stateSet.size() >= 5) {
			GmqTip.show(activity, "最多只能选择5个状态哦~");
			return ;
		}
		Intent intent = new Intent();
		intent.setClass(activity, CustomStateLabelActivity.class);
		intent.putExtra("all_state_labels", (Serializable) allStateLabels);
		activity.startActivityForResult(intent, 4615);
	}
	
	/**
	 * The result follows the order of allLabelList, not the set's iteration order, and labels
	 * missing from allLabelList are dropped.
	 */
	public void saveSelectedLabels(ILabelStrategy strategy, List<LabelEntity> allLabelList, Set<LabelEntity> selectedIdSet, ILabelStrategy.SubmitCallback callBack) {
		ArrayList<LabelEntity> selectedLabelList = new ArrayList<LabelEntity>();
		int size = allLabelList.size();
		for(int i=0; i<size; ++i) {
			LabelEntity entity = allLabelList.get(i);
			if(selectedIdSet.contains(entity)) {
				selectedLabelList.add(entity);
			}
		}
		strategy.select(activity, selectedLabelList, callBack);
	}
	
	// 获得默认选中标签的集合（按id匹配）
	public void fetchLabelSet(List<LabelEntity> allLabelList, Set<LabelEntity> allLabelSet, Set<LabelEntity> oriSelectedSet, ILabelStrategy strategy) {
		oriSelectedSet.clear();
		List<LabelEntity> selectedList = strategy.getDefaultLabel();
		if(selectedList != null)
			addLabelsToSelectedSet(allLabelList, allLabelSet, oriSelectedSet, selectedList);
	}
	
	// 获得状态标签的修改集合（按id匹配后，再根据所有的状态标签按名称匹配）
	public void fetchStateLabelSet(List<LabelEntity> allLabelList, Set<LabelEntity> allLabelSet, Set<LabelEntity> oriSelectedSet, ILabelStrategy strategy) {
		oriSelectedSet.clear();
		List<LabelEntity> selectedList = strategy.getDefaultLabel();
		if(selectedList != null) {
			addLabelsToSelectedSet(allLabelList, allLabelSet, oriSelectedSet, selectedList);
			
			// A second pass matches by name, picking up default labels whose ids differ. Custom
			// label ids are built from list position, so the same name can carry a different id.
			for(LabelEntity a : selectedList) {
				for(LabelEntity b : allLabelList) {
					if(a.getName().equals(b.getName())) {
						if(!oriSelectedSet.contains(b)) {
							oriSelectedSet.add(b);
							allLabelSet.add(b);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The lookup is keyed by id. If two labels share an id, the later one wins, and defaults whose
	 * id is absent are skipped.
	 */
	private void addLabelsToSelectedSet(List<LabelEntity> allLabelList, Set<LabelEntity> allLabelSet, Set<LabelEntity> oriSelectedSet, List<LabelEntity> selectedList) {
		// 先转成从id到label的map映射
		HashMap<String, LabelEntity> selectedMap = new HashMap<String, LabelEntity>();
		int size = allLabelList.size();
		for(int i=0; i<size; ++i) {
			LabelEntity label = allLabelList.get(i);
			selectedMap.put(label.getId(), label);
		}
		// 添加所有的默认选中的标签
		size = selectedList.size();
		for(int i=0; i<size; ++i) {
			LabelEntity defaultLabel = selectedList.get(i);
			LabelEntity allLabel = selectedMap.get(defaultLabel.getId());
			if(allLabel != null) {
				allLabelSet.add(allLabel);
				oriSelectedSet.add(allLabel);
			}
		}
	}
	
	/**
	 * Ids restart at index 0 on each call, so a name's id depends on its position in the stored
	 * list.
	 */
	public void addFromNotSelectedCustomLabelList(List<LabelEntity> allStateLabels) {
		List<LabelEntity> customLabelList = new ArrayList<LabelEntity>(notSelectedCustomLabelList.size());
		int size = notSelectedCustomLabelList.size();
		for(int i=0; i<size; ++i) {
			String name = notSelectedCustomLabelList.get(i);
			customLabelList.add(new LabelEntity("" + CUSTOM_LABEL_ID_BASE + i, name, true));
		}
		
		int count = 0;
		for(int i=0; i<allStateLabels.size(); ++i) {
			if(allStateLabels.get(i).isRemovable()) {
				++count;
			}
		}
		
		// 插入位置为已有可删除标签的数量
		allStateLabels.addAll(count, customLabelList);
	}
	
	/**
	 * Keeps only removable labels that are not selected. The stored list is replaced only if the
	 * loop finishes; a NullPointerException during the loop leaves it unchanged.
	 */
	public void saveNotSelectedCustomLabelList(List<LabelEntity> allStateLabels, Set<LabelEntity> stateLabelsSet) {
		List<String> list = new ArrayList<String>();
		try {
			for(LabelEntity label : allStateLabels) {
				if(!stateLabelsSet.contains(label) && label.isRemovable()) {
					list.add(label.getName());
				}
			}
			notSelectedCustomLabelList.clear();
			notSelectedCustomLabelList.addAll(list);
		} catch(NullPointerException e) {
		}
	}
}
