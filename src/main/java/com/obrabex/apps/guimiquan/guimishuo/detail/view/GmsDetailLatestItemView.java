/*
 * Builds and binds the header row above the replies: reply count, a link shown when there are no
 * replies, and an ascending or descending sort toggle. Each tap on the toggle flips the entity's
 * sort flag and its indicator at once, then restarts a 500 ms Timer. Only when the taps stop does
 * the Timer thread post message 3421 to the Handler, which reports the final flag to the adapter
 * callback. The entity and callback stored by setup are shared by the click listeners, the Handler
 * and updateSortIndicator, so setup must run before any of them.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailAdapter;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailLatestItemEntity;

import java.util.Timer;
import java.util.TimerTask;

public class GmsDetailLatestItemView {
    
    private GmsDetailLatestItemEntity entity;
    private GmsDetailAdapter.GmsDetailItemEventCallback callback;
    
    /**
     * At most one pending debounce timer exists; it is cancelled and replaced on every sort tap.
     */
    private Timer delayTimer;
    private final TextView replyNumTxt;
    private final LinearLayout sortLayout;
    private final TextView sortTxt;
    private final ImageView ascImageView;
    private final ImageView descImageView;
    private final TextView noReplyTxt;
    private final View view;
    
    /**
     * Created in a field initializer, so it delivers on the looper of the thread that constructs
     * this object, and the callback runs there instead of on the Timer thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3421) {
                if (callback != null) {
                    callback.onSortClick(entity.isAsc());
                }
            }
        }
    };
    
    public GmsDetailLatestItemView(Context context, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false, so parent only supplies layout params and the view is not added
        // to it here.
        view = layoutInflater.inflate(R.layout.gms_detail_latest_item_layout, parent, false);
        
        replyNumTxt = (TextView) view.findViewById(R.id.gms_detail_reply_num_txt);
        sortLayout = (LinearLayout)view.findViewById(R.id.gms_detail_sort_layout);
        sortTxt = (TextView)view.findViewById(R.id.gms_detail_sort_txt);
        ascImageView = (ImageView)view.findViewById(R.id.gms_detail_asc_image);
        descImageView = (ImageView)view.findViewById(R.id.gms_detail_desc_image);
        noReplyTxt = (TextView) view.findViewById(R.id.gms_detail_no_reply_text);
    }
    
    public void setup(final GmsDetailLatestItemEntity entity, final GmsDetailAdapter.GmsDetailItemEventCallback callback) {
        this.entity = entity;
        this.callback = callback;
        noReplyTxt.setVisibility(entity.isShowNoReply() ? View.VISIBLE : View.GONE);
        noReplyTxt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNoReplyClick();
                }
                
            }
        });
        replyNumTxt.setText(String.valueOf(entity.getReplyNum()));
        updateSortIndicatorByEntity();
        
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSort(entity);
            }
        });
    }
    
    /**
     * Two taps within 500 ms flip the flag twice and cancel the first timer, so one callback
     * fires, carrying the original order.
     */
    private void onSort(GmsDetailLatestItemEntity entity) {
        updateSortIndicator();
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        // Debounce repeated taps before notifying the callback
        delayTimer = new Timer();
        delayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(3421);
            }
        }, 500L);
    }
    /**
     * Flips the sort flag on the shared entity and redraws the indicator; needs setup to have run
     * first, since entity is null until then.
     */
    public void updateSortIndicator() {
        entity.setIsAsc(!entity.isAsc());
        updateSortIndicatorByEntity();
    }
    
    /**
     * Ascending shows the ascending icon and hides the descending one, and the reverse otherwise,
     * so exactly one icon is visible.
     */
    private void updateSortIndicatorByEntity() {
        if (entity.isAsc()) {
            sortTxt.setText("从旧到新");
            ascImageView.setVisibility(View.VISIBLE);
            descImageView.setVisibility(View.GONE);
        }
        else {
            sortTxt.setText("从新到旧");
            ascImageView.setVisibility(View.GONE);
            descImageView.setVisibility(View.VISIBLE);
        }
    }
    
    public View getView() {
        return view;
    }
}
