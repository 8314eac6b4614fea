/*
 * Builds one medal grid cell and fills it. The constructor inflates the cell layout, sizes it from
 * the screen width and opens a key-value store that records medal ids whose new label has been
 * dismissed. setData chooses the light or dark icon and the label for an entity, and it reads that
 * store. setNewInvisible writes the entity's id to the store, so any later setData call for that
 * id skips the new label. getView hands the root view to whoever places the cell.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.storage.KvStorageCfg;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.kvstorage.KvStorage;
import com.obrabex.apps.guimiquan.common.kvstorage.StorageStrategy;
import com.obrabex.libs.common.util.DeviceInfo;

/**
 * 普通的medalView展示的样子
 * 要么点亮要么置灰
 */
public class MedalView {
    private Activity activity;
    public  View  view;

    private ImageView medalImageView;
    private TextView  medalLabelView;
    private TextView  medalNameView;

    private MedalEntity medalEntity = null;

    /**
     * Maps a medal id to "1" once its new label has been dismissed, and is opened under the
     * KvStorageCfg.MEDAL_MINE_NEW_STORAGE name with capacity 1000 and LRU threshold 100.
     */
    KvStorage newClickStorage;
    public MedalView(Activity activity,ViewGroup rootView){
        this.activity = activity;
        initView(rootView);
        StorageStrategy strategy = new StorageStrategy();
        strategy.setCapacity(1000);
        strategy.setLruThreshold(100);
        newClickStorage = new KvStorage(activity, KvStorageCfg.MEDAL_MINE_NEW_STORAGE,strategy);
    }

    private void initView(ViewGroup rootView){
        // Passing rootView with attachToRoot false gives the inflated view layout params that suit
        // the parent, so getLayoutParams is not null when the size is set next.
        view = LayoutInflater.from(activity).inflate(R.layout.medal_mine_item, rootView, false);
        medalImageView = (ImageView)view.findViewById(R.id.medal_mine_cell_medal_imageview);
        setupMedalImageViewWidth(view);
        medalLabelView = (TextView)view.findViewById(R.id.medal_mine_cell_id_label_textview);
        medalNameView = (TextView)view.findViewById(R.id.medal_mine_cell_medal_name_textview);
    }

    /**
     * 按照屏幕宽度设置勋章视图的宽高
     */
    private void setupMedalImageViewWidth(View view){
        // Example: a 480-pixel screen gives proportion 1.3 and a 160 by 208 cell, while a
        // 1080-pixel screen gives a 360 by 360 cell.
        int width = DeviceInfo.getScreenWidth(activity);//设备宽度
        float height_proportion = 1.0f;
        if(width <= 480){//屏幕宽度不超过480像素
            height_proportion = 1.3f;
        }
        width = width/3;//3等分
        // The view passed in is the cell root, so these lines resize the whole cell rather than
        // only the image.
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = width;
        view.getLayoutParams().height = (int) ((float) view.getLayoutParams().height * height_proportion);

    }

    public void setData(MedalEntity medalEntity){
        this.medalEntity = medalEntity;
        // Status 1 shows the light icon even when the medal is not owned.
        if(medalEntity.getStatus()==1 || medalEntity.isOwned()){//展示或者已获得
            BitmapLoader.execute(medalEntity.getIconLight(), medalImageView, "type_medal");
        }else {//未获得
            BitmapLoader.execute(medalEntity.getIconDark(), medalImageView, "type_medal");
        }
        //设置标签
        setLabelView(medalEntity);
        medalNameView.setText(medalEntity.getTitle());


    }

    /**
     * 如果已获得，则标签显示活动或不显示。
     * 如果未获得
     *    如果展示且须领取奖励，则标签为奖励（type为12的不显示）
     *    否则标签显示new或活动，或不显示
     */
    private void setLabelView(MedalEntity medalEntity){
        boolean isOwned = medalEntity.isOwned();

        if(isOwned){//已获得
            if(medalEntity.getLabel() == MedalEntity.LABEL_TYPE_ACTIVITY){
                medalLabelView.setText("\u6d3b\u52a8");
                medalLabelView.setBackgroundResource(R.drawable.label_red);
            }else {
                medalLabelView.setVisibility(View.INVISIBLE);
            }

        }else {//未获得

            // For an unowned medal, status 1 with isReward 0 outranks the new and activity labels,
            // and type 12 hides the label in that case.
            if(medalEntity.getStatus() == 1 && medalEntity.getIsReward() == 0){//展示勋章并需领取奖励
                if(medalEntity.getType() == 12){
                    medalLabelView.setVisibility(View.INVISIBLE);
                }else {
                    medalLabelView.setText("\u5956\u52b1");
                    medalLabelView.setBackgroundResource(R.drawable.label_green);
                }

            }else {
                //如果能从storage中拿到，则表示已点击过该勋章，不再显示new
                String value = newClickStorage.get(medalEntity.getId());
                if(medalEntity.getLabel() == MedalEntity.LABEL_TYPE_NEW && ! "1".equals(value)){
                    medalLabelView.setText("new");
                    medalLabelView.setBackgroundResource(R.drawable.label_green);
                }else if(medalEntity.getLabel() == MedalEntity.LABEL_TYPE_ACTIVITY){
                    medalLabelView.setText("\u6d3b\u52a8");
                    medalLabelView.setBackgroundResource(R.drawable.label_red);
                }else {
                    medalLabelView.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * new标签是一次性的，
     * 如果是第一次让它消失，则记录到storage中
     * 如果已经消失，则下次就不展示
     */
    public void setNewInvisible(){
        // setData must have been called first, because medalEntity starts as null. The id is
        // stored even when the method returns early for the reward case, so the new label stays
        // hidden later if that medal's state leaves the reward branch.
        newClickStorage.set(medalEntity.getId(), "1");

        if(medalEntity.getStatus() == 1 && medalEntity.getIsReward() == 0){//展示勋章并需领取奖励
            return;
        }
        if(medalEntity.getLabel() == MedalEntity.LABEL_TYPE_NEW){
            medalLabelView.setVisibility(View.INVISIBLE);
            // Changing the entity's label makes a later setData call on this same object show no
            // new label, even without reading the store.
            medalEntity.setLabel(MedalEntity.LABEL_TYPE_NOTHING);
        }
    }

    /**
     * Returns null until setData has been called.
     */
    public MedalEntity getMedalEntity() {
        return medalEntity;
    }

    public View getView() {
        return view;
    }
}
