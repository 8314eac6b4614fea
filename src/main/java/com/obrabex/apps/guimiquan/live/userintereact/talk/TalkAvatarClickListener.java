package com.obrabex.apps.guimiquan.live.userintereact.talk;

public interface TalkAvatarClickListener {
    public void onAvatarClick(String userId);
}
