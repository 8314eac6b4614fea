/*
 * Renders one live-show row from a layout with the author's name, status, audience count, post
 * time, description, avatar and cover. A row can be filled in two ways. render() copies fields
 * from a flat render entity and sends clicks to that entity's listeners. setData() reads the
 * nested author and brief entities of the base class's item, and a tap on the avatar opens the
 * author's zone. Both paths size the cover to the row's width, and both need onCreate() to inflate
 * the layout and look up the views first.
 */
package com.obrabex.apps.guimiquan.live.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.LiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.util.DeviceInfo;

public class LiveItemView extends BaseItemView<LiveItemEntity> implements CommonItemView<LivetItemRenderEntity> {

    private TextView nameTxt;
    private TextView timeTxt;
    private TextView statusTxt;
    private TextView audienceNumTxt;
    private ImageView avatarImageView;
    private ImageView coverImageView;
    private TextView descTxt;

    public LiveItemView(Activity activity, String track, ViewGroup viewGroup) {
        super(activity, track, viewGroup);
    }

    /**
     * The ViewGroup's context must be an Activity, or the cast throws; the track is left empty.
     */
    public LiveItemView(ViewGroup viewGroup) {
        super((Activity)viewGroup.getContext(), "", viewGroup);
    }

    private void findView() {
        nameTxt = (TextView)contentView.findViewById(R.id.titleTxt);
        timeTxt = (TextView)contentView.findViewById(R.id.timeTxt);
        avatarImageView = (ImageView)contentView.findViewById(R.id.headImgView);
        audienceNumTxt = (TextView)contentView.findViewById(R.id.audienceNumTxt);
        statusTxt = (TextView)contentView.findViewById(R.id.statusTxt);
        coverImageView = (ImageView)contentView.findViewById(R.id.coverImgView);
        descTxt = (TextView)contentView.findViewById(R.id.descTxt);
    }

    @Override
    public void render(final LivetItemRenderEntity renderEntity) {
        nameTxt.setText(renderEntity.getName());
        statusTxt.setText(renderEntity.getStatus());
        audienceNumTxt.setText(renderEntity.getAudienceNum() + "人观看");
        timeTxt.setText(GmqTimeUtil.getGmqPostTimeStringBysec(renderEntity.getTimestamp()));
        descTxt.setText(renderEntity.getDesc());
        BitmapLoader.execute(renderEntity.getAvatar(), avatarImageView, "type_circle_head");
        BitmapLoader.execute(renderEntity.getCover(), coverImageView, "type_no_default_image");
        setupCover();

        // A new click listener is set on every render, so a recycled row always reports the entity
        // it now shows; a null item listener makes the click do nothing.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (renderEntity.getItemClickLietenr() != null) {
                    renderEntity.getItemClickLietenr().onItemClick(renderEntity);
                }
            }
        });

        // The entity's avatar listener is passed on as is, so a null one removes any listener left
        // from an earlier bind.
        avatarImageView.setOnClickListener(renderEntity.getAvatarClickListener());
    }

    /**
     * Height follows width at a fixed ratio: with a 1080 px screen, no padding and 20 px side
     * margins, the width is 1040 and the height is (int)(1040 / 1.7043...) = 610.
     */
    private void setupCover() {
        final double coverRatio = 1.7043478260869565;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)coverImageView.getLayoutParams();
        int screenWidth = DeviceInfo.getScreenWidth(contentView.getContext()) - contentView.getPaddingLeft() - contentView.getPaddingRight()
            - params.leftMargin - params.rightMargin;

        int coverHeight = (int)(screenWidth / coverRatio);
        coverImageView.getLayoutParams().height = coverHeight;
        // Changing the existing params object in place does not trigger a new layout on its own,
        // so the layout is requested here.
        coverImageView.requestLayout();
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.item_live_view);
        // Views can be looked up only after the layout is set, so this order is required.
        findView();
    }

    @Override
    protected void setData() {
        nameTxt.setText(itemEntity.getAuthorEntity().getName());
        statusTxt.setText(itemEntity.getLiveBriefEntity().getState());
        audienceNumTxt.setText(itemEntity.getLiveBriefEntity().getTotalOnline() + "人观看");
        timeTxt.setText(GmqTimeUtil.getGmqPostTimeStringBysec(itemEntity.getTimestamp()));
        descTxt.setText(itemEntity.getLiveBriefEntity().getTitle());
        setupCover();
        BitmapLoader.execute(itemEntity.getAuthorEntity().getIcon(), avatarImageView, "type_circle_head");
        BitmapLoader.execute(itemEntity.getLiveBriefEntity().getCover(), coverImageView, "type_no_default_image");

        // Sets this item view as the avatar's listener, so taps on the avatar reach onClick below.
        avatarImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.headImgView:
                ZoneActivity.startActivityToZoneMain(contentView.getContext(),itemEntity.getAuthorEntity().getId(), 0,itemEntity.getAuthorEntity().getStatus());
                break;
            default:
                break;
        }
    }
}
