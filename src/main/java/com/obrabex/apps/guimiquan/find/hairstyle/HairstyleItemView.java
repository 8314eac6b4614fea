/*
 * Builds one hairstyle list item. The layout is inflated once, and setData fills the title, the
 * hot-factor text and the image, sizing the image from dimensions computed at construction.
 * Tapping the image opens HairstyleDetailActivity with the entry's id and title; when the host is
 * HairstyleSetActivity, a count is logged first. HairstyleListViewAdapter keeps one instance per
 * row in the row's tag and calls setData again each time the row is reused.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

public class HairstyleItemView{

    private Activity activity;
    private View view;
    private ImageView imageView;
    private TextView titleTxt;
    private TextView hotNumTxt;
    private int imgWidth;
    private int imgHeight;


    public HairstyleItemView(Activity activity) {
        this.activity = activity;
        initData();
        initView();
    }

    private void initData() {
        // Halves the screen width left after three 5dp gaps. For example, a 1080 px screen where
        // 5dp is 15 px gives (1080 - 45) / 2 = 517.
        imgWidth = (int) ((DeviceInfo.getScreenWidth(activity) - GmqUtil.dp2px(activity,5) * 3)  / 2.0);
        // Dividing by 0.7142857… makes the height 1.4 times the width, so a width of 517 gives 723
        // after truncation.
        imgHeight = (int) (imgWidth / 0.7142857142857143);
    }

    private void initView() {
        view = activity.getLayoutInflater().inflate(R.layout.find_hairstyle_list_item, null);
        imageView = (ImageView) view.findViewById(R.id.find_hairstyle_list_item_imageView);
        titleTxt = (TextView) view.findViewById(R.id.find_hairstyle_list_item_titleTxt);
        hotNumTxt = (TextView) view.findViewById(R.id.find_hairstyle_list_item_hotNumTxt);
    }


    View getView() {
        return view;
    }

    void setData(final HairstyleItemEntity entity) {
        String img = entity.getImg();
        titleTxt.setText(entity.getTitle());
        hotNumTxt.setText(entity.getHotFactor());
        imageView.getLayoutParams().height = imgHeight;
        imageView.getLayoutParams().width = imgWidth;
        BitmapLoader.execute(img, imageView,
                "type_rect"
        );
        // The listener is set again on every setData call, so a recycled row always opens the
        // entry it currently shows, not the one it was first built for.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToDetail(entity.getId(), entity.getTitle());
            }
        });
    }



    private void jumpToDetail(String id, String title) {
        // Only the HairstyleSetActivity host reports the tap, through MtaNewCfg with the item id;
        // other hosts go straight to the detail screen.
        if(activity instanceof HairstyleSetActivity) {
            MtaNewCfg.count(activity, "v220_faxing_rank",id);
        }
        Intent intent = new Intent(activity, HairstyleDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }
}
