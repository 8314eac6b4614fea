/*
 * Binds search result messages to search_item rows. Each row shows the sender's name and avatar,
 * looked up through IUserInfo by fromUid, the text for messages of type 0 only, and a formatted
 * time. The list is held by reference, so its owner changes it and calls notifyDataSetChanged.
 * Rows are recycled, with their child views cached in a ViewHolder stored as the view's tag.
 */
package com.obrabex.apps.guimiquan.talk.search;

import android.app.Activity;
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
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.util.QiniuUtil;

import java.util.List;

public class TalkSearchAdapter extends BaseAdapter {
    
    private Activity _activity;
    private List<TalkMsgItem> _searchList;
    private IUserInfo _userInfo;
    
    public TalkSearchAdapter(Activity activity, List<TalkMsgItem> logList, IUserInfo userinfo) {
        super();
        this._activity = activity;
        _searchList = logList;
        _userInfo = userinfo;
    }

    @Override
    public int getCount() {
        return _searchList.size();
    }

    @Override
    public TalkMsgItem getItem(int position) {
        return _searchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item id is 0, so rows can only be told apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated and its views looked up once. A recycled row gets them back from
        // its tag instead.
        if (null == convertView) {
            convertView = LayoutInflater.from(this._activity).inflate(R.layout.search_item, parent, false);
            holder = new ViewHolder();
            holder._userIconImg = (ImageView) convertView.findViewById(R.id.log_user_icon_img);
            holder._userNameTxt = (TextView) convertView.findViewById(R.id.log_user_name_txt);
            holder._talkMsgTxt = (CustomTextView) convertView.findViewById(R.id.log_talt_msg_txt);
            holder._talkTimeTxt = (TextView) convertView.findViewById(R.id.log_talt_time_txt);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TalkMsgItem msgItem = getItem(position);

        // 先显示默认头像，再加载用户头像
        holder._userNameTxt.setText(_userInfo.getName(msgItem.fromUid));
        // Resetting to the default head matters for recycled rows, which would otherwise show the
        // previous sender's avatar until the new one loads.
        holder._userIconImg.setImageResource(R.drawable.chat_default_my_head);
        BitmapLoader.execute(QiniuUtil.toWebpUrlIfSupport(_userInfo.getIcon(msgItem.fromUid)), holder._userIconImg, "type_circle_head");

        // 只显示文字消息内容
        if (msgItem.msgType == 0) {
            holder._talkMsgTxt.setText(new TextEntity(msgItem.msg));
        } else {
            // Non-text messages clear the text, so a recycled row does not keep an older message.
            holder._talkMsgTxt.setText("");
        }

        // createTime is passed unchanged to GmqTimeUtil for formatting.
        holder._talkTimeTxt.setText(GmqTimeUtil.getGmqTimeStringRule2(msgItem.createTime));

        return convertView;

    }

    private static class ViewHolder {
        private ImageView _userIconImg;
        private TextView _userNameTxt;
        private CustomTextView _talkMsgTxt;
        private TextView _talkTimeTxt;
    }

}
