/*
 * Shares a hairstyle item with a friend or a group. For a friend, excute builds a preview card
 * from the title, HTML content and icon and shows it in a GmqCommitDialog. Only when OK is pressed
 * does it pass getShareData's TalkShareData to the inherited shareFriendAndJumpToTalk. Group
 * sharing goes straight to the base class. The four fields are set once in the constructor and
 * read by both the preview and the payload, so the card and the sent message describe the same
 * item.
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

public class SendHairStyleCommand extends AbsShareCommand{

    private static final long serialVersionUID = 1L;
    private String hairId;
    private String hairIcon;
    private String hairShareTitle;
    private String hairShareContent;

    /**
     * Argument order is id, title, content, icon. Some other share commands put the icon second,
     * so check call sites when changing either.
     */
    public SendHairStyleCommand(String hairId, String hairShareTitle,
            String hairShareContent, String hairIcon) {
        this.hairId = hairId;
        this.hairIcon = hairIcon;
        this.hairShareTitle = hairShareTitle;
        this.hairShareContent = hairShareContent;
    }
    
    @Override
    public void excute(final Activity activity, final AddressBookData data) {

        // The preview is built first because the dialog needs it as content. The share payload is
        // only created inside the OK callback, so cancelling sends nothing.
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

        // Inflated with a null root, so the layout's own root layout_* attributes are not applied
        // against a parent; the view is handed detached to the dialog.
        View contentView = LayoutInflater.from(context).inflate(R.layout.common_share_webview_around_layout, null);

        TextView titleText = (TextView) contentView.findViewById(R.id.share_item_around_title_text);
        ImageView headImage = (ImageView) contentView.findViewById(R.id.share_item_around_content_image);
        TextView contentText = (TextView) contentView.findViewById(R.id.share_item_around_content_text);

        titleText.setText(hairShareTitle);
        // The content is parsed as HTML, so tags render as formatting rather than raw text. A null
        // content leaves the text view with its layout default.
        if (hairShareContent != null) {
            contentText.setText(Html.fromHtml(hairShareContent));
        }
        // Without an icon the image view keeps whatever the layout gives it; no load is started.
        if(hairIcon != null)
            showImage(context, headImage, hairIcon);

        return contentView;

    }
    
    private void showImage(Context context, ImageView image, String url) {

        BitmapLoader.execute(url, image, "type_rect");
    }
    
    @Override
    protected TalkShareData getShareData() {
      
        // The link is built from both hairId and hairShareContent, so changing the content string
        // also changes the generated detail URL.
        TalkShareData shareData = TalkShareData.create(
                ActivityURIJumper.getInternalHairStyleDetailUrl(hairId, hairShareContent), 
                hairIcon, 
                hairShareTitle, 
                hairShareContent
                );
        
        return shareData;
    }
    
    @Override
    public boolean isGroupEnable() {
        return true;
    }
    
}
