/*
 * Binds a post-type activity record into an inflated row, showing its date, a deletion notice,
 * reply count, like control and topic title. The constructor inflates the layout once, and setData
 * can be called again on the same instance to rebind. setData caches the record and its position
 * so that later taps can ask the base class callback whether the action should be stopped. Instead
 * of the post body, the row shows a fixed HTML string resource, and tapping it runs the upgrade
 * check. Reply and title taps open the post detail, the topic page or the shop channel.
 */
package com.obrabex.apps.guimiquan.homeinfo.record.view;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeChecker;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.libs.common.ui.Tip;

/**
 * Callers add the result of getView to the screen and call setData for each record; the callback
 * field comes from RecordBaseView.
 */
public class RecordPostDefaultView extends RecordBaseView implements View.OnClickListener {

	private Activity activity;
	public View view;
	
	private TextView timeMonthTxt, timeDayTxt, topicTipTxt, topicTitleTxt;
	private ImageView divImg;
	private TextView contentTxt;
	private RelativeLayout delLayout;
	private TextView delTipTxt;
	private LikeView likeView;
	private TextView replyTxt;
	private View topicTitleContainer;
	
	/**
	 * Record and position from the latest setData; isShowTipsWhenDeletd reads them at click time,
	 * so they must be set before any listener can fire.
	 */
	private UserActiveItemEntity<BaseItemEntity> entity;
    private int position;
	/**
	 * Post cast from the record's passive object; it keeps its previous value when a later record
	 * holds another type, so clicks then act on the older post.
	 */
	private PostItemBaseEntity topicFollowItemEntity;
	
	public RecordPostDefaultView(Activity activity, ViewGroup parent){
		this.activity = activity;
		initView(parent);
	}

	private void initView(ViewGroup parent) {
		// Inflated with attachToRoot false, so the parent only supplies layout params and the
		// caller adds the view.
		view = LayoutInflater.from(activity).inflate(R.layout.gmq_ui_space_default_item, parent, false);
		
		timeMonthTxt = (TextView)view.findViewById(R.id.timeMonthTxt);
		timeDayTxt = (TextView)view.findViewById(R.id.timeDayTxt);
		topicTipTxt = (TextView)view.findViewById(R.id.topicTipTxt);
		divImg = (ImageView)view.findViewById(R.id.divImg);
		topicTitleTxt = (TextView)view.findViewById(R.id.topicTitleTxt);
		topicTitleContainer = view.findViewById(R.id.topicTitleContainer);
		contentTxt = (TextView)view.findViewById(R.id.contentTxt);
		delLayout = (RelativeLayout)view.findViewById(R.id.delLayout);
		delTipTxt = (TextView)view.findViewById(R.id.delTipTxt);
		likeView = (LikeView)view.findViewById(R.id.likeView);
		replyTxt = (TextView)view.findViewById(R.id.replyTxt);
		
		// Only the reply area and the content text use this class's onClick; the topic title gets
		// its own listener in setData.
		view.findViewById(R.id.replyLayout).setOnClickListener(this);
		contentTxt.setOnClickListener(this);
	}

	@Override
	public ImageView getDivView() {
		return divImg;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void setData(UserActiveItemEntity<BaseItemEntity> entity, int position) {
		this.position = position;
	    this.entity = entity;
		// The active time is scaled by 1000 before it is split into the month and day labels.
		timeMonthTxt.setText(GmqTimeUtil.getMonth(this.entity.getActiveTime() * 1000));
		timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(this.entity.getActiveTime() * 1000)));
		BaseItemEntity baseItemEntiy = this.entity.getPassiveObject();
		// Records of any other type return here after only the date is updated, leaving the rest
		// of the row as a previous bind left it.
		if(!(baseItemEntiy instanceof PostItemBaseEntity)){
			return;
		}
		this.topicFollowItemEntity = (PostItemBaseEntity)baseItemEntiy;
	    // The body always shows this fixed resource text parsed as HTML, not the post's own
	    // content.
	    contentTxt.setText(Html.fromHtml(activity.getString(R.string.gms_ui_select_pics_area)));
		// A value of 0 hides the notice; 1, 2 and 3 each show a reason and grey the text; any
		// other value changes neither, so a reused row keeps its earlier notice and color.
		switch (topicFollowItemEntity.isDeleted()) {
			case 0:
				delLayout.setVisibility(View.GONE);
				setColor(false);
				break;
			case 1:
				delLayout.setVisibility(View.VISIBLE);
				delTipTxt.setText("帖子涉嫌违规，已被管理员删除");
				setColor(true);
				break;
			case 2:
				delLayout.setVisibility(View.VISIBLE);
				delTipTxt.setText("帖子已被作者删除");
				setColor(true);
				break;
			case 3:
				delLayout.setVisibility(View.VISIBLE);
				delTipTxt.setText("帖子涉嫌违规，已被圈主删除");
				setColor(true);
				break;
			default:
				break;
		}

