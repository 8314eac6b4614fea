/*
 * Builds a send-ready GmsPostsReplyEntity from the detail page's reply input and handles the
 * checks and feedback around sending it. isSendReady gates a send on network, non-empty content
 * and a three-second gap since the last accepted send. getEntityToUse then fills in auth tokens,
 * content, @ list, first image path and anonymous flag. After the server answers,
 * showReplySuccessTip or showReplyFailTip shows a tip and reportReplySuccessMta counts the event.
 * getTextFromReplyEntity and getAtListFromIntent convert data back for the input bar.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.post.common.PostLogic;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * @Description 回复逻辑处理
 * 
 */
public class GmsDetailReplyLogic {

	private GmsDetailActivity activity;
	private PostItemBaseEntity postEntity;
	   //防止快速点击
	private long    beforeTime;		
	
	public GmsDetailReplyLogic(GmsDetailActivity activity, PostItemBaseEntity postEntity) {
		this.activity = activity;
		this.postEntity = postEntity;
	}
	
	/*********************************************************MTA 统计 BEGIN*********************************************************/
	//回复 at 好友
	private void reportReplyAtFriendMta(GmsPostsReplyEntity entity){
		// A null list counts as zero and reports nothing; three friends report the value
		// "v190_at_3".
		int at_number = entity.getAtFriendsList() == null ? 0 : entity.getAtFriendsList().size();
		if (at_number != 0) {
			String what = "v190_at_" + at_number;
			MtaNewCfg.count(activity, "v190_at_friend_reply", what);
		}
	}
	//回复成功的pv统计
	private void reportReplyEventMta(){
		MtaNewCfg.count(activity, "v190_guimi_replySuc_pv");
	}
	//回复其各类型的数量统计
	private void reportReplyNumMta(PostItemBaseEntity postEntity, GmsPostsReplyEntity entity){
		
		// A null flag counts as not anonymous; only a trimmed "1" maps to anonymity_yes.
		String anonymity = entity.getAnoymous();
		if (anonymity == null) {
			anonymity = "0";
		}
		
		if (anonymity.trim().equals("1")) {
			anonymity = "anonymity_yes";
		} else {
			anonymity = "anonymity_no";
		}
		
		//回复类型
		String type = "post_word";
		// Any non-blank file path marks the reply as a picture reply; null or blank stays
		// post_word.
		if (entity.getFilePath() != null && !entity.getFilePath().trim().equals("")) {
			type = "post_picture";
		}
		
		Properties prop = new Properties();
		prop.put("anonymity", anonymity);
		prop.put("type", type);
		
		// Business posts report under a separate event name with the same properties.
		if (postEntity.isBusiness()) {
			MtaNewCfg.count(activity, "v180_taohu_reply", prop);
		} else {
			MtaNewCfg.count(activity, "v180_reply", prop);
		}
	}
	
	/**
	 * 回复统计集合
	 */
	public void reportReplySuccessMta(GmsPostsReplyEntity entity){
		reportReplyNumMta(postEntity, entity);
		reportReplyEventMta();
		reportReplyAtFriendMta(entity);
	}
	
	/*********************************************************MTA 统计 END*********************************************************/
	
	/********************************************回复参数 Begin********************************************************/
	/**
	 * 用于提交贴子用的回复实体
	 */
	public GmsPostsReplyEntity getEntityToUse(GmsPostsReplyEntity sendDataSet ,String text, List<String> atUidList, List<String> pathsList, boolean isAnnoymous){
		
		LoginBusiness loginBusiness = new LoginBusiness(activity);
		
		// Computed before sendDataSet may be replaced below, so getReplyContent sees the original
		// draft or null.
		String content = PostLogic.getReplyContent(sendDataSet, text);
		if (sendDataSet == null) { // 新回复
			// 构造一个类，用来发送
			sendDataSet = new GmsPostsReplyEntity(postEntity.getId(),
					null, postEntity.getAuthorEntity().getNickName());
		} // 旧回复则已经填充好pid
		
		Account account = loginBusiness.getAccount();
		// Tokens come from the current account on every call, so a cached draft is sent with fresh
		// ones.
		sendDataSet.setAuth(account.getAuth());
		sendDataSet.setPauth(account.getPauth());
		sendDataSet.setContent(content);
		// 附加@信息
		sendDataSet.setAtFriendsList(atUidList);
		
		String filePath = "";
		// pathsList must be non-null; only its first path is used, and an empty list sets an empty
		// path.
		if (pathsList.size() > 0) {
			sendDataSet.setFilePath(pathsList.get(0));
		} else {
			sendDataSet.setFilePath(filePath);
		}
		
		// Encoded as "1" or "0", the same strings reportReplyNumMta checks.
		sendDataSet.setAnoymous(isAnnoymous ? "1" : "0");
		
		return sendDataSet;
    }
	
