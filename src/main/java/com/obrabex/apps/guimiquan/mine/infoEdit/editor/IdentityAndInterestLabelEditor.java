/*
 * Edits the user's identity and interest labels together in EditMyLabelActivity. edit takes both
 * current lists from an IdentityAndInterestBundle, wraps each in its strategy object and passes
 * both as serializable extras. When the caller hands that activity's result to finishEdit, it
 * reads the two updated lists and a completion value and passes all three to FinishEditCallback.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.mine.infoEdit.label.EditMyLabelActivity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.ChangeIdentityLabelStrategy;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.ChangeInterestedLabelStrategy;

import java.util.List;

public class IdentityAndInterestLabelEditor implements InfoEditor<IdentityAndInterestLabelEditor.IdentityAndInterestBundle>{
	private Activity activity;
	private int requestCode;
	private FinishEditCallback callback;
	
	public IdentityAndInterestLabelEditor(Activity activity, int requestCode, FinishEditCallback callback){
		this.activity = activity;
		this.requestCode = requestCode;
		this.callback = callback;
	}
	
	@Override
	public void edit(IdentityAndInterestLabelEditor.IdentityAndInterestBundle bundle) {
		Intent intent = new Intent(activity,EditMyLabelActivity.class);
		// bundle must not be null; each strategy receives its list exactly as the bundle holds it.
		ChangeIdentityLabelStrategy identityLabelStrategy = new ChangeIdentityLabelStrategy(bundle.curIdentityLabels);
		ChangeInterestedLabelStrategy interestLabelStrategy = new ChangeInterestedLabelStrategy(bundle.curInterestLabels);
		Bundle strategies = new Bundle();
		strategies.putSerializable("BUNDLE_KEY_IDENTITY_STRATEGY", identityLabelStrategy);
		strategies.putSerializable("BUNDLE_KEY_INTEREST_STRATEGY", interestLabelStrategy);
		// Both strategies travel under fixed keys in one Bundle, and the launched activity reads
		// them from there.
		intent.putExtras(strategies);
		activity.startActivityForResult(intent,requestCode);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void finishEdit(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (null != data) {
				Bundle bundle = data.getExtras();
				// The unchecked casts rely on the result holding LabelEntity lists under these
				// keys; a missing key yields null.
				List<LabelEntity> newIdentityLabels = (List<LabelEntity>) bundle.getSerializable("BUNDLE_KEY_IDENTITY_LIST");
				List<LabelEntity> newInterestLabels = (List<LabelEntity>) bundle.getSerializable("BUNDLE_KEY_INTEREST_LIST");
				// A missing completion value reads as 0, the Bundle default.
				int complete = bundle.getInt("BUNDLE_KEY_COMPLETE_RANGE");
				if (null != callback) {
					callback.onIdentityAndInterestedLabelsEdited(newIdentityLabels, newInterestLabels, complete);
				}
			}
		}
	}
	
	public interface FinishEditCallback{
		public void onIdentityAndInterestedLabelsEdited(
				List<LabelEntity> updatedIdentityLabels,
				List<LabelEntity> updatedInterestLabels,
				int finisRate);
	}
	
	/**
	 * Carries the two current label lists into edit. It stores the references passed in and makes
	 * no copies.
	 */
	public static class IdentityAndInterestBundle{
		List<LabelEntity> curIdentityLabels;
		List<LabelEntity> curInterestLabels;
		
		public IdentityAndInterestBundle(List<LabelEntity> curIdentityLabels, List<LabelEntity> curInterestLabels){
			this.curIdentityLabels = curIdentityLabels;
			this.curInterestLabels = curInterestLabels;
		}
	}
}
