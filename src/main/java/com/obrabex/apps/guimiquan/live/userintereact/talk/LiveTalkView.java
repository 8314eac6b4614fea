package com.obrabex.apps.guimiquan.live.userintereact.talk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonBaseAdapter;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class LiveTalkView extends RelativeLayout{

    private ListView listView;

    private TextView bubbleTxt;

    private List<RenderEntity> talkItemList = new ArrayList<RenderEntity>();

    private CommonBaseAdapter adapter = new CommonBaseAdapter<RenderEntity>(talkItemList,new Class[]{
            LiveUserMsgRenderEntity.class
            ,LiveEnterMsgRenderEntity.class
            ,LiveFocusMsgRenderEntity.class
    });

    private OnClickListener bubbleClickListener = new OnClickListener() {//listview滚动至底部
        @Override
        public void onClick(View v) {
            listView.setSelection(adapter.getCount()-1);
        }
    };

    private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {//listview到达窗口底部不显示消息气泡
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (isLastListItemDisplayInScreen()) {
                bubbleTxt.setVisibility(GONE);
                unreadCount = 0;
            }
        }
    };

    /**
     * 判断ListView是否已滚动至底部
     * @return boolean
     */
    private boolean isLastListItemDisplayInScreen(){
        if(listView.getChildCount() > 0
                && listView.getLastVisiblePosition() == (adapter.getCount() - 1)){
            View lastVisibleChild = listView.getChildAt(listView.getChildCount() - 1);
            if(lastVisibleChild.getBottom() <= listView.getBottom()){
                return true;
            }
        }
        return false;
    }

    private int unreadCount ;

    public LiveTalkView(Context context) {
        super(context);
        init();
    }

    public LiveTalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveTalkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.stack_from_bottom_talk_layout,this,true);
        listView = (ListView) findViewById(R.id.listview);
        bubbleTxt = (TextView) findViewById(R.id.bubble);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(listScrollListener);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        bubbleTxt.setOnClickListener(bubbleClickListener);
    }

    private boolean isReplace(RenderEntity entity){
        if(!(entity instanceof LiveEnterMsgRenderEntity)){
            return false;
        }

        if(!((LiveEnterMsgRenderEntity)entity).isCollapse){
            return false;
        }

        if(talkItemList.isEmpty()){
            return false;
        }

        if(!(talkItemList.get(talkItemList.size()-1) instanceof LiveEnterMsgRenderEntity)){//上一条消息不是进入消息
            return false;
        }

        return true;
    }

    public void addTalkItem(RenderEntity entity){
        updateBubbleIfNeed();
        SwitchLogger.d("LYN", "add a new item="+talkItemList.size());
        if(isReplace(entity)) {
            talkItemList.set(talkItemList.size()-1,entity);
        } else {
            talkItemList.add(entity);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 新添加消息，更新未读消息气泡
     */
    private void updateBubbleIfNeed(){
        if(!isLastListItemDisplayInScreen()){//列表不在底部
            unreadCount++;
            bubbleTxt.setText((unreadCount > 99 ? "99+" : unreadCount) + "条消息");
            bubbleTxt.setVisibility(View.VISIBLE);
        } else {
            bubbleTxt.setVisibility(View.GONE);
        }
    }

    public void setOnBackgroundClickListener(OnTouchListener listener){//设置空白区域点击事件
        if(listener != null){
            listView.setOnTouchListener(listener);
        }
    }

}