	/**
	 * 判断是否可以发出回复请求的条件都已经满足
	 */
	public boolean isSendReady(GmsPostsReplyEntity replyData , String text, boolean sending){
		boolean flag = false;
		// While a send is running it returns false with no tip; otherwise the checks run in order:
		// network, then content, then timing.
		if (!sending) {
			// 网络连接判断
			if (!NetUtil.isConnected(activity)) {
				Tip.show(activity, R.string.net_unvalidate);
			}
			// 回复内容判断
			else if (PostLogic.getReplyContent(replyData, text).equals("")) {
				Tip.show(activity, R.string.empty_replay);
			} else {
				long currentTime = System.currentTimeMillis();
				// Example: last accepted send at 10000 ms, now 12500 gives 2500 < 3000, so it
				// returns false silently and beforeTime is unchanged; at 13000 it passes and
				// beforeTime becomes 13000.
				if (currentTime - beforeTime >= 3 * 1000) {
					beforeTime = currentTime;
					flag = true;
				}
			}
		}
		return flag;
    }
	
	/**
	 * 判断SD卡是否挂载完好并空间是否足够
	 */
	public static boolean isSdCardOK(GmsDetailActivity activity) {
		boolean flag = false;
		if (!FileUtil.isSDCardReady()) {
			Tip.show(activity, "请插入SD卡");
		} else {
			long size = DeviceInfo.getExternalAvailableSize();
			// 10 × 1024 × 1024 = 10485760 bytes of free external storage are required.
			long needSize = 10 * 1024 * 1024;
			if (size < needSize) {
				Tip.show(activity, "没有足够的存储空间");
			} else {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * 显示回复失败的提示信息
	 */
	public void showReplyFailTip(String responseData){
		try {
			if (TextUtils.isEmpty(responseData)) {
				GmqTip.show(activity, R.string.reply_fail);
			} else {
				// The response is read as an int code: negative gives the generic tip, zero or
				// more goes to showWithRet, and non-numeric text throws and falls to the catch.
				int tempRet = Integer.parseInt(responseData);
				if (tempRet < 0) {
					GmqTip.show(activity, R.string.reply_fail);
				} else {
					GmqTip.showWithRet(activity, tempRet);
				}
			}
		} catch (Exception e) {
			// 给出默认的Tip
			GmqTip.show(activity, R.string.reply_fail);
		}
	}
	
	/**
	 * 显示回复成功的提示信息
	 */
	public void showReplySuccessTip(int integral){
		// Any non-zero integral, including a negative one, picks the coin tip.
		if (integral !=0) { // 得到咕米券
			GmqTip.show(activity, R.string.reply_succ_coin);
		} else {
			GmqTip.show(activity, R.string.reply_succ);
		}
	}
	
	/**
	 * 把回复实体对象转换成相应的字符串，用于输入栏的显示
	 */
	public String getTextFromReplyEntity(GmsPostsReplyEntity replyEntity){
		String replyContent = "";
		
		StringBuffer tempBuffer = new StringBuffer();
		// A non-empty pid marks a second-level reply. Example: author "Ann" and content " hi "
		// give "@Ann：hi".
		if (!TextUtils.isEmpty(replyEntity.getPid())) { // 如果是二级评论
			String name = "@" + replyEntity.getAuthorName() + "：";
			tempBuffer.append(name);
		}
		String content = replyEntity.getContent() == null ? "" : replyEntity.getContent().trim();
		tempBuffer.append(content);
		
		replyContent = tempBuffer.toString() == null ? "" : tempBuffer.toString().trim();
		
		return replyContent;
	}
	
	/**
	 * 从Intent中获取 @ 好友列表
	 */
	public List<String> getAtListFromIntent(Intent data){
		List<String> atList = null;
		if (data == null) {
			// Null intent, null extras or a missing "at_friends_list" key all give a new empty
			// list, never null.
			return new ArrayList<String>();
		}
		Bundle bundle = data.getExtras();
		if (bundle == null) {
			return new ArrayList<String>();
		}
		atList = bundle.getStringArrayList("at_friends_list");
		if(atList == null){
			atList = new ArrayList<String>();
		}
		return atList;
	}
	
	/********************************************回复参数 End********************************************************/
}
