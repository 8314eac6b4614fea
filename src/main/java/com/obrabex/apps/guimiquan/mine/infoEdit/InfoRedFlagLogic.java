/*
 * Keeps three "red dot" markers as bits of one stored int, which is read and written through
 * SharedPerferencesUtils: 0x8 for the mine page, 0x2 for the edit-info page and 0x1 for the
 * person-property (basic info) title. Each setter reads the int, ORs in its own bit and writes it
 * back, so bits set earlier are kept. Each getter returns true while its bit is still clear. A dot
 * therefore shows until its setter has run once, and nothing here clears a bit again.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;

public class InfoRedFlagLogic {

	//用来展示我的页面小红点，点击一次，消失一次
	public static void setMineFlagClick(Context context){
		int flag = SharedPerferencesUtils.initPerferencesUtils(context).getInfoEditRedFlag();
		// Example: a stored 0x1 becomes 0x1 | 0x8 = 0x9, so the person-property bit stays set.
		flag |= 0x00000008;
		SharedPerferencesUtils.initPerferencesUtils(context).setInfoEditRedFlag(flag);
	}
	
	//用来展示编辑信息页面小红点，点击一次，消失一次
	public static void setEditInfoFlagClick(Context context){
		int flag = SharedPerferencesUtils.initPerferencesUtils(context).getInfoEditRedFlag();
		flag |= 0x00000002;
		SharedPerferencesUtils.initPerferencesUtils(context).setInfoEditRedFlag(flag);
	}
	
	//用来展示用户属性(基本信息)小红点，点击一次，消失一次
	public static void setPersonPropertyFlag(Context context){
		int flag = SharedPerferencesUtils.initPerferencesUtils(context).getInfoEditRedFlag();
		flag |= 0x00000001;
		SharedPerferencesUtils.initPerferencesUtils(context).setInfoEditRedFlag(flag);
	}
	

	public static boolean getMineHasRedFlag(Context context){
		boolean hasflag =  false;
		int flag = SharedPerferencesUtils.initPerferencesUtils(context).getInfoEditRedFlag();
		
		// With 0x9 stored, 0x9 & 0x8 is 0x8, not 0, so the result is false and the mine-page dot
		// is hidden.
		hasflag = ((flag&0x00000008) == 0);
		
		return hasflag;
	}
	
	public static boolean getEditInfoHasRedFlag(Context context){
		boolean hasflag =  false;
		int flag = SharedPerferencesUtils.initPerferencesUtils(context).getInfoEditRedFlag();
		
		hasflag = ((flag&0x00000002) == 0);
		
		return hasflag;
	}
	
	public static boolean getPersonPropertyHasRedFlag(Context context){
		boolean hasflag =  false;
		int flag = SharedPerferencesUtils.initPerferencesUtils(context).getInfoEditRedFlag();
		
		hasflag = ((flag&0x00000001) == 0);
		
		return hasflag;
	}
}
