/*
 * Opens MineInfoShopEditActivity in change mode and expects no result back.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.editor;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.mine.shop.MineInfoShopEditActivity;

public class ShopInfoEditor implements InfoEditor<Object>{
	private Activity activity;
	
	public ShopInfoEditor(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public void edit(Object info) {
		Intent intent = new Intent( activity,MineInfoShopEditActivity.class);
		intent.putExtra("edit_flag", "edit_flag_change");
		// Started without a request code, so no result returns and finishEdit does nothing; the
		// info argument is unused.
		activity.startActivity(intent);
	}

	@Override
	public void finishEdit(int requestCode, int resultCode, Intent data) {
		
	}
}
