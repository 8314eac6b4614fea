/*
 * Handles taps on a list of reply entries. It maps the tapped row to an entry and shows a tip when
 * the post is deleted or absent. Non-text posts run the upgrade check instead. Any other post
 * opens its detail screen for a result, using the request code given at construction.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeChecker;
import com.obrabex.libs.common.ui.Tip;

import java.util.List;

public class MySpeechItemClickListenerMain implements AdapterView.OnItemClickListener {

	private List<MySpeechReplyEntity> mainPojos;
	private int listViewHeadNum;
	private Activity context;
	private int requestCode;
	
	public MySpeechItemClickListenerMain(Activity context,List<MySpeechReplyEntity> mainPojos,int listViewHeadNum,int requestCode){
		this.context = context;
		this.mainPojos = mainPojos;
		this.listViewHeadNum = listViewHeadNum;
		this.requestCode = requestCode;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Rows above the entries are skipped. With 1 header, position 3 gives index 2, and a tap
		// on the header gives a negative index that returns early.
		int index = position - listViewHeadNum;
		if(index < 0 || index >= mainPojos.size()){
			return;
		}
		
		// The deleted flag is checked before the post entity is read, so a deleted entry shows its
		// own tip even if its post is absent.
		if(mainPojos.get(index).isPostDeleted()){
			Tip.show(context, R.string.mycollection_tip_postdeleted);
			return;
		}
		
		PostItemBaseEntity itemEntity = mainPojos.get(index).getPostEntity();
		
		if(itemEntity == null){
			Tip.show(context, R.string.mycollection_tip_postmissing);
			return;
		}
		
		// Only text posts can open the detail screen; other post kinds go to the upgrade check.
		if(!(itemEntity instanceof TextItemEntity)){
			GmqUpgradeChecker.getInstance().check(context);
			return;
		}
		
		Intent intent = new Intent();
		intent.setClass(context, GmsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("postId", itemEntity.getId());
		intent.putExtras(bundle);			
		context.startActivityForResult(intent, requestCode);
	}

}
