/*
 * Shows a pregnancy dashboard for one day at a time, numbered from 1 to 280 and derived from the
 * stored due date, with daily info, the next check-up, courses, posts and recommended topics.
 * Moving between days updates curPagePregnantDaysCnt and theDayDate together, then getData starts
 * four independent asynchronous loads, and each callback drops its result if the page has since
 * moved to another day. Courses and posts are cached per day count, while topics are fetched once
 * and shared across days. Only the daily-info load drives the tips view and root visibility; the
 * other sections hide themselves on empty or error.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyDataSync;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyTimeUtil;
import com.obrabex.apps.guimiquan.find.pregnancy.babyPicture.BabyPictureActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.check.PregnancyCheckActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.check.PregnancyCheckEntity;
import com.obrabex.apps.guimiquan.find.pregnancy.check.PregnancyCheckModel;
import com.obrabex.apps.guimiquan.find.pregnancy.course.PregnancyCourseEntity;
import com.obrabex.apps.guimiquan.find.pregnancy.course.PregnancyCourseModel;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateModel;
import com.obrabex.apps.guimiquan.find.pregnancy.info.post.PregnancyInfoPostActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.info.post.PregnancyInfoPostLogic;
import com.obrabex.apps.guimiquan.find.pregnancy.info.post.PregnancyInfoPostModel;
import com.obrabex.apps.guimiquan.find.pregnancy.info.post.PregnancyInfoPostView;
import com.obrabex.apps.guimiquan.find.pregnancy.info.share.PregnancyInfoShare;
import com.obrabex.apps.guimiquan.find.pregnancy.info.view.OnItemClickListener;
import com.obrabex.apps.guimiquan.find.pregnancy.info.view.PregnancyInfoCheckView;
import com.obrabex.apps.guimiquan.find.pregnancy.info.view.PregnancyInfoCourseView;
import com.obrabex.apps.guimiquan.find.pregnancy.info.view.PregnancyInfoHeadDailyInfoView;
import com.obrabex.apps.guimiquan.find.pregnancy.info.view.PregnancyInfoMoreDialog;
import com.obrabex.apps.guimiquan.find.pregnancy.info.view.PregnancyInfoTitleView;
import com.obrabex.apps.guimiquan.find.pregnancy.info.view.PregnancyInfoToolsView;
import com.obrabex.apps.guimiquan.find.pregnancy.info.view.PregnancyInfoTopicView;
import com.obrabex.apps.guimiquan.find.pregnancy.wiki.PregnancyWikiActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.wiki.PregnancyWikiArticleDetailActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.wiki.PregnancyWikiArticleListActivity;
import com.obrabex.apps.guimiquan.find.tools.topic.FindToolsTopicAnimController;
import com.obrabex.apps.guimiquan.find.tools.topic.FindToolsTopicItemEntity;
import com.obrabex.apps.guimiquan.find.tools.topic.FindToolsTopicModel;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.classification.TopicClassificationActivity;

import java.util.ArrayList;
import java.util.List;

public class PregnancyInfoActivity extends BaseActivity {
	/**
	 * Holds the course and post lists for one pregnancy day. An empty list means "not loaded yet",
	 * so a day whose server result was empty is fetched again on every visit.
	 */
	private static class CacheData {
		public List<PregnancyCourseEntity> courseList = new ArrayList<PregnancyCourseEntity>();
		public List<TextItemEntity> postList = new ArrayList<TextItemEntity>();
	}
	private View rootView;
	private PregnancyInfoTitleView pregnancyInfoTitleView; // 导航
	private PregnancyInfoHeadDailyInfoView headDailyInfoView; // 头部（图片、文字信息）
	private PregnancyInfoCheckView checkView; // 检查与小贴士信息
	private PregnancyInfoToolsView toolsView; // 工具
	private PregnancyInfoCourseView courseView; // 孕期课程
	private PregnancyInfoPostView postView; // 吃喝知识
	private PregnancyInfoTopicView topicView; // 热门资讯
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	
	private PregnancyDailyInfoModel dailyInfoModel;
	private PregnancyCheckModel checkModel;
	/**
	 * Not keyed by day: it is filled once and reused for every day shown.
	 */
	private List<FindToolsTopicItemEntity> topicList;
	
	/**
	 * The day count for the real current date, recorded in initData; onResume compares it with a
	 * fresh value to notice that the date has changed.
	 */
	private int pregnantDaysCntOfToday;
	/**
	 * The day currently on screen. It can differ from pregnantDaysCntOfToday after previous or
	 * next navigation. It is the key into cacheDataArray and the value callbacks compare against
	 * to detect a stale response.
	 */
	private int curPagePregnantDaysCnt;
	/**
	 * Calendar date of the page shown, kept in step with curPagePregnantDaysCnt. The daily-info
	 * callback compares against this rather than the day count.
	 */
	private long theDayDate;
	/**
	 * Keyed by day count; initData replaces it, so a reInit discards everything cached for earlier
	 * days.
	 */
	private SparseArray<CacheData> cacheDataArray = new SparseArray<PregnancyInfoActivity.CacheData>();
	
	private PregnancyInfoShare pregnancyInfoShare;
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and finishes the activities
	 * above it instead of stacking a second copy.
	 */
	public static void start(Activity activity){
		Intent intent = new Intent(activity, PregnancyInfoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PregnancyInfoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pregnancy_info_layout);
		rootView = this.findViewById(R.id.rootView);
		
		// initData must run first: initViews' click handlers and getData read the fields it sets.
		this.initData();
		this.initViews();
		PregnancyDataSync.submitIfNeed(this);
		// If initData finished early because no due date is set, the count is still 0, so getData
		// only clamps it and returns before touching the unset models.
		this.getData(theDayDate); // 进页面显示当天
		
		ReportClient.report(this, "pregnancy_home");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		final int curPregnantDaysCnt = PregnancyInfoLogic.getCurrentPregnantDaysCnt(this.getApplicationContext());
		// The day count changes when the date rolls over while the page is kept, so the page jumps
		// back to the new current day.
		if(pregnantDaysCntOfToday != curPregnantDaysCnt) {
			reInit();
		}
		// Re-rendered on every resume, which refreshes the countdown after the check screen or a
		// new hour.
		this.renderCheckView(theDayDate);
	}

	/**
	 * Resets the navigation state and all caches, so a user who had browsed to another day is
	 * brought back to the new current day.
	 */
	private void reInit() {
		this.initData();
		this.getData(theDayDate); // 天数变，显示新的当天	
	}
	
	private void initData(){
		if(!PregnancyDueDateModel.hasSetupDueDate(this.getApplicationContext())) {
			PregnancyDueDateActivity.start(this);
			this.finish();
			return;
		}
		final long dueDate = PregnancyDueDateModel.getLocalPregnancyDueDate(this.getApplicationContext());
		curPagePregnantDaysCnt = PregnancyInfoLogic.getCurrentPregnantDaysCnt(this.getApplicationContext());
		pregnantDaysCntOfToday = curPagePregnantDaysCnt;
		// The due date corresponds to day 280, so the page date is the due date shifted by (count
		// - 280) days; for example, day 100 gives the due date minus 180 days.
		theDayDate = PregnancyTimeUtil.calcDate(dueDate, curPagePregnantDaysCnt - 280);
		dailyInfoModel = new PregnancyDailyInfoModel(this.getApplicationContext());
		checkModel = new PregnancyCheckModel(this.getApplicationContext());
		topicList = new ArrayList<FindToolsTopicItemEntity>();
		// A fresh array, so cached courses and posts from before a reInit are dropped.
		cacheDataArray = new SparseArray<PregnancyInfoActivity.CacheData>();
		cacheDataArray.put(curPagePregnantDaysCnt, new CacheData());
		pregnancyInfoShare = new PregnancyInfoShare(this);
		
	}
	
	private void initViews(){
		OnViewClickListener listener = new OnViewClickListener();
		this.initPageDataTips(this.findViewById(R.id.pageDataTipsView));
		pregnancyInfoTitleView = new PregnancyInfoTitleView(this);
		headDailyInfoView = new PregnancyInfoHeadDailyInfoView(this);
		checkView = new PregnancyInfoCheckView(this);
		toolsView = new PregnancyInfoToolsView(this);
		courseView = new PregnancyInfoCourseView(this);
		postView = new PregnancyInfoPostView(this);
		topicView = new PregnancyInfoTopicView(this);
		
		pregnancyInfoTitleView.setAllOnClickListener(listener);
		headDailyInfoView.setBabyImgOnClick(listener);
		checkView.setOnClickListener(listener);
		toolsView.setAllOnClickListener(listener);
		courseView.setFootViewOnClickListener(listener);
		postView.setFootViewOnClickListener(listener);
		topicView.setFootViewOnClickListener(listener);
		
		courseView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int i) {
				// Looks up the list for the day now shown; the index guard covers taps made before
				// that day's list has loaded.
				List<PregnancyCourseEntity> dataList = cacheDataArray.get(curPagePregnantDaysCnt).courseList;
				if(i < 0 || i >= dataList.size()) {
					return;
				}
				PregnancyWikiArticleDetailActivity.start(PregnancyInfoActivity.this, dataList.get(i).getId());				
			}
		});
		
		postView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int i) {
				List<TextItemEntity> dataList = cacheDataArray.get(curPagePregnantDaysCnt).postList;
				if(i < 0 || i >= dataList.size()) {
					return;
				}
				PregnancyInfoPostLogic.goToGMSDetail(PregnancyInfoActivity.this, dataList.get(i));
			}
		});
		
		topicView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int i) {
				if(i < 0 || i >= topicList.size()) {
					return;
				}
				PregnancyInfoLogic.goTopicDetail(PregnancyInfoActivity.this, 
						topicList.get(i).getTopicItemEntity().getId());
			}
		});
	}
	
	private void initPageDataTips(View pageDataTipsView){
		// If the tips view cannot be set up, the field stays null, and the show methods check for
		// null so the page still works without tips.
		try{
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(pageDataTipsView);
			pageDataTipsViewBusiness.setNullTips("还没有今天的宝宝数据呢");
			pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
				@Override
				public void onAction() {
					// Retries with the date the page is on at the time of the tap, not the date
					// when the callback was created.
					getData(theDayDate);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		} 
	}
	
	private void getData(final long todayDate) {
		// Out-of-range counts are clamped to 1 or 280 and only the title is redrawn; no data is
		// requested on that call.
		if(curPagePregnantDaysCnt <= 0) {
			curPagePregnantDaysCnt = 1;
			pregnancyInfoTitleView.render(curPagePregnantDaysCnt);
			return;
		} else if(curPagePregnantDaysCnt > 280) {
			curPagePregnantDaysCnt = 280;
			pregnancyInfoTitleView.render(curPagePregnantDaysCnt);
			return;
		}
		
		// Creates the cache entry before getCourseData and getPostData, which dereference
		// cacheDataArray.get(day) without a null check.
		if(cacheDataArray.indexOfKey(curPagePregnantDaysCnt) < 0) {
			cacheDataArray.put(curPagePregnantDaysCnt, new CacheData());
		}
		pregnancyInfoTitleView.render(curPagePregnantDaysCnt);
		// The tips view shows loading and the content is hidden until the daily-info callback
		// calls showData, showNull or showError.
		this.showLoading();
		this.getDailyInfoData(todayDate);
		this.getCourseData(curPagePregnantDaysCnt);
		this.getPostData(curPagePregnantDaysCnt);
		this.getTopicsData();
	}

	private void getDailyInfoData(final long todayDate) {
		// The model can report a local copy and then a network result, so onSucc may run twice for
		// one request; both paths render the latest entity.
		dailyInfoModel.getPregnancyInfo(this, curPagePregnantDaysCnt, new PregnancyDailyInfoModel.GetPregnancyInfoCallback() {
			
			@Override
			public void onGetLocalSucc(PregnancyInfoEntity pregnancyInfoEntity) {
				onSucc(todayDate, pregnancyInfoEntity);
			}
			
			@Override
			public void onEmpty() {
				showNull();
			}
			
			@Override
			public void onError() {
				showError();
			}
			
			@Override
			public void onRequestSucc(PregnancyInfoEntity pregnancyInfoEntity) {
				onSucc(todayDate, pregnancyInfoEntity);
			}
			
			// Ignores results after the activity has finished, and results for a date the user has
			// already left, so fast previous or next taps cannot paint an older day.
			private void onSucc(long date, PregnancyInfoEntity info) {
				if(isFinished() || isFinishing()) {return;}
				// 加载过程中切换
				if(PregnancyInfoActivity.this.theDayDate != date) return;
				info.setTodayDate(date);
				showData();
				headDailyInfoView.render(info);
				// Drawn here because the check countdown depends on the date just confirmed.
				renderCheckView(date);
			}
		});
	}
	
	private void getCourseData(final int pregDaysCnt) {
		// The list object is captured now, so the callback fills this day's cache entry even
		// though it checks against the current day before rendering.
		final List<PregnancyCourseEntity> courseList = cacheDataArray.get(pregDaysCnt).courseList;
		if(!courseList.isEmpty()) {
			courseView.setWholeViewVisible();
			courseView.renderItemsView(courseList);
			return;
		}
		PregnancyCourseModel.getCourseListByPregnantDays(this, pregDaysCnt, new PregnancyCourseModel.GetCourseCallback() {
			
			@Override
			public void onSucc(List<PregnancyCourseEntity> dataList) {
				if(isFinished() || isFinishing()) {return;}
				// 加载过程中切换
				if(curPagePregnantDaysCnt != pregDaysCnt) return;
				courseList.clear();
				courseList.addAll(dataList);
				if(courseList.isEmpty()) {
					courseView.setWholeViewGone();
				} else {
					courseView.setWholeViewVisible();
					courseView.renderItemsView(courseList);
				}
			}
			
			@Override
			public void onError() {
				courseView.setWholeViewGone();
			}
		});
	}
	
	private void getPostData(final int pregDaysCnt) {
		final List<TextItemEntity> postList = cacheDataArray.get(pregDaysCnt).postList;
		if(!postList.isEmpty()) {
			postView.setWholeViewVisible();
			postView.renderItemsView(postList);
			return;
		}
		// The argument 1 is passed through unchanged to PregnancyInfoPostLogic; pagination and
		// meaning are decided there.
		PregnancyInfoPostLogic.getPregnancyPost(this, 1, pregDaysCnt ,new PregnancyInfoPostModel.HttpCallback() {
			
			@Override
			public void onSucc(List<TextItemEntity> dataList) {
				if(isFinished() || isFinishing()) {return;}
				// 加载过程中切换
				if(curPagePregnantDaysCnt != pregDaysCnt) return;
				postList.clear();
				postList.addAll(dataList);
				if(postList.isEmpty()){
					postView.setWholeViewGone();
				}else{
					postView.setWholeViewVisible();
					postView.renderItemsView(postList);
				}
			}
			
			@Override
			public void onError() {
				postView.setWholeViewGone();
			}
		});
	}
	
	private void getTopicsData() {
		// Loaded once per initData; later day changes reuse the same list because topics do not
		// vary with the day.
		if(!topicList.isEmpty()) {
			topicView.setWholeViewVisible();
			topicView.renderItemsView(topicList);
			return;
		}
		final String topicTypeId = "119";
		FindToolsTopicModel.getRecommendTopics(this, topicTypeId, new FindToolsTopicModel.HttpCallback() {
			
			@Override
			public void onSucc(List<FindToolsTopicItemEntity> dataList) {
				// No day check here, because the topic list is the same for every day.
				if(isFinished() || isFinishing()) {return;}
				topicList.clear();
				topicList.addAll(dataList);
				if(topicList.isEmpty()){
					topicView.setWholeViewGone();
				}else{
					topicView.setWholeViewVisible();
					topicView.renderItemsView(topicList);
				}
			}
			
			@Override
			public void onError() {
				topicView.setWholeViewGone();
			}
		});
	}
	
	private void renderCheckView(long date) {
		// Builds the comparison point from the page date with the current hour applied through
		// PregnancyTimeUtil, then picks the first check entry, in list order, dated at or after
		// it.
		final long cmpDateMinHour = PregnancyTimeUtil.changeDateTime(date, 11, PregnancyTimeUtil.getHour(System.currentTimeMillis()));
		for(PregnancyCheckEntity entity : checkModel.getList()) {
			if(cmpDateMinHour <= entity.getDate()) {
				// Days remaining from the page date to that check, shown in the check view.
				final int day = PregnancyTimeUtil.getDaysBetween(cmpDateMinHour, entity.getDate());
				final int time = entity.getTimes();
				final String item = entity.getCheckPoints();
				checkView.render(day, time, entity.getDate(), item);
				return;
			}
		}
		// Reached when no check entry is on or after the page date, including when the list is
		// empty.
		checkView.renderEndView();
	}
	
	private void showError() {
		if(pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showError();
		}
		rootView.setVisibility(View.GONE);
	}
	
	private void showNull() {
		// Unlike the other show methods, this leaves the root visible when the tips view is
		// missing, so the user is not left with a blank page.
		if(pageDataTipsViewBusiness == null) {return;}
		pageDataTipsViewBusiness.showNull();
		rootView.setVisibility(View.GONE);
	}
	
	private void showLoading() {
		if(pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showLoading();
		}
		rootView.setVisibility(View.GONE);
	}
	
	private void showData() {
		if(pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.hide();
		}
		rootView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Back first closes the share popup if dismissPopWindow reports it was open; only a second
	 * back finishes the activity.
	 */
	private void end() {
		if(pregnancyInfoShare != null && pregnancyInfoShare.dismissPopWindow()) {
			return;
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here so that it goes through end() and the popup check.
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			this.end();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * One listener shared by the title, head, check, tools and section-footer views, dispatching
	 * on the clicked view's id.
	 */
	private class OnViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_pregnancy_html_title_more:
				clickShowMore();
				break;
			case R.id.find_pregnancy_html_title_back:
				end();
				break;
			case R.id.find_pregnancy_html_title_next_pregnancy_week:
				nextDay();
				break;
			case R.id.find_pregnancy_html_title_previous_pregnancy_week:
				previousDay();
				break;
			case R.id.find_pregnancy_html_ui_weekly_infoes_baby_image:
				BabyPictureActivity.start(PregnancyInfoActivity.this, curPagePregnantDaysCnt);
				break;
			case R.id.find_pregnancy_html_check_container:
				PregnancyCheckActivity.start(PregnancyInfoActivity.this);
				break;
			case R.id.find_pregnancy_html_more_courses:
				PregnancyWikiActivity.start(PregnancyInfoActivity.this);
				break;
			case R.id.find_pregnancy_html_tools_baby_ultrasound:
				PregnancyInfoLogic.goToBabyUltrasound(PregnancyInfoActivity.this);
				break;
			case R.id.pregnancyInfoMoreView_FetalMovement:
				PregnancyWikiArticleListActivity.start(PregnancyInfoActivity.this, "1004");
				break;
			case R.id.pregnant_woman_post_info_foot_more_layout:
				// The posts page is opened at the phase that PregnancyInfoPostLogic computes from
				// the day currently shown.
				final int phase = PregnancyInfoPostLogic.caclPhase(curPagePregnantDaysCnt);
				PregnancyInfoPostActivity.start(PregnancyInfoActivity.this, phase);
				break;
			case R.id.find_pregnancy_html_more_topics:
				TopicClassificationActivity.start(PregnancyInfoActivity.this, "10");
				break;
			default:
				break;
			}
		}

	}
	
	private void clickShowMore() {
		PregnancyInfoMoreDialog.showMore(this, pregnancyInfoTitleView.getMoreBtn(), new PregnancyInfoMoreDialog.OnShareClickListener() {
			
			@Override
			public void onShareClick() {
				// The play icon is hidden only while the head container is captured, so the saved
				// image omits it.
				headDailyInfoView.setPlayIconGone(true);
				PregnancyInfoShare.captureViewBitmapAndSave(PregnancyInfoActivity.this, 
						headDailyInfoView.getWholeContainer(), curPagePregnantDaysCnt);
				headDailyInfoView.setPlayIconGone(false);
				dailyInfoModel.getPregnancyInfo(PregnancyInfoActivity.this, curPagePregnantDaysCnt, new PregnancyDailyInfoModel.GetPregnancyInfoCallback() {
					// Set when the local copy arrives; a later network result is then not shared a
					// second time.
					private boolean hasSucc;
					
					@Override
					public void onRequestSucc(PregnancyInfoEntity pregnancyInfoEntity) {
						if(!hasSucc) {
							onSucc(pregnancyInfoEntity);
						}
					}
					
					@Override
					public void onGetLocalSucc(PregnancyInfoEntity pregnancyInfoEntity) {
						hasSucc = true;
						onSucc(pregnancyInfoEntity);
					}
					
					@Override
					public void onError() {
					}
					
					@Override
					public void onEmpty() {
					}
					
					private void onSucc(PregnancyInfoEntity entity) {
						if(isFinished() || isFinishing()) {return;}
						// Shares the entity together with the image path for the current day
						// count.
						pregnancyInfoShare.share(entity, 
								PregnancyInfoShare.getBitmapFilePath(getApplicationContext(), curPagePregnantDaysCnt));
					}
				});
			}
		});
	}
	
	private void previousDay() {
		// Stops at day 1; theDayDate is moved by one day in step with the count, so the two never
		// drift apart.
		if(curPagePregnantDaysCnt - 1 < 1) {
			return;
		}
		--curPagePregnantDaysCnt;
		theDayDate = PregnancyTimeUtil.calcDate(theDayDate, -1);
		this.getData(theDayDate);
	}
	
	private void nextDay() {
		// Stops at day 280, the same upper bound that getData clamps to.
		if(curPagePregnantDaysCnt + 1 > 280) {
			return;
		}
		++curPagePregnantDaysCnt;
		theDayDate = PregnancyTimeUtil.calcDate(theDayDate, 1);
		this.getData(theDayDate);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Applies an edit or delete made on a post's detail screen to the cached list for the day
		// now shown, matched by id.
		PregnancyInfoPostLogic.onActivityResult(requestCode, resultCode, data, new PregnancyInfoPostLogic.OnGetTextEntityCallback() {
			
			@Override
			public void onGetTextEntity(TextItemEntity textItemEntity, boolean hasDeleted) {
				final List<TextItemEntity> dataList = cacheDataArray.get(curPagePregnantDaysCnt).postList;
				final int size = dataList.size();
				for(int i = 0; i < size; i++) {
					TextItemEntity entity = dataList.get(i);
					if(entity != null && entity.getId().equals(textItemEntity.getId())) {
						if(hasDeleted) {
							// The loop breaks right after this removal, so iterating to the
							// original size never reaches a shifted index past the end.
							dataList.remove(i);
						} else {
							entity.copy(textItemEntity);
						}
						postView.renderItemsView(dataList);
						break;
					}
				}
				
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The topic animations are started, paused and destroyed with the same key, 1, across
		// onStart, onPause and onDestroy.
		FindToolsTopicAnimController.startAllAnim(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FindToolsTopicAnimController.pauseAllAnims(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FindToolsTopicAnimController.destroy(1);
	}
}
