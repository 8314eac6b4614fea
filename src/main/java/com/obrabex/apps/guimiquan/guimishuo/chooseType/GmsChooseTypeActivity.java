/*
 * Lets the user pick which post categories they follow and saves that choice to the server. On
 * create, the backend config of type 1 is fetched. On success, its categories, except id "2",
 * become the list of choice entities shown in a grid. Only after that is the user's saved choice
 * requested and used to mark entities as chosen. Tapping a cell toggles its flag, and submit sends
 * the chosen ids joined by commas, then hands the same string back to the caller as the result
 * extra "classes".
 */
package com.obrabex.apps.guimiquan.guimishuo.chooseType;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.common.entity.PostTypeChooseEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmsChooseTypeActivity extends BaseActivity implements View.OnClickListener {

	private final String LOG_TAG = GmsChooseTypeActivity.class.getSimpleName();
	
	private GridView gridView;
	/**
	 * Backs the grid; the adapter is given this same list, so flags changed here show on screen
	 * once notifyDataSetChanged is called.
	 */
	private List<PostTypeChooseEntity> faverPojos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gms_choosetype);
		init();
	}
	
	private void init(){
		faverPojos = new ArrayList<PostTypeChooseEntity>();
		
		TextView titleTxt = (TextView)findViewById(R.id.gms_type_title_txt);
		titleTxt.setText(R.string.gms_choosetype_title);
		
		TextView msgTxt = (TextView)findViewById(R.id.gms_type_tip_text);
		msgTxt.setText(R.string.gms_choosetype_msg);
		
		ImageButton submitBtn = (ImageButton)findViewById(R.id.gms_type_title_btn_submit);
		submitBtn.setOnClickListener(this);
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.gms_type_title_btn_back);
		backBtn.setOnClickListener(this);
				
		BackendCfgCenter bcf=BackendCfgCenter.getInstance(getApplicationContext());
		bcf.get(1, new BackendCfgCenter.Callback() {
			
			@Override
			public void onSucc(int type, IBackendCfg backendCfg) {
				initDataView(backendCfg);
				// getConfig runs only after the grid has its adapter, because its response handler
				// calls notifyDataSetChanged on that adapter and marks entities in the list built
				// by initDataView.
				getConfig();
			}
			
			// If the config cannot be loaded nothing happens: the list stays empty, the grid gets
			// no adapter, and the saved choice is never requested.
			@Override
			public void onFail(int type) {
				
			}
		});
		
	}
	
	private void initDataView(IBackendCfg backendCfg) {

		BackendCfgMix bcm = (BackendCfgMix)backendCfg;
		List<BackendCfgMix.Category> list = bcm.getCategory();
		for(BackendCfgMix.Category category : list) {
			if(category.id.equals("2")) {
				continue;
			}
			faverPojos.add(new PostTypeChooseEntity(category.id, category.name));
		}

		gridView = (GridView) findViewById(R.id.gms_type_gridview);
		final GmsChooseTypeAdapter adapter = new GmsChooseTypeAdapter(this, faverPojos);
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PostTypeChooseEntity faverPojo = faverPojos.get(position);
				if(faverPojo.isChoosed){
					// At least one category must stay chosen: tapping the last chosen one shows a
					// tip and leaves its flag set, while choosing more has no upper limit.
					if(getChoosedNumber() <= 1){
						Tip.show(GmsChooseTypeActivity.this, R.string.gms_set_empty);
					}else{
						faverPojo.isChoosed = false;
						adapter.notifyDataSetChanged();
					}
				}else{
					faverPojo.isChoosed = true;
					adapter.notifyDataSetChanged();
				}
			}
			
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Counts flags on every call, so the result always matches the list's current state.
	 */
	private int getChoosedNumber(){
		int count = 0;
		for(int i=0; i< faverPojos.size(); i++){
			if(faverPojos.get(i).isChoosed){
				count ++;
			}
		}
		return count;
	}
	
	/**
	 * Marks each entity whose id appears in the response's "data" array. Flags are only set, never
	 * cleared, and ids that match no entity are ignored. A missing "data" array throws
	 * JSONException, which the caller logs without touching the grid.
	 */
	private void readConfig(JSONObject response) throws JSONException{
		JSONArray data = response.getJSONArray("data");
		for(int i=0; i<data.length(); i++){
			for(PostTypeChooseEntity chooseEntity : faverPojos){
				String id = data.getString(i);
				if(chooseEntity.id.equals(id)){
					chooseEntity.isChoosed = true;
				}
			}
		}
	}
	
	private void getConfig(){
		if(false == isFinishing()){
			GmqLoadingDialog.create(this);
		}

		// Both outcomes close the loading dialog; only a request error also shows the connection
		// error tip.
		HttpListener listener = new HttpListener() {
			
			@Override
			public void onReceive(int ret, JSONObject response) {
				if(false == isFinishing()){
					GmqLoadingDialog.cancel();
				}
				
				try {
					readConfig(response);
					((BaseAdapter)gridView.getAdapter()).notifyDataSetChanged();
				} catch (JSONException e) {
					SwitchLogger.e(e);
				}
			}
			
			@Override
			public void onError() {
				if(false == isFinishing()){
					GmqLoadingDialog.cancel();
				}
				
				GmsDataMaker.showConnectedErrorTip(GmsChooseTypeActivity.this);
			}
		};
		
		GmsDataMaker dataMaker = new GmsDataMaker();
		dataMaker.getConfig(this, listener);
	}
	
	@Override
	public void onClick(View v) {
		// Taps on any other view id are ignored.
		switch(v.getId()){
		case R.id.gms_type_title_btn_back:
			finish();
			break;
		case R.id.gms_type_title_btn_submit:
			submit();
			break;
		}
	}
	
	private void submit(){

		// The joined ids are built before the dialog opens and are the value sent to the server.
		String classes = getChoosedString();
		if(false == isFinishing()){
			GmqLoadingDialog.create(this);
		}

		GmsDataMaker dataMaker = new GmsDataMaker();
		dataMaker.setConfig(this, classes, new HttpListener() {
			
			@Override
			public void onReceive(int ret, JSONObject response) {
				// Only ret 0 saved the choices; any other ret is a failure, as a request error is.
				if(ret != 0){
					onError();
					return;
				}
				Tip.show(GmsChooseTypeActivity.this, R.string.gms_set_success);

				if(false == isFinishing()){
					GmqLoadingDialog.cancel();
				}
				//传值
				Intent intent = new Intent();
				// The returned extra uses the same comma-joined format that is sent to the server.
				intent.putExtra("classes", getChoosedString());
				setResult(RESULT_OK, intent);
				finish();
			}
			
			@Override
			public void onError() {
				Tip.show(GmsChooseTypeActivity.this, R.string.gms_set_failed);
				if(false == isFinishing()){
					GmqLoadingDialog.cancel();
				}
			}
		});
	}
	
	/**
	 * Joins chosen ids in list order with commas. For example, chosen ids 1 and 3 give "1,3," and
	 * then "1,3" once the trailing comma is cut. With nothing chosen the result stays empty.
	 */
	private String getChoosedString(){
		String classes = "";
		for(PostTypeChooseEntity faverPojo : faverPojos){
			if(faverPojo.isChoosed){
				classes += faverPojo.id + ",";
			}
		}
		if(classes.equals("")){
			classes = "";
		}else{
			classes = classes.substring(0, classes.length() - 1);
		}
		
		return classes;
	}
	
}
