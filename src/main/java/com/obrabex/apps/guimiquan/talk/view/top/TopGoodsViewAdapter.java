/*
 * Supplies a goods card shown at the top of a chat, with a share button that sends the goods link
 * into the conversation with _toUid. getView inflates the card layout and initView fills in the
 * description, price and icon and wires the button. share and commitShare use _shareTime to count
 * sends: the first share goes out at once and later ones ask for confirmation. The counter belongs
 * to the adapter instance, so every view built by getView shares it.
 */
package com.obrabex.apps.guimiquan.talk.view.top;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;

public class TopGoodsViewAdapter implements TopViewAdapter {
    private static final long serialVersionUID = 1L;
    
    private String _goodsId;
    private String _goodsDesc;
    private String _price;
    private String _toUid;
    private String _icon;
    /**
     * Number of times commitShare has run on this instance; it starts at 0 so the first tap needs
     * no confirmation.
     */
    private int _shareTime = 0;
    
    public TopGoodsViewAdapter(String toUid, String goodsId, String goodsDesc, String price, String icon) {
        _toUid = toUid;
        _goodsId = goodsId;
        _goodsDesc = goodsDesc;
        _price = price;
        _icon = icon;
    }
    
    @Override
    public View getView(final Context context) {
        // Inflating with a null root means the layout_* attributes of the card's root element are
        // not applied until a parent adds it.
        View view = LayoutInflater.from(context).inflate(R.layout.talk_top_goods_card, null);
        initView(view, context);
        return view;
    }
    
    private void initView(View view, final Context context) {
        ImageView iconImg = (ImageView) view.findViewById(R.id.talkTopGoodsCardIocnImg);
        TextView  nameTxt = (TextView) view.findViewById(R.id.talkTopGoodsCardNameTxt);
        TextView  priceText = (TextView) view.findViewById(R.id.talkTopGoodsCardPriceTxt);
        Button    shareBtn = (Button) view.findViewById(R.id.talkTopGoodsCardShareBtn);
        
        nameTxt.setText(_goodsDesc);
        priceText.setText(_price);
        
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(context);
            }
        });
        showImage(context, iconImg, _icon);
    }
    
    private void share(Context context) {
        // Example: on the first tap _shareTime is 0, so the share is sent and the counter becomes
        // 1; every later tap opens the confirmation dialog first.
        if (_shareTime <= 0) {
            commitShare();
        } else {
            new GmqAlertDialog(
                context, 
                context.getString(R.string.default_title_obrabex), 
                context.getString(R.string.talk_confirm_share_goods),
                context.getString(R.string.talk_cancel_caption),
                new GmqAlertDialog.Callback() {
                    
                    // Cancelling sends nothing and leaves the counter unchanged.
                    @Override
                    public void onCancel() {
                    }
                    
                    @Override
                    public boolean onOk() {
                        commitShare();
                        return false;
                    }
                }
            ).show();
        }
    }
    
    private void commitShare() {
        // Builds the internal goods URL from _goodsId, wraps it with the icon and description, and
        // sends it through the shared talk client. The counter increases whatever the send
        // outcome, because talkShare's result is not checked.
        String shareUrl = ActivityURIJumper.getInternalGoodsUrl(_goodsId);
        TalkShareData shareData = TalkShareData.create(shareUrl, _icon, _goodsDesc);
        GmqTalkClient.instance().talkShare(_toUid, shareData);
        _shareTime ++;
    }
    
    private void showImage(Context context, ImageView iconImg, String url) {
        // Image loading is handed to BitmapLoader with the "type_rect" type key.
        BitmapLoader.execute(url, iconImg, "type_rect");
    }
}
