/*
 * Contract the anchor presenter drives to update the flash, beauty and camera buttons, show or
 * hide waiting dialogs, and check whether the screen is ending.
 */
package com.obrabex.apps.guimiquan.live.anchor;

import com.obrabex.apps.guimiquan.live.common.ILiveView;

interface ILiveAnchorView extends ILiveView {

	public void updateFlashView(boolean isOpen);
	
	public void updateBeautyView(boolean isOpen);
	
	public void updateCameraView(boolean isBackCamera);
	
	public void showLoadingDialog();
	
	public void hideLoadingDialog();
	
	public boolean isActivityFinished();
	
}
