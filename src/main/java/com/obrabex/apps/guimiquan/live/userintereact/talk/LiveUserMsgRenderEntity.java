package com.obrabex.apps.guimiquan.live.userintereact.talk;

import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;

public class LiveUserMsgRenderEntity implements RenderEntity {

    String id;
    String name;
    String avatar;
    String content;
    TalkAvatarClickListener talkAvatarClickListener;

    public LiveUserMsgRenderEntity(String id,String name,String avatar,String content,TalkAvatarClickListener talkAvatarClickListener){
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.content = content;
        this.talkAvatarClickListener = talkAvatarClickListener;
    }

    @Override
    public CommonItemView createView(ViewGroup parent) {
        return new LiveUserMsgItemView(parent);
    }

}
