/*
 * Hosts the article editor: the caller's serializable extra under "publishArticleExtra" is read in
 * onCreate and handed unchanged to a PublishArticleEditFragment as its argument bundle, which is
 * then placed in the container layout. The cancel, preview and send text buttons forward to the
 * fragment. The fragment's empty and non-empty callbacks switch whether preview can be pressed.
 * finish and activity results both go through the fragment, so it must be set before either can
 * run.
 */
package com.obrabex.apps.guimiquan.publish.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;

/**
 * 文章编辑页
 */
public class PublishArticleEditActivity extends BaseActivity {

	private PublishArticleEditFragment.PublishArticleExtraEntity extraEntity;
	private PublishArticleEditFragment fragment;
	
	/**
	 * 取消键
	 */
	private TextView cancelTxt;
	/**
	 * "预览"键
	 */
    private TextView previewIxt;
    /**
     * "发送"键
     */
	private TextView sendTxt;

	/**
	 * Cancel goes through this activity's own finish, so the fragment still decides whether the
	 * screen really closes.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.publish_article_edit_cancel_txt:	//取消
					finish();
					break;
				case R.id.publish_article_edit_preview_ixt:	//预览
					fragment.onPreview();
					break;
				case R.id.publish_article_edit_send_txt:	//发送
					fragment.onSend();
					break;
				default:
					break;
			}
		}
	};

    /**
     * Registered on the fragment before it is attached, so preview follows the content as soon as
     * the fragment reports it.
     */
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
	 * 启动Activity
	 */
	public static void start(Activity activity, PublishArticleEditFragment.PublishArticleExtraEntity entity) {
		Intent intent = new Intent(activity, PublishArticleEditActivity.class);
		intent.putExtra("publishArticleExtra", entity);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Clearing the bundle before super.onCreate means the framework restores nothing from it,
		// including earlier fragments, so the editor fragment is always built fresh in
		// setupFragment.
		if(null != savedInstanceState) {
			savedInstanceState.clear();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_article_edit_layout);
		// Order matters: initData must run before setupFragment, which copies extraEntity into the
		// fragment arguments, and initView must run before setupView and setupFragment, which use
		// the looked-up views.
		initData();
		initView();
		setupView();
		setupFragment();
	}

	private void initData() {
		extraEntity = (PublishArticleEditFragment.PublishArticleExtraEntity)getIntent().getSerializableExtra("publishArticleExtra");
	}

	private void initView() {
		cancelTxt = (TextView) findViewById(R.id.publish_article_edit_cancel_txt);
		previewIxt = (TextView) findViewById(R.id.publish_article_edit_preview_ixt);
        sendTxt = (TextView) findViewById(R.id.publish_article_edit_send_txt);
	}

	private void setupView() {
		cancelTxt.setOnClickListener(clickListener);
		sendTxt.setOnClickListener(clickListener);
		previewIxt.setOnClickListener(clickListener);
	}

	private void setupFragment() {
		// This local shadows the field; it is copied to the field below so the click handler,
		// finish and onActivityResult can reach it.
		PublishArticleEditFragment fragment = new PublishArticleEditFragment();
        fragment.setContentEmptyListner(contentEmptyListener);
		fragment.setExitTip(new PublishArticleEditFragment.PublishArticleEditExitTip("是否保存本次编辑内容", "是", "否"));

		Bundle bundle = new Bundle();
		bundle.putSerializable("publishArticleExtra", extraEntity);
		fragment.setArguments(bundle);
		this.fragment = fragment;

        // Preview starts visible but disabled; only onContentNotEmpty enables it.
        previewIxt.setVisibility(View.VISIBLE);
        previewIxt.setEnabled(false);
		getSupportFragmentManager().beginTransaction().replace(R.id.publish_article_edit_container_lyt, fragment).commit();
	}

	/**
	 * fragment处理了退出时，不直接结束Activity
	 */
	@Override
	public void finish() {
		// onFinish returning true means the fragment has taken over the exit, for example by
		// showing the exit tip set above, so the activity stays open.
		if(!fragment.onFinish()) {
			super.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded by hand so the fragment gets every result that reaches this
		// activity.
		fragment.dispatchActivityResult(requestCode, resultCode, data);
	}
}
