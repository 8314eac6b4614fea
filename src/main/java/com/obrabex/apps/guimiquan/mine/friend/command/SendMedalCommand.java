/*
 * Shares a medal with a friend or a group. For a friend, excute shows a GmqCommitDialog holding a
 * preview card built from the medal title, HTML description and icon. On OK it sends
 * getShareData's TalkShareData through the inherited shareFriendAndJumpToTalk. Group sharing is
 * left to the base class. All five fields are set in the constructor and read by both the card and
 * the payload.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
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

public class SendMedalCommand extends AbsShareCommand {

    private static final long serialVersionUID = 1L;
    private String medalId;
    /**
     * Kept separately from medalId because the detail link needs both values.
     */
    private String medalUid;
    private String medalTitle;
    private String medalIcon;
    private String medalDesc;

    /**
     * Parameter order is id, uid, title, icon, description; all are strings, so a swapped argument
     * still compiles.
     */
    public SendMedalCommand(String medalId, String medalUid,
            String medalTitle, String medalIcon, String medalDesc) {
        this.medalId = medalId;
        this.medalUid = medalUid;
        this.medalTitle = medalTitle;
        this.medalIcon = medalIcon;
        this.medalDesc = medalDesc;
    }

    @Override
    public void excute(final Activity activity, final AddressBookData data) {

        // The preview is created up front for the dialog, while the payload waits for the OK
        // callback; cancel carries a null action and sends nothing.
        View contentView = getContentView(activity);

        GmqCommitDialog dialog = new GmqCommitDialog(activity);
        dialog.setContent(contentView);
        dialog.setCancelText(activity.getString(R.string.widget_cancel), null).setOkText(activity.getString(R.string.ok), new GmqCommitDialog.ActionCallBack() {
            @Override
            public boolean onAction() {
            	shareFriendAndJumpToTalk(activity, data, getShareData());
                return true;
            }
        });
        dialog.show();

    }

    @Override
    public void excute(Activity activity, final MineGroupEntity group) {
        super.excute(activity, group);
    }

    @Override
    protected View getContentView(Context context) {

        // Null root keeps the inflated card detached for the dialog.
        View contentView = LayoutInflater.from(context).inflate(R.layout.common_share_webview_around_layout, null);

        TextView titleText = (TextView) contentView.findViewById(R.id.share_item_around_title_text);
        ImageView headImage = (ImageView) contentView.findViewById(R.id.share_item_around_content_image);
        TextView contentText = (TextView) contentView.findViewById(R.id.share_item_around_content_text);

        titleText.setText(medalTitle);
        // medalDesc fills the content slot and is parsed as HTML; when it is null the text view
        // keeps its layout default.
        if (medalDesc != null) {
            contentText.setText(Html.fromHtml(medalDesc));
        }
        // A missing icon skips the image load entirely.
        if(medalIcon != null)
            showImage(context, headImage, medalIcon);

        return contentView;

    }
    
    private void showImage(Context context, ImageView image, String url) {

        BitmapLoader.execute(url, image, "type_rect");
    }
    
    @Override
    protected TalkShareData getShareData() {
      
        // The link is built from medalId together with medalUid, while medalDesc is passed as the
        // share content.
        TalkShareData shareData = TalkShareData.create(
                ActivityURIJumper.getInternalMedalDetailUrl(medalId, medalUid), 
                medalIcon, 
                medalTitle, 
                medalDesc
                );
        
        return shareData;
    }
    
    @Override
    public boolean isGroupEnable() {
        return true;
    }

}
