/*
 * Lets the user pick a single category for a topic and then submits it through TopicEditLogic. The
 * intent must carry a TopicNextEntity under TOPIC_ENTITY_KEY; without it the activity finishes.
 * Categories arrive asynchronously from BackendCfgCenter, and the topic's current type is
 * preselected. After the topic detail screen returns RESULT_OK for request 1002, a new topic goes
 * back to PostIndexActivity, while an edit returns the detail screen's mainEntity to the caller.
 */
package com.obrabex.apps.guimiquan.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.PostTypeChooseEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.guimishuo.chooseType.GmsChooseTypeAdapter;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class TopicSortTypeActivity extends BaseActivity implements View.OnClickListener { 

	private final String TAG = TopicSortTypeActivity.class.getSimpleName();
	
	public static final String TOPIC_ENTITY_KEY = "topic_add_entity_key";
	public static final String TOPIC_ISCREATE_KEY = "topic_iscreate_key";
	
	private GridView gridView = null;
	private GmsChooseTypeAdapter typeAdapter = null;
	private List<PostTypeChooseEntity> faverPojos = null;
	private TopicNextEntity entity = null;
	private TopicEditLogic topicLogic = null;
	
	/**
	 * TopicEditLogic reads this list to find the chosen category when the user submits.
	 */
	public List<PostTypeChooseEntity> getFaverPojos() {
		return faverPojos;
	}

	/**
	 * Called by TopicEditLogic when an upload or a submit fails or is cancelled; in this class
	 * isSend is only logged in onPause.
	 */
	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	private boolean isSend = false;
	private boolean isCreateTopic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_gms_choosetype);
		// initData runs first so entity and topicLogic are set before the view wires up the submit
		// button.
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SwitchLogger.d(TAG, TAG + ",isSend:" + isSend);
	}

	private void initData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle  == null){
            this.finish();
    		return;
        }
        entity = (TopicNextEntity)bundle.getSerializable(TOPIC_ENTITY_KEY); //话题
        if(entity == null) {
        	this.finish();
    		return;
        }
        SwitchLogger.d(TAG, "sorttype activity receive id:"+entity.getId() + ",type id:" + entity.getTypeId());
        // A missing flag defaults to edit mode.
        this.isCreateTopic  = bundle.getBoolean(TOPIC_ISCREATE_KEY, false);
        
        topicLogic = new TopicEditLogic(isCreateTopic, this);
        
	}
		
	private void initView() {
		// Empty until the config callback fills it, so a submit before then finds no chosen
		// category and only shows a tip.
		faverPojos = new ArrayList<PostTypeChooseEntity>();
		
		((TextView)findViewById(R.id.gms_type_title_txt)).setText(this.getResources().getString(R.string.posts_sort));
		((TextView)findViewById(R.id.gms_type_tip_text)).setText(this.getResources().getString(R.string.posts_sort_tips));
		
        
		ImageButton submit = (ImageButton) findViewById(R.id.gms_type_title_btn_submit);
		submit.setImageResource(R.drawable.title_btn_ok_selector);
		submit.setOnClickListener(this);
		
		((ImageButton) findViewById(R.id.gms_type_title_btn_back)).setOnClickListener(this);
		
		// Cancelled in both config callbacks; on failure the activity also finishes.
		GmqLoadingDialog.create(this);
		BackendCfgCenter bcf = BackendCfgCenter.getInstance(this.getApplicationContext());
		// Config type 1 is cast to BackendCfgMix in initDataView to read its category list.
		bcf.get(1, new BackendCfgCenter.Callback() {
			
			@Override
			public void onSucc(int cfgType, IBackendCfg cfg) {
				initDataView(cfg);
				GmqLoadingDialog.cancel();
			}
			
			@Override
			public void onFail(int cfgType) {
				Tip.show(TopicSortTypeActivity.this, "获取分类失败");
				TopicSortTypeActivity.this.finish();
				GmqLoadingDialog.cancel();
			}
		});		
	}

	private void initDataView(IBackendCfg cfg) {
		BackendCfgMix bcm = (BackendCfgMix)cfg;
		List<BackendCfgMix.Category> list = bcm.getCategory();
		for (BackendCfgMix.Category category : list) {
			faverPojos.add(new PostTypeChooseEntity(category.id, category.name));
		}
		
		//如果是更改类型
		SwitchLogger.e(TAG, TAG + " initDataView entity："+entity);
		if(entity!=null) {
			// The first category whose id equals the trimmed type id is preselected; if none
			// matches, nothing is chosen.
			String typeId = entity.getTypeId() == null ? "" : entity.getTypeId().trim();
			SwitchLogger.d(TAG, TAG + "---修改话题的类型是："+typeId);
			for (PostTypeChooseEntity typeEntity : faverPojos) {
				if(typeEntity.id.equals(typeId)) {
					SwitchLogger.e(TAG, TAG + "---修改话题的类型是："+typeId);
					typeEntity.isChoosed = true;
					break;
				}
			}
		} 
		
		
		gridView = (GridView) this.findViewById(R.id.gms_type_gridview);
		typeAdapter = new GmsChooseTypeAdapter(this, faverPojos);
		AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears every entry before marking the tapped one, so exactly one category is
				// chosen after any click.
				PostTypeChooseEntity enity = faverPojos.get(position);
					for (PostTypeChooseEntity pojo : faverPojos) {
						pojo.isChoosed = false;
					}
					enity.isChoosed = true;
					typeAdapter.notifyDataSetChanged();
			}
		};
		gridView.setAdapter(typeAdapter);
		gridView.setOnItemClickListener(click);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gms_type_title_btn_back:
			this.finish();
			break;
		case R.id.gms_type_title_btn_submit:
			if(null == entity){
				Tip.show(this, "话题不能提交哦");
				break;
			}
			// TopicEditLogic checks the chosen category and then uploads or sends the topic.
			topicLogic.topicCreateSbumit(this, entity);
			break;
		default:
			break;
		}
	}
	
	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP an existing PostIndexActivity in the task is brought forward
	 * and the activities above it are closed; the extra marks a finished topic creation.
	 */
	private void startPostindexAndDestory() {
		Intent intent = new Intent(this, PostIndexActivity.class);
		intent.putExtra("topic_success_and_destory", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SwitchLogger.d(TAG, TAG + " onActivityResult requestCode："+requestCode + ",resultCode："+resultCode);
		// 1002 is the request code TopicEditLogic.startTopicDetail uses to open the detail screen.
		if(requestCode == 1002 && resultCode == RESULT_OK) {
			if(isCreateTopic) {
				startPostindexAndDestory();
			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Forwards the detail screen's mainEntity unchanged to whoever started this
				// activity for an edit.
				MainEntity mainEntity = (MainEntity)data.getSerializableExtra("mainEntity");
				bundle.putSerializable("mainEntity", mainEntity);
				intent.putExtras(bundle);
				this.setResult(RESULT_OK, intent);
				this.finish();
			}
		}
	}
	
	/**
	 * Back finishes the activity and consumes the event; all other keys go to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
