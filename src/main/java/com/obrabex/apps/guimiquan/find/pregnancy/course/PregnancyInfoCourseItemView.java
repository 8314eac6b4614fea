/*
 * Wraps one course row. The constructor inflates the row layout and caches its three child views,
 * render fills them from a PregnancyCourseEntity, and getView hands back the root view for the
 * caller to attach.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.course;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;

//显示孕育课堂中的item
public class PregnancyInfoCourseItemView {

    private View view ;

    private ImageView headIcon ;
    private TextView courseTitle;
    private CustomTextView courseContent ;


    public PregnancyInfoCourseItemView(Activity activity, ViewGroup parent){
        // Inflating with attachToRoot false applies the parent's layout params but leaves adding
        // the row to the caller.
        view = LayoutInflater.from(activity).inflate(R.layout.pregnancy_info_course_view, parent, false);
        this.initViews(view);
    }

    /**
     * Relies on the views the constructor looked up, and can be called again to reuse the same row
     * for another entity.
     */
    public void render(PregnancyCourseEntity entity){

        BitmapLoader.execute(entity.getImg(), headIcon, "type_round_5");
        courseTitle.setText(entity.getTitle());
        courseContent.setText(entity.getDesc());
    }

    private void initViews(View view){
        headIcon = (ImageView)view.findViewById(R.id.pregnancy_info_course_head_icon);
        courseTitle = (TextView) view.findViewById(R.id.pregnancy_info_course_title);
        courseContent = (CustomTextView) view.findViewById(R.id.pregnancy_info_course_content);
    }

    public View getView(){
        return view ;
    }
}
