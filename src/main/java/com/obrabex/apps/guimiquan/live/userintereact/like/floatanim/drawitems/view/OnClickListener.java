package com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.drawitems.view;

import android.view.View;

public interface OnClickListener {
    public void onClick(View view, TouchableElement element);
}
