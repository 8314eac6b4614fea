/*
 * Shares a pregnancy wiki entry with a friend. excute builds a preview card from the title, HTML
 * content and icon, shows it in a GmqCommitDialog, and on OK passes getShareData's TalkShareData
 * to the inherited shareFriendAndJumpToTalk. A group excute override exists and delegates to the
 * base class, yet isGroupEnable reports false. The four fields are fixed at construction and read
 * by both the card and the payload.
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

public class SendPregnancyWikiCommand extends AbsShareCommand {

    private static final long serialVersionUID = 1L;
    private String id;
    private String icon;
    private String title;
    private String content;

    /**
     * Order is id, icon, title, content, matching the live command rather than the commands that
     * take the icon last.
     */
    public SendPregnancyWikiCommand(String id, String icon, String title,
            String content) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.content = content;
    }

    @Override
    public void excute(final Activity activity, final AddressBookData data) {

        // The card is built before the dialog; the payload is built only in the OK callback, so
        // cancelling sends nothing.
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
        // Delegates unchanged to the base implementation, even though isGroupEnable below returns
        // false.
        super.excute(activity, group);
    }

    @Override
    protected View getContentView(Context context) {

        // Inflated with no parent so the card is returned detached for the dialog.
        View contentView = LayoutInflater.from(context).inflate(R.layout.common_share_webview_around_layout, null);

        TextView titleText = (TextView) contentView.findViewById(R.id.share_item_around_title_text);
        ImageView headImage = (ImageView) contentView.findViewById(R.id.share_item_around_content_image);
        TextView contentText = (TextView) contentView.findViewById(R.id.share_item_around_content_text);

        titleText.setText(title);
        // Content is treated as HTML; null content leaves the text view as inflated.
        if (content != null) {
            contentText.setText(Html.fromHtml(content));
        }
        if(icon != null)
            showImage(context, headImage, icon);

        return contentView;

    }
    
    private void showImage(Context context, ImageView image, String url) {

        // Loads the icon into the card image with the "type_rect" option.
        BitmapLoader.execute(url, image, "type_rect");
    }
    
    @Override
    protected TalkShareData getShareData() {
      
        // The link depends only on the id; the other fields are display data for the shared
        // message.
        TalkShareData shareData = TalkShareData.create(
                ActivityURIJumper.getInternalPregnancyWikiUrl(id),
                icon, 
                title, 
                content
                );
        
        return shareData;
    }

    @Override
    public boolean isGroupEnable() {
        return false;
    }
    
}
