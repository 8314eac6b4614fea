/*
 * Builds and fills the profile header on a zone page: id, avatar, level, name, age, city,
 * constellation, keyword, and the score, sign, love and friend counts. One constructor inflates
 * include_zone_head_layout and the other binds to a view the caller already has. Both go through
 * init, which creates a ZoneLogic, finds every child view, hides the update and sign buttons, and
 * sizes the background. setView then copies a ZoneEntity into those views and rebinds the four
 * count areas to open dialogs, a web page or the mutual-friend screen. Each tap needs a network
 * connection.
 */
package com.obrabex.apps.guimiquan.zone;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.mine.MineIndexLogic;
import com.obrabex.apps.guimiquan.mine.achievement.AchievementLoveDialog;
import com.obrabex.apps.guimiquan.mine.achievement.AchievementSignDialog;
import com.obrabex.apps.guimiquan.mine.friend.MutualFriendActivity;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

public class ZoneEntityItemView {    
    
    private Activity activity;    
    private View view;    
    /**
     * Child views are looked up once in init and reused by every setView call.
     */
    private RelativeLayout bgLayout;    
    private TextView gmIdTxt;    
    private ImageView iconImg;
    private ImageView levelImg;
    private TextView nameTxt;    
    private TextView ageTxt;    
    private TextView constellationTxt;    
    private TextView distanceTxt;    
    private TextView keyWordTxt;    
    private RelativeLayout scoreLayout;    
    private RelativeLayout signLayout;    
    private RelativeLayout loveLayout;    
    private RelativeLayout friendsLayout;    
    private TextView scoreTxt;    
    private TextView signCntTxt;    
    private TextView loveCntTxt;    
    private TextView friendsCntTxt;

    /**
     * Created in init. setView uses it to load the head icon and to turn a city code into a place
     * name.
     */
    private ZoneLogic logic = null;
    
    public ZoneEntityItemView(Activity activity) {
        this.activity = activity;
        this.view = LayoutInflater.from(activity).inflate(R.layout.include_zone_head_layout, null);
        init(view);
    }
    /**
     * Wraps a header that is already in the caller's layout. getView then returns that same view.
     */
    public ZoneEntityItemView(Activity activity, View view) {
        this.activity = activity;
        this.init(view);
    }

    private void init(View view) {
        this.logic = new ZoneLogic(this.activity);
        
        this.view = view;
        this.bgLayout = (RelativeLayout)view.findViewById(R.id.mine_index_head_layout);
        this.gmIdTxt = (TextView)view.findViewById(R.id.mine_index_head_guimihao_txt);
        
        // The update button is hidden in this header.
        view.findViewById(R.id.mine_index_head_update_btn).setVisibility(View.GONE);
        this.iconImg = (ImageView)view.findViewById(R.id.mine_index_head_icon);
        this.levelImg = (ImageView)view.findViewById(R.id.mine_index_head_level);
        this.nameTxt = (TextView)view.findViewById(R.id.mine_index_head_name_txt);
        this.ageTxt = (TextView)view.findViewById(R.id.mine_index_head_age_txt);
        this.constellationTxt = (TextView)view.findViewById(R.id.mine_index_head_constellation_txt);
        this.distanceTxt = (TextView)view.findViewById(R.id.mine_index_head_distance_txt);
        this.keyWordTxt = (TextView)view.findViewById(R.id.mine_index_head_keyword_txt);
        this.scoreLayout = (RelativeLayout)view.findViewById(R.id.mine_index_head_score_layout);
        this.signLayout = (RelativeLayout)view.findViewById(R.id.mine_index_head_sign_layout);
        this.loveLayout = (RelativeLayout)view.findViewById(R.id.mine_index_head_love_layout);
        this.friendsLayout = (RelativeLayout)view.findViewById(R.id.mine_index_head_friends_layout);
        
        // The sign button is hidden too. The sign count layout stays visible and clickable.
        view.findViewById(R.id.mine_index_head_sign_btn).setVisibility(View.GONE);
        this.scoreTxt = (TextView)view.findViewById(R.id.mine_index_head_score_txt);
        this.signCntTxt = (TextView)view.findViewById(R.id.mine_index_head_sign_cnt_txt);
        this.loveCntTxt = (TextView)view.findViewById(R.id.mine_index_head_love_cnt_txt);
        this.friendsCntTxt = (TextView)view.findViewById(R.id.mine_index_head_friends_cnt_txt);
        
        // Runs last because it needs bgLayout to be bound already.
        this.initBgLayout();
    }

    private void initBgLayout() {
        int screenWidth = DeviceInfo.getScreenWidth(activity);
        // keep the 720x590 background ratio, capped at 850px
        int bgHeight = (int)(screenWidth * 590f / 720f);
        bgHeight = Math.min(bgHeight, 850);
        // If the layout has no background view, the sizing is skipped and only a debug line is
        // logged.
        if(bgLayout != null){
            ViewGroup.LayoutParams layoutParams = bgLayout.getLayoutParams();
            layoutParams.height = bgHeight;
            bgLayout.setLayoutParams(layoutParams);
        }else{
            SwitchLogger.d( "ulex","bgLayout  null");
        }

    }
    
