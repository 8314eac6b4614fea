package com.obrabex.apps.guimiquan.live.userintereact.talk;

import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;

public class LiveFocusMsgRenderEntity implements RenderEntity {

    String name;
    String content;

    public LiveFocusMsgRenderEntity(String name, String content){
        this.name = name;
        this.content = content;
    }

    @Override
    public CommonItemView createView(ViewGroup parent) {
        return new LiveFocusMsgItemView(parent);
    }

}
