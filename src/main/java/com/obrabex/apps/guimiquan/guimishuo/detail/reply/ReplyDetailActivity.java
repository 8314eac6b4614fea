/*
 * Shows one reply with its secondary replies: a header built by ReplyDetailHeadVM, a list from
 * ReplyListAdapter and a GmsDetailReplyView input at the bottom. Both entities arrive as
 * serializable intent extras set by start, and if either is missing the screen closes at once.
 * Sent replies are appended to, and deleted ones removed from, the same list the adapter reads.
 * back() returns that modified reply entity to the caller. Keyboard show and hide events from
 * DetectKeyboardLayout resize or hide the reply panel.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.reply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.DetectKeyboardLayout;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.TouchHideInputListView;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailSecondaryReplyEntity;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;

/*
 * 
 * @Description 二级回复详情页
 * 
 */
public class ReplyDetailActivity extends BaseActivity {
	
	/**
	 * Uses startActivityForResult so the caller receives the updated reply entity set in back();
	 * the extra keys must match those read in initData.
	 */
	public static final void start(
			Activity activity, PostItemBaseEntity itemEntity, 
			GmsDetailReplyItemEntity gmsDetailReplyItemEntity, int requestCode) {
		
		Intent intent = new Intent(activity, ReplyDetailActivity.class);
		intent.putExtra("post_entity", itemEntity);
		intent.putExtra("reply_entity", gmsDetailReplyItemEntity);
		
		activity.startActivityForResult(intent, requestCode);
	}
	private PostItemBaseEntity _itemEntity;
	private GmsDetailReplyItemEntity _gmsDetailReplyItemEntity; 
	private TouchHideInputListView _listView;
	private ReplyListAdapter _listAdapter;
	private RelativeLayout _titleLayout;
	
