/*
 * Builds and fills one feed row for a friend who created or followed a topic, from a
 * UserActiveItemEntity that wraps a TopicItemEntity. The constructor inflates the layout, caches
 * the views and binds a smile parser to the description once. renderView then fills the header,
 * the topic image, title, counts and description. It also sizes the name view so the name fits the
 * width left on the header line. getMaxNameWidth works out that width by taking the widths of the
 * avatar, the gaps, the action text and the time text away from the screen width. renderNameView
 * then caps the name at it. Tapping the avatar opens the user's zone.
 */
package com.obrabex.apps.guimiquan.mine.friend.active.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.smile.SmileTextView;

public class FriendActiveTopicView implements View.OnClickListener{

    private UserActiveItemEntity<TopicItemEntity> _entity;
    private ImageView _userIconImg;
    private ImageView _userLevelImg;
    private ImageView _userOnlineImg;
    private TextView _userNameTxt;
    private TextView _timeTxt;
    private TextView _relationTxt;
    private TextView _actionTxt;
    private ImageView _topicImg;
    private TextView _topicNameTxt;
    private SmileTextView _topicContentTxt;
    private TextView _topicFocusNumTxt;
    private TextView _topicFollowNumTxt;
    private View _view;
    /**
     * Used for inflation, resources, screen metrics and starting the zone activity.
     */
    private Context _context;

    public FriendActiveTopicView(Context context, ViewGroup parent) {
        _context = context;
        initView(parent);
    }

    private void initView(ViewGroup parent) {
        _view = LayoutInflater.from(_context).inflate(R.layout.friend_active_topic_item, parent, false);
        _userIconImg = (ImageView)_view.findViewById(R.id.userIconImg);
        _userLevelImg = (ImageView)_view.findViewById(R.id.levelImg);
        _userOnlineImg = (ImageView)_view.findViewById(R.id.useronlineImg);
        _userNameTxt = (TextView)_view.findViewById(R.id.userNameTxt);
        _actionTxt = (TextView)_view.findViewById(R.id.actionTxt);
        _timeTxt = (TextView)_view.findViewById(R.id.timeTxt);
        _relationTxt = (TextView)_view.findViewById(R.id.friendRelation);
        _topicImg = (ImageView)_view.findViewById(R.id.topicPic);
        _topicNameTxt = (TextView)_view.findViewById(R.id.topicName);
        _topicContentTxt = (SmileTextView)_view.findViewById(R.id.topicDescription);
        _topicFocusNumTxt = (TextView)_view.findViewById(R.id.focusNumTxt);
        _topicFollowNumTxt = (TextView)_view.findViewById(R.id.followNumTxt);
        // The parser is bound once here, so the showSmile call in renderView can convert emoticon
        // codes in the description.
        _topicContentTxt.bindSmileParser(SmileBusiness.getSmileParser(_context));
        _userIconImg.setOnClickListener(this);
    }

    public View renderView(UserActiveItemEntity<TopicItemEntity> activeItem) {
        _entity = activeItem;
        setUserPic(_userIconImg, activeItem.getActiveUser().getIcon());
        _userLevelImg.setBackgroundResource(UserLevel.getLevImageSourse(activeItem.getActiveUser().getLevel()));
        _userOnlineImg.setVisibility(activeItem.getActiveUser().isOnline() ? View.VISIBLE : View.GONE);
        String str = GmqTimeUtil.getGmqTimeStringBysecRule2(activeItem.getActiveTime());
        _timeTxt.setText(str);
        // An active type of 1 shows the created label; every other value shows the followed label.
        if(activeItem.getActiveType() == 1) {
            _actionTxt.setText("创建了圈子");
        } else {
            _actionTxt.setText("关注了圈子");
        }
        // The width cap is always measured against the created label, even when the followed label
        // is shown.
        renderNameView(activeItem.getActiveUser().getShowName(), getMaxNameWidth("创建了圈子", str));
        setTopicPic(_topicImg, activeItem.getPassiveObject().getTopicImg());
        _topicNameTxt.setText(activeItem.getPassiveObject().getTopicTitle());
        _topicFocusNumTxt.setText(GmqUtil.convertNumberToThousand(activeItem.getPassiveObject().getFocuses()));
        _topicFollowNumTxt.setText(GmqUtil.convertNumberToThousand(activeItem.getPassiveObject().getFollows()));
        _topicContentTxt.setText(activeItem.getPassiveObject().getContent());
        // Called after setText so the content that was just set is the text that gets parsed for
        // smileys.
        _topicContentTxt.showSmile();
        FriendActiveRenderer.renderUserRelation(_relationTxt, activeItem.getActiveUser().getRelation());
        return _view;
    }

