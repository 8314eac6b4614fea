/*
 * A post's vote widget that either shows plain approve and oppose buttons or a progress bar giving
 * the approval share, with both counts. render reads the current user's stored vote from
 * PostVoteModel, which it does only when logged in, and chooses between the two layouts. A click
 * passes the enabled, login and network checks, is recorded through the model, notifies the
 * listener, logs a statistics event and animates into the result layout. The bar's width depends
 * on this view's width, so render sets _isVoteRender when the view is not yet laid out, and
 * onMeasure then sizes the bar. render must run before any click, because the vote methods use
 * _entity.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.model.PostVoteModel;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.util.GmqTextUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.NetUtil;

import java.util.Properties;

/**
 * VoteView
 * 
 * 功能描述：帖子的投票视图
 * 
 * 使用方法：调用render方法将投票实体加载到视图中，给此视图设置支持、反对事件监听
 * 
 * 投票后由startAnimation播放展开进度条的动画；未投票时此视图只显示为支持和反对
 */
public class VoteView extends RelativeLayout implements View.OnClickListener{
	
	private TextView _approveTxt;
	private TextView _opposeTxt;
	private ProgressBar _votePgb;
	private TextView _approveTipsTxt;
	private TextView _opposeTipsTxt;
	
	/**
	 * The "Start" margins place the buttons in the unvoted layout and the "End" margins in the
	 * result layout. The animation moves from start to end. initView overwrites these defaults.
	 */
	private int _approveMarginStart = 100;
	private int _approveMarginEnd = 0;
	private int _opposeMarginStart = 100;
	private int _opposeMarginEnd = 0;
	private int _voteResult = 0;			//0-没投过票；1-已经点过赞；-1-已经反对
	private VoteItemEntity _entity;
	private boolean _isVoteRender = false;	//渲染投票结果时尚未有宽度，需要在onMeasure中设置进度条的大小
	private ValueAnimator _animator;
	private OnVoteLinstener _onVoteLinstener;
	private LoginBusiness		_loginBusiness;
	private String	_mtaParams = "postlist";	//mta统计时区分投票位置用
	
	public VoteView(Context context) {
		super(context);
		initView();
	}
	
