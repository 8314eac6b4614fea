/*
 * Lets the user pick or type a topic title. Typed text is trimmed and sent to
 * TopicInsertTitleLogic for suggestions. The results come back through
 * topicSelectSuccess/topicSelectFail, and the hot topics requested in onCreate come back through
 * topicHotSuccess/topicHotFail. The suggestion layout and the hot-topic layout share the screen:
 * suggestions show when there is text and at least one match, hot topics otherwise. A hot pick
 * returns its title as RESULT_OK via startPostIndexActivity. A suggestion pick or the submit
 * button hands the trimmed text to topicInsertTitleSubmit. All callbacks return early once the
 * activity is finishing.
 */
package com.obrabex.apps.guimiquan.topic.insert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimiquan.topic.TopicEditActivity;
import com.obrabex.apps.guimiquan.topic.TopicNextEntity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 发话题
 */
public class TopicInsertIndexActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
	//调取话题发送Activity 的话题名称字段
	public static final String TOPIC_TITLE = "topic_title";
	/**
	 * Read from the incoming intent and forwarded unchanged to TopicEditActivity.
	 */
	public static final String TOPIC_TYPE_ID_KEY = "topic_type_id";
	private final String TAG=TopicInsertIndexActivity.class.getSimpleName();
	/**
	 * Cap passed to EditTextWatcher, and used to clamp cursor positions whenever a title is put
	 * into the field.
	 */
	private final int TOPIC_TITLE_LIMIT_MAX_LENGTH=12;
	private Activity activity=null;
	
	private EditText topicEditText=null;
	private ListView selectTitleListView=null;
	private ListView hotTitleListView=null;
	private LinearLayout topicSelectLayout=null;
	private LinearLayout topicHotLayout=null;
	private ImageView deleteBtn=null;
	private TopicTitleSelectAdapter selectAdapter=null;
	private TopicTitleHotAdapter hotAdapter=null;
	
	private TopicInsertTitleLogic insertTitleLogic=null;
	
	/**
	 * Holds the intent-supplied title, then a hot pick or the submitted text; both start methods
	 * read it.
	 */
	private String topicTitle=null;
	/**
	 * Both lists are handed to their adapters by reference and always cleared and refilled in
	 * place, so notifyDataSetChanged picks up new contents.
	 */
	private List<String> titleList=new ArrayList<String>();
	private List<TopicHotEntity> hotTitleList=new ArrayList<TopicHotEntity>();
	
	//上一个界面传入的话题类型id
	private String topicTypeId = "";
	
	//触发自动联想请求的控制条件
	private String beforeInputName="";
	/**
	 * True while a suggestion request is pending; it blocks further requests until
	 * topicSelectSuccess or topicSelectFail resets it.
	 */
	private boolean isRequestState = false;
	
	// 判断是够点击的是热门话题
	private boolean isHotTitle = false;
	
	public String getTopicTypeId() {
		return topicTypeId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		insertTitleLogic=new TopicInsertTitleLogic(this);
		setContentView(R.layout.activity_topic_insert);
		// Views must exist before anything else runs. initIntent precedes initEditText so the
		// prefilled title is shown. Both adapters are created before hotTopicTitle so its callback
		// finds them.
		initView();
		initIntent();
		initSelectTitleList();
		initHotTitleList();
		initEditText();
		insertTitleLogic.hotTopicTitle();
	}
	
	private void initView(){
		selectTitleListView=(ListView) findViewById(R.id.posts_topic_insert_select_list);
		topicSelectLayout=(LinearLayout) findViewById(R.id.posts_topic_insert_result_layout);
		topicEditText=(EditText) findViewById(R.id.posts_topic_insert_title_text);
		hotTitleListView=(ListView) findViewById(R.id.posts_topic_insert_hot_list);
		topicHotLayout=(LinearLayout) findViewById(R.id.posts_topic_insert_hot_layout);
		deleteBtn=(ImageView) findViewById(R.id.posts_topoic_insert_delete);
		LinearLayout topicLayout=(LinearLayout) findViewById(R.id.topic_insert_layout);
		ImageButton backBtn=(ImageButton) findViewById(R.id.topic_insert_title_btn_back);
		ImageButton submitBtn=(ImageButton) findViewById(R.id.topic_insert_title_btn_submit);
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		topicLayout.setOnTouchListener(this);  
		selectTitleListView.setOnTouchListener(this);
		hotTitleListView.setOnTouchListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	private void initEditText(){
		if(topicTitle!=null && !topicTitle.equals("")){
			topicEditText.setText(topicTitle);
			// Cursor position is capped at 12; e.g. a 15-character title puts the cursor at 12, a
			// 5-character one at the end.
			if(topicTitle.length()>=TOPIC_TITLE_LIMIT_MAX_LENGTH){
				topicEditText.setSelection(TOPIC_TITLE_LIMIT_MAX_LENGTH);
			}else{
				topicEditText.setSelection(topicTitle.length());
			}
			showDeleteBtn();
		}
		// Added after the prefill setText, so the prefilled title does not itself start a
		// suggestion request.
		topicEditText.addTextChangedListener(new EditTextWatcher(TOPIC_TITLE_LIMIT_MAX_LENGTH, new TopicInsertTextCallback()));
	}
	
	private void initIntent(){
		Intent intent=getIntent();
		if(intent!=null){
			topicTitle=intent.getStringExtra(TOPIC_TITLE);
			// Missing extras become empty strings; the type id is also trimmed.
			topicTitle = topicTitle == null ? "" : topicTitle;
			topicTypeId = intent.getStringExtra(TOPIC_TYPE_ID_KEY);
			topicTypeId = topicTypeId == null ? "" : topicTypeId.trim();
		}
	}
	
	private void showHotTopicLayout(){
		topicSelectLayout.setVisibility(View.GONE);
		SwitchLogger.d(TAG, TAG+" hotTitleList.size："+hotTitleList.size());
		// With no hot topics loaded both layouts stay hidden.
		if(hotTitleList.size()>0){
			topicHotLayout.setVisibility(View.VISIBLE);
			hotAdapter.notifyDataSetChanged();
		}
	}
	
	private void hideHotTopicLayout(){
		topicHotLayout.setVisibility(View.GONE);
		if(titleList.size()>0){
			topicSelectLayout.setVisibility(View.VISIBLE);
			// Passes beforeInputName, the last text actually sent for lookup, not necessarily the
			// current field text.
			selectAdapter.setCurrInputText(beforeInputName);
			selectAdapter.notifyDataSetChanged();
		}else{
			selectAdapter.notifyDataSetChanged();
		}
	}
	
	private void showDeleteBtn() {
		deleteBtn.setVisibility(View.VISIBLE);
	}
	
	private void hideDeleteBtn(boolean isSetContent){
		deleteBtn.setVisibility(View.GONE);
		// Only when asked does this also clear the field; the delete button passes true, the input
		// callbacks pass false.
		if(isSetContent){
			topicEditText.setText("");
		}
	}

	private void initSelectTitleList(){
		selectAdapter=new TopicTitleSelectAdapter(this, titleList);
		selectTitleListView.setAdapter(selectAdapter);
		selectTitleListView.setOnItemClickListener(new TopicTitleItemSelectClick());
	}
	
	private void initHotTitleList(){
		hotAdapter=new TopicTitleHotAdapter(this, hotTitleList);
		hotTitleListView.setAdapter(hotAdapter);
		hotTitleListView.setOnItemClickListener(new HotTopicTitleItemClick());
	}
	
	private void initSubmitLogic(){
		ActivityUtil.hideInputPanel(activity);
		topicTitle=topicEditText.getText().toString();
		// getText().toString() does not return null, so in practice this only trims.
		topicTitle=topicTitle==null?"":topicTitle.trim();
		insertTitleLogic.topicInsertTitleSubmit(topicTitle);
	}
	
	public void startPostIndexActivity(){
		FunctionControlBusiness.getInstance().goPostGms(this, new Runnable() {
			@Override
			public void run() {
				// The result intent is built only inside the runnable given to goPostGms; it
				// returns the trimmed title under TOPIC_TITLE and closes this screen.
				Intent intent=new Intent(activity, PostIndexActivity.class);
				topicTitle=(topicTitle==null?"":topicTitle.trim());
				intent.putExtra(TOPIC_TITLE, topicTitle);
				activity.setResult(RESULT_OK,intent);
				finish();
			}
		});
	}
	public void startTopicEditActivity(){
		FunctionControlBusiness.getInstance().goEditTopic(this, new Runnable() {
			@Override
			public void run() {
				// Opens the editor for a new topic, passing the current title, the creation flag
				// and the type id from the incoming intent.
				TopicNextEntity topicEntity = new TopicNextEntity(topicTitle, null);
				Intent intent=new Intent(activity, TopicEditActivity.class);
				intent.putExtra("topicEntity", topicEntity);
				intent.putExtra("is_create_topic", true);
				intent.putExtra(TOPIC_TYPE_ID_KEY, topicTypeId);
				activity.startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			ActivityUtil.hideInputPanel(activity);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void topicSelectSuccess(List<String> titles){
		if(isFinishing()){
			return ;
		}
		// Cleared first so the next keystroke can request again, even if the results are not
		// shown.
		isRequestState = false;
		String currInput=topicEditText.getText().toString();
		currInput=currInput==null?"":currInput;
		// Results are applied only if the field still has text; if the user cleared it while
		// waiting, the hot list is shown and the delete button hidden instead.
		if(titles.size()>0 && !currInput.equals("")){
			titleList.clear();
			titleList.addAll(titles);
			SwitchLogger.d(TAG, TAG+" topicSelectSuccess onsuccess");
			hideHotTopicLayout();
		}else{
			showHotTopicLayout();
			if(currInput.equals("")){
				hideDeleteBtn(false);
			}
		}
	}
	public void topicSelectFail(){
		if(isFinishing()){
			return ;
		}
		SwitchLogger.d(TAG, TAG+" TopicInsertTitleSelectCallback onFail");
		isRequestState = false;
		// Clearing the suggestions means hideHotTopicLayout shows no suggestion list, so with text
		// present both layouts end up hidden.
		titleList.clear();
		String currInput=topicEditText.getText().toString();
		currInput=currInput==null?"":currInput;
		if(!currInput.equals("")){
			hideHotTopicLayout();
		}else{
			showHotTopicLayout();
		}
	}
	
	public void topicHotSuccess(List<TopicHotEntity> hotEntities){
		if(isFinishing()){
			return ;
		}
		if(hotEntities!=null){
			hotTitleList.clear();
			hotTitleList.addAll(hotEntities);
			SwitchLogger.d(TAG, TAG+"--show hot list ----"+hotTitleList.size()+"，是否可见"+(topicSelectLayout.getVisibility()==View.GONE)+",查询出来的数据个数："+titleList.size());
			// Hot topics are shown only while no suggestions are displayed or held, so a late hot
			// reply does not cover active suggestions.
			if(topicSelectLayout.getVisibility()==View.GONE && titleList.size()<=0){
				showHotTopicLayout();
			}
		}
	}
	
	public void topicHotFail(){
		if(isFinishing()){
			return ;
		}
		hotTitleList.clear();
		if(topicSelectLayout.getVisibility()==View.GONE){
			// Clears the hot list and, if the suggestion layout was hidden, hides the hot layout
			// too; suggestions reappear only if any are held.
			hideHotTopicLayout();
		}
	}
	
	private class TopicInsertTextCallback implements EditTextWatcher.Callback{
		@Override
		public void onMaxLength(String info, int length) {
			if (isFinishing()) {
				return;
			}
			// Replaces the field with the text supplied by the watcher, moves the cursor to its
			// end and shows the length tip.
			topicEditText.setText(info);
			topicEditText.setSelection(info.length());
			Tip.show(TopicInsertIndexActivity.this, getString(R.string.post_topic_insert_limit_tips));
		}

		@Override
		public void onInput(String info, int length) {
			if (isFinishing()) {
				return;
			}
			
			// Whitespace-only input counts as empty and brings back the hot list.
			info = (info == null ? "" : info.trim());
			if (info.equals("")) {
				showHotTopicLayout();
				hideDeleteBtn(false);
			} else {
				showDeleteBtn();
				
				// A lookup starts only for changed text, with no request pending and no hot pick
				// just made. E.g. "ab" is sent, and "abc" typed before the reply is skipped until
				// a later change.
				if(!TopicInsertIndexActivity.this.beforeInputName.equals(info) 
						&& !TopicInsertIndexActivity.this.isRequestState
						&& !isHotTitle
						){
					TopicInsertIndexActivity.this.isRequestState = true;
					
					TopicInsertIndexActivity.this.beforeInputName = info;
					insertTitleLogic.selectTopicTitle(info);
				}else{
					// Consumes the flag set by a hot pick; it is also cleared whenever a lookup is
					// skipped for the other reasons.
					isHotTitle = false;
				}
			}
		}
	}
	
	private class HotTopicTitleItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TopicHotEntity hotEntity=hotTitleList.get(position);
			// Set before setText so the watcher's resulting onInput does not start a lookup for
			// the picked title.
			isHotTitle = true;
			topicTitle=hotEntity.getTopicTitle();
			topicEditText.setText(topicTitle);
			if(topicTitle.length()>=TOPIC_TITLE_LIMIT_MAX_LENGTH){
				topicEditText.setSelection(TOPIC_TITLE_LIMIT_MAX_LENGTH);
			}else{
				topicEditText.setSelection(topicTitle.length());
			}
			MtaNewCfg.count(TopicInsertIndexActivity.this, "v180_hot_tab_click", topicTitle);
			startPostIndexActivity();
		}
	}
	
	private class TopicTitleItemSelectClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String title=titleList.get(position);
			topicEditText.setText(title);
			if(title.length()>=TOPIC_TITLE_LIMIT_MAX_LENGTH){
				topicEditText.setSelection(TOPIC_TITLE_LIMIT_MAX_LENGTH);
			}else{
				topicEditText.setSelection(title.length());
			}
			// Suggestion picks go through the same submit path as the submit button.
			initSubmitLogic();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topic_insert_title_btn_back:
			ActivityUtil.hideInputPanel(activity);
			finish();
			break;
		case R.id.topic_insert_title_btn_submit:
			initSubmitLogic();
			break;
		case R.id.posts_topoic_insert_delete:
			hideDeleteBtn(true);
			// Empties the field and goes back to the hot topic list.
			showHotTopicLayout();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			ActivityUtil.hideInputPanel(activity);
		}
		// Returning false leaves the touch unconsumed, so lists still scroll and click after the
		// keyboard is hidden.
		return false;
	}
}
