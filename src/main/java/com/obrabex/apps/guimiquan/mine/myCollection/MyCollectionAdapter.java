/*
 * Draws the collection rows for MyCollectionActivity from a list it receives by reference, so it
 * shows whatever the activity last put there once notifyDataSetChanged is called. Each row uses
 * one of two layouts: a normal card, or a notice row for a TextItemEntity whose isDeleted value is
 * non-zero. getView inflates the layout for a row's type once, keeps a MyCollectionItemView holder
 * in the view's tag, and refills that holder for each position. The holder picks a fill method by
 * entity class and sets the icon, count line, content text and a labelled type badge, loading
 * images through BitmapLoader.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.customText.TextSequence;
import com.obrabex.apps.guimiquan.common.customText.render.ColorTextRender;
import com.obrabex.apps.guimiquan.common.customText.render.ITextRender;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;

import java.util.LinkedList;
import java.util.List;

public class MyCollectionAdapter extends BaseAdapter {

    /**
     * The same instance the activity adds to and removes from. getCount treats null as empty.
     */
    private List<BaseItemEntity> entities;
    private LayoutInflater inflater;
    private Activity activity;

    public MyCollectionAdapter(Activity activity, List<BaseItemEntity> entities) {
        this.activity = activity;
        this.entities = entities;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        if (entities == null) {
            return 0;
        }
        return entities.size();
    }

    @Override
    public BaseItemEntity getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The two types match the 0 and 1 returned by getItemViewType, so the ListView only
        // recycles a view into a row with the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isDeleted(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseItemEntity entity = getItem(position);
        MyCollectionItemView holder;
        // A new view is inflated for its type, and only the matching holder fields are looked up:
        // init for type 0 and initDel for type 1. Recycled views keep the holder built for their
        // own layout.
        if (null == convertView) {
            holder = new MyCollectionItemView();
            switch (getItemViewType(position)) {
                case 0:
                    convertView = inflater.inflate(R.layout.item_collection, parent, false);
                    holder.init(convertView);
                    break;

                case 1:
                    convertView = inflater.inflate(R.layout.item_collection_del, parent, false);
                    holder.initDel(convertView);
                    break;
            }
            convertView.setTag(holder);

        } else {
            holder = (MyCollectionItemView) convertView.getTag();
        }

        // Uses the same test as the view type, so setDelData only gets rows built with the deleted
        // layout. The cast holds because isDeleted returns 1 only for a TextItemEntity.
        if (isDeleted(entity) == 0) {
            holder.setData(entity);
        } else {
            holder.setDelData((TextItemEntity) entity);
        }

        return convertView;
    }

    /**
     * Returns 1 only for a TextItemEntity with a non-zero isDeleted value. Every other entity,
     * including other deleted post types, returns 0 and gets the normal layout.
     */
    private int isDeleted(BaseItemEntity entity) {
        if (entity instanceof TextItemEntity) {
            if (((TextItemEntity) entity).isDeleted() != 0) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * View holder stored in each row's tag. Fields set by init stay null in deleted rows, and
     * deleteTipTxt stays null in normal rows.
     */
    private class MyCollectionItemView {
        private ImageView img;
        private TextView typeTxt;
        private CustomTextView contentTxt;
        private TextView replyNumTxt;
        private TextView deleteTipTxt;

        public void init(View convertView) {
            img = (ImageView) convertView.findViewById(R.id.item_collection_img);
            typeTxt = (TextView) convertView.findViewById(R.id.item_collection_type_txt);
            contentTxt = (CustomTextView) convertView.findViewById(R.id.post_collection_comment_message_txt);
            replyNumTxt = (TextView) convertView.findViewById(R.id.item_collection_number);
        }

        public void initDel(View convertView) {
            deleteTipTxt = (TextView) convertView.findViewById(R.id.item_collection_del_txt);
        }

        private void setData(BaseItemEntity entity) {
            // TextItemEntity is tested before the PostItemBaseEntity fallback at the end, so text
            // posts get their own content rather than the fixed string. An entity that matches
            // nothing leaves the recycled views showing the previous row's data.
            if (entity instanceof TextItemEntity) {
                setPostData((TextItemEntity) entity);
            } else if (entity instanceof MyCollectionHeartEntity) {
                setHeartHoleData((MyCollectionHeartEntity) entity);
            } else if (entity instanceof MyCollectionBeautyEntity) {
                setBeautyData((MyCollectionBeautyEntity) entity);
            } else if (entity instanceof MyCollectionHairStyleEntity) {
                setHairStyleData((MyCollectionHairStyleEntity) entity);
            } else if (entity instanceof MyCollectionPregnancyWikiEntity) {
                setPregnancyWikiData((MyCollectionPregnancyWikiEntity) entity);
            } else if (entity instanceof PostItemBaseEntity) {
                setDefaultPostData((PostItemBaseEntity) entity);
            }
        }


        private void setDelData(TextItemEntity entity) {
            String content = "";
            // Deletion by an admin or by the topic owner shows a violation notice with a highlighted
            // link to the rules; deletion by the author says so. Any other value leaves the text
            // empty. The topic-owner case falls into default, which only breaks, so the result is the
            // same as having its own break.
            switch (entity.isDeleted()) {
                //删除
                case MyCollectionType.POST_DEL_BY_ADMIN:
                    content = "帖子涉嫌违规，已被管理员删除更多详情请查看<font color= '#0084e8'>发言规范</font>";
                    break;
                case MyCollectionType.POST_DEL_BY_OWNER:
                    content = "该帖已被作者自己删除，无法查看~";
                    break;
                case MyCollectionType.POST_DEL_BY_TOPIC_OWNER:
                    content = "帖子涉嫌违规，已被圈主删除更多详情请查看<font color= '#0084e8'>发言规范</font>";
                default:
                    break;
            }

            // Html.fromHtml turns the font tag into coloured text, so only the link words appear
            // with no markup. An unlisted value shows an empty row.
            deleteTipTxt.setText(Html.fromHtml(content));
        }

        private void setPostData(TextItemEntity entity) {
            String iconUrl = entity.getAuthorEntity().getIcon();
            if (entity.isAnonymous()) {    //匿名的，显示固定默认头像
                iconUrl = "/resources/avatars/anonymous.jpg";
            }
            setImg(img, iconUrl);
            // The count line is a label followed by two spaces and the reply count; for example, 5
            // replies puts 5 after the label.
            replyNumTxt.setText("评论  " + entity.getStatusEntity().getReplyTimes());
            setPostContent(entity.getContentEntity(), entity.getTopicTitle(), entity.isTopicDisable());
            typeTxt.setBackgroundResource(R.drawable.item_collection_mxs);
            typeTxt.setText("闺蜜说");
        }

        /**
         * 处理文本
         *
         * @param contentEntity 文本内容
         */
        private void setPostContent(TextEntity contentEntity, String topicTitle, boolean isTopicDisable) {
            // With no topic title, or with the topic disabled, only the content is shown.
            if (TextUtils.isEmpty(topicTitle) || isTopicDisable) {
                //没有返回话题标题
                contentTxt.setText(contentEntity);
                return;
            }
            // Otherwise the title is wrapped in 【】, coloured by ColorTextRender and placed before
            // the content in one TextSequence. For example, the title A gives 【A】 followed by the
            // post text.
            String topic = "【" + topicTitle + "】";
            ITextRender colorTextRender = new ColorTextRender(new String[]{topic}, 0xFFFF5E5E);
            List<ITextRender> renderList = new LinkedList<ITextRender>();
            renderList.add(colorTextRender);

            TextEntity topicEntity = new TextEntity(topic, renderList);
            TextSequence textSequence = new TextSequence.Builder().append(topicEntity).append(contentEntity).create();
            contentTxt.setText(textSequence);
        }

        private void setDefaultPostData(PostItemBaseEntity entity) {
            String iconUrl = entity.getAuthorEntity().getIcon();
            if (entity.isAnonymous()) {    //匿名的，显示固定默认头像
                iconUrl = "/resources/avatars/anonymous.jpg";
            }
            setImg(img, iconUrl);
            replyNumTxt.setText("评论  " + entity.getStatusEntity().getReplyTimes());
            // These post types show a fixed string resource in place of their own content, still
            // prefixed by the topic title when there is one.
            String content = activity.getString(R.string.post_delete_content);
            setPostContent(new TextEntity(content), entity.getTopicTitle(), entity.isTopicDisable());
            typeTxt.setBackgroundResource(R.drawable.item_collection_mxs);
            typeTxt.setText("闺蜜说");
        }

        private void setHeartHoleData(MyCollectionHeartEntity entity) {
            setImg(img, entity.getIcon());
            replyNumTxt.setText("阅读  " + entity.getReadCount());
            contentTxt.setText(entity.getTitle());
            typeTxt.setBackgroundResource(R.drawable.item_collection_mylbd);
            typeTxt.setText("蜜悦读");
        }

        private void setBeautyData(MyCollectionBeautyEntity entity) {
            setImg(img, entity.getIcon());
            replyNumTxt.setText("阅读  " + entity.getReadCount());
            contentTxt.setText(entity.getTitle());
            typeTxt.setBackgroundResource(R.drawable.item_collection_mlms);
            typeTxt.setText("美丽秘诀");
        }

        private void setHairStyleData(MyCollectionHairStyleEntity entity) {
            // Only hair-style icons pass through GmqUrlUtil.getSizeUrl with 150 before loading;
            // the other types load their icon URL unchanged.
            setImg(img, GmqUrlUtil.getSizeUrl(entity.getIcon(), 150));
            replyNumTxt.setText("阅读  " + entity.getReadCount());
            contentTxt.setText(entity.getTitle());
            typeTxt.setBackgroundResource(R.drawable.item_collection_byfdq);
            typeTxt.setText("扎发大全");
        }

        private void setPregnancyWikiData(MyCollectionPregnancyWikiEntity entity) {
            setImg(img, entity.getIcon());
            replyNumTxt.setText("阅读  " + entity.getReadCount());
            contentTxt.setText(entity.getTitle());
            typeTxt.setBackgroundResource(R.drawable.item_collection_ymbk);
            typeTxt.setText("孕妈百科");
        }
    }

    /**
     * Every image is loaded with the same type_rect option into whichever view the holder passes.
     */
    private void setImg(ImageView img, String imgUrl) {
        BitmapLoader.execute(imgUrl, img, "type_rect");
    }
}
