/*
 * Static posting helpers. One checks the login state and opens the login dialog when the user is
 * logged out. The other strips a leading "@name" mention from reply text.
 */
package com.obrabex.apps.guimiquan.post.common;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;

public class PostLogic {
	
	/**
	 * @Title: 是否显示登录对话框
	 * @param activity
	 * @return true ,表示已经弹出登录了
	 * @return false，表示，已经登录
	 */
	public static boolean isShowLoginDialog(Activity activity) {
		boolean isLogin  	= LoginBusiness.getInstance().getAccount().isLogon();
		
		boolean isShow   	= false;
		if (!isLogin) {
			isShow 			= true;
			GmqLoginDialog.show(activity, null);
		}
		
		return isShow;
	}
	
	/**
	 * 获取回复内容，注意，需要处理下面的情况：
	 * 	1、含有@，需要截取到，@的内容
	 * 	2、不含有@，直接返回
	 * @param postsReplyEntity
	 * @param replyContent
	 * @return
	 */
	public static String getReplyContent(GmsPostsReplyEntity postsReplyEntity,String replyContent){
		if (null == postsReplyEntity) {
			return replyContent;
		}
		if (null == postsReplyEntity.getPid()) {
			return replyContent;
		}
		// replyContent must not be null. A blank text is returned unchanged and untrimmed.
		if (replyContent.trim().equals("")) {
			return replyContent;
		}

		int indexStart 		= 0;
		// "@Ann：hi" becomes "hi" by cutting after the first full-width colon. "@Ann hi" with
		// author Ann is cut after the name, also giving "hi". Text that does not start with @ is
		// only trimmed.
		if (replyContent.startsWith("@") && replyContent.contains("：")) {
			
			indexStart = replyContent.indexOf("：") + 1;
			
		}else if(replyContent.startsWith("@") && replyContent.contains(postsReplyEntity.getAuthorName()) && !replyContent.contains("：")){
			
			indexStart = replyContent.indexOf(postsReplyEntity.getAuthorName()) + postsReplyEntity.getAuthorName().length();
		}
		
		replyContent = replyContent.substring(indexStart);
		replyContent = replyContent.trim();
		
		return replyContent;
	}
	
	
}
