/*
 * Screen that lists the topics the user follows. It inflates the shared layout, sets up the common
 * title bar by hiding search, showing back and setting the title, and places a MineTopicFragment
 * in the container, which shows the list itself.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;

/**
 * 我的圈子
 */
public class MyFocusTopicActivity extends BaseActivity {

    /**
     * 启动我关注的圈子页面
     */
    public static void start(Activity activity) {
        // Uses an explicit intent with no extras, so the screen needs no arguments.
        Intent intent = new Intent();
        intent.setClass(activity, MyFocusTopicActivity.class);
        activity.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.my_focus_topic_activity);
        
        onCreateView();
    }
    
    private void onCreateView(){
        RelativeLayout titleLayout;
        ImageButton searchIB, backIB;
        TextView titleTV;
        
        // The search button, back button and title are looked up inside the title layout, not in
        // the whole window.
        titleLayout = (RelativeLayout)findViewById(R.id.title_layout_in_all_activity);
        
        searchIB = (ImageButton)titleLayout.findViewById(R.id.search_image_button);
        searchIB.setVisibility(View.GONE);
        
        backIB = (ImageButton)titleLayout.findViewById(R.id.back_image_button);
        backIB.setVisibility(View.VISIBLE);
        backIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button goes through onBackPressed, so it behaves exactly like the
                // system back key.
                onBackPressed();
            }
        });
        
        titleTV = (TextView)titleLayout.findViewById(R.id.title_textview_in_all_activity);
        titleTV.setVisibility(View.VISIBLE);
        // The title text is set directly here, not taken from a string resource.
        titleTV.setText("我关注的圈子");
        
        // The list itself lives in MineTopicFragment. It is added only when the container
        // does not already hold one restored after the activity is recreated.
        if (getSupportFragmentManager().findFragmentById(R.id.container_layout_in_all_activity) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container_layout_in_all_activity, new MineTopicFragment());
            transaction.commit();
        }
    }
}
