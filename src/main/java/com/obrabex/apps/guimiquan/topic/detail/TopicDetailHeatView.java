/*
 * Turns a text view into the heat button for one topic. It reads the stored heat state from the
 * TopicHeatModel singleton, picks the background and shows a "heated" or "heat" label, with the
 * count appended unless it is hidden. A click passes network, login and already-heated checks,
 * shows a tip dialog the first time, sends the heat request, then bumps the local count and label
 * and notifies the callback. When the server confirms, a "+1" message floats up in heatSuccessTxt.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GuideState;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.NetUtil;

public class TopicDetailHeatView implements View.OnClickListener {
	
	public interface CallBack {
		public void onHeatClick();
	}

	private BaseActivity activity;
	private TextView heatTxt, heatSuccessTxt;
	private TopicItemEntity topicItemEntity;
	private CallBack callBack;
	/**
	 * Changed by hideHeatNum and showHeatNum; it affects only the label text, not the state.
	 */
	private boolean isShowNum = true;
	// 1: already heated, -1: not heated yet
	private int heatState;
	private int heatOriginWidth, heatOriginHeight;

	public TopicDetailHeatView(BaseActivity activity, TextView heatTxt, TextView heatSuccessTxt, TopicItemEntity topicItemEntity,
			CallBack CallBack) {
		this.activity = activity;
		this.heatTxt = heatTxt;
		this.heatSuccessTxt = heatSuccessTxt;
		this.topicItemEntity = topicItemEntity;
		this.callBack = CallBack;
		initData();
		setupView();
	}
	private void initData(){
		heatOriginWidth = GmqUtil.dp2px(activity, 18);
		heatOriginHeight = (int) (heatOriginWidth * 1.0);
	}

	private void setupView() {
		heatTxt.setOnClickListener(this);
		// The state is read once here; after that only onClick and recordHeatOp change it.
		heatState = TopicHeatModel.getInstance().getHeatState(topicItemEntity.getId());
		if (heatState == 1) {
			heatTxt.setBackgroundResource(R.drawable.topic_detail_heat_bg2);
			heatTxt.setPadding(GmqUtil.dp2px(activity, 10), 0, GmqUtil.dp2px(activity, 10), 0);
			updateHeat();
		} else {
			heatTxt.setBackgroundResource(R.drawable.topic_detail_heat_bg);
			heatTxt.setPadding(GmqUtil.dp2px(activity, 10), 0, GmqUtil.dp2px(activity, 10), 0);
			updateHeat();
		}
	}
	
	void hideHeatNum(){
		isShowNum = false;
		updateHeat();
	}
	
	void showHeatNum(){
		isShowNum = true;
		updateHeat();
	}

	void updateHeat() {
		if(isShowNum){
			// The formatted count is appended with no separator, so it follows the label text
			// directly.
			heatTxt.setText((heatState == 1 ? "已加热" : "加热") + getHeatNumString());
		}else{
			heatTxt.setText(heatState == 1 ? "已加热" : "加热");
		}
	}

	private String getHeatNumString() {
		return GmqUtil.convertNumberToThousand(topicItemEntity.getHeats());
	}

	@Override
	public void onClick(View v) {
		MtaNewCfg.count(activity, "v320_topicdetail_supporeclick");
		if (!NetUtil.isConnected(activity)) {
			GmqTip.show(activity, R.string.net_broken);
			return;
		}
		if (!LoginBusiness.getInstance().isLogon()) {
			GmqLoginDialog.show(activity, null);
			return;
		}
		if(heatState != -1) {
			GmqTip.show(activity, "你已加热过该圈子哦，明天再来吧");
			return;
		}
		// The tip appears only while the guide flag is unset, and the flag is set right after it
		// is shown; the heat then goes ahead without waiting for the dialog.
		if(!GuideState.getGuideFlag(activity, "guide_topic_detail_heat")) {
			new TopicDetailHeatTipDialog(activity).show();
			GuideState.setGuideFlag(activity, "guide_topic_detail_heat");
		}
		// recordHeatOp sets heatState to 1 before the request returns, so a second tap before the
		// reply is stopped by the check above.
		recordHeatOp();
		heatTxt.setBackgroundResource(R.drawable.topic_detail_heat_bg2);
		heatTxt.setPadding(GmqUtil.dp2px(activity, 10), 0, GmqUtil.dp2px(activity, 10), 0);
		// The count is raised locally before the server confirms, so the label updates at once.
		topicItemEntity.addHeats();
		updateHeat();
		heatState = 1;
		if (callBack != null) {
			callBack.onHeatClick();
		}
	}

	private void recordHeatOp() {
		heatState = 1;
		TopicHeatModel.getInstance().heat(topicItemEntity.getId(), new TopicHeatModel.CallBack() {

			@Override
			public void onHeatSuccess(int exp) {
				// The report is sent before the activity check, so it is recorded even if the
				// screen is closing.
				ReportClient.report(activity, "circle_entry", "item", "heat");
				if(activity == null || activity.isFinishing() || activity.isFinished()) {
					return;
				}
				// For example, exp 5 gives "热度+1,积分+5", and exp 0 gives just "热度+1".
				String expTip = exp == 0 ? "" : (",积分+" + exp);
				heatSuccessTxt.setText("热度+1" + expTip);
				showTranslateAnimation();
			}
		});
	}

	private void showTranslateAnimation() {
		int animTime = 1500;
		// Moves the text 100 px up over 1500 ms; it is visible only while the animation runs.
		Animation translateAnim = new TranslateAnimation(0, 0, 0, -100);
		translateAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				heatSuccessTxt.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				heatSuccessTxt.setVisibility(View.GONE);
			}
		});
		translateAnim.setDuration(animTime);
		heatSuccessTxt.startAnimation(translateAnim);
	}

}
