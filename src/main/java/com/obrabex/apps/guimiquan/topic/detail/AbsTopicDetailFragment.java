/*
 * Base fragment for a topic's post list: it renders mixed item types through a
 * class-to-view-creator mapping and turns row taps and long presses into actions. A tap on a post
 * opens its detail screen, and a long press on a text post that is not an advert opens a menu. The
 * menu's entries depend on whether the logged-in user authored the topic. Owner actions (pin,
 * unpin, delete, blacklist) go through TopicDataMaker requests whose callbacks update local state
 * and then call abstract hooks that subclasses implement. The topic entity and the login helper
 * are shared state, so the topic must be set and initData must have run before any menu action.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.report.ReportPostDialog;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.commonList.MainEntityUtils;
import com.obrabex.apps.guimiquan.commonList.tools.CollectListener;
import com.obrabex.apps.guimiquan.commonitem.CommonItemAdapter;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertGdtItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertImageItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.LiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicGroupItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.creater.AdvertGdtItemViewCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.AdvertImageViewCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.LiveItemViewCreator;
import com.obrabex.apps.guimiquan.commonitem.view.creater.TopicArticleItemViewCreator;
import com.obrabex.apps.guimiquan.commonitem.view.creater.TopicItemViewCreater;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.share.util.PostShareUtil;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.topic.TopicDataMaker;
import com.obrabex.apps.guimiquan.topic.detail.view.creater.TopicDetailGroupItemViewCreater;
import com.obrabex.apps.guimiquan.topic.detail.view.creater.TopicLivePlaybackItemViewCreater;
import com.obrabex.apps.guimiquan.topic.detail.view.creater.TopicPhotoItemViewCreater;
import com.obrabex.apps.guimiquan.topic.detail.view.creater.TopicPostBaseItemViewCreater;
import com.obrabex.apps.guimiquan.topic.detail.view.creater.TopicPublishItemViewCreater;
import com.obrabex.apps.guimiquan.topic.detail.view.creater.TopicTextItemViewCreater;
import com.obrabex.apps.guimiquan.topic.detail.view.creater.TopicVideoItemViewCreater;
import com.obrabex.apps.guimiquan.topic.detail.view.creater.TopicVoteItemViewCreater;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsTopicDetailFragment extends CommonItemFragment {

	/**
	 * Topic whose posts are listed; its id is sent with delete and blacklist requests and its
	 * author decides which long-press menu appears, so it must be set through setTopicItemEntity
	 * before those run.
	 */
	protected TopicItemEntity topicItemEntity;
	/**
	 * Assigned in initDataForLongClick, which initData calls, so the menus and the login checks
	 * depend on initData having run.
	 */
	private LoginBusiness loginBusiness;
	/**
	 * Created on the first share and reused for later ones.
	 */
	private ShareController shareController;
	
	/**
	 * Asks the server to pin the post within its own topic; on success onPinSuccess lets the
	 * subclass update its list, while an error shows the tip for the returned code.
	 */
	public void setPin(BaseItemEntity entity) {
		// Counted before the request is sent, so the event is recorded even when the request
		// fails.
		MtaNewCfg.count(getActivity(), "v180_topic_top");
		
		// The cast throws ClassCastException for any entity that is not a TextItemEntity; the menu
		// path only passes text posts here.
		final TextItemEntity itemEntity = (TextItemEntity) entity;
		
		HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {

			@Override
			public Object doParse(JSONObject data) throws JSONException {
				// No fields are read from the reply, so onSuccess receives null.
				return null;
			}

			@Override
			public void onSuccess(Object clientObj) {
				// The reply can arrive after the screen has closed or is closing; in that case
				// nothing touches the activity.
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				
				onPinSuccess(itemEntity);
			}

			@Override
			public void onError(int ret) {
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				
				GmqTip.showWithRet(getActivity(), ret);
			}
			
		};
		
		TopicDataMaker topicDataMaker = new TopicDataMaker();
		topicDataMaker.setPinTopic(getActivity(), callback, itemEntity.getTopicId(), itemEntity.getId());
	}
	
	protected abstract void onPinSuccess(TextItemEntity itemEntity);
	
	/**
	 * Same request flow as setPin but without the counter event, reporting success through
	 * onCancelSuccess with only the post id.
	 */
	public void cancelPin(BaseItemEntity entity) {
		final TextItemEntity itemEntity = (TextItemEntity) entity;
		
		HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {

			@Override
			public Object doParse(JSONObject data) throws JSONException {
				return null;
			}

			@Override
			public void onSuccess(Object clientObj) {
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				
				onCancelSuccess(itemEntity.getId());
			}

			@Override
			public void onError(int ret) {
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				
				GmqTip.showWithRet(getActivity(), ret);
			}
			
		};
		
		TopicDataMaker topicDataMaker = new TopicDataMaker();
		topicDataMaker.cancelPinTopic(getActivity(), callback, itemEntity.getTopicId(), itemEntity.getId());
	}
	
	protected abstract void onCancelSuccess(String postId);
	
	/**
	 * Deletes a follow-up post from this topic on the server, then removes it from the local list
	 * and tells the subclass.
	 */
	public void deletePost(final BaseItemEntity mainEntity) {
		HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {

			@Override
			public Object doParse(JSONObject data) throws JSONException {
				return null;
			}

			@Override
			public void onSuccess(Object clientObj) {
				// Runs before the activity check below, so the event is counted even when the
				// screen is gone.
				MtaNewCfg.count(getActivity(), "v180_topic_hide ");
				
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				
				// Walks backwards so removing index i does not shift entries still to be visited;
				// every entry with the same id goes, e.g. ids [a,b,a] with a deleted leaves [b].
				for(int i = dataList.size() - 1; i >= 0; i--){
					BaseItemEntity entity = dataList.get(i);
					if(mainEntity.getId().equals(entity.getId())){
						dataList.remove(i);
					}
				}
				
				// Keeps the topic's follow count in step with the removal, e.g. 10 becomes 9.
				topicItemEntity.setFollows(topicItemEntity.getFollows() - 1);
				
				// Redraws the list before the subclass hook runs, so the hook sees the updated
				// dataList.
				refresh();
				
				onDeleteSuccess(mainEntity.getId());
			}

			@Override
			public void onError(int ret) {
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				
				GmqTip.showWithRet(getActivity(), ret);
			}
			
		};
		
		TopicDataMaker topicDataMaker = new TopicDataMaker();
		topicDataMaker.deleteTopicFollowPost(getActivity(), callback, mainEntity.getId(), topicItemEntity.getId());
	}
	
	protected abstract void onDeleteSuccess(String postId);
	
	/**
	 * Adds the post's author to this topic's blacklist on the server.
	 */
	public void addTopicBlackList(final TextItemEntity itemEntity) {
		HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {

			@Override
			public Object doParse(JSONObject data) throws JSONException {
				return null;
			}

			@Override
			public void onSuccess(Object clientObj) {
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				
				// Marks the entity locally so the owner menu shows the blacklisted label and
				// black() refuses a second request.
				itemEntity.setBlackByTopicOwner(true);
				
				Tip.show(getActivity(), "拉黑成功");
			}

			@Override
			public void onError(int ret) {
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				
				GmqTip.showWithRet(getActivity(), ret);
			}
			
		};
		
		TopicDataMaker topicDataMaker = new TopicDataMaker();
		String authorId = itemEntity.getAuthorEntity().getId();
		// Anonymous posts are blacklisted by their anonymous user id, all others by the author id.
		String userId = itemEntity.isAnonymous() ? itemEntity.getAnonymousUserId() : authorId;
		topicDataMaker.addTopicBlackList(getActivity(), callback, topicItemEntity.getId(), userId);
	}
	
	/**
	 * Locks the first pull-down, prepares login state for the menus, runs the base setup, then
	 * starts the first load and shows the refreshing view.
	 */
	@Override
	protected void initData() {
		lockFistPullDown();
		
		initDataForLongClick();
		
		super.initData();
		
		dataRefresh();
		
		showRefreshView();
	}
	
	/**
	 * Subclasses that override this must still assign loginBusiness, since every menu and the
	 * collect and report actions read it.
	 */
	protected void initDataForLongClick() {
		loginBusiness = LoginBusiness.getInstance();
	}
	
	/**
	 * Builds the mapping from each entity class to the view creator that draws it, then installs a
	 * CommonItemAdapter over dataList with that mapping.
	 */
	@Override
	protected void setAdapter(BaseAdapter adapter) {
		CommonItemReference reference = new CommonItemReference.Builder()
		.add(TextItemEntity.class, new TopicTextItemViewCreater())
		.add(VoteItemEntity.class, new TopicVoteItemViewCreater())
		.add(PhotoItemEntity.class, new TopicPhotoItemViewCreater())
		.add(VideoItemEntity.class, new TopicVideoItemViewCreater())
		.add(AdvertGdtItemEntity.class, new AdvertGdtItemViewCreater())
		.add(AdvertImageItemEntity.class, new AdvertImageViewCreater())
		.add(TopicItemEntity.class, new TopicItemViewCreater())
		.add(PostItemBaseEntity.class, new TopicPostBaseItemViewCreater())
		.add(ThreadsEntity.class, new TopicPublishItemViewCreater())
		.add(TopicGroupItemEntity.class, new TopicDetailGroupItemViewCreater())
		.add(ArticleItemEntity.class, new TopicArticleItemViewCreator())
		.add(LiveItemEntity.class, new LiveItemViewCreator())
		.add(LivePlaybackItemEntity.class, new TopicLivePlaybackItemViewCreater())
		.create();
		
		super.setAdapter(new CommonItemAdapter(this, dataList, reference));
	}
	
	public TopicItemEntity getTopicItemEntity() {
		return topicItemEntity;
	}

	public void setTopicItemEntity(TopicItemEntity topicItemEntity) {
		this.topicItemEntity = topicItemEntity;
	}
	
	/**
	 * Installs a default back layout whose click retries dataRefresh and whose empty state shows
	 * getNullTipsString; the progress-style flag passed on is true.
	 */
	@Override
	protected void setBackLayout(CommonLoadingBackBase back, boolean isProgressStyle) {
		CommonLoadingBackDefault backDefault = new CommonLoadingBackDefault(getActivity(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dataRefresh();
			}
			
		});
		
		backDefault.setNullTipsShow(getNullTipsString(), "", null);
		
		super.setBackLayout(backDefault, true);
	}
	
	/**
	 * Joins two string resources with a line break; subclasses can override it to change the
	 * empty-list text.
	 */
	protected String getNullTipsString() {
		return getString(R.string.topic_detail_null_tips1)+ "\n" +getString(R.string.topic_detail_null_tips2);
	}
	
	/**
	 * Public entry for reloading the list from outside the fragment.
	 */
	public void doRefresh() {
		dataRefresh();
	}
	
	/**
	 * After the base handling, passes the result on to returnMainEntity with the extra key
	 * "postEntity".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		super.returnMainEntity(requestCode, resultCode, data, "postEntity");
	}
	
	/**
	 * Opens the post menu on a long press of a text post that is not an advert; every other row,
	 * and any id outside dataList, is consumed by returning true.
	 */
	@Override
	protected void setOnItemLongListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
		AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id, not the position, serves as the index into dataList.
				int realPosition = (int)id;
				if(realPosition < 0 || realPosition >= dataList.size()){
					return true;
				}
				
				BaseItemEntity entity = getDataList().get(realPosition);
				if(!(entity instanceof TextItemEntity)){
					return true;
				}
				
				TextItemEntity itemEntity = (TextItemEntity)entity;
				if(itemEntity.isAdvert()){
					return true;
				}
				
				showMenuDialog(itemEntity);
				
				return true;
			}
			
		};
		
		super.setOnItemLongListener(listener);
	}
	
	/**
	 * Opens the same menu for a post supplied by a subclass; posts that are not text posts are
	 * ignored.
	 */
	protected void onTopPostLongClick(final PostItemBaseEntity entity){
		if(!(entity instanceof TextItemEntity)){
			return;
		}
		
		showMenuDialog((TextItemEntity)entity);
	}
	
	/**
	 * Wraps the given listener: taps on posts are handled here, and only other rows reach it.
	 */
	@Override
	protected void setOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener) {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Header rows come first in the list view, so their count is subtracted; with 2
				// headers, position 5 maps to dataList index 3, and positions 0 and 1 fall through
				// to the wrapped listener.
				int realPosition = position - headViewNumber;
				if(realPosition >= 0 && realPosition <dataList.size()){
					BaseItemEntity entity = dataList.get(realPosition);
					// Live items are excluded and fall through to the wrapped listener instead of
					// opening the post detail screen.
					if((entity instanceof PostItemBaseEntity) && !(entity instanceof LiveItemEntity)){
						PostItemBaseEntity postEntity = (PostItemBaseEntity)entity;
						// Advert posts also report a click before the detail screen opens.
						if(postEntity.isAdvert()){
							MainEntityUtils.advertClickReport(getActivity(), postEntity.getAdvertiseId(), "v191_click_post");
						}
						
						gotoGmsDetailActivity(postEntity);
						return;
					}
				}
				
				if(onItemClickListener != null){
					onItemClickListener.onItemClick(parent, view, position, id);
				}
			}
			
		};
		
		super.setOnItemClickListener(listener);
	}
	
	/**
	 * The flag passed is true when the post belongs to a topic other than the one shown.
	 */
	private void gotoGmsDetailActivity(PostItemBaseEntity entity) {
		GmsDetailActivity.start(getActivity(), entity, 
				!topicItemEntity.getId().equals(entity.getTopicId()));
	}
	
	private void showMenuDialog(TextItemEntity entity) {
		// Compares the topic author's id with the logged-in account's uid; only the topic author
		// gets the pin, delete and blacklist entries.
		if(getTopicItemEntity().getAuthorEntity().getId().equals(loginBusiness.getAccount().getUid())){
			showMenuDialogOfOwner(entity);
		}else{
			showMenuDialogOfVisitor(entity);
		}
	}
	
	/**
	 * Visitor menu: positions 0 to 2 map to share, collect or uncollect, and report, in the order
	 * the labels are added.
	 */
	private void showMenuDialogOfVisitor(final TextItemEntity itemEntity) {
		List<String> dataList = new ArrayList<String>();
		dataList.add("分享");
		dataList.add(itemEntity.getMyEntity().isCollected() ? "取消收藏" : "收藏");
		dataList.add("举报");
		
		GmqMenuDialog dialog = new GmqMenuDialog(getActivity(), dataList, new GmqMenuDialog.Callback() {

			@Override
			public void onItemClick(int position) {
				switch (position) {
				case 0:
					share(itemEntity);
					break;
				case 1:
					collect(itemEntity);
					break;
				case 2:
					report(itemEntity);
					break;

				default:
					break;
				}
			}

			@Override
			public void onCancel() {
				
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Owner menu: positions 0 to 5 map to pin or unpin, delete, share, collect, report and
	 * blacklist; the last entry is added only when getMyEntity().isOwned() is false, so position 5
	 * cannot be picked otherwise.
	 */
	private void showMenuDialogOfOwner(final TextItemEntity itemEntity) {
		List<String> dataList = new ArrayList<String>();
		dataList.add(itemEntity.isPin() ? "取消置顶" : "置顶");
		dataList.add("删除");
		dataList.add("分享");
		dataList.add(itemEntity.getMyEntity().isCollected() ? "取消收藏" : "收藏");
		dataList.add("举报");
		if(!itemEntity.getMyEntity().isOwned()){
			dataList.add(itemEntity.isBlackByTopicOwner() ? "已拉黑" : "拉黑");
		}
		
		GmqMenuDialog dialog = new GmqMenuDialog(getActivity(), dataList, new GmqMenuDialog.Callback() {

			@Override
			public void onItemClick(int position) {
				switch (position) {
				case 0:
					// The label at position 0 was chosen from the same isPin() value, so the
					// action matches the text the user saw.
					if(itemEntity.isPin()){
						canclTop(itemEntity);
					}else{
						top(itemEntity);
					}
					break;
				case 1:
					delete(itemEntity);
					break;
				case 2:
					share(itemEntity);
					break;
				case 3:
					collect(itemEntity);
					break;
				case 4:
					report(itemEntity);
					break;
				case 5:
					black(itemEntity);
					break;

				default:
					break;
				}
			}

			@Override
			public void onCancel() {
				
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Pinning asks for confirmation first, while unpinning through canclTop does not.
	 */
	private void top(final TextItemEntity itemEntity) {
		GmqAlertDialog dialog = new GmqAlertDialog(getActivity(), "是否确认置顶该帖？", "确定", "取消", new GmqAlertDialog.Callback() {

			@Override
			public boolean onOk() {
				setPin(itemEntity);
				return true;
			}

			@Override
			public void onCancel() {
				
			}
		});
		
		dialog.show();
	}
	
	private void canclTop(TextItemEntity itemEntity) {
		cancelPin(itemEntity);
	}
	
	private void delete(final TextItemEntity itemEntity) {
		GmqAlertDialog dialog = new GmqAlertDialog(getActivity(), "是否确认删除该帖？", "确定", "取消", new GmqAlertDialog.Callback() {

			@Override
			public boolean onOk() {
				deletePost(itemEntity);
				return true;
			}

			@Override
			public void onCancel() {
				
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Counts the click, then sends users who are not logged in to the login dialog instead of
	 * acting; otherwise CollectListener performs the action on the entity.
	 */
	private void collect(TextItemEntity entity) {
		MtaNewCfg.count(getActivity(), "v230_postList_collectClick");
		
		if(!loginBusiness.isLogon()){
			GmqLoginDialog.show(getActivity(), null);
			return;
		}
		
		CollectListener collectListener = new CollectListener(getActivity(),entity);
		collectListener.action();
	}
	
	/**
	 * Same login gate as collect; the report dialog receives the post id and whether it is a
	 * business post.
	 */
	private void report(TextItemEntity entity) {
		MtaNewCfg.count(getActivity(), "v230_postList_reportClick");
		
		if(!loginBusiness.isLogon()){
			GmqLoginDialog.show(getActivity(), null);
			return;
		}
		
		ReportPostDialog dialog = new ReportPostDialog(getActivity(), entity.getId(), entity.isBusiness());
		dialog.show();
	}
	
	/**
	 * A post already marked as blacklisted only shows a tip; otherwise a confirmation dialog leads
	 * to addTopicBlackList.
	 */
	private void black(final TextItemEntity itemEntity) {
		if(itemEntity.isBlackByTopicOwner()){
			Tip.show(getActivity(), R.string.ret_tip_195);
			return;
		}
		
		GmqAlertDialog dialog = new GmqAlertDialog(getActivity(), "是否确认将该用户加入圈子黑名单", "确认", "取消", new GmqAlertDialog.Callback() {

			@Override
			public boolean onOk() {
				addTopicBlackList(itemEntity);
				return true;
			}

			@Override
			public void onCancel() {
				
			}
		});
		
		dialog.show();
	}
	
	private void share(TextItemEntity entity) {
		if(shareController == null){
			shareController = new ShareController(getActivity(), "v190_postShare");
			// The GMQ platform is added only when the controller is first created, so later shares
			// do not add it again.
			shareController.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
		}
		
		PostShareUtil.startToShare(getActivity(), entity, shareController);
	}

	/**
	 * Does nothing until the list view exists; otherwise scrolls its inner list to the top.
	 */
	@Override
	public void moveToTop() {
		ScrollListView listView = getListView();
		if(listView == null){
			return;
		}
		
		GmqUtil.listviewScrollToTop(listView.getRefreshableView());
	}
	
	/**
	 * Transparent, so whatever lies behind the fragment shows through the content area.
	 */
	@Override
	protected int getContentBackgroundResId() {
		return android.R.color.transparent;
	}
}
