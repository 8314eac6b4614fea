/*
 * Shares one goods item into a talk, either with a friend or with a group, once the user confirms
 * in a commit dialog. Both excute overloads build a preview with getContentView and wrap it in a
 * dialog that has cancel and ok buttons. The share payload is built by getShareData only when ok
 * is pressed, and is then passed to the inherited share-and-jump method for that kind of target.
 * The three strings captured by the constructor are the only state, and they are read both when
 * the preview is drawn and when the payload is built.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.dialog.GmqCommitDialog;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.libs.addressBook.AddressBookData;

public class SendGoodsCommand extends AbsShareCommand {
    private static final long   serialVersionUID    = 1L;
    
    /**
     * Read only by getShareData, where it becomes the internal goods link; the preview never shows
     * it.
     */
    private String  _goodsId;
    private String  _goodsDesc;
    private String  _goodsIcon;
    
    public SendGoodsCommand(String goodsId, String goodsDesc, String goodsIcon) {
        this._goodsId   = goodsId;
        this._goodsDesc = goodsDesc;
        this._goodsIcon  = goodsIcon;
    }

    @Override
    public boolean isGroupEnable() {
        // Always true, so this command reports itself as usable for group targets as well as
        // friends.
        return true;
    }

    @Override
    public void excute(final Activity activity, final AddressBookData data) {
        View shareView = this.getContentView(activity);
        new GmqCommitDialog(activity).setContent(shareView).
            setCancelText(activity.getString(R.string.gmq_cancel), null).
            setOkText(activity.getString(R.string.gmq_ok), new GmqCommitDialog.ActionCallBack() {
                @Override
                public boolean onAction() {
                    // The payload is built here, after ok is pressed, so cancelling never reaches
                    // the share call.
                    shareFriendAndJumpToTalk(activity, data, getShareData());
                    return true;
                }
        }).show();
    }

    @Override
    public void excute(final Activity activity, final MineGroupEntity group) {
        View shareView = this.getContentView(activity);
        new GmqCommitDialog(activity).setContent(shareView).
            setCancelText(activity.getString(R.string.gmq_cancel), null).
            setOkText(activity.getString(R.string.gmq_ok), new GmqCommitDialog.ActionCallBack() {
                @Override
                public boolean onAction() {
                    shareGroupAndJumpToTalk(activity, group , getShareData());
                    return true;
                }
        }).show();
    }  
    
    protected View getContentView(Context context) {
        // The layout is inflated with no parent, so the attributes on its root view are not
        // applied until the dialog adds the view.
        View shareView = LayoutInflater.from(context).inflate(R.layout.talk_item_goods_share, null);
        TextView titleTxt   = (TextView) shareView.findViewById(R.id.title);
        ImageView iconImg   = (ImageView) shareView.findViewById(R.id.icon);
        TextView msgTxt     = (TextView) shareView.findViewById(R.id.message);
        
        titleTxt.setText(context.getString(R.string.talk_goods));
        // A null description or icon is skipped, which leaves whatever text or image the layout
        // already defines.
        if(_goodsDesc != null) {
            msgTxt.setText(_goodsDesc);
        }
        if(_goodsIcon != null) {
            showImage(context, iconImg, _goodsIcon);
        }
        
        return shareView;
    }
    
    private void showImage(Context context, ImageView iconImg, String url) {
        // The image is loaded by BitmapLoader straight into iconImg, in the "type_rect" mode.
        BitmapLoader.execute(url, iconImg, "type_rect");
    }
    
    protected TalkShareData getShareData() {
        // The goods id is turned into an internal URL, and it is paired with the same icon and
        // description the preview showed, so the message matches what the sender confirmed.
        String shareUrl = ActivityURIJumper.getInternalGoodsUrl(this._goodsId);
        TalkShareData shareData = TalkShareData.create(shareUrl, this._goodsIcon, _goodsDesc);

        return shareData;
    }
}
