package com.obrabex.apps.guimiquan.live.userintereact.talk;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;

public class LiveEnterMsgItemView implements CommonItemView<LiveEnterMsgRenderEntity> {

    private TextView msgTxt;

    private View view;

    public LiveEnterMsgItemView(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_live_enter_msg, parent, false);
        msgTxt = (TextView)view.findViewById(R.id.txt_live_enter_msg);
    }

    @Override
    public void render(LiveEnterMsgRenderEntity renderEntity) {
        SpannableString ss = new SpannableString(renderEntity.name + " : " + renderEntity.content);
        ss.setSpan(new ForegroundColorSpan(msgTxt.getResources().getColor(R.color.msg_txt_username_color)),0, (renderEntity.name + " : ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgTxt.setText(ss);
    }

    public View getView() {
        return view;
    }
}
