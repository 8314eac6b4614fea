/*
 * ListView adapter that shows suggested topic titles and colours the first place where the user's
 * current input appears in each title. The input set through setCurrInputText is read on every
 * getView call, so it applies to rows bound after it is set.
 */
package com.obrabex.apps.guimiquan.topic.insert;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

import java.util.List;

public class TopicTitleSelectAdapter extends BaseAdapter {

    private List<String> topicList = null;
    /**
     * Starts as "", and getView turns a null value back into "".
     */
    private String currInputText = "";
    private Context context = null;
    
    public TopicTitleSelectAdapter (Context context, List<String> topicList) {
        this.context = context;
        this.topicList = topicList;
    }
    
    public void setCurrInputText(String currInputText) {
        this.currInputText = currInputText;
    }

    @Override
    public int getCount() {
        return topicList.size();
    }

    @Override
    public Object getItem(int position) {
        return topicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, since titles carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        String topicTitle = topicList.get(position);
        // A new row is inflated only when the list supplies no recycled view.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(
                    R.layout.item_topic_insert, null);
        }
        
        TextView titleNameTxt = (TextView)contentView.findViewById(R.id.item_topic_insert_title_name);
        currInputText = currInputText == null ? "" :currInputText;
        // Example: title "春天的花" with input "天" gives index 1 and the HTML "春<font
        // color='#ff6380'>天</font>的花". An empty input matches at 0 and wraps nothing.
        int index = topicTitle.indexOf(currInputText);
        if (index != -1) {
            // highlight the typed text inside the title
            String resMsg = topicTitle.substring(0, index) + "<font color='#ff6380'>" 
                    + currInputText + "</font>" 
                    + topicTitle.substring(currInputText.length()+index, topicTitle.length());
            titleNameTxt.setText(Html.fromHtml(resMsg));
        } else {
            titleNameTxt.setText(topicTitle);
        }
        
        return contentView;
    }

}
