/*
 * Shares a topic with a friend or a group. For a friend, excute shows a GmqCommitDialog holding a
 * preview card from the topic title, description and icon. On OK it sends getShareData's
 * TalkShareData through the inherited shareFriendAndJumpToTalk. Group sharing is delegated to the
 * base class. Unlike its sibling commands, this one shows the description as plain text, not
 * parsed HTML.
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

public class SendTopicCommand extends AbsShareCommand {

    private static final long serialVersionUID = 1L;

    private String _topicId;
    private String _topicTitle;
    private String _topicDesc;
    private String _topicIcon;

    /**
     * Order is id, title, description, icon; all four are strings, so a swapped argument still
     * compiles.
     */
    public SendTopicCommand(String topicId, String topicTitle,
            String topicDesc, String topicIcon) {
        this._topicId = topicId;
        this._topicTitle = topicTitle;
        this._topicDesc = topicDesc;
        this._topicIcon = topicIcon;
    }

    @Override
    public void excute(final Activity activity, final AddressBookData data) {

        // The preview exists before the dialog is shown; the payload is only built on OK, so
        // cancel sends nothing.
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

        // A null root leaves the card detached, ready to be set as dialog content.
        View contentView = LayoutInflater.from(context).inflate(R.layout.common_share_webview_around_layout, null);

        TextView titleText = (TextView) contentView.findViewById(R.id.share_item_around_title_text);
        ImageView headImage = (ImageView) contentView.findViewById(R.id.share_item_around_content_image);
        TextView contentText = (TextView) contentView.findViewById(R.id.share_item_around_content_text);

        titleText.setText(_topicTitle);
        // Set as plain text: any HTML tags in the description appear literally, unlike the
        // Html.fromHtml rendering in sibling commands.
        if (_topicDesc != null) {
            contentText.setText(_topicDesc);
        }
        // With no icon, no image load is started and the layout's default image stays.
        if(_topicIcon != null)
            showImage(context, headImage, _topicIcon);

        return contentView;

    }

    private void showImage(Context context, ImageView image, String url) {

        BitmapLoader.execute(url, image, "type_rect");
    }
    
    @Override
    protected TalkShareData getShareData() {
      
        // The link is built from the topic id alone; the icon, title and description ride along as
        // display data.
        TalkShareData shareData = TalkShareData.create(
                ActivityURIJumper.getInternalTopicUrl(_topicId),
                _topicIcon, 
                _topicTitle, 
                _topicDesc
                );
        
        return shareData;
    }
    
    @Override
    public boolean isGroupEnable() {
        return true;
    }
    
}