	public VoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public VoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * initView has already set both values, so a call here only takes effect on the next
	 * renderVoteInit or animation.
	 */
	public void setMarginStart(int approveMargin, int opposeMargin) {
		_approveMarginStart = approveMargin;
		_opposeMarginStart = opposeMargin;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs only after renderVoteResult deferred the sizing. For example, at density 2 and a
        // measured width of 720 the bar becomes 720 - 128 + 10 = 602. The flag is then cleared, so
        // later measure passes keep whatever width was last set.
        if (_isVoteRender && getParent() != null) {
        	int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        	LayoutParams lp = (LayoutParams) _votePgb.getLayoutParams();
        	lp.width = (int) (totalWidth - 32 * DeviceInfo.getDensity(getContext())* 2 + 10);
        	_votePgb.setLayoutParams(lp);
        	_isVoteRender = false;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	public void setOnVoteListener(OnVoteLinstener voteLinstener) {
		_onVoteLinstener = voteLinstener;
	}

	private void initView() {
		_loginBusiness = LoginBusiness.getInstance();
		float screenDensity = DeviceInfo.getDensity(getContext());
		// The end margin is 0, and the start margin is 40dp (120px at density 3). The oppose side
		// mirrors the approve side.
		_approveMarginEnd = (int) (0 * screenDensity);
		_approveMarginStart = _approveMarginEnd + (int) (40 * screenDensity);
		_opposeMarginStart = _approveMarginStart;
		_opposeMarginEnd = _approveMarginEnd;
		
		LayoutInflater.from(getContext()).inflate(R.layout.view_reply_vote, this, true);
		_approveTxt = (TextView) findViewById(R.id.vote_txt_approve);
		_opposeTxt = (TextView) findViewById(R.id.vote_txt_oppose);
		_votePgb = (ProgressBar) findViewById(R.id.vote_pgb);
		_approveTipsTxt = (TextView) findViewById(R.id.vote_txt_approve_cnt);
		_opposeTipsTxt = (TextView) findViewById(R.id.vote_txt_oppose_cnt);

		// Moves the approve count label left by the width of "反对" plus 7dp. The same width is used
		// as the bar's right padding below.
		LayoutParams lp = (LayoutParams)_approveTipsTxt.getLayoutParams();
		lp.leftMargin = -1 * getOpposeTextWidth();
		_approveTipsTxt.setLayoutParams(lp);
	
		int width = getOpposeTextWidth();
		_votePgb.setPadding(0, 0, width, 0);
		
		_approveTxt.setOnClickListener(this);
		_opposeTxt.setOnClickListener(this);
		// Keeps each button's own selected state independent of this layout's state, since
		// selection marks which side was voted.
		_approveTxt.setDuplicateParentStateEnabled(false);
		_opposeTxt.setDuplicateParentStateEnabled(false);
	}
	
	public void setMtaParams(String p) {
		_mtaParams = p;
	}
	
	public void render(VoteItemEntity entity) {
		_entity = entity;
		// A running animation would keep rewriting margins and bar width after a new entity is
		// bound, so it is cancelled first.
		if (_animator != null && _animator.isRunning()) {
			_animator.cancel();
		}
		_voteResult = hasVote(_entity.getId());
		int sum = resetVoteCountIfNeed(_voteResult);
		if (_voteResult != 0) {		//已经投过票，渲染投票结果
			renderVoteResult(_voteResult);
		} else {																//当前用户没有投过票
			// The post's author sees the results once anyone has voted, even without voting.
			if (isMyVotePost() && sum > 0) {
				renderVoteResult(_voteResult);
			} else {
				renderVoteInit();
			}
		}
	}
	
	/**
	 * When the stored counts sum to zero or less but the user has voted, the user's vote is added
	 * to the entity, which is changed in place, and 1 is returned. Otherwise the raw sum is
	 * returned, so it is 0 when neither has happened.
	 */
	private int resetVoteCountIfNeed(int voteResult) {
		int sum = _entity.getApproveNum() + _entity.getOpposeNum();
		if (sum <= 0) {
			if (voteResult == 1) {
				_entity.approve();
				sum = 1;
			} else if (voteResult == -1) {
				_entity.oppose();
				sum = 1;
			}
		}
		return sum;
	}

	private boolean isMyVotePost() {
		if (!_loginBusiness.isLogon()) {
			return false;
		}
		if (_loginBusiness.getAccount().getUid().equals(_entity.getAuthorEntity().getId())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * 功能描述：未投票时的界面显示
	 * 
	 */
	private void renderVoteInit() {
		LayoutParams lp = (LayoutParams)_approveTxt.getLayoutParams();
		lp.leftMargin = _approveMarginStart;
		_approveTxt.setLayoutParams(lp);
		_approveTxt.setText("支持");
		
		lp = (LayoutParams)_opposeTxt.getLayoutParams();
		lp.rightMargin = _opposeMarginStart;
		_opposeTxt.setLayoutParams(lp);
		_opposeTxt.setText("反对");
		
		_votePgb.setVisibility(GONE);
		_approveTxt.setSelected(false);
		_opposeTxt.setSelected(false);
		_opposeTipsTxt.setVisibility(GONE);
		_approveTipsTxt.setVisibility(GONE);
	}
	
	private void renderVoteResult(int voteResult) {
		_votePgb.setVisibility(VISIBLE);
		if (voteResult == 1) {
			_approveTxt.setSelected(true);
			_opposeTxt.setSelected(false);
		} else if (voteResult == -1) {
			_opposeTxt.setSelected(true);
			_approveTxt.setSelected(false);
		} else {
			_opposeTxt.setSelected(false);
			_approveTxt.setSelected(false);
		}
		
		LayoutParams lp = (LayoutParams)_approveTxt.getLayoutParams();
		lp.leftMargin = _approveMarginEnd ;
		_approveTxt.setLayoutParams(lp);
		_approveTxt.setText("　　");
		
		lp = (LayoutParams)_opposeTxt.getLayoutParams();
		lp.rightMargin =_opposeMarginEnd;
		_opposeTxt.setLayoutParams(lp);
		_opposeTxt.setText("　　");
		
		// Without a parent or a width the bar cannot be sized yet, so sizing is left to onMeasure.
		if (getParent() == null || getWidth() <= 0) {
			_isVoteRender = true;
		} else {
			lp = (LayoutParams) _votePgb.getLayoutParams();
	    	lp.width = getMaxPgbWidth();
	    	_votePgb.setLayoutParams(lp);
	    	_isVoteRender = false;
		}
		setVoteProgress();
		showVoteTips();
	}

	private void setVoteProgress() {
		// Despite its name, this holds the total vote count. The progress is the approval
		// percentage, truncated by integer division: 1 approval out of 3 gives 33.
		int percent = _entity.getApproveNum() + _entity.getOpposeNum();
		if (percent <= 0) {
			percent = resetVoteCountIfNeed(_voteResult);
		}
		_votePgb.setProgress((_entity.getApproveNum() * 100 ) / percent);
	}

	private void showVoteTips() {
		_opposeTipsTxt.setVisibility(VISIBLE);
		_opposeTipsTxt.setText(_entity.getOpposeNum() + "人反对");
		_approveTipsTxt.setVisibility(VISIBLE);
		_approveTipsTxt.setText(_entity.getApproveNum() + "人支持");
	
	}
	
	@Override
	public void onClick(View v) {
		// The checks run in order: disabled, then not logged in (login dialog), then offline
		// (tip). Only then is the tapped button's id dispatched.
		if(!isEnabled()) {
			return;
		}
		if(!_loginBusiness.isLogon()){
			GmqLoginDialog.show((Activity)getContext(), null);
			return;
		}
		
		if(!NetUtil.isConnected(getContext())) {
			GmqTip.show(getContext(), R.string.not_network_tip);
			return;
		}
		if (v.getId() == R.id.vote_txt_approve) {
			approve();
		} else if (v.getId() == R.id.vote_txt_oppose) {
			oppose();
		}
	}
	
	/**
	 * 
	 * 功能描述：当前用户对该帖子的投票结果
	 * 
	 * @param postId
	 * @return 0-没投过票；1-已经点过赞；-1-已经反对
	 */
	private int hasVote(String postId) {
		if(!_loginBusiness.isLogon()){//未登录
			return 0;
		} else {
			return PostVoteModel.getInstance().getVoteResult(postId);
		}
	}
	
	private void approve() {
		// Only one vote per post is allowed; _voteResult comes from the model in render. The
		// statistics event is sent only when _mtaParams is non-empty.
		if (_voteResult != 0) {
			GmqTip.showAndCoverIfNeed(getContext(), "已经投过票了哦~");
			return;
		}
		_voteResult = 1;
		PostVoteModel.getInstance().approve(_entity);
		_approveTxt.setSelected(true);
		startAnimation();

		if (_onVoteLinstener != null) {
			_onVoteLinstener.onApprove(_entity);
		}
		
		Context ctx = getContext();
		if(ctx != null && _mtaParams != null && _mtaParams.length() > 0){
			Properties p = new Properties();
			p.put("type", "support");
			p.put("position", _mtaParams);
			MtaNewCfg.count(ctx, "v310_votepost_time", p);
		}
	}

	/**
	 * Mirrors approve with -1 and the oppose callbacks.
	 */
	private void oppose() {
		if (_voteResult != 0) {
			GmqTip.showAndCoverIfNeed(getContext(), "已经投过票了哦~");
			return;
		}
		_voteResult = -1;
		PostVoteModel.getInstance().oppose(_entity);
		_opposeTxt.setSelected(true);
		startAnimation();

		if (_onVoteLinstener != null) {
			_onVoteLinstener.onOppose(_entity);
		}
		
		Context ctx = getContext();
		if(ctx != null && _mtaParams != null && _mtaParams.length() > 0){
			Properties p = new Properties();
			p.put("type", "oppose");
			p.put("position", _mtaParams);
			MtaNewCfg.count(ctx, "v310_votepost_time", p);
		}
	}
	
	private int getOpposeTextWidth() {
		float screenDensity = DeviceInfo.getDensity(getContext());
		// The width of "反对" drawn at the text_big size, plus 7dp.
		return GmqTextUtil.getTextWidth("反对", getResources().getDimension(R.dimen.text_big)) + (int) (7 * screenDensity);
	}
	
	private int getMaxPgbWidth() {
		// For example, with a width of 600, a 100px oppose button and a 80px text width: 600 - 200
		// + 160 + 10 = 570.
		return (getWidth() - 2 * _opposeTxt.getWidth()) + 2 * getOpposeTextWidth() + 10;
	}
	
	private void startAnimation() {
		// The bar is already showing, as when the author views results, so only the numbers are
		// refreshed, without animating.
		if (_votePgb.getVisibility() == View.VISIBLE) {
			showVoteTips();
			setVoteProgress();
			return;
		}
		
		_votePgb.setVisibility(View.VISIBLE);
		_approveTxt.setText("　　");
		_opposeTxt.setText("　　");
		setVoteProgress();
		// Runs from 1 to 100 over 400ms, so the fraction below goes from 0.01 to 1. txtEnd is
		// taken once here, so resizing during the animation does not change the target width.
		_animator = ValueAnimator.ofFloat(1, 100);
		final int txtEnd = getMaxPgbWidth();
		_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			
			private IntEvaluator mIntEvaluator = new IntEvaluator();
			
			@Override
            public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (Float)animation.getAnimatedValue() / 100;
				
				LayoutParams lp = (LayoutParams)_approveTxt.getLayoutParams();
				// The margins interpolate from the unvoted start margins to the result margins
				// while the bar grows from 0 to txtEnd.
				lp.leftMargin = mIntEvaluator.evaluate(fraction, _approveMarginStart, _approveMarginEnd );
				_approveTxt.setLayoutParams(lp);
				
				lp = (LayoutParams)_opposeTxt.getLayoutParams();
				lp.rightMargin = mIntEvaluator.evaluate(fraction, _opposeMarginStart, _opposeMarginEnd);
				_opposeTxt.setLayoutParams(lp);
				
				ViewGroup.LayoutParams lp1 = _votePgb.getLayoutParams();
				lp1.width = mIntEvaluator.evaluate(fraction, 0, txtEnd);
				_votePgb.setLayoutParams(lp1);
				
                // The count labels appear only on the final frame.
                if (fraction >= 1) {
                	showVoteTips();
                }
            }
		});
		_animator.setDuration(400);
		_animator.start();
	}
	
	/**
	 * Called after the vote has been recorded in PostVoteModel and the animation started, with the
	 * same entity that was passed to render.
	 */
	public interface OnVoteLinstener {
		public void onApprove(VoteItemEntity entity);
		public void onOppose(VoteItemEntity entity);
	}
}
