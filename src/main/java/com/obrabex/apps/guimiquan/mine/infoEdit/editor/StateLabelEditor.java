/*
 * Edits the user's state labels in SelectStateLabelActivity. edit wraps the current list in a
 * ChangeStateLabelStrategy and passes it as an extra. When the caller hands that activity's result
 * to finishEdit, it reads the updated list and a completion value and passes both to
 * FinishEditCallback.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.SelectStateLabelActivity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.ChangeStateLabelStrategy;

import java.util.List;

public class StateLabelEditor implements InfoEditor<List<LabelEntity>>{
	private Activity activity;
	private int requestCode;
	private FinishEditCallback callback;
	
	public StateLabelEditor(Activity activity, int requestCode, FinishEditCallback callback){
		this.activity = activity;
		this.requestCode = requestCode;
		this.callback = callback;
	}
	
	@Override
	public void edit(List<LabelEntity> stateLabels) {
		Intent intent = new Intent(activity, SelectStateLabelActivity.class);
        // The strategy goes into the intent as a serializable extra, and the launched activity
        // reads it under this key.
        ChangeStateLabelStrategy strategy = new ChangeStateLabelStrategy(stateLabels);
        intent.putExtra("INTENT_EXTRA_LABEL_STRAGEGY", strategy);
        activity.startActivityForResult(intent, requestCode);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void finishEdit(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (null != data) {
				Bundle bundle = data.getExtras();
				// The unchecked cast relies on the result holding a LabelEntity list under this
				// key. A missing key gives null, and a missing completion value reads as 0.
				List<LabelEntity> newStateLabels = (List<LabelEntity>) bundle.getSerializable("BUNDLE_KEY_LIST");
				int complete = bundle.getInt("BUNDLE_KEY_COMPLETE_RANGE");
				if (null != callback) {
					callback.onStateLabelsEdited(newStateLabels, complete);
				}
			}
		}
	}
	
	public interface FinishEditCallback{
		public void onStateLabelsEdited(List<LabelEntity> updatedStateLabels, int finishRate);
	}

}
