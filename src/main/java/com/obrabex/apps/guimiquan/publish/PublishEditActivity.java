/*
 * Hosts the publishing editor and shows either a post editor fragment or an article editor
 * fragment, depending on the title view's current option. onCreate reads the PublishExtrasEntity
 * from the intent, binds the views and listeners, and then builds the first fragment. A switch
 * flows from a title tap to the popup, then to switchListener, which calls onPreSwitch on the
 * current fragment. When a fragment invokes its SwitchExecuteListener, the title flips and
 * setupFragmentByOption replaces the fragment. Send, finish and activity results are forwarded to
 * the current fragment through IPublishEdit.
 */
package com.obrabex.apps.guimiquan.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.publish.article.PublishArticleEditFragment;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;

public class PublishEditActivity extends BaseActivity {

	private TextView cancelTxt;
	private TextView sendTxt;
	private PublishPopupTextSwitchView titleTxt;
	private TextView previewIxt;

	/**
	 * The editor now on screen; finish, onActivityResult and the click and switch listeners all
	 * dereference it, so it must be set before any of them runs.
	 */
	private IPublishEdit fragment;

	private PublishExtrasEntity extrasEntity;

	/**
	 * The extras travel as a Serializable intent extra; article mode later reads getTopicEntity(),
	 * so callers must supply a non-null topic entity.
	 */
	public static void start(Activity context, PublishExtrasEntity extrasEntity) {
		Intent intent = new Intent(context, PublishEditActivity.class);
		intent.putExtra("extrasEntity", extrasEntity);

		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Emptying the saved state before super.onCreate stops the system from restoring old
			// fragments next to the one built below, so the fragment field always refers to the
			// displayed editor.
			savedInstanceState.clear();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gmq_activity_publish_edit);

		// initData must run before setupFragmentByOption, because the article branch reads
		// extrasEntity.
		initData();
		initView();
		setupView();
		setupFragmentByOption();

	}

	private void initData() {
		extrasEntity = (PublishExtrasEntity) getIntent().getSerializableExtra(
				"extrasEntity");
	}

	private void initView() {
		cancelTxt = (TextView) this
				.findViewById(R.id.gmq_activity_publish_edit_cancel);
		titleTxt = (PublishPopupTextSwitchView) this
				.findViewById(R.id.gmq_activity_publish_edit_title);
		previewIxt = (TextView) this
				.findViewById(R.id.gmq_activity_publish_edit_preview);
		sendTxt = (TextView) this
				.findViewById(R.id.gmq_activity_publish_edit_send);
	}

	private void setupView() {
		cancelTxt.setOnClickListener(clickListener);
		sendTxt.setOnClickListener(clickListener);
		titleTxt.setOnSwitchListener(switchListener);
		titleTxt.setOnPopupShowListener(popupShowListener);
		previewIxt.setOnClickListener(clickListener);
	}

	/**
	 * 显示弹出框时的回调监听。（将软键盘隐藏掉）
	 */
	private PublishPopupTextSwitchView.OnPopupShowListener popupShowListener = new PublishPopupTextSwitchView.OnPopupShowListener() {

		@Override
		public void onPopupShow() {
			View view = PublishEditActivity.this.getCurrentFocus();
			if (view == null) {
				return;
			}

			InputMethodManager inputMethodManager = (InputMethodManager) PublishEditActivity.this
					.getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					view.getWindowToken(), 0);
		}
	};

	private PublishArticleEditFragment.ContentEmptyListener contentEmptyListener = new PublishArticleEditFragment.ContentEmptyListener() {

		@Override
		public void onContentNotEmpty() {
			previewIxt.setEnabled(true);
		}

		@Override
		public void onContentEmpty() {
			previewIxt.setEnabled(false);
		}

	};

	/**
	 * 帖子编辑时，执行切换的回调。
	 */
	private PublishPostEditFragment.SwitchExecuteListener postSwitchExecuteListener = new PublishPostEditFragment.SwitchExecuteListener() {

		@Override
		public void onSwitchExecute() {
			// The title flips first so that isPost() already reports the new mode when
			// setupFragmentByOption rebuilds the editor.
			titleTxt.switchOptions();
			setupFragmentByOption();
		}

	};

	/**
	 * 长文编辑时，执行切换的回调。
	 */
	private PublishArticleEditFragment.SwitchExecuteListener articleSwitchExecuteListener = new PublishArticleEditFragment.SwitchExecuteListener() {

		@Override
		public void onSwitchExecute() {
			titleTxt.switchOptions();
			setupFragmentByOption();
		}

	};

	/**
	 * 点击切换后的回调，交给当前编辑页面预处理。
	 */
	private PublishPopupTextSwitchView.OnSwitchListener switchListener = new PublishPopupTextSwitchView.OnSwitchListener() {

		@Override
		public void onSwitch() {
			// The switch is not done here; the fragment prepares it, and the flip happens only
			// when the fragment invokes its SwitchExecuteListener.
			fragment.onPreSwitch();
		}

	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gmq_activity_publish_edit_cancel:
				PublishEditActivity.this.finish();
				break;
			case R.id.gmq_activity_publish_edit_send:
				fragment.onSend();
				break;
			case R.id.gmq_activity_publish_edit_preview:
				// Preview exists only for the article editor; in post mode the button is hidden.
				if (fragment instanceof PublishArticleEditFragment) {
					((PublishArticleEditFragment) fragment).onPreview();
				}
				break;
			}
		}

	};

	private void setupFragmentByOption() {
		if (titleTxt.isPost()) {
			PublishPostEditFragment postEditFragment = new PublishPostEditFragment();
			postEditFragment.setSwitchExecuteListener(postSwitchExecuteListener);
			fragment = postEditFragment;

			previewIxt.setVisibility(View.GONE);

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.gmq_activity_publish_edit_content, postEditFragment)
					.commit();
		} else {
			PublishArticleEditFragment articleEditFragment = new PublishArticleEditFragment();
			articleEditFragment.setSwitchExecuteListener(articleSwitchExecuteListener);
			articleEditFragment.setContentEmptyListner(contentEmptyListener);

			// 传入话题名称的参数
			Bundle bundle = new Bundle();
			// Only the source value and the topic id and title are passed on; the other fields are
			// null or zero.
			bundle.putSerializable(
					"publishArticleExtra",
					new PublishArticleEditFragment.PublishArticleExtraEntity(
							null, extrasEntity.getFrom(), null, null,
							extrasEntity.getTopicEntity().getId(),
							extrasEntity.getTopicEntity().getTitle(), 0L, 0));
			articleEditFragment.setArguments(bundle);

			fragment = articleEditFragment;

			previewIxt.setVisibility(View.VISIBLE);
			// Preview stays disabled until contentEmptyListener reports that the article has
			// content.
			previewIxt.setEnabled(false);

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.gmq_activity_publish_edit_content, articleEditFragment)
					.commit();
		}
	}
	
	@Override
	protected void setStatusBarColor() {
		StatusBarUtil.setColorLollipop(this, getResources().getColor(R.color.gmq_main));
	}

	@Override
	public void finish() {
		// Every exit path, including the cancel button, comes here; the fragment can block closing
		// by returning true.
		boolean isIntercept = fragment.onFinish();
		if (!isIntercept) {
			super.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded because the fragment, not the activity, handles the results of
		// what it started.
		fragment.dispatchActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The contract each editor fragment fulfils so the activity can drive it without knowing which
	 * editor is showing.
	 */
	public interface IPublishEdit {
		void onPreSwitch();
		void onSend();

		boolean onFinish();

		void dispatchActivityResult(int requestCode, int resultCode, Intent data);
	}

}