    public View getView() {
        return view;
    }

    /**
     * May be called again with a new entity. It sets every text field and rebuilds all click
     * listeners for that entity.
     */
    public void setView(ZoneEntity zoneEntity) {
        String gmIdStr = zoneEntity.gmId;
        // A null or empty id shows the "未设置" placeholder after the "闺蜜号：" prefix.
        if(gmIdStr != null && gmIdStr.length() > 0){
            gmIdTxt.setText("闺蜜号："+gmIdStr);
        }else{
            gmIdTxt.setText("闺蜜号："+"未设置");
        }
        logic.setHeadIcon(iconImg, zoneEntity.icon);
        this.levelImg.setImageResource(UserLevel.getLevImageSourse(zoneEntity.level));
        this.nameTxt.setText(zoneEntity.name);
        // A negative age hides the age label. This method never sets it back to visible.
        if (zoneEntity.age >= 0) {
            this.ageTxt.setText(String.valueOf(zoneEntity.age)+"岁");
        }
        else {
            this.ageTxt.setVisibility(View.GONE);
        }
        
        this.distanceTxt.setVisibility(View.VISIBLE);
        
        ULog.d("cityCode:" + zoneEntity.cityCode);
        
        // The placeholder "定位中..." is shown when the city code is missing or empty, and also when
        // the lookup returns null or "".
        if (zoneEntity.cityCode != null && !"".equals(zoneEntity.cityCode)) {
        	String city = logic.getProAndCityByCityCode(zoneEntity.cityCode);
            ULog.d("city:" + city);
        	if (city != null && !"".equals(city)) {
        		this.distanceTxt.setText(city);
        	} else {
        		this.distanceTxt.setText("定位中...");
        	}
        } else {
        	this.distanceTxt.setText("定位中...");
        }
        
        // The constellation is derived from the birth value by MineIndexLogic rather than read
        // from the entity.
        this.constellationTxt.setText(MineIndexLogic.getConstellationByDate(zoneEntity.birth));
        this.keyWordTxt.setText(zoneEntity.keyWord);
        
        this.scoreTxt.setText(String.valueOf(zoneEntity.scoreNum));
        this.loveCntTxt.setText(String.valueOf(zoneEntity.heartNum));
        this.friendsCntTxt.setText(String.valueOf(zoneEntity.friendNum));
        this.signCntTxt.setText(String.valueOf(zoneEntity.signNum));
        
        // Listeners are set again on each call, replacing the old ones, so every click uses the
        // uid of the most recently shown entity.
        initClickListener(zoneEntity);
    }
    
    /**
     * Every click records an MtaNewCfg event first, so taps are counted even when the network
     * check then stops the action.
     */
    private void initClickListener(final ZoneEntity zoneEntity) {
        this.loveLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MtaNewCfg.count(activity,  "v180_homepage_tab", "tab_fav");
                if(isNetConnected()){
                	new AchievementLoveDialog(activity, zoneEntity.uid).show();
                }
            }
            
        });
        
        this.scoreLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MtaNewCfg.count(activity,  "v180_homepage_tab", "tab_rank");
                if(isNetConnected()){
                    Intent intent = new Intent(activity, H5Activity.class);
                    intent.putExtra(H5Activity.INTENT_URL, H5URLConfig.CREDITE_LEVEL_URL);
                    intent.putExtra(H5Activity.INTENT_TITLE, "积分说明");
                    activity.startActivity(intent);
                }
            }
            
        });
        
        this.signLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MtaNewCfg.count(activity, "v180_homepage_tab", "tab_sign");
                if (isNetConnected()) {
                    new AchievementSignDialog(activity, zoneEntity.uid).show();
                }
            }
            
        });
        
        this.friendsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MtaNewCfg.count(activity, "v180_homepage_tab", "tab_girls");
                // The network check for this area happens inside gotoFriendActivity, which also
                // requires a logged-in user.
                gotoFriendActivity(zoneEntity.uid);
            }
        });
    }
    
    private void gotoFriendActivity(String uid){
        if(isNetConnected()){
            if(new LoginBusiness(activity).isLogon()){
                jumpToMutual(uid);
            }else{
                // All login callbacks are empty, so finishing login does not open the
                // mutual-friend screen. The user has to tap again.
                new LoginBusiness(activity).showLoginDialog(new LoginBusiness.Callback() {

                    @Override
                    public void onError(int ret) {}

                    @Override
                    public void onComplete() {}

                    @Override
                    public void onCancel() {}
                });
            }
        }
    }
    
    private void jumpToMutual(String otherUserId){
        Intent it = new Intent(activity, MutualFriendActivity.class);
        // The other user's id is passed under the "other_user_id" extra.
        it.putExtra("other_user_id", otherUserId);
        activity.startActivity(it);
    }
    
    /**
     * Shows the network_exception tip before returning false, so callers only need to skip their
     * action.
     */
    private boolean isNetConnected() {
        if (!NetUtil.isConnected(activity)) {
            Tip.show(activity, R.string.network_exception);
            return false;
        }
        return true;
    }
}
