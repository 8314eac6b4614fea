/*
 * Returns a topic picked on the topic search page to the post page that opened it, passing a
 * Runnable to FunctionControlBusiness.goPostGms that sets the result and closes the page.
 */
package com.obrabex.apps.guimiquan.threads.topic;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;

/**
 * 
 *  帖子发布页进入搜索话题页面，点击添加新话题的实现类
 */
public class AddThreadsCommand extends AbsSearchTopicActionCommand{

    /**
     * Instances travel inside an Intent extra ("command_key"), so the class keeps a fixed serial
     * version.
     */
    private static final long serialVersionUID = 1L;
    
    @Override
    public void execute(final Activity activity, final ThreadsTopicSearchEntity entity) {
        
        FunctionControlBusiness.getInstance().goPostGms(activity, new Runnable(){
            @Override
            public void run() {
                // The keys "topic_title" and "topic_id" must match the ones
                // VideoPublishActivity.onActivityResult reads; both values must be non-empty there
                // or the pick is ignored.
                Intent intent = new Intent();
                intent.putExtra("topic_title", entity.getTopicTitle());
                intent.putExtra("topic_id", entity.getId());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
            
        });
    }

}
