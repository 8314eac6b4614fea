/*
 * Holds one inflated job row and its child views so the adapter can reuse the row; setJobEntity
 * stores an entity and its check state, then redraws the tag text and background, the name and the
 * check icon.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.job;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

public class JobView {
    private View view;
    private JobEntity jobEntity;
    private TextView jobTag;
    private TextView jobNameTxt;
    private ImageView jobCheckIcon;
    private boolean isCheck;
    

    public JobView(Activity activity, ViewGroup parent) {
        // attachToRoot is false, so the row gets layout params from parent while the ListView adds
        // the row itself.
        view = LayoutInflater.from(activity).inflate(R.layout.activity_mine_info_job_item, parent, false);
        jobTag = (TextView)view.findViewById(R.id.activity_mine_info_job_item_tag);
        jobNameTxt = (TextView)view.findViewById(R.id.activity_mine_info_job_item_name);
        jobCheckIcon = (ImageView)view.findViewById(R.id.activity_mine_info_job_item_check);
    }
    
    private void renderView() {
        jobTag.setText(jobEntity.getTag());
        jobTag.setBackgroundColor(jobEntity.getTagColor());
        jobNameTxt.setText(jobEntity.getName());
        if(isCheck) {
            jobCheckIcon.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so an unchecked row keeps no space for the icon.
            jobCheckIcon.setVisibility(View.GONE);
        }
    }
    
    /**
     * Must be called before the row is shown, since renderView reads jobEntity.
     */
    public void setJobEntity(JobEntity jobEntity, boolean isCheck) {
        this.jobEntity = jobEntity;
        this.isCheck = isCheck;
        renderView();
    }
    
    public View getView() {
        return view;
    }
}
