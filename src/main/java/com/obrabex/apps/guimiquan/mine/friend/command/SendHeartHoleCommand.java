/*
 * Shares a "heart hole" item with a friend or a group. For a friend, excute shows a
 * GmqCommitDialog whose content is a preview card made from the stored title, HTML content and
 * icon. On OK it hands getShareData's TalkShareData to the inherited shareFriendAndJumpToTalk.
 * Group sharing is delegated unchanged to the base class. The fields are fixed at construction and
 * shared by the preview and the payload.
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

public class SendHeartHoleCommand extends AbsShareCommand {

    private static final long serialVersionUID = 1L;
    private String heartIcon;
    private String heartShartTitle;
    private String heartShareContent;
    private String heartId;
    
    /**
     * Parameters arrive as id, title, content, icon; the fields are stored under the same names,
     * including the heartShartTitle spelling.
     */
    public SendHeartHoleCommand(String heartId, String heartShartTitle,
            String heartShareContent, String heartIcon) {
        this.heartId = heartId;
        this.heartShartTitle = heartShartTitle;
        this.heartShareContent = heartShareContent;
        this.heartIcon = heartIcon;
    }

    @Override
    public void excute(final Activity activity, final AddressBookData data) {

        View contentView = getContentView(activity);

        // Cancel gets a null action, and the share payload is only built in the OK callback, so
        // dismissing the dialog sends nothing.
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

        // Null root: the card is returned detached, ready to be placed inside the dialog.
        View contentView = LayoutInflater.from(context).inflate(R.layout.common_share_webview_around_layout, null);

        TextView titleText = (TextView) contentView.findViewById(R.id.share_item_around_title_text);
        ImageView headImage = (ImageView) contentView.findViewById(R.id.share_item_around_content_image);
        TextView contentText = (TextView) contentView.findViewById(R.id.share_item_around_content_text);

        titleText.setText(heartShartTitle);
        // HTML tags in the content render as formatting; with null content the text view stays as
        // inflated.
        if (heartShareContent != null) {
            contentText.setText(Html.fromHtml(heartShareContent));
        }
        if(heartIcon != null)
            showImage(context, headImage, heartIcon);

        return contentView;

    }

    private void showImage(Context context, ImageView image, String url) {

        // Loads the icon URL into the card's image view with the "type_rect" option.
        BitmapLoader.execute(url, image, "type_rect");
    }
    
    @Override
    protected TalkShareData getShareData() {
        
              
        // Unlike the hairstyle share, the link here depends on heartId alone, so title or content
        // edits do not change the URL.
        TalkShareData shareData = TalkShareData.create(
                ActivityURIJumper.getInternalHeartUrl(heartId), 
                heartIcon, 
                heartShartTitle, 
                heartShareContent
                );
        
        return shareData;
    }
    
    @Override
    public boolean isGroupEnable() {
        return true;
    }
}
