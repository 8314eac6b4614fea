/*
 * Builds one reusable list row showing that a friend created or followed a topic, with the user's
 * avatar, level, online mark, action label, time and the topic's picture, title, counts and
 * smiley-parsed description. renderView stores the entity, fills each field and sizes the user
 * name so it cannot push the action label and time off screen. getMaxNameWidth subtracts the pixel
 * widths of the other items in that line from the screen width, using getTextWidth and
 * translateTextSize to measure text, and renderNameVeiw clamps the name to that budget. Only the
 * avatar responds to taps.
 */
package com.obrabex.apps.guimiquan.mine.friend.active;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.smile.SmileTextView;

public class FriendActiveTopicView implements View.OnClickListener{
    
    private UserActiveItemEntity<TopicItemEntity> _entity;
    private Context _context;
    private View _view;
    private ImageView _userIconImg;
    private ImageView _userLevelImg;
    private ImageView _userOnlineImg;
    private TextView _userNameTxt;
    private TextView _actionTxt;
    private TextView _timeTxt;
    
    private ImageView _topicImg;
    private TextView _topicNameTxt;
    private SmileTextView _topicContentTxt;
    private TextView _topicFocusNumTxt;
    private TextView _topicFollowNumTxt;

    public FriendActiveTopicView(Context context, ViewGroup parent){
        this._context = context;
        initView(parent);
    }
    
    private void initView(ViewGroup parent){
        // Inflated once with attachToRoot false; renders reuse this view and the caller attaches
        // it.
        _view = LayoutInflater.from(_context).inflate(R.layout.item_friend_active_topic, parent, false);
        _userIconImg = (ImageView)_view.findViewById(R.id.item_friend_active_topic_userIconImg);
        _userLevelImg = (ImageView)_view.findViewById(R.id.item_friend_active_topic_userLevelImg);
        _userOnlineImg = (ImageView)_view.findViewById(R.id.item_friend_active_topic_userOnlineImg);
        _userNameTxt = (TextView)_view.findViewById(R.id.item_friend_active_topic_userNameTxt);
        _actionTxt = (TextView)_view.findViewById(R.id.item_friend_active_topic_actionTxt);
        _timeTxt = (TextView)_view.findViewById(R.id.item_friend_active_topic_timeTxt);
        
        _topicImg = (ImageView)_view.findViewById(R.id.item_friend_active_topic_topicImg);
        _topicNameTxt = (TextView)_view.findViewById(R.id.item_friend_active_topic_topicNameTxt);
        _topicContentTxt = (SmileTextView)_view.findViewById(R.id.item_friend_active_topic_topicContentTxt);
        _topicFocusNumTxt = (TextView)_view.findViewById(R.id.item_friend_active_topic_topicFocusNumTxt);
        _topicFollowNumTxt = (TextView)_view.findViewById(R.id.item_friend_active_topic_topicFollowNumTxt);
        
        // The smiley parser is bound once here; renderView calls showSmile after each setText so
        // new content is parsed.
        _topicContentTxt.bindSmileParser(SmileBusiness.getSmileParser(_context));
        _userIconImg.setOnClickListener(this);
    }
    
    public View renderView(UserActiveItemEntity<TopicItemEntity> entity){
        _entity = entity;
        setUserPic(_userIconImg, entity.getActiveUser().getIcon());
        _userLevelImg.setBackgroundResource(UserLevel.getLevImageSourse(entity.getActiveUser().getLevel()));
        _userOnlineImg.setVisibility(entity.getActiveUser().isOnline() ? View.VISIBLE : View.GONE);
        
        String time_string = GmqTimeUtil.getGmqTimeStringBysecRule2(entity.getActiveTime());
        _timeTxt.setText(time_string);
        // Active type 1 shows the create label; any other value shows the follow label.
        if (entity.getActiveType() == 1) {
            _actionTxt.setText("创建了圈子");
        } else {
            _actionTxt.setText("关注了圈子");
        }
        
        // The width budget is measured with the create label's text for both action types.
        renderNameVeiw(entity.getActiveUser().getShowName(), getMaxNameWidth("创建了圈子",time_string));
        setTopicPic(_topicImg, entity.getPassiveObject().getTopicImg());
        _topicNameTxt.setText(entity.getPassiveObject().getTopicTitle());
        _topicFocusNumTxt.setText(GmqUtil.convertNumberToThousand(entity.getPassiveObject().getFocuses()));
        _topicFollowNumTxt.setText(GmqUtil.convertNumberToThousand(entity.getPassiveObject().getFollows()));
        
        _topicContentTxt.setText(entity.getPassiveObject().getContent());
        _topicContentTxt.showSmile();
        
        return _view;
    }
    
