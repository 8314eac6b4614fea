/*
 * Shares a live item with a single friend. excute shows a preview card, made from the title, HTML
 * content and icon, in a GmqCommitDialog. On OK it passes the TalkShareData from getShareData to
 * the inherited shareFriendAndJumpToTalk. There is no group excute override in this class, and
 * isGroupEnable reports false.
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
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.libs.addressBook.AddressBookData;

public class SendLiveCommand extends AbsShareCommand {

    private static final long serialVersionUID = 1L;
    private String id;
    private String icon;
    private String title;
    private String content;
    
    /**
     * Order here is id, icon, title, content, unlike several sibling commands that take the icon
     * last; a swapped call compiles silently since all are strings.
     */
    public SendLiveCommand(String id, String icon, String title, String content) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.content = content;
    }
    
    @Override
    protected View getContentView(Context context) {
        // Inflated without a parent so the card can be given to the dialog as its content.
        View contentView = LayoutInflater.from(context).inflate(R.layout.common_share_webview_around_layout, null);

        TextView titleText = (TextView) contentView.findViewById(R.id.share_item_around_title_text);
        ImageView headImage = (ImageView) contentView.findViewById(R.id.share_item_around_content_image);
        TextView contentText = (TextView) contentView.findViewById(R.id.share_item_around_content_text);

        titleText.setText(title);
        // The content is rendered as HTML; null content leaves the text view untouched.
        if (content != null) {
            contentText.setText(Html.fromHtml(content));
        }
        if(icon != null)
            showImage(context, headImage, icon);

        return contentView;
    }
    
    private void showImage(Context context, ImageView image, String url) {

        BitmapLoader.execute(url, image, "type_rect");
    }
    
    @Override
    protected TalkShareData getShareData() {
      
        // The link comes from the id alone; the icon, title and content travel alongside it as
        // display data.
        TalkShareData shareData = TalkShareData.create(
                ActivityURIJumper.getInternalLiveUrl(id), 
                icon, 
                title, 
                content
                );
        
        return shareData;
    }
    
    @Override
    public void excute(final Activity activity, final AddressBookData data) {

        // The card is built before the dialog, and the payload only on OK, so cancelling sends
        // nothing.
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
    public boolean isGroupEnable() {
        // Returns false, unlike the hairstyle, heart hole, medal, picture and topic commands.
        return false;
    }
    
}
