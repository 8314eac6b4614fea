/*
 * Handles taps on feed ListView rows. It maps the tapped position back to an entity in the list
 * and routes by entity type. Posts open a detail screen, and live posts first fetch live details.
 * Topics open topic detail, system and image adverts follow their link, groups and hearts open
 * their screens, and topic groups are joined. Advert clicks are reported to the server or counted
 * in analytics along the way. The requestCode given at construction picks detail-screen modes and
 * extra tracking. listViewHeadNum shifts positions past the ListView's header views.
 */
package com.obrabex.apps.guimiquan.commonitem;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.MainEntityUtils;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertImageItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertSystemItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.GroupItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.HeartItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.LiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicGroupItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.HeartDetailActivity;
import com.obrabex.apps.guimiquan.live.audience.LiveAudienceActivity;
import com.obrabex.apps.guimiquan.live.im.LiveDetailEntity;
import com.obrabex.apps.guimiquan.live.list.LiveListModel;
import com.obrabex.apps.guimiquan.topic.group.join.TopicGroupJoin;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonItemClickListener implements AdapterView.OnItemClickListener {

	private final String LOG_TAG = CommonItemClickListener.class.getSimpleName();
	private Activity activity;
	/**
	 * The adapter is used only to refresh the list after goLive removes a live item that has
	 * ended.
	 */
	private final BaseAdapter adapter;
	/**
	 * goLive removes entries from this list, which shifts the position-to-entity mapping used in
	 * onItemClick for later taps.
	 */
	private List<BaseItemEntity> itemEntities;
	/**
	 * requestCode is passed on to the detail and topic screens. A value of 24 also adds analytics
	 * and hides the keyboard, and 21 and 1 choose the post detail mode.
	 */
	private int requestCode;
	
	private int listViewHeadNum;//listview的头部view的个数
	
	public interface OnItemClick {
		public void onClick(BaseItemEntity entity);
	}

	private OnItemClick itemClick;

	public CommonItemClickListener(Activity activity, BaseAdapter adapter, List<BaseItemEntity> itemEntities,int listViewHeadNum,int requestCode) {
		this.activity = activity;
		this.adapter = adapter;
		this.itemEntities = itemEntities;
		this.listViewHeadNum = listViewHeadNum;
		this.requestCode = requestCode;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// For example, with 2 header views, position 2 maps to entity 0. Positions 0 and 1 give
		// negative indexes and are ignored, as are footer positions at or beyond the list size.
		int index = position - listViewHeadNum;
		
		SwitchLogger.d(LOG_TAG, LOG_TAG+",position："+position+"，listViewHeadNum："+listViewHeadNum+",index："+index);
		
		if(index < 0 || index >= itemEntities.size() ){
			return;
		}
		
		BaseItemEntity entity = itemEntities.get(index);

		// The first matching instanceof wins, so an entity that fits several types takes only the
		// earliest branch. Types not listed here get no navigation.
		if (entity instanceof PostItemBaseEntity) {
			// With requestCode 24, the click is counted and the soft keyboard is hidden before the
			// post opens.
			if(24 == requestCode) {
				MtaNewCfg.count(activity, "v191_post_click");
				GmqUtil.hideSoftInput(activity, view);
			}
			postEntityClick((PostItemBaseEntity) entity);
		} else if (entity instanceof AdvertSystemItemEntity) {
			systemEntityClick((AdvertSystemItemEntity) entity);
		} else if (entity instanceof TopicItemEntity) {
			if(24 == requestCode) {
				GmqUtil.hideSoftInput(activity, view);
				MtaNewCfg.count(activity, "v191_topic_click");
			}
			topicEntityClick((TopicItemEntity) entity);
		} else if (entity instanceof HeartItemEntity) {
			heartHoleClick((HeartItemEntity) entity);
		} else if(entity instanceof GroupItemEntity){
            groupEntityClick((GroupItemEntity) entity);
        } else if( entity instanceof AdvertImageItemEntity){
			clickAdvertImage((AdvertImageItemEntity) entity);
		} else if(entity instanceof TopicGroupItemEntity){
		    topicGroupItemClick((TopicGroupItemEntity) entity);
        }

		if (null != itemClick)
			itemClick.onClick(entity);
	}

    private void topicGroupItemClick(TopicGroupItemEntity entity) {
        TopicGroupJoin.join(activity, entity.getId());
    }

    private void clickAdvertImage(AdvertImageItemEntity advertImageItemEntity){
		LinkFactory.execute(activity, advertImageItemEntity.getLink());
		MainEntityUtils.advertClickReport(activity, advertImageItemEntity.getId(),"v191_click_banner");
	}

    private void groupEntityClick( GroupItemEntity groupEntity ){
        // The click is counted and reported to the server before the login check, so it is
        // recorded even when the user only sees the login dialog.
        MtaNewCfg.count(activity, "v191_advertising_click", "v210_click_group");
        reportRecommendClick(groupEntity.getId());
        if (!LoginBusiness.getInstance().isLogon() ) {
            GmqLoginDialog.show(activity, null);
        } else {
            ActivityJump.startGroupInfoActivity(activity, groupEntity.getId(), "from_groupAd");
        }
    }

    /**
     * This is a fire-and-forget GET: the callback parses nothing and ignores both success and
     * error.
     */
    private void reportRecommendClick(String groupId){
        Map<String,String> param = new HashMap<String,String>();
        Account account = LoginBusiness.getInstance().getAccount();
        param.put("auth", account.getAuth());
        param.put("pauth", account.getPauth());
        param.put("groupId", groupId);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity, new HttpRequestHelper.Callback(){

            @Override
            public Object doParse(JSONObject jsonObj) throws JSONException {
                return null;
            }

            @Override
            public void onSuccess(Object obj) {
            }

            @Override
            public void onError(int ret) {
            }

        });
        httpRequestHelper.startGetting("/mobi/v6/group/recommend_click.json", param);
    }

	private void heartHoleClick(HeartItemEntity heartItemEntity) {
		// A null entity opens nothing.
		if (null == heartItemEntity)
			return;

		Intent intent = new Intent(activity, HeartDetailActivity.class);
		intent.putExtra("intent_key_id", heartItemEntity.getId());
		intent.putExtra("intent_key_category", heartItemEntity.getCateGoryBg());
		activity.startActivity(intent);
	}

	private void postEntityClick(PostItemBaseEntity postEntity) {

		// Advert posts report the click and then still open like any other post.
		if(postEntity.isAdvert()){
			MainEntityUtils.advertClickReport(activity, postEntity.getAdvertiseId(), "v191_click_post");
		}
		
		if(postEntity instanceof LiveItemEntity){
			goLive((LiveItemEntity)postEntity);
			return;//直播处理过了
		}
		
		// The detail mode comes from requestCode. For example, requestCode 21 opens mode 1, 1
		// opens mode 5 and any other value opens mode 0. requestCode is also passed through
		// unchanged.
		if (21 == requestCode) {
			GmsDetailActivity.start(activity, postEntity, 1, requestCode);
		} else if(1 == requestCode){
			GmsDetailActivity.start(activity, postEntity, 5, requestCode);
		} else {
			GmsDetailActivity.start(activity, postEntity, 0, requestCode);
		}
	}
	
	private void goLive(final LiveItemEntity itemEntity){


		// The Handler is bound to the thread that handles the item click, so the delayed dialog
		// runnable runs there too.
		final Handler handler = new Handler();
		// show the loading dialog only if the request takes longer than a second
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				GmqLoadingDialog.create(activity);
			}
		},1000L);
		
		// An anonymous user requests the live details with an empty auth.
		String auth="";
		if(LoginBusiness.getInstance().isLogon()){
			auth = LoginBusiness.getInstance().getAccount().getAuth();
		}
		
		LiveListModel.getLiveDetail(GmqApplication.applicationContext, auth, itemEntity.getId(),
				new NHttpRequestHelper.Callback<LiveDetailEntity>() {

					@Override
					public void onSuccess(LiveDetailEntity result) {
						
						// Removing the pending runnable first means a reply within one second
						// never shows the dialog. Doing it before the finishing check means the
						// runnable cannot fire after the activity is gone.
						handler.removeCallbacksAndMessages(null);
						if(activity == null || activity.isFinishing()){
							return;
						}
						
						// cancel closes the dialog when the reply came after the one-second delay
						// and the dialog was shown.
						GmqLoadingDialog.cancel();
						
						// A closed live item shows a tip, is dropped from the shared list and the
						// list is refreshed, and the audience screen is not opened.
						if(result.isClosed()){
                            GmqTip.show(GmqApplication.applicationContext, "来晚啦，直播已经结束了");
                            itemEntities.remove(itemEntity);
                            adapter.notifyDataSetChanged();
                            return;
                        }
						
						// The details are stored on the entity before it is handed to the audience
						// screen, so that screen gets them with the item.
						itemEntity.setLiveDetailEntity(result);
						LiveAudienceActivity.start(activity,itemEntity);
						
					}

					@Override
					public void onError(int ret, JSONObject msgObj) {
						
						handler.removeCallbacksAndMessages(null);
						
						if(activity == null || activity.isFinishing()){
							return;
						}
						GmqLoadingDialog.cancel();
						GmqTip.showWithRet(GmqApplication.applicationContext, ret);
					}

					@Override
					public LiveDetailEntity doParse(JSONObject jsonObj)
							throws JSONException {
						// Only the nested data object is parsed; its absence raises JSONException.
						return LiveDetailEntity.parse(jsonObj.getJSONObject("data"));
					}
			
		});
	}

	// 直接点击话题
	private void topicEntityClick(TopicItemEntity entity) {
		// Advert topics report the click and then open the detail like any other topic.
		if(entity.isAdvert()){
			MainEntityUtils.advertClickReport(activity, entity.getAdvertiseId(), "v191_click_topic");
		}
		ActivityJump.startTopicDetail(activity, entity,requestCode);//requestCode 来源的标识码
	}

	private void systemEntityClick(AdvertSystemItemEntity entity) {
		// A null id skips only the report; the link is still executed.
		reportBanner(entity.getId());
		LinkFactory.execute(activity, entity.getLink());
	}
	private void reportBanner(String bannerId) {
		if (null == bannerId) {
			return;
		}

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("id", bannerId);
		// The request has no callback, so its result is never read.
		new HttpRequestHelper(activity, null).startGetting("/mobi/v6/banner/click_report.json", param);
	}

}
