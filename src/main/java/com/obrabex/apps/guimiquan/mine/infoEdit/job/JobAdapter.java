/*
 * Feeds the job list to a ListView, one JobView per row, reusing inflated rows through the view
 * tag. Check state comes from a SparseBooleanArray keyed by job id rather than by position; the
 * adapter keeps the array it is given, so changes the owning activity makes to it show after
 * notifyDataSetChanged.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.job;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class JobAdapter extends BaseAdapter {
    private List<JobEntity> jobList;
    private SparseBooleanArray isCheckArray;
    private Activity activity;
    
    public JobAdapter(Activity activity, List<JobEntity> jobList, SparseBooleanArray isCheckArray) {
        this.activity = activity;
        this.jobList = jobList;
        this.isCheckArray = isCheckArray;
    }
    
    @Override
    public int getCount() {
        return jobList.size();
    }

    @Override
    public Object getItem(int position) {
        return jobList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JobView jobView = null;
        if(convertView == null) {
            jobView = new JobView(activity, parent);
            convertView = jobView.getView();
            convertView.setTag(jobView);
        } else {
            jobView = (JobView)convertView.getTag();
        }
        
        JobEntity entity = jobList.get(position);
        // A job id absent from the array reads as false, so only ids stored as true show the check
        // icon.
        jobView.setJobEntity(entity, isCheckArray.get(entity.getId()));
        return convertView;
    }

}
