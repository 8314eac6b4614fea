/*
 * Shows the job list with the current job checked and saves a new choice as soon as a row is
 * tapped. The starting job id arrives in the intent; a tap moves the single check to the tapped
 * job, refreshes the list and sends its id as the "job" field through InfoSetter. On a successful
 * reply the activity returns RESULT_OK with the chosen id and the server's completion degree, then
 * closes. Back, by key or button, closes without setting a result.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.job;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.homeinfo.GetJobInfoUtil;
import com.obrabex.apps.guimiquan.mine.infoEdit.InfoSetter;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JobEditActivity extends BaseActivity {
    private ListView jobListView;
    private JobAdapter adapter;
    private List<JobEntity> jobList;
    private JobEntity selectJob;
    /**
     * Shared with the adapter; maps job id to checked and never holds more than one entry.
     */
    private SparseBooleanArray isCheckArray;
    private ImageButton backBtn;
    private TextView titleTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info_job_edit);
        // initData must run first, because initView hands the adapter it builds to the ListView.
        initData();
        initView();
    }
    
    private void initData() {
        jobList = new ArrayList<JobEntity>();
        isCheckArray = new SparseBooleanArray();
        
        // Without the extra the id defaults to 0, and that id is still marked as checked.
        int selectJobId = getIntent().getIntExtra("INTENT_KEY_JOB_EDIT_RESULT_ID", 0);
        GetJobInfoUtil jobUtil = new GetJobInfoUtil(this);
        jobList = jobUtil.getJobList();
        selectJob = jobUtil.getJobEntity(selectJobId);
        isCheckArray.put(selectJobId, true);
        
        adapter = new JobAdapter(this, jobList, isCheckArray);
    }
    
    private void initView() {
        jobListView = (ListView)findViewById(R.id.activity_mine_info_job_list);
        jobListView.setAdapter(adapter);
        
        backBtn = (ImageButton)findViewById(R.id.header_btn_back);
        titleTxt = (TextView)findViewById(R.id.header_txt_title);
        titleTxt.setText("职业选择");
        
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                end();
            }
        });
        
        jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing first keeps a single check, then the choice is saved at once with no
                // confirm step.
                selectJob = jobList.get(position);
                isCheckArray.clear();
                isCheckArray.put(selectJob.getId(), true);
                adapter.notifyDataSetChanged();
                submit();
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            end();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void end() {
        this.finish();
    }
    
    private void submit() {
        // Without a network only a tip is shown and the activity stays open, with the tapped row
        // left checked.
        if(!NetUtil.isConnected(getApplicationContext())) {
            GmqTip.show(this, R.string.networkdisconnect);
            return;
        }
        
        // A null selection closes the activity without setting a result.
        if(null == selectJob) {
            finish();
            return;
        }
        
        GmqLoadingDialog.create(this);
        
        InfoSetter infoSeter = new InfoSetter(this);
        // The id is sent as a string.
        infoSeter.setParams("job", "" + selectJob.getId());
        
        infoSeter.start(new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object data) {
                // The loading dialog is cancelled before the isFinishing check, so it closes even
                // when the activity is going away.
                GmqLoadingDialog.cancel();
                if(isFinishing()) {
                    return;
                }
                
                // data is the Integer returned by doParse; setReturnResult must run before finish
                // for the caller to receive it.
                int compleDegree = (Integer)data;
                setReturnResult(compleDegree);
                finish();
            }
            
            @Override
            public void onError(int ret) {
                GmqLoadingDialog.cancel();
                if(isFinishing()) {
                    return;
                }
                
                // Negative codes are shown as a network failure, all others through the
                // server-code tip.
                if(ret < 0) {
                    GmqTip.show(JobEditActivity.this, R.string.networkdisconnect);
                } else {
                    GmqTip.showWithRet(JobEditActivity.this, ret);
                }
            }
            
            @Override
            public Object doParse(JSONObject jObj) throws JSONException {
                // Only data.finishRate is read; getInt throws JSONException if it is missing or
                // not a number.
                JSONObject result = jObj.getJSONObject("data");
                int compleDegree = result.getInt("finishRate");
                return compleDegree;
            }
        });
    }
    
    private void setReturnResult(int compleDegree) {
        if(null == selectJob) {
            return;
        }
        
        Bundle data = new Bundle();
        Intent intent = new Intent();
        // The result reuses the key of the incoming extra, so the caller reads the new id under
        // the name it sent.
        data.putInt("INTENT_KEY_JOB_EDIT_RESULT_ID", selectJob.getId());
        data.putInt("BUNDLE_KEY_COMPLETE", compleDegree);
        
        intent.putExtras(data);
        setResult(RESULT_OK, intent);
    }
}