        int replyCount = topicFollowItemEntity.getStatusEntity().getReplyTimes();
        
        String replyTxtDescString;
        // Zero replies shows a text label instead of "0"; for example, 12 replies shows "12".
        if(replyCount == 0){
            replyTxtDescString="评论";
        }else{
            replyTxtDescString=String.valueOf(replyCount);
        }
        replyTxt.setText(replyTxtDescString);

		// When tapped, the like control calls back and receives the same gate value that is used
		// for reply and title taps.
		likeView.setData(this.topicFollowItemEntity, new LikeView.ILikeViewCallback() {
			@Override
			public boolean onforbidClick() {
				return isShowTipsWhenDeletd();
			}
		});

		//执行圈子信息
		RecordRenderer.renderTopicTitle(topicTitleContainer, topicTitleTxt, this.topicFollowItemEntity.getTopicTitle(),
				this.topicFollowItemEntity.isBusiness(), this.topicFollowItemEntity.isDeleted() != 0, this.topicFollowItemEntity.getTopicDeleted() != 0,
				this.topicFollowItemEntity.isTopicDisable());
		// The listener is replaced on every bind and reads fields at click time, so it acts on the
		// latest post.
		topicTitleTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowTipsWhenDeletd()) {
					return;
				}
				gotoTopicDetail();
			}
		});
		RecordRenderer.renderTopicTipTxt(topicTipTxt, topicFollowItemEntity.isDeleted() != 0);
	}

	/**
	 * 设置内容颜色
	 */
	private void setColor(boolean isDelete){
		if(isDelete){
			contentTxt.setTextColor(activity.getResources().getColor(R.color.public_dark_grey_6));
		}else{
			contentTxt.setTextColor(activity.getResources().getColor(R.color.public_text_content));
		}
	}

	@Override
	public View getView() {
		return this.view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tapping the placeholder body starts the upgrade check rather than opening the post.
		if(id == R.id.contentTxt){
			GmqUpgradeChecker.getInstance().check(activity);
		}else if (id == R.id.replyLayout) {
			if (isShowTipsWhenDeletd()) {
				return;
			}
			reply();
		} else if (id == R.id.topicTitleTxt) {
            if (isShowTipsWhenDeletd()) {
                return;
            }
            gotoTopicDetail();
        }
	}
	
	private void reply(){
        //点击评论跳转到回复界面
        GmsDetailActivity.gotoGmsDetailWithReply(
                activity, this.topicFollowItemEntity, 
                16);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private boolean isShowTipsWhenDeletd() {
        // True only when a callback is set and it returns true for the cached record at its
        // position; reply, title and like taps check this first and stop on true.
        return this.callback != null && this.callback.isShowDelete(this.entity, this.position);
    }

    private void gotoTopicDetail() {
        // A deleted topic shows a toast, and no screen is opened.
        if (this.topicFollowItemEntity.getTopicDeleted() != 0) {
            Tip.show(activity, "该圈子已被删除了哦~");
            return;
        }
        // Business topics open the shop channel by id and title; other topics open the topic page
        // with the id and a fixed "from" value of 1005.
        if (this.topicFollowItemEntity.isBusiness()) {
        	gotoShopTypeActivity(this.topicFollowItemEntity.getTopicId(),
        			this.topicFollowItemEntity.getTopicTitle());        	
        } else {
        	Intent it = new Intent(activity, TopicDetailActivity.class);
            it.putExtra("topicId", this.topicFollowItemEntity.getTopicId());
            it.putExtra("from", 1005);
            activity.startActivity(it);
		}
    }
    
    private void gotoShopTypeActivity(String typeId, String typeTitle){
    	Intent intent = new Intent();
        intent.setClass(activity, ShopChannelCommonActivity.class);
        intent.putExtra("classId", typeId);
        intent.putExtra("name", typeTitle);
        activity.startActivity(intent);    	
    }
}
