/*
 * Header for a live stream showing the anchor's avatar, name, status text, viewer count, a loading
 * animation, a follow button and a close button. render stores the anchor id, loads the avatar,
 * sets the name, hides the follow button when the anchor is the signed-in user per MineInfoModel
 * and otherwise applies the follow state, and wires avatar taps to the OwnerAvatarClickListener.
 * The viewer count lives in a field, so updateAudienceCntView sets a base that addOneAudience and
 * removeOneAudience then adjust one at a time. Follow and close clicks go to listeners supplied by
 * the caller.
 */
package com.obrabex.apps.guimiquan.live.userintereact;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;

import java.util.Locale;

public class LiveOwnerView extends RelativeLayout {
    private static final String TAG = LiveOwnerView.class.getSimpleName();
    private ImageView ownerImgv;
    private TextView nameTxt;
    private TextView stateTxt;
    private TextView audienceTxt;
    private ImageView loadingImgv;
    private FrameLayout focusLayout;
    private TextView focusTxt;
    private ImageView closeImgv;

    private String uid;
    /**
     * Current viewer count behind audienceTxt; starts at 0 until updateAudienceCntView sets it.
     */
    private int audienceNum;

    private OwnerAvatarClickListener avatarClickListener;

    public LiveOwnerView(Context context) {
        super(context);
        init();
    }

    public LiveOwnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveOwnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.live_owner_layout,this,true);

        ownerImgv = (ImageView) findViewById(R.id.owner_avatar_imgv);
        nameTxt = (TextView) findViewById(R.id.owner_name_txt);
        stateTxt = (TextView) findViewById(R.id.owner_status_txt);
        audienceTxt = (TextView) findViewById(R.id.owner_count_txt);
        loadingImgv = (ImageView) findViewById(R.id.owner_loading_imgv);

        focusLayout = (FrameLayout) findViewById(R.id.owner_focus_layout);
        focusTxt = (TextView) findViewById(R.id.owner_focus_txt);

        closeImgv = (ImageView) findViewById(R.id.owner_close_btn);
    }

    public boolean isShowFocused(){
        // The follow state is read back from the label text, so it is true only after
        // updateFocus(true) set the followed label.
        return focusTxt.getText().toString().trim().equals("已关注");
    }

    public void setAvatarClickListener(OwnerAvatarClickListener listener){
        avatarClickListener = listener;
    }

    public void setCloseClickListener(OnClickListener listener){
        closeImgv.setOnClickListener(listener);
    }

    public void setFocusClickListener(OnClickListener listener){
        focusLayout.setOnClickListener(listener);
    }

    public void updateStateMsg(String msg){
        stateTxt.setText(msg);
    }

    public void updateAudienceCntView(int audienceNum){
        this.audienceNum = audienceNum;
        // The count is formatted with Locale.CHINA digits before the suffix; for example
        // updateAudienceCntView(5) then addOneAudience shows 6.
        audienceTxt.setText(String.format(Locale.CHINA,"%d人观看",audienceNum));
    }

    public void addOneAudience() {
        audienceNum++;
        audienceTxt.setText(String.format(Locale.CHINA,"%d人观看",audienceNum));

    }

    public void removeOneAudience() {
        audienceNum--;
        // Clamps at zero: a count of 0 followed by a removal gives -1, which is raised back to 0.
        audienceNum = Math.max(audienceNum, 0);
        audienceTxt.setText(String.format(Locale.CHINA,"%d人观看",audienceNum));
    }

    public void updateLoadingView(boolean isShow) {
        if(isShow){
            showLoadingView();
        } else{
            hideLoadingView();
        }
    }

    /**
     * Null until render has been called.
     */
    public String getAnchoerId() {
        return uid;
    }

    public String getAnchorName(){
        return nameTxt.getText().toString();
    }

    public void render(final LiveOwnerInfo ownerInfo) {
        uid = ownerInfo.id;
        BitmapLoader.execute(ownerInfo.avatar, ownerImgv, "type_circle_head");

        nameTxt.setText(ownerInfo.name);

        // A null id counts as another user, so the follow button is shown.
        if (null != ownerInfo.id && ownerInfo.id.equals(MineInfoModel.instance().getUid())) {
            focusLayout.setVisibility(GONE);
        } else {
            focusLayout.setVisibility(VISIBLE);
            updateFocus(ownerInfo.isFocus);
        }

        ownerImgv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check here, so setAvatarClickListener must be called before the avatar
                // can be tapped.
                avatarClickListener.onAvatarClick(ownerInfo.id);
            }
        });
    }

    public void updateFocus(boolean isFocused){
        if(isFocused){
            focusLayout.setBackgroundResource(R.drawable.live_owner_focus_ok_shape);
            focusTxt.setText("已关注");

            Drawable drawable = getResources().getDrawable(R.drawable.live_focused_icon);
            // setCompoundDrawables draws nothing unless bounds are set, hence the intrinsic-size
            // bounds on both branches.
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            focusTxt.setCompoundDrawables(drawable,null,null,null);
        } else{
            focusLayout.setBackgroundResource(R.drawable.live_owner_focus_shape);
            focusTxt.setText("关注");

            Drawable drawable = getResources().getDrawable(R.drawable.live_focus_icon);
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            focusTxt.setCompoundDrawables(drawable,null,null,null);
        }
    }

    private void showLoadingView(){
        loadingImgv.setVisibility(VISIBLE);
        startLoadingAnim();
    }

    private void hideLoadingView(){
        loadingImgv.setVisibility(GONE);
        stopLoadingAnim();
    }

    private void startLoadingAnim(){
        // Relies on the loading image's background being an AnimationDrawable; any other
        // background makes this cast throw.
        AnimationDrawable anim = (AnimationDrawable) loadingImgv.getBackground();
        anim.start();
    }

    private void stopLoadingAnim(){
        AnimationDrawable anim = (AnimationDrawable) loadingImgv.getBackground();
        // Stops only a running animation, so hiding an already hidden loader is harmless.
        if(anim.isRunning()){
            anim.stop();
        }
    }

    public interface OwnerAvatarClickListener{
        void onAvatarClick(String uid);
    }

    /**
     * Anchor data for render; the three-argument constructor leaves isFocus false, so the follow
     * button shows as not followed.
     */
    public static class LiveOwnerInfo{
        private String id;
        private String name;
        private String avatar;
        private boolean isFocus;

        public LiveOwnerInfo(String id, String name, String avatar) {
            this.id = id;
            this.name = name;
            this.avatar = avatar;
        }

        public LiveOwnerInfo(String id, String name, String avatar, boolean isFocus) {
            this.id = id;
            this.name = name;
            this.avatar = avatar;
            this.isFocus = isFocus;
        }
    }
}
