/*
 * Lays out a flat list of picture posts as a two-column grid, where each list row holds the posts
 * at indexes 2·row and 2·row+1. A ViewHolder caches the row's two sets of views and fills each
 * with the post's first image, author, time, hot score and text. When the post count is odd, the
 * right column of the last row is hidden. Tapping a post opens its detail screen for a result, and
 * a flag shared by all cells keeps a second touch from producing a click while another one is
 * down.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.smile.SmileTextView;

import java.util.List;

public class GmsPicListAdapter extends BaseAdapter {

    private Activity activity;
    private List<BaseItemEntity> entities;
    private LayoutInflater inflater;
    /**
     * Shared by the touch listeners of every cell, so only one touch sequence at a time can lead
     * to a click.
     */
    private boolean isClick = false;
    private int imgWidth;
    private int imgHeight;

    public GmsPicListAdapter(List<BaseItemEntity> entities,
                             Activity activity) {
        super();
        this.entities = entities;
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        // Cell image size is half the screen width after a 15dp gap, with height 1.4 times the
        // width; for example, 1080 px wide at 3 px per dp gives (1080 - 45) / 2 = 517 wide and
        // (int) 723.8 = 723 high.
        imgWidth = (DeviceInfo.getScreenWidth(activity) - GmqUtil.dp2px(activity,
                15)) / 2;
        imgHeight = (int) (imgWidth * 1.4);
    }

    @Override
    public int getCount() {
        // Rows round up: 5 posts give 5 / 2 + 1 = 3 rows, the last holding one post.
        return this.entities.size() / 2
                + (this.entities.size() % 2 == 0 ? 0 : 1);
    }

    @Override
    public TextItemEntity getItem(int position) {
        // Indexes the flat post list, not rows; setData passes 2·row and 2·row+1, and each entity
        // there must be a TextItemEntity.
        TextItemEntity item = (TextItemEntity) this.entities.get(position);
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;
        // New rows inflate a holder and store it as the view's tag; recycled rows reuse that tag
        // instead of looking their views up again.
        if (convertView == null) {
            viewHolder = new ViewHolder(parent);
            view = viewHolder.getView();
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.setData(position);
        return view;
    }

    // 每行显示两个条目
    class ViewHolder {

        private View view = null;
        private TextView layout1;
        private TextView layout2;
        private ImageView picImg1;
        private ImageView picImg2;
        private SmileTextView contentTxt1;
        private SmileTextView contentTxt2;
        private ImageView iconImg1;
        private ImageView iconImg2;
        private TextView nameTxt1;
        private TextView nameTxt2;
        private TextView timeTxt1;
        private TextView timeTxt2;
        private TextView hotTxt1;
        private TextView hotTxt2;
        private TextView picNumTxt1;
        private TextView picNumTxt2;

        public ViewHolder(ViewGroup parent) {
            // Inflated against the parent without attaching, so the list adds the row itself.
            view = inflater.inflate(R.layout.item_pic, parent, false);
            this.initView();
        }

        private void initView() {

            layout1 = (TextView) view.findViewById(R.id.layout1);
            picImg1 = (ImageView) view.findViewById(R.id.iv_post_pic1);
            contentTxt1 = (SmileTextView) view.findViewById(R.id.tv_post_content1);
            iconImg1 = (ImageView) view.findViewById(R.id.iv_post_author_icon1);
            nameTxt1 = (TextView) view.findViewById(R.id.tv_post_author_name1);
            timeTxt1 = (TextView) view.findViewById(R.id.tv_post_time1);
            hotTxt1 = (TextView) view.findViewById(R.id.tv_post_hot1);
            picNumTxt1 = (TextView) view.findViewById(R.id.pic_num_txt1);

            layout2 = (TextView) view.findViewById(R.id.layout2);
            picImg2 = (ImageView) view.findViewById(R.id.iv_post_pic2);
            contentTxt2 = (SmileTextView) view.findViewById(R.id.tv_post_content2);
            iconImg2 = (ImageView) view.findViewById(R.id.iv_post_author_icon2);
            nameTxt2 = (TextView) view.findViewById(R.id.tv_post_author_name2);
            timeTxt2 = (TextView) view.findViewById(R.id.tv_post_time2);
            hotTxt2 = (TextView) view.findViewById(R.id.tv_post_hot2);
            picNumTxt2 = (TextView) view.findViewById(R.id.pic_num_txt2);
            // Both content views parse smileys with the parser taken from SmileBusiness.
            contentTxt1.bindSmileParser(SmileBusiness.getSmileParser(activity));
            contentTxt2.bindSmileParser(SmileBusiness.getSmileParser(activity));

            // Fixed cell size, set once per holder from the values computed in the constructor.
            picImg1.getLayoutParams().width = imgWidth;
            picImg1.getLayoutParams().height = imgHeight;
            picImg2.getLayoutParams().width = imgWidth;
            picImg2.getLayoutParams().height = imgHeight;
        }

        public void setData(int position) {

            // The left cell takes the even index; for example, row 2 shows posts 4 and 5.
            TextItemEntity itemEntity = getItem(position * 2);
            setView(itemEntity, layout1, picImg1, contentTxt1, iconImg1,
                    nameTxt1, timeTxt1, hotTxt1, picNumTxt1);

            // With 5 posts, row 2 gives index 5 >= 5, so the right column is hidden; a recycled
            // row may arrive with it hidden, so it is made visible again below.
            if (position * 2 + 1 >= entities.size()) {
                setLayout2Gone();
                return;
            }
            setLayout2Visibility();
            itemEntity = getItem(position * 2 + 1);
            setView(itemEntity, layout2, picImg2, contentTxt2, iconImg2,
                    nameTxt2, timeTxt2, hotTxt2, picNumTxt2);
        }

        private void setLayout2Visibility() {
            layout2.setVisibility(View.VISIBLE);
            picImg2.setVisibility(View.VISIBLE);
            contentTxt2.setVisibility(View.VISIBLE);
            iconImg2.setVisibility(View.VISIBLE);
            nameTxt2.setVisibility(View.VISIBLE);
            timeTxt2.setVisibility(View.VISIBLE);
            hotTxt2.setVisibility(View.VISIBLE);
            picNumTxt2.setVisibility(View.VISIBLE);
        }

        private void setLayout2Gone() {
            layout2.setVisibility(View.GONE);
            picImg2.setVisibility(View.GONE);
            contentTxt2.setVisibility(View.GONE);
            iconImg2.setVisibility(View.GONE);
            nameTxt2.setVisibility(View.GONE);
            timeTxt2.setVisibility(View.GONE);
            hotTxt2.setVisibility(View.GONE);
            picNumTxt2.setVisibility(View.GONE);
        }

        private void setView(final TextItemEntity entity, TextView layout,
                ImageView picImg, SmileTextView contentTxt, ImageView iconImg,
                TextView nameTxt, TextView timeTxt, TextView hotTxt,
                TextView picNumtTxt) {

            if (entity == null)
                return;

            // At least one image is needed because the first image fills the cell; more than one
            // adds a count label such as "3 张".
            List<PostImgEntity> imgEntitys = entity.getImgEntitys();
            if (imgEntitys.size() > 1) {
                picNumtTxt.setVisibility(View.VISIBLE);
                String numStr = imgEntitys.size() + " 张";
                picNumtTxt.setText(numStr);
            } else {
                picNumtTxt.setVisibility(View.GONE);
            }

            // The cell image URL comes from getSizeUrl with size 2, and the image is cropped to
            // the fixed cell size.
            String imgUrl = GmqUrlUtil.getSizeUrl(imgEntitys.get(0).getImage(), 2);
            picImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapLoader.execute(imgUrl, picImg, "type_rect");

            // Anonymous posts keep this default avatar path and a fixed name; other posts use the
            // author's icon and nickname.
            String iconUrl = "/resources/avatars/anonymous.jpg";
            if (entity.isAnonymous()) {
                nameTxt.setText("匿名");
            } else {
                iconUrl = entity.getAuthorEntity().getIcon();
                nameTxt.setText(entity.getAuthorEntity().getNickName());
            }
            BitmapLoader.execute(iconUrl, iconImg, "type_rect");

            // Shows the last reply time with "回复" when there is one; a missing or empty reply time
            // falls back to the post time with "发表".
            if (entity.getLastPostEntity() != null) {
                String time = entity.getLastPostEntity().getPosttime();
                if (!TextUtils.isEmpty(time)) {
                    timeTxt.setText(time + " 回复");
                } else {
                    time = entity.getPostTime();
                    timeTxt.setText(time + " 发表");
                }
            } else {
                String time = entity.getPostTime();
                timeTxt.setText(time + " 发表");
            }

            int hot = entity.getStatusEntity().getHotScore();
            // Scores of 10000 or more are shown in units of 10000: 23456 gives 2 and "2w+", while
            // 9999 shows as "9999".
            int hotW = hot / 10000;
            if (hotW > 0) {
                hotTxt.setText(hotW + "w+");
            } else {
                hotTxt.setText(String.valueOf(hot));
            }

            // The text is cleared first because recycled views keep old content, and both the
            // topic title and the body are appended.
            contentTxt.setText("");
            if (entity instanceof TextItemEntity) {
                setTopicTitle(contentTxt, entity, false);
            }

            // Bodies longer than 256 characters are cut to the first 256 and end with "...";
            // smileys are rendered only once the whole text is in.
            String content = entity.getContentEntity().getText();
            int maxLen = 256;
            if (content.length() > 256) {
                content = content.substring(0, maxLen);
                content += "...";
            }
            contentTxt.append(content);
            contentTxt.showSmile();

            setListener(layout, entity);
        }

        private void setListener(TextView layout, final TextItemEntity itemEntity) {

            layout.setOnTouchListener(new View.OnTouchListener() {
                // Marks that this cell's down event was swallowed because another touch already
                // held isClick.
                boolean isRun = false;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A down while isClick is held is consumed, so no click follows; the
                            // matching up or cancel is consumed too and clears isRun, leaving
                            // isClick to the first touch.
                            if (isClick) {
                                isRun = true;
                                return true;
                            } else {
                                isClick = true;
                                return false;
                            }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // The up or cancel of the touch that set isClick releases it and
                            // returns false, so the normal click still fires.
                            if (!isRun) {
                                isClick = false;
                                return false;
                            } else {
                                isRun = false;
                                return true;
                            }
                        default:
                            break;
                    }
                    return false;
                }
            });

            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    postEntityClick(itemEntity);
                }
            });

        }

        private void postEntityClick(TextItemEntity itemEntity) {
            // Opens the detail screen with the post under "postEntity", from_activity 2 and
            // request code 1; the fragments pass the same "postEntity" key to returnMainEntity.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(activity, GmsDetailActivity.class);
            bundle.putSerializable("postEntity",
                    itemEntity);
            bundle.putInt("from_activity",
                    2);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent,
                    1);
        }

        private void setTopicTitle(SmileTextView contentTxt,
                final TextItemEntity itemEntity, boolean needToRefresh) {
            String topicTitle = itemEntity.getTopicTitle();
            // Posts without a topic title get no prefix.
            if (topicTitle == null || topicTitle.equals(""))
                return;

            // The title is appended as pink HTML "#title# " ahead of the body text.
            String htmlStr = "<font color= '#ff6380' >";
            htmlStr += ("#" + topicTitle + "# ");
            htmlStr += "</font>";
            contentTxt.appendHtmlString(htmlStr);
            if (needToRefresh) {
                SmileTextView.Callback callback = new SmileTextView.Callback() {

                    @Override
                    public void onClick(String ulrStr) {
                        Intent intent = new Intent();
                        intent.setClass(activity, TopicDetailActivity.class);
                        intent.putExtra("topicId",
                                itemEntity.getTopicId());
                        activity.startActivity(intent);
                    }
                };
                // The clickable range covers the title plus its two "#" marks.
                int len = topicTitle.length();
                contentTxt.setTextClickListener(len + 2, callback);
            }
        }

        public View getView() {
            return view;
        }

    }

}
