/*
 * Renders one activity-record row about a topic the user created or followed, showing the date, an
 * action verb, the title, the follower count, a strip of follower avatars and a deletion notice.
 * The constructor inflates the row, collects the avatar ImageViews from the icon layout's children
 * and reads the VM heap size once. setData uses that heap size to hide the avatars or load them as
 * rectangles or circles. A deleted state both shows a reason banner and switches the text colours
 * through setColor.
 */
package com.obrabex.apps.guimiquan.homeinfo.record;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

public class RecordTopicView extends RecordBaseView {
    /**
     * Read once in the constructor and 0 until then. setData compares it against 32 and 48.
     */
    private int vmHeapSize = 0;
    
    public View view;
    
    private TextView timeMonthTxt;
    private TextView timeDayTxt;
    private ImageView divImg;
    
    private TextView topicTitleTypeTxt;
    private TextView topicTitleTxt;
    private TextView contentTxt;
    /**
     * Holds one slot per child of the icon layout, captured at inflation, and caps how many
     * avatars can be shown.
     */
    private ImageView[] icon;
    private LinearLayout iconLayout;
    private RelativeLayout delLayout;
    private TextView delTipTxt;
    private Activity activity;

    public RecordTopicView(Activity activity, ViewGroup parent) {
        this.activity = activity;
        initView(parent);
        
        vmHeapSize = DeviceInfo.getVmHeapSize(activity);
        ULog.d("vmHeapSize=" + vmHeapSize);
    }

    private void initView(ViewGroup parent) {
        view = LayoutInflater.from(activity).inflate(2130903385, parent, false);
        timeMonthTxt = (TextView)view.findViewById(2131560604);
        timeDayTxt = (TextView) view.findViewById(2131560605);
        divImg = (ImageView)view.findViewById(2131560606);
        
        topicTitleTypeTxt = (TextView)view.findViewById(R.id.p_homeinfo_record_mytopic_content_tip1_tv);
        topicTitleTxt = (TextView)view.findViewById(R.id.p_homeinfo_record_mytopic_content_tip2_tv);
        contentTxt = (TextView)view.findViewById(R.id.p_homeinfo_record_mytopic_content_title_tv);
        
        delLayout = (RelativeLayout)view.findViewById(2131560613);
        delTipTxt = (TextView) view.findViewById(2131560614);
        iconLayout = (LinearLayout)view.findViewById(R.id.user_icon_ll);
        
        // Every child of the icon layout is cast to ImageView, so the layout must hold only
        // ImageViews.
        int childrens = iconLayout.getChildCount();
        icon = new ImageView[childrens];
        for (int i = 0; i < childrens; i++) {
            icon[i] = (ImageView) iconLayout.getChildAt(i);
        }
    }

    @Override
    public ImageView getDivView() {
        return divImg;
    }

    @Override
    public void setData(UserActiveItemEntity<BaseItemEntity> userActiveEntity, int position) {
        timeMonthTxt.setText(GmqTimeUtil.getMonth(userActiveEntity.getActiveTime() * 1000L));
        timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(userActiveEntity.getActiveTime() * 1000L)));
        
        BaseItemEntity baseItemEntity = userActiveEntity.getPassiveObject();
        if (baseItemEntity instanceof TopicItemEntity) {
            TopicItemEntity topicItemEntity = (TopicItemEntity)baseItemEntity;
            // Types 1 and 2 pick the verb, and any other type leaves the text already in the view.
            if (userActiveEntity.getActiveType() == 1) {
                topicTitleTypeTxt.setText("创建了");
            } else if (userActiveEntity.getActiveType() == 2) {
                topicTitleTypeTxt.setText("关注了");
            }
            topicTitleTxt.setText(topicItemEntity.getTopicTitle());
            // The follower count is inserted with %d, so getFocuses must return an integer type.
            contentTxt.setText(String.format("共有%d位蜜蜜也关注了此圈子", topicItemEntity.getFocuses()));
            
            List<String> userIconList = topicItemEntity.getFocusUserUrlList();
            // A null list counts as empty and hides the strip instead of throwing.
            int size =  userIconList == null ? 0 : userIconList.size();
            // 内存较小时不显示头像，中等内存时不做圆形处理
            if (size == 0 || vmHeapSize < 32) {
                iconLayout.setVisibility(View.GONE);
            } else {
                iconLayout.setVisibility(View.VISIBLE);
                // E.g. a heap of 40 loads rectangular avatars, 64 loads circular ones and 24 hides
                // the strip.
                if (vmHeapSize <= 48) {
                    setNormalIcon(userIconList);
                } else {
                    setCircleIcon(userIconList);
                }
            }
            
            // 0 hides the banner and restores the normal colours, and 1 to 3 show a reason and the
            // deleted colours. Other values change neither the banner nor the colours.
            switch (topicItemEntity.isDeleted()) {
            case 0:
                delLayout.setVisibility(View.GONE);
                setColor(false);
                break;
            case 1:
                delLayout.setVisibility(View.VISIBLE);
                delTipTxt.setText("圈子涉嫌违规，已被管理员删除"); 
                setColor(true);
                break;
            case 2:
                delLayout.setVisibility(View.VISIBLE);
                delTipTxt.setText("圈子已被作者删除"); 
                setColor(true);
                break;
            case 3:
                delLayout.setVisibility(View.VISIBLE);
                delTipTxt.setText("圈子涉嫌违规，已被圈主删除"); 
                setColor(true);
                break;
            }
            
        }
    }
    
    /**
     * Fills slots in order. With 3 URLs and 5 slots, slots 0-2 load URLs and slots 3-4 are hidden,
     * and URLs beyond the slot count are ignored.
     */
    private void setCircleIcon(List<String> list) {
        int size = list.size();
        for (int i = 0; i < icon.length; i++) {
            if(i<size){
                icon[i].setVisibility(View.VISIBLE);
                BitmapLoader.execute(list.get(i), icon[i], "type_circle");
            }
            else {
                icon[i].setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Uses the same slot filling as setCircleIcon and differs only in the loader type string.
     */
    private void setNormalIcon(List<String> list) {
        int size = list.size();
        for (int i = 0; i < icon.length; i++) {
            if(i<size){
                icon[i].setVisibility(View.VISIBLE);
                BitmapLoader.execute(list.get(i), icon[i], "type_rect");
            }
            else {
                icon[i].setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Deleted rows use one colour for all three texts, and normal rows restore a separate colour
     * to each, so a rebound row does not keep the deleted look.
     */
    private void setColor(boolean deleted) {
        if (deleted) {
            topicTitleTxt.setTextColor(activity.getResources().getColor(2131361811));
            contentTxt.setTextColor(activity.getResources().getColor(2131361811));
            topicTitleTypeTxt.setTextColor(activity.getResources().getColor(2131361811));
        }else {
            topicTitleTxt.setTextColor(activity.getResources().getColor(2131361814));
            contentTxt.setTextColor(activity.getResources().getColor(2131361809));
            topicTitleTypeTxt.setTextColor(activity.getResources().getColor(2131361810));
        }
    }

    @Override
    public View getView() {
        return view;
    }
}