    /**
     * 约束username的长度，使其当长文本不能铺满屏幕布局错乱
     * @param name
     * @param maxWidth
     */
    private void renderNameVeiw(String name, int maxWidth){
        // Width is reset to WRAP_CONTENT first so a fixed width from the previous render is
        // dropped before the new name is set.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _userNameTxt.getLayoutParams();
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        _userNameTxt.setLayoutParams(params);
        _userNameTxt.setText(name);
        float mtextSize = _context.getResources().getDimension(R.dimen.normal_font_size);
        // The budget test measures with the normal_font_size dimension, while the narrow case
        // below measures with the view's own paint and adds its compound padding.
        int textWidth = getTextWidth(name, mtextSize);
        // Example: a name measuring 400px with a 300px budget is clamped to 300px; one of 120px
        // gets its measured width plus the view's padding.
        if(textWidth > maxWidth){
            _userNameTxt.setWidth(maxWidth);
        }else{
            _userNameTxt.setWidth((int) Math.ceil(_userNameTxt.getPaint().measureText(name))
                    + _userNameTxt.getCompoundPaddingLeft() + _userNameTxt.getCompoundPaddingRight());
        }
    }
    
    /**
     * Each `-=` with a float result truncates back to int, step by step. For example, on a 1080px
     * screen at density 3, the fixed 32 and 10 entries remove 96px and 30px, and the margins,
     * padding, label width and time width are subtracted as well.
     */
    private int getMaxNameWidth(String activeString, String timeString){
        int screenWidth = DeviceInfo.getScreenWidth(_context);
        Resources res = _context.getResources(); 
        screenWidth -=   res.getDimension(R.dimen.normal_margin);
        screenWidth -=   32 * DeviceInfo.getDensity(_context);
        screenWidth -=   res.getDimension(R.dimen.small_margin); 
        screenWidth -=   getTextWidth(activeString, res.getDimension(R.dimen.friend_active_topic_actionbutton_text_size));
        screenWidth -=   res.getDimension(R.dimen.small_margin);
        // The time text is measured at 9sp converted to pixels, not at a dimension resource.
        screenWidth -=   getTextWidth(timeString, translateTextSize(9));
        screenWidth -=   10 * DeviceInfo.getDensity(_context);
        screenWidth -=   res.getDimension(R.dimen.friend_active_topic_item_timeTxt_paddingright); 
        screenWidth -=   res.getDimension(R.dimen.small_margin);
        return screenWidth;
    }

    /**
     * Sums the per-character widths; because sum is an int, each addition truncates, so three
     * characters of 10.6px give 30 rather than 31.8. An empty string gives 0.
     */
    private int getTextWidth(String text, float mtextSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(mtextSize);
        float[] widths = new float[text.length()];
        int size = textPaint.getTextWidths(text.toCharArray(), 0, text.length(), widths);
        int sum = 0;
        for(int i=0 ; i < size ;i++){
            sum +=widths[i];
        }
        return sum;
    }
    
    /**
     * Converts sp to pixels with the display metrics, falling back to system resources when
     * _context is null; for example 9sp at a scaled density of 3 gives 27px.
     */
    private float translateTextSize(int sp) {
        Resources r;
        if (_context == null) {
            r = Resources.getSystem();
        } else {
            r = _context.getResources();
        }
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                r.getDisplayMetrics());
        return px;
    }
    
    private void setUserPic(ImageView imgView, String url){
        BitmapLoader.execute(url, imgView, "type_circle");
    }
    
    private void setTopicPic(ImageView imgView, String url) {
        // The topic image URL is turned into its original form first, then a sized variant is
        // requested before loading with the round topic style.
        String oriUrl = GmqUrlUtil.getQiNiuOriginalUrl(url);
        String finalUrl = GmqUrlUtil.getSizeUrl(oriUrl,
                1);
        BitmapLoader.execute(finalUrl, imgView, "type_topic_round");
    }
    
    public View getView(){
        return _view;
    }

    @Override
    public void onClick(View v) {
        // Only the avatar has a listener, and taps before the first render are ignored because
        // _entity is still null.
        if(null != _entity){
            if (v.getId() == R.id.item_friend_active_topic_userIconImg){
                ActivityJump.startActivityToZoneMain(_context, _entity.getActiveUser().getId(), 0,
                        _entity.getActiveUser().getUserStatus());
            }
        }
    }
}
