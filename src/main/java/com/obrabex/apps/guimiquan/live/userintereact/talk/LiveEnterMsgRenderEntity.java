package com.obrabex.apps.guimiquan.live.userintereact.talk;

import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;

public class LiveEnterMsgRenderEntity implements RenderEntity {

    String name;
    String content;
    boolean isCollapse;//是否折叠显示

    public LiveEnterMsgRenderEntity(String name, String content,boolean isCollapse){
        this.name = name;
        this.content = content;
        this.isCollapse = isCollapse;
    }

    @Override
    public CommonItemView createView(ViewGroup parent) {
        return new LiveEnterMsgItemView(parent);
    }

}
