/*
 * Builds the top part of an article detail screen from a single inflated layout. That layout holds
 * a ListView whose header shows the title, read count, source and category, and whose rows are the
 * article's content blocks drawn by HeartContentAdapter, plus collect, capture and share controls.
 * setData() fills the header, refills the list the adapter reads and passes the entity to
 * HeartDetailShareView; before it runs, entity is an empty HeartDetailEntity and the capture
 * helper is null. One ClickListener routes taps on the source text, the collect area and the
 * capture button. Collecting needs a login, sends the request, and redraws the icon only after the
 * server answers.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.HeartItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.HeartContentAdapter;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.capture.CaptureViewToBitmap;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.BaseContentItemEntity;
import com.obrabex.apps.guimiquan.video.play.VideoListItemView;
import com.obrabex.apps.guimiquan.video.play.VideoPlayCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartDetailHeadView {

	private Context context;
	private View headView;
	private View headListViewHeadView;
	private ListView headListView;
	private TextView articleTitleTxt;
	private TextView articleReadCountTxt;
	private TextView articleFromTxt;
	private TextView articleFromTipTxt;
	private TextView articleTypeTxt;
	private TextView collectTxt;
	private HeartDetailShareView heartDetailShareView;
	private CaptureViewToBitmap captureViewToBitmap;
	
	private HeartDetailEntity entity = new HeartDetailEntity();
	
	private HeartContentAdapter contentAdapter;
	private List<BaseContentItemEntity> contentEntityList = new ArrayList<BaseContentItemEntity>();
	
	/**
	 * The context is cast to Activity in init() and collect(), so callers must pass an Activity.
	 */
	public HeartDetailHeadView(Context context) {
		this.context = context;
		init();
	}
	
	public View getView() {
		return headView;
	}
	
	private void init() {
		headView = LayoutInflater.from(context).inflate(R.layout.heart_detail_layout, null);
		headListView = (ListView)headView.findViewById(R.id.heart_detail_head_list);
		
		headListViewHeadView = LayoutInflater.from(context).inflate(R.layout.heart_detail_head_listview_head, null);
		articleTitleTxt = (TextView)headListViewHeadView.findViewById(R.id.article_title);
		articleTitleTxt.getPaint().setFakeBoldText(true);//加粗
		articleReadCountTxt = (TextView)headListViewHeadView.findViewById(R.id.article_read_count);
		articleFromTipTxt = (TextView)headListViewHeadView.findViewById(R.id.article_from_tip);
		articleFromTxt = (TextView)headListViewHeadView.findViewById(R.id.article_from);
		ClickListener clickListener = new ClickListener();
		articleFromTxt.setOnClickListener(clickListener);
		articleTypeTxt = (TextView)headListViewHeadView.findViewById(R.id.article_type);
		// The header is added before setAdapter(), which older Android versions require for
		// ListView headers.
		headListView.addHeaderView(headListViewHeadView);
		// When a row is moved to the scrap heap for reuse, the shared player is stopped if that
		// row's video is the one playing, so playback does not carry over into a recycled row.
		headListView.setRecyclerListener(new AbsListView.RecyclerListener() {
			
			@Override
			public void onMovedToScrapHeap(View view) {
				VideoListItemView videoListItemView = (VideoListItemView) view.findViewById(R.id.item_video_list_item_view);
				if(videoListItemView != null && VideoPlayCenter.isStartPlayVideo(videoListItemView.getPlayId())){
					VideoPlayCenter.stop();
				}
			}
		});
		// The adapter is given contentEntityList itself, so setData() must refill this same list
		// in place rather than assign a new one.
		contentAdapter = new HeartContentAdapter((Activity) context, contentEntityList);
		headListView.setAdapter(contentAdapter);
		
		collectTxt = (TextView)headView.findViewById(R.id.heart_detail_collect);
		headView.findViewById(R.id.heart_detail_collect_layout).setOnClickListener(clickListener);
		headView.findViewById(R.id.heart_detail_capture).setOnClickListener(clickListener);
		
		View shareView = headView.findViewById(R.id.heart_detail_share_layout);
		heartDetailShareView = new HeartDetailShareView((Activity) context, shareView);
	}
	
	public void setData(HeartDetailEntity entity) {
		if(entity == null) {
			return;
		}
		this.entity = entity;
		// A new capture helper is made per article id, so capture does nothing before
		// setData() has run.
		captureViewToBitmap = new CaptureViewToBitmap(context, entity.getId());
		articleTitleTxt.setText(entity.getTitle());
		articleReadCountTxt.setText(String.valueOf(entity.getReadCount()));
		
		// A null or empty source hides both the label and the link text.
		String from = entity.getFrom();
		if(from == null || "".equals(from)) {
			articleFromTipTxt.setVisibility(View.GONE);
			articleFromTxt.setVisibility(View.GONE);
		} else {
			articleFromTipTxt.setVisibility(View.VISIBLE);
			articleFromTxt.setText(from);
		}
		
		// A category with a background index of -1 has no preset colour, so nextInt(16) picks one
		// from 0 to 15 (for example 7), and the pick can change each time setData() runs.
		if(!"".equals(entity.getCategory())) {
			articleTypeTxt.setVisibility(View.VISIBLE);
			if(entity.getCategoryBgIndex() != -1) {
				HeartItemEntity.setTypeBg(articleTypeTxt,entity.getCategoryBgIndex());
			} else {
				Random random=new Random();
		      	int bgIndex = random.nextInt(16);
		      	HeartItemEntity.setTypeBg(articleTypeTxt,bgIndex);
			}
			articleTypeTxt.setText(entity.getCategory());
		} else {
			articleTypeTxt.setVisibility(View.GONE);
		}
		
		setCollectView();
		heartDetailShareView.setHeartDetailEntity(entity);
		
		// Clearing and refilling the shared list, then notifying, is what makes the adapter redraw
		// the content rows.
		contentEntityList.clear();
		contentEntityList.addAll(entity.getContentEntityList());
		contentAdapter.notifyDataSetChanged();
	}
	
	private void setCollectView() {
		// Only the value "1" counts as collected; any other value, including "", shows the
		// unselected icon.
		if(entity.getIsCollect().equals("1")) {
			collectTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_detail_collect_sel, 0, 0, 0);
		} else {
			collectTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_detail_collect_unsel, 0, 0, 0);
		}
	}
	
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.heart_detail_collect_layout:
					collect();
					break;
				case R.id.heart_detail_capture:
					captureViewToBitmap();
					break;
				case R.id.article_from:
					MtaNewCfg.count(context, "v200_heart_from");
					HeartDetailLogic.link(context, entity.getLinkType(), entity.getFromLink());
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Does nothing until setData() has created the helper; after that, it renders the title view,
	 * the list and its header through the helper.
	 */
	public void captureViewToBitmap() {
		if(captureViewToBitmap == null) {
			return;
		}
		captureViewToBitmap.createBitmapWithArticle(articleTitleTxt, headListView, headListViewHeadView);
	}
	
	private void collect() {
		LoginBusiness loginBusiness = LoginBusiness.getInstance();
		// A user who is not logged in only sees the login dialog, and no request is sent.
		if(!loginBusiness.isLogon()) {
			GmqLoginDialog.show((Activity)context, null);
			return;
		}
		
		// needCollect is fixed at tap time, and both callbacks use it: with isCollect "0" an add
		// request is sent, and success sets "1".
		final boolean needCollect = !entity.getIsCollect().equals("1");
		HeartDetailLogic.collectOrCancelCollect((Activity)context, entity.getId(), needCollect, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object returnValue) {
				if (needCollect) {
					MtaNewCfg.count(context, "v200_heart_fav");
					GmqTip.show(context,R.string.heart_detail_collect_succ);
					entity.setIsCollect("1");
				} else {
					GmqTip.show(context,R.string.heart_detail_collect_cancle_succ);
					entity.setIsCollect("0");
				}
				setCollectView();
			}
			
			@Override
			public void onError(int errorCode) {
				// Code 124 shows a "content deleted" tip. Code 19 means the server already has the
				// article collected, so the local state is set to "1" to match. Any other code
				// shows a failure message for the action that was tried.
				if(errorCode == 124) {
					GmqTip.show(context, "该内容已被删除~");
				}else if (errorCode == 19) {
					GmqTip.show(context, "已经收藏过了");
					entity.setIsCollect("1");
					setCollectView();
				} else {
					if (needCollect) {
						GmqTip.show(context,R.string.heart_detail_collect_failed);
					} else {
						GmqTip.show(context,R.string.heart_detail_collect_cancle_failed);
					}
				}
			}
			
			@Override
			public Object doParse(JSONObject o) throws JSONException {
				return null;
			}
		});
	}
}