	private GmsDetailReplyView _replyView;
	private View _replyLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_reply_detail_activity);
		
		if(!initData()) {
			back();
			return;
		} else {
			initView();
		}
		
		initData();
	}
	
	@Override
	protected void setStatusBarColor() {
		StatusBarUtil.setColorLollipopTransparent(this);
	}

	/**
	 * Returns the reply entity, including any added or removed secondary replies, with RESULT_OK
	 * before finishing.
	 */
	private void back() {
		Intent intent  = new Intent();
		intent.putExtra("result_post_entity", _gmsDetailReplyItemEntity);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the hardware back key through back() so the result is set; other keys get default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initView() {
		DetectKeyboardLayout detectKeyboardLayout = (DetectKeyboardLayout)findViewById(R.id.reply_detail_root_view);
		// Passes the measured keyboard height to the reply view so its panel matches it, and hides
		// the panel when the keyboard closes.
		detectKeyboardLayout.setCallback(new DetectKeyboardLayout.Callback() {
			@Override
			public void onKeyboardShow(int keyboardHeight) {
				_replyView.setAndShowPanelLayout(keyboardHeight);
			}

			@Override
			public void onKeyboardHide() {
				_replyView.hidePanelLayoutIfNeed();
			}
		});
		
		initTitleView();
		initListView();
		initReplyView();
		
		// Must come after initReplyView, which creates _replyView; sets the top-level reply as the
		// default target.
		_replyView.setupdefualtReplyEntity(_gmsDetailReplyItemEntity);
	}

	private void initTitleView() {
		_titleLayout = (RelativeLayout)findViewById(R.id.reply_detail_title_layout);
		// Finishes directly; unlike back(), it sets no result.
		findViewById(R.id.reply_detail_activity_back_txt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Guards a missing reply view; otherwise the draft is cached and the keyboard hidden as
        // the screen leaves the foreground.
        if(_replyView == null) {
        	return;
        }
        _replyView.saveReplyToCache();
        _replyView.hideInputMethod();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the reply view.
		if(_replyView != null) {
			_replyView.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void initListView() {
		_listView = (TouchHideInputListView)findViewById(R.id.reply_detail_activity_listview);
		
		View headView = LayoutInflater.from(this).inflate(R.layout.cjh_reply_detail_activity_list_head_layout, null, false);
		// The header is added as non-selectable and shifts adapter positions by
		// getHeaderViewsCount, which scrollReplyToTop accounts for.
		_listView.getRefreshableView().addHeaderView(headView, null, false);
		
		ReplyDetailHeadVM headVM = new ReplyDetailHeadVM(this, _itemEntity, headView,  _gmsDetailReplyItemEntity, new ReplyDetailHeadVM.GmsDetailItemEventCallback() {

			@Override
			public void onReplyClick(GmsDetailReplyItemEntity gmsDetailReplyItemEntity) {
				_replyView.reply(gmsDetailReplyItemEntity);
			}

			@Override
			public void onDeleteSuccess(GmsDetailReplyBaseEntity gmsDetailReplyBaseEntity) {
				// Deleting the top-level reply closes the screen through back().
				back();
			}
			
		});
		headVM.start();
		
		// Shares the entity's secondary reply list; sendContentSuccess and onDeleteSuccess change
		// it, then notify.
		_listAdapter = new ReplyListAdapter(this, _gmsDetailReplyItemEntity.getSecondaryReplyList(), _itemEntity, new ReplyListAdapter.GmsDetailItemEventCallback() {
			@Override
			public void onReplyClick(GmsDetailReplyBaseEntity gmsDetailReplyBaseEntity) {
				_replyView.reply(gmsDetailReplyBaseEntity);
				scrollReplyToTop(gmsDetailReplyBaseEntity);
			}

			@Override
			public void onDeleteSuccess(GmsDetailSecondaryReplyEntity gmsDetailSecondaryReplyEntity) {
				_gmsDetailReplyItemEntity.getSecondaryReplyList().remove(gmsDetailSecondaryReplyEntity);
				_listAdapter.notifyDataSetChanged();
			}
		});
		_listView.getRefreshableView().setAdapter(_listAdapter);
		_listView.setOnTouchHideInputListener(new TouchHideInputListView.OnTouchHideInputListener() {
			@Override
			public void toHideInput() {
				_replyView.stopInput();
			}
		});
	}
	
	/**
	 * List index plus header count gives the adapter position; subtracting the first visible
	 * position gives the child index. Example: index 2 with one header and first visible 1 gives
	 * child 2. Rows scrolled above the top yield a negative index and are skipped. The scroll
	 * distance is the dump view's top minus the title bar's bottom, so that marker ends just under
	 * the title.
	 */
	private void scrollReplyToTop(GmsDetailReplyBaseEntity gmsDetailReplyBaseEntity) {
		ListView listView = _listView.getRefreshableView();
		int targetPosition = _gmsDetailReplyItemEntity.getSecondaryReplyList().indexOf(gmsDetailReplyBaseEntity) + listView.getHeaderViewsCount();
		int targetViewPosition = targetPosition - listView.getFirstVisiblePosition();
		if(targetViewPosition < 0) {
			return;
		}
		View targetView = _listView.getRefreshableView().getChildAt(targetViewPosition);
		View dumpView = targetView.findViewById(R.id.cjh_detail_item_layout_id_dump);
		
		int[] dumpViewLocation = new int[2];
		dumpView.getLocationOnScreen(dumpViewLocation);
		int[] titleLocation = new int[2];
		_titleLayout.getLocationOnScreen(titleLocation);
		
		final int scrollHeight = dumpViewLocation[1] - titleLocation[1] - _titleLayout.getHeight(); 
		// The distance is computed now and applied 200 ms later as an 800 ms smooth scroll.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ListView listView = _listView.getRefreshableView();
				listView.smoothScrollBy(scrollHeight, 800);
			}
		}, 200);
	}

	private void initReplyView() {
		_replyLayout = findViewById(R.id.reply_detail_activity_view_container);
		_replyView = new GmsDetailReplyView(this, _replyLayout, _itemEntity, 2);
		
		_replyView.setOnGmsDetailReplyEventCallBack(new GmsDetailReplyView.OnGmsDetailReplyEventCallBack() {
			@Override
			public void onSendSuccess(GmsPostsReplyEntity gmsPostsReplyEntity, GmsDetailReplyBaseEntity gmsDetailReplyEntity) {
				sendContentSuccess(gmsPostsReplyEntity, gmsDetailReplyEntity);
			}
		});
	}
	
	private void sendContentSuccess(GmsPostsReplyEntity gmsPostsReplyEntity, GmsDetailReplyBaseEntity gmsDetailReplyBaseEntity) {
		// Wraps the sent reply with the author from the posted entity and appends it to the end of
		// the shared list.
		_gmsDetailReplyItemEntity.getSecondaryReplyList().add(new GmsDetailSecondaryReplyEntity(gmsDetailReplyBaseEntity, gmsPostsReplyEntity.getPostReplyAuthor()));
		_listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Reads both extras; returns false if either is missing, which makes onCreate close the screen
	 * through back().
	 */
	private boolean initData() {
		_itemEntity = (PostItemBaseEntity)getIntent().getSerializableExtra("post_entity");
		_gmsDetailReplyItemEntity = (GmsDetailReplyItemEntity)getIntent().getSerializableExtra("reply_entity");
		
		if(_itemEntity == null || _gmsDetailReplyItemEntity == null) {
			return false;
		}
		return true;
	}
}
