package com.obrabex.apps.guimiquan.live.userintereact.talk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.customText.TextSequence;

public class LiveUserMsgItemView implements CommonItemView<LiveUserMsgRenderEntity> {

    private ImageView avatarImageView;

    private TextView nameTxt;

    private CustomTextView contentTxt;

    private View view;

    public LiveUserMsgItemView(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_stack_from_bottom_talk_item,parent,false);
        avatarImageView = (ImageView)view.findViewById(R.id.img_talk_item_avatar);
        nameTxt = (TextView)view.findViewById(R.id.txt_talk_item_name);
        contentTxt = (CustomTextView)view.findViewById(R.id.txt_talk_item_content);
    }

    @Override
    public void render(final LiveUserMsgRenderEntity renderEntity) {
        contentTxt.setText(new TextSequence.Builder().append(new TextEntity(renderEntity.content)).create());
        nameTxt.setText(renderEntity.name);
        BitmapLoader.execute(renderEntity.avatar,avatarImageView,"type_circle_head");
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(renderEntity.talkAvatarClickListener != null) {
                    renderEntity.talkAvatarClickListener.onAvatarClick(renderEntity.id);
                }
            }
        });
    }

    public View getView() {
        return view;
    }

}