    // 按文本宽度设置昵称宽度，不超过 maxWidth
    private void renderNameView(String userName, int maxWidth) {
        // The layout width is forced to WRAP_CONTENT so the view's size follows the width set
        // below instead of a width taken from the layout.
        ViewGroup.LayoutParams lp = _userNameTxt.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        _userNameTxt.setLayoutParams(lp);
        _userNameTxt.setText(userName);
        float textSize = _context.getResources().getDimension(R.dimen.friend_active_topic_user_name_txt_size);
        // This measurement uses a fresh TextPaint at the dimen text size, and only decides whether
        // the cap applies.
        int widthTxt = getTextWidth(userName, textSize);
        // Example: a 300px name with a 240px limit is fixed at 240px; a 120px name gets its
        // measured width plus the view's padding.
        if(widthTxt > maxWidth) {
            _userNameTxt.setWidth(maxWidth);
        } else {
            // Under the cap, the view's own paint measures the exact width, rounded up, and the
            // compound paddings are added so the text is not cut off.
            _userNameTxt.setWidth((int) Math.ceil(_userNameTxt.getPaint().measureText(userName))
                    + _userNameTxt.getCompoundPaddingLeft() + _userNameTxt.getCompoundPaddingRight());
        }
    }

    /**
     * The result is screen width minus every fixed part of the header line, in pixels. It is not
     * clamped, so a long time string on a narrow screen can make it very small.
     */
    private int getMaxNameWidth(String actionTxt, String time) {
        int screenWidth = DeviceInfo.getScreenWidth(_context);// 屏幕宽度
        Resources res = _context.getResources();
        int maxWidth = screenWidth;
        // Compound subtraction of a float from the int narrows the result at each step; for
        // example, 1080 minus 40.5 leaves 1039.
        maxWidth -= res.getDimension(R.dimen.friend_active_topic_user_icon_size);  // 用户头像宽度
        // Density-independent sizes are converted by hand; at density 3, 32dp becomes 96px here
        // and 10dp becomes 30px below.
        maxWidth -= 32 * DeviceInfo.getDensity(_context);// 用户头像Padding
        maxWidth -= res.getDimension(R.dimen.friend_active_topic_gap);// 头像和文本框的距离
        maxWidth -= getTextWidth(actionTxt, res.getDimension(R.dimen.friend_active_topic_action_txt_size)); //操作文本宽度
        maxWidth -= res.getDimension(R.dimen.friend_active_topic_gap);// 操作文本和其右侧控件的间距
        // The time text is measured at 9sp, converted to pixels by translateTextSize.
        maxWidth -= getTextWidth(time, translateTextSize(9)); //时间文本宽度
        maxWidth -= 10 * DeviceInfo.getDensity(_context);// 时间文本两侧间隔
        maxWidth -= res.getDimension(R.dimen.friend_active_topic_icon_width);
        maxWidth -= res.getDimension(R.dimen.friend_active_topic_gap);
        return maxWidth;
    }
    /**
     * Sums the per-character widths from getTextWidths. Because width is an int, each += truncates
     * the running total. For example, widths 10.6 and 10.6 give 10 and then 20, not 21.2.
     */
    private int getTextWidth(String text, float textSize) {
        int width = 0;
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        float[] widths = new float[text.length()];
        int count = textPaint.getTextWidths(text.toCharArray(), 0, text.length(), widths);
        for(int i=0; i<count; ++i) {
            width += widths[i];
        }
        return width;
    }

    /**
     * Converts sp to pixels using the context's display metrics, or the system resources when
     * there is no context; at a scaled density of 3, 9sp gives 27px.
     */
    private float translateTextSize(int value) {
        Resources r;
        if (_context == null) {
            r = Resources.getSystem();
        } else {
            r = _context.getResources();
        }
        int unit = TypedValue.COMPLEX_UNIT_SP;
        return TypedValue.applyDimension(unit, value, r.getDisplayMetrics());
    }

    private void setUserPic(final ImageView view, final String picPath){
        BitmapLoader.execute(picPath, view, "type_circle_head");
    }

    private void setTopicPic(final ImageView view, final String picPath){
        // The topic image URL is first turned into its original form, then into size variant 1,
        // and loaded in the rounded topic style.
        BitmapLoader.execute(GmqUrlUtil.getSizeUrl(GmqUrlUtil.getQiNiuOriginalUrl(picPath), 1), view, "type_topic_round");
    }

    @Override
	public void onClick(View v) {
		// Clicks that come before the first renderView are ignored.
		if(_entity == null) {
            return;
        }
		if(v.getId() == R.id.userIconImg){
			ZoneActivity.startActivityToZoneMain(_context, _entity.getActiveUser().getId(), 0, _entity.getActiveUser().getUserStatus());
		}
	}
    
    public View getView() {
        return _view;
    }
}
