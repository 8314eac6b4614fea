/*
 * Grid adapter for reply pictures that hides the last cell once the file list holds one entry more
 * than maxPicNum.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.reply;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.post.common.PostPicGridViewAdapter;

import java.util.List;

public class GmsDetailReplyPicAdapter extends PostPicGridViewAdapter{
    private int maxPicNum = 0;
    public GmsDetailReplyPicAdapter(Context context, List<String> list, int maxPicNum, PostCommonCallbacks.DeleteTempFileCallback callBack) {
        super(context, list, callBack);
        this.maxPicNum = maxPicNum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // hide the trailing add-picture cell once the maximum is reached
        if(fileList.size() - 1 == maxPicNum && (fileList.size() - 1) == position){
            view.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
