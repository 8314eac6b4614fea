/*
 * Connects the profile-edit screen to one editor object per field and sends each editor's result
 * back through a single Callback. The constructor builds every editor once, tied to the host
 * Activity and, for most fields, to a fixed request code. Each edit method hands the current value
 * to the matching editor. The host must forward its onActivityResult here, where the request code
 * picks the editor whose finishEdit reads the result. That editor's own finish callback then
 * relays the new value to Callback. The static tips method turns a failed update status into a
 * toast message.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.mine.infoEdit.editor.AboutEditor;
import com.obrabex.apps.guimiquan.mine.infoEdit.editor.BindPhoneEditor;
import com.obrabex.apps.guimiquan.mine.infoEdit.editor.BirthEditor;
import com.obrabex.apps.guimiquan.mine.infoEdit.editor.GmqIdEditor;
import com.obrabex.apps.guimiquan.mine.infoEdit.editor.HometownEditor;
import com.obrabex.apps.guimiquan.mine.infoEdit.editor.IdentityAndInterestLabelEditor;
import com.obrabex.apps.guimiquan.mine.infoEdit.editor.InfoEditor;
import com.obrabex.apps.guimiquan.mine.infoEdit.editor.JobEditor;
import com.obrabex.apps.guimiquan.mine.infoEdit.editor.NameEditor;
import com.obrabex.apps.guimiquan.mine.infoEdit.editor.ShopInfoEditor;
import com.obrabex.apps.guimiquan.mine.infoEdit.editor.StateLabelEditor;
import com.obrabex.apps.guimiquan.mine.infoEdit.editor.UserIconEditor;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.libs.common.ui.Tip;

import java.util.List;

public class MineInfoEditLogic {
		
	private Activity activity;
	/**
	 * May be null; every relay in initEditors checks it first, so without a Callback the finished
	 * edits are dropped quietly.
	 */
	private Callback callback;
	
	/**
	 * Each editor is created once in initEditors and reused for every edit of its field; the type
	 * argument is the value type that editor's edit method takes.
	 */
	private InfoEditor<String> nameEditor;
	private InfoEditor<String> gmqIdEditor;
	private InfoEditor<String> birthEditor;
	private InfoEditor<String> hometownEditor;
	private InfoEditor<Integer> jobEditor;
	private InfoEditor<Boolean> bindPhoneEditor;
	private InfoEditor<String> aboutEditor;
	private InfoEditor<String> iconEditor;
	private InfoEditor<List<LabelEntity>> stateLabelEditor;
	private InfoEditor<IdentityAndInterestLabelEditor.IdentityAndInterestBundle> identityAndInterestEditor;
	
	public interface Callback {
		public void onNameEdited(String name, int actRequestCode);		

		public void onGmqIdEdited(String gmqId, int actRequestCode);
		
		public void onJobEdited(int jobId, int actRequestCode);
		
		public void onAboutEdited(String about, int actRequestCode);

		public void onHomeTownEdited(String hometown, int actRequestCode);

		public void onIconEdited(String icon, int actRequestCode);

		public void onBindPhone(boolean isBinded);

		public void onBirthEdited(String birth, int actRequestCode);
		
		public void onStateLabelsEdited(List<LabelEntity> stateLabelList, int actRequestCode);
		
		public void onIdentityAndInterestedLabelsEdited(List<LabelEntity> identityLabelList, List<LabelEntity> interestedLabelList, int actRequestCode);
	}
	
	/**
	 * initEditors runs inside the constructor, so every editor field is set before any edit method
	 * or onActivityResult can use it.
	 */
	public MineInfoEditLogic(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
		initEditors();
	}
	
	private void initEditors() {
		// The integer given to most editors is the request code that onActivityResult switches on,
		// so a code changed here needs its case changed too; for example 2 here pairs with case 2,
		// which routes back to nameEditor.
		nameEditor = new NameEditor(activity, 2, new NameEditor.FinishEditCallback() {
			@Override
			public void onNameEdited(String name, int actRequestCode) {
				if(callback != null) {
					callback.onNameEdited(name, actRequestCode);
				}
			}			
		});
		
		gmqIdEditor = new GmqIdEditor(activity, 1, new GmqIdEditor.FinishEditCallback() {
			@Override
			public void onGmqIdEdited(String gmqId, int actRequestCode) {
				// Unlike most relays, this one drops a null id or a negative request code, so
				// Callback only ever gets non-null gmqId values with a code of 0 or more.
				if(gmqId != null && actRequestCode >= 0 && callback != null) {
					callback.onGmqIdEdited(gmqId, actRequestCode);
				}
			}			
		});
		
		// Built without a request code, and no case in onActivityResult routes results to this
		// editor.
		birthEditor = new BirthEditor(activity, new BirthEditor.FinishEditCallback() {			
			@Override
			public void onFinished(String birth, int actRequestCode) {
				if(callback != null) {
					callback.onBirthEdited(birth, actRequestCode);
				}
			}
		});
		
		hometownEditor = new HometownEditor(activity, 4, new HometownEditor.FinishEditCallback() {
			@Override
			public void onHomeTownEdited(String hometown, int actRequestCode) {
				if(callback != null){
					callback.onHomeTownEdited(hometown, actRequestCode);
				}
			}
		});
		
		jobEditor = new JobEditor(activity, 7, new JobEditor.FinishEditCallback() {
			@Override
			public void onJobEdited(int jobId, int actRequestCode) {
				if(callback != null) {
					callback.onJobEdited(jobId, actRequestCode);
				}
			}			
		});
		
		// This relay passes only the binding flag and no request code, matching the shape of
		// Callback.onBindPhone.
		bindPhoneEditor = new BindPhoneEditor(activity, 8, new BindPhoneEditor.FinishEditCallback() {
			@Override
			public void onBindPhone(boolean isBinded) {
				if(callback != null) {
					callback.onBindPhone(isBinded);
				}
			}			
		});
		
		aboutEditor = new AboutEditor(activity, 3, new AboutEditor.FinishEditCallback() {
			@Override
			public void onAboutEdited(String about, int actRequestCode) {
				// Same filter as the gmqId relay: a null text or a negative request code never
				// reaches Callback.
				if(about != null && actRequestCode >= 0 && callback != null){
					callback.onAboutEdited(about, actRequestCode);
				}
			}			
		});
		
		// Also built without a request code; onActivityResult sends this editor every code that
		// matches none of its cases.
		iconEditor = new UserIconEditor(activity, new UserIconEditor.FinishEditCallback() {
			@Override
			public void onIconEdited(String icon, int actRequestCode) {
				if(callback != null) {
					callback.onIconEdited(icon, actRequestCode);
				}
			}
		});
		
		stateLabelEditor = new StateLabelEditor(activity, 9, new StateLabelEditor.FinishEditCallback() {		
			@Override
			public void onStateLabelsEdited(List<LabelEntity> stateLabelList, int actRequestCode) {
				if(callback != null) {					
					callback.onStateLabelsEdited(stateLabelList, actRequestCode);
				}			
			}
		});
		
		identityAndInterestEditor = new IdentityAndInterestLabelEditor(activity, 6, new IdentityAndInterestLabelEditor.FinishEditCallback() {		
			@Override
			public void onIdentityAndInterestedLabelsEdited(List<LabelEntity> identityLabelList, List<LabelEntity> interestdLabelList, int actRequestCode) {
				if(callback != null) {
					callback.onIdentityAndInterestedLabelsEdited(identityLabelList, interestdLabelList, actRequestCode);
				}
			}			
		});	
	}
		
	/**
	 * Each edit method forwards straight to its editor and returns nothing; any edited value
	 * arrives later through Callback.
	 */
	public void editName(String name) {
		nameEditor.edit(name);
	}	
	
	public void editGmqId(String gmqId) {	
		gmqIdEditor.edit(gmqId);	
	}
	
	public void editBirth(String birth) {
		birthEditor.edit(birth);
	}

	public void editHometown(String hometown) {
		hometownEditor.edit(hometown);
	}
	
	public void editJob(int jobId) {
		jobEditor.edit(jobId);
	}
	
	public void editPhoneBinding(boolean isBinded) {
		bindPhoneEditor.edit(isBinded);
	}
	
	public void editAbout(String about) {
		aboutEditor.edit(about);
	}
	
	public void editIcon(String icon) {
		iconEditor.edit(icon);
	}
	
	public void editStateLabels(List<LabelEntity> stateLabelList) {
		stateLabelEditor.edit(stateLabelList);
	}
	
	/**
	 * The two lists are packed into one bundle because the editor's edit method takes a single
	 * value.
	 */
	public void editIdentityAndInterestedLabels(List<LabelEntity> identityLabelList, List<LabelEntity> interestedLabelList) {
		IdentityAndInterestLabelEditor.IdentityAndInterestBundle identityAndInterestBundle = new IdentityAndInterestLabelEditor.IdentityAndInterestBundle(identityLabelList, interestedLabelList);
		identityAndInterestEditor.edit(identityAndInterestBundle);
	}
	
	/**
	 * Unlike the other fields, a new ShopInfoEditor is built on every call and given null, and
	 * onActivityResult never routes a result back to it.
	 */
	public void editShopInfo() {
		ShopInfoEditor editor = new ShopInfoEditor(activity);
		editor.edit(null);
	}
	
	/**
	 * For example, requestCode 9 reaches stateLabelEditor, while 5, which no case names, falls
	 * through to iconEditor along with any other unmatched code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 2:
			finishEdit(nameEditor, requestCode, resultCode, data);
			break;
		case 1:
			finishEdit(gmqIdEditor, requestCode, resultCode, data);
			break;
		case 7:
			finishEdit(jobEditor, requestCode, resultCode, data);
			break;
		case 3:
			finishEdit(aboutEditor, requestCode, resultCode, data);
			break;
		case 4:
			finishEdit(hometownEditor, requestCode, resultCode, data);
			break;
		case 8:
			finishEdit(bindPhoneEditor, requestCode, resultCode, data);
			break;
		case 9:
			finishEdit(stateLabelEditor, requestCode, resultCode, data);
			break;
		case 6:
			finishEdit(identityAndInterestEditor, requestCode, resultCode, data);
			break;
		default:
			finishEdit(iconEditor, requestCode, resultCode, data);
		}
	}
	
	/**
	 * The wildcard type lets one helper serve editors of every value type; a null editor is
	 * skipped instead of failing.
	 */
	private void finishEdit(InfoEditor<? extends Object> editor, int requestCode, int resultCode, Intent data) {
		if(editor != null) {
			editor.finishEdit(requestCode, resultCode, data);
		}
	}
	
	// 根据资料更新失败的状态码给出提示
	public static void tips(Activity activity, int status) {
		// Each of the four listed statuses picks its own string resource; any other value, 0
		// included, shows the general failure text.
		if (28 == status) {
			Tip.show(activity, R.string.info_rebuild_fail_sensitive_word_tips_txt);
		} else if (63 == status) {
			Tip.show(activity, R.string.info_rebuild_fail_sensitive_tips_txt);
		} else if (73 == status) {
			Tip.show(activity, R.string.info_rebuild_fail_cannot_speak_entire_forum_tips_txt);
		} else if (75 == status) {
			Tip.show(activity, R.string.info_rebuild_fail_forbidden_tips_txt);
		} else {
			Tip.show(activity, R.string.info_rebuild_fail_tips_txt);
		}
	}
}
