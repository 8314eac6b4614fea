/*
 * Shares one shop into a friend or group talk behind the same confirm flow that is used for goods.
 * Each excute overload shows a preview in a commit dialog, and only on ok does it build the
 * payload and call the inherited share-and-jump method for its target. The shop id, description
 * and icon set in the constructor are the only state. The id feeds the link, while the description
 * and the icon feed both the preview and the payload.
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

public class SendShopCommand extends AbsShareCommand {
    private static final long   serialVersionUID    = 1L;
    
    /**
     * Used only to build the internal shop link; it is never displayed.
     */
    private String  _shopId;
    private String  _shopDesc;
    private String  _shopIcon;
    
    public SendShopCommand(String shopId, String shopDesc, String shopIcon) {
        this._shopId    = shopId;
        this._shopDesc  = shopDesc;
        this._shopIcon  = shopIcon;
    }

    @Override
    public boolean isGroupEnable() {
        // Always true, so groups as well as friends can be picked as targets for a shop share.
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
                    // Runs only on ok, and getShareData is called at that point rather than when
                    // the dialog is built.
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
        // This reuses the goods share layout, and only the title differs, so both commands render
        // an identical card shape.
        View shareView = LayoutInflater.from(context).inflate(R.layout.talk_item_goods_share, null);
        TextView titleTxt   = (TextView) shareView.findViewById(R.id.title);
        ImageView iconImg   = (ImageView) shareView.findViewById(R.id.icon);
        TextView msgTxt     = (TextView) shareView.findViewById(R.id.message);
        
        // The title is set here by resource id, while the goods command resolves its title string
        // first; the visible result is the same.
        titleTxt.setText(R.string.talk_shop);
        // A null description or icon is skipped, so the layout's own defaults stay in place.
        if(_shopDesc != null) {
            msgTxt.setText(_shopDesc);
        }
        if(_shopIcon != null) {
            showImage(context, iconImg, _shopIcon);
        }
        
        return shareView;
    }
    
    private void showImage(Context context, ImageView iconImg, String url) {
        // Rectangular-mode load of the shop icon into iconImg through BitmapLoader.
        BitmapLoader.execute(url, iconImg, "type_rect");
    }
    
    protected TalkShareData getShareData() {
        // The shop id becomes an internal URL, and the payload carries the icon and description
        // that were shown in the preview.
        String shareUrl = ActivityURIJumper.getInternalShopUrl(this._shopId);
        TalkShareData shareData = TalkShareData.create(shareUrl, this._shopIcon, _shopDesc);

        return shareData;
    }
}
