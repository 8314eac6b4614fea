/*
 * Feeds a ListView one row per reply, showing avatar, level badge, name, time and text, with the
 * text shown through a SmileTextView that has the smile parser bound. A HeartHoleReplyView is
 * built once per inflated row, stored as the row's tag, and rebound through setData on each
 * getView. Anonymous replies show a fixed avatar path and a fixed name, and a tap on their avatar
 * only shows a tip. Other avatars open the author's zone using the reply's userId and status.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.smile.SmileTextView;

import java.util.List;

public class HeartHoleReplyAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<HeartHoleReplyEntity> replyEntities;

    public HeartHoleReplyAdapter(Activity activity,
            List<HeartHoleReplyEntity> replyEntities) {
        this.activity = activity;
        this.replyEntities = replyEntities;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null list reads as empty.
        return replyEntities != null ? replyEntities.size() : 0;
    }

    @Override
    public HeartHoleReplyEntity getItem(int position) {
        return replyEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeartHoleReplyView replyView;
        if (convertView == null) {
            // Only one layout is used here, so every recycled view carries a HeartHoleReplyView
            // tag.
            convertView = inflater.inflate(R.layout.hearthole_reply_item, null);
            replyView = new HeartHoleReplyView(convertView);
            convertView.setTag(replyView);
        } else {
            replyView = (HeartHoleReplyView) convertView.getTag();
        }
        replyView.setData(position);
        
        return convertView;
    }

    private class HeartHoleReplyView {
        private ImageView             headImg;
        private ImageView             rankImg;
        private SmileTextView               contentTxt;
        private TextView              nameTxt;
        private TextView              timeTxt;

        public HeartHoleReplyView(View convertView) {
            initView(convertView);
        }

        private void initView(View convertView) {
            headImg     = (ImageView)convertView.findViewById(R.id.hearthole_reply_head);
            rankImg     = (ImageView)convertView.findViewById(R.id.hearthole_reply_rank);
            contentTxt  = (SmileTextView)convertView.findViewById(R.id.hearthole_reply_content);
            nameTxt     = (TextView)convertView.findViewById(R.id.hearthole_reply_name);
            timeTxt     = (TextView)convertView.findViewById(R.id.hearthole_reply_time);
            // The parser is bound once per row view and reused by each later bind.
            contentTxt.bindSmileParser(SmileBusiness.getSmileParser(activity));
        }

        private void setData(int position) {
            final HeartHoleReplyEntity entity = getItem(position);
            // Starts as the anonymous avatar path and is replaced only for named replies, so a
            // recycled row never keeps an earlier user's icon.
            String headIcon = "/resources/avatars/anonymous.jpg";
            if (entity.isAnonymous) {
                nameTxt.setText("匿名");
            } else {
                headIcon    = entity.userIcon;
                nameTxt.setText(entity.userName);
            }

            BitmapLoader.execute(headIcon, headImg, "type_circle");
            // The level badge is set from userLevel for anonymous replies too.
            rankImg.setImageResource(UserLevel.getLevImageSourse(entity.userLevel));
            // A new listener replaces the old one on each bind, so a tap acts on the entity
            // currently shown in the row.
            headImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(entity.isAnonymous){
                        Tip.show(activity, R.string.hearthole_anonymous_zone_tip);
                    }else{
                        ActivityJump.startActivityToZoneMain(activity , entity.userId,0,entity.status);
                    }
                    
                }
            });
            contentTxt.setText(entity.content);
            // Follows setText on every bind so the new text is shown with smiles.
            contentTxt.showSmile();
            timeTxt.setText(entity.dateLine);
        }
    }
}
