/*
 * Shows one user's profile screen: the header with name and shop block, a bottom action button, a
 * menu dialog, and a paged list of that user's posts. onCreate calls init to read the target uid
 * and the logged-in uid, then getInfoData to fetch the profile. On success, getInfoSuccess builds
 * the header and list, and refresh fills every view from zoneEntity. Refresh runs again after each
 * page of posts, after a friend request and after login. zoneEntity, dataList, myUid and
 * addFriendLeftTime are shared by all these steps, and zoneEntity stays null until the profile
 * arrives.
 */
package com.obrabex.apps.guimiquan.zone;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.commonList.MainEntityAdapter;
import com.obrabex.apps.guimiquan.commonList.tools.MainEntityItemClickListener;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.shop.detail.ShopDetailActivity;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.zone.dialog.ZoneAddFriendDialog;
import com.obrabex.apps.guimiquan.zone.dialog.ZoneMenuDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the title back and more buttons and the two shop header buttons; onClick tells them
 * apart by view id.
 */
public class ZoneMainActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * Created in initScrollListView once the profile has loaded, at the same moment zoneEntity is
     * set, so refresh's null check on zoneEntity also covers this field.
     */
    private ZoneEntityItemView zoneEntityItemView;

    private ScrollListView listView;
    private MainEntityAdapter adapter;
    /**
     * The adapter and the item click listener both hold this list instance, so it must only be
     * changed in place and never reassigned.
     */
    private List<MainEntity> dataList;

    private View loadingLayout;
    private TextView tip;
    private String uid;
    /**
     * When true, goToTalk finishes this screen instead of opening a new TalkActivity; the flag is
     * also handed to the menu dialog.
     */
    private boolean isChatEnter = false;
    
    public final static String NAME_UID = "uid";
    public final static String NAME_ISCHATENTER = "isChatEnter";
    /**
     * Holds one of the FROM_ACTIVITY_* values, or 0 when the extra is absent; reportMta and the
     * friend button's click handler read it.
     */
    private int from = 0;
    
    public final static String NAME_FROM = "from";
    public final static int FROM_ACTIVITY_SECRET = 1;
    public final static int FROM_ACTIVITY_POSTDETAIL = 2;
    public final static int FROM_ACTIVITY_POSTLIST = 3;
    public final static int FROM_ACTIVITY_TOPICDETAIL = 4;
    public final static int FROM_ACTIVITY_TOPIC_CARELIST = 5;
    public final static int FROM_ACTIVITY_FAVLIST = 6;
    public final static int FROM_ACTIVITY_GIRLSLIST = 7;
    public final static int FROM_ACTIVITY_NEARGIRLS = 8;
    public final static int FROM_ACTIVITY_SEARCHGIRLS = 9;
    public final static int FROM_ACTIVITY_MYNEWS = 10;
    public final static int FROM_ACTIVITY_MYDUIWAI = 11;
    
    /**
     * Compared with uid throughout to tell whether the profile is the viewer's own.
     */
    private String myUid; 
    
    private RelativeLayout bottomLayout;
    private Button bottomIcon;
    private TextView bottomText;
    private ImageButton menuButton;
    private ZoneMenuDialog zoneDialog;
    
    /**
     * Taken from the profile response's requestLeft field; if that field is absent it stays 0, and
     * addFriend then shows the no-chance tip.
     */
    private int addFriendLeftTime;
    private ZoneEntity zoneEntity;
    
    @Override
    protected void onCreate(Bundle arg0) {
        // init must run before getInfoData, because init is where uid is read from the intent.
        super.onCreate(arg0);
        setContentView(R.layout.activity_zone_main);
        
        init();
        
        getInfoData(uid);
    }
    
    private void init(){
        bottomLayout = (RelativeLayout) findViewById(R.id.zone_main_bottom_layout);
        bottomIcon = (Button) findViewById(R.id.zone_main_bottom_btn);
        bottomText = (TextView) findViewById(R.id.zone_main_bottom_txt);
        listView = (ScrollListView) findViewById(R.id.zone_main_scroll_listView);
        loadingLayout = findViewById(R.id.zone_main_layout_loading);
        menuButton = (ImageButton) findViewById(R.id.zone_main_title_btn_more);
        // Hidden until refresh decides, from the login state and whose profile this is, whether
        // the menu may be shown.
        menuButton.setVisibility(View.INVISIBLE);
        ((ImageButton)findViewById(R.id.zone_main_title_btn_back)).setOnClickListener(this);
        menuButton.setOnClickListener(this);
        
        // The loading animation runs until getInfoSuccess or the black-list error path calls
        // hideLoading.
        showLoading();
        Intent intent = getIntent();
        // The intent must carry NAME_UID, because uid is dereferenced a few lines below.
        uid = intent.getStringExtra(NAME_UID);
        isChatEnter = intent.getBooleanExtra(NAME_ISCHATENTER, false);
        from = intent.getIntExtra(NAME_FROM, 0);
        
        myUid = new LoginBusiness(this).getAccount().getUid();
        
        dataList = new ArrayList<MainEntity>();
        
        // On the viewer's own profile the whole bottom bar is removed, so no friend or talk action
        // is offered.
        if( uid.equals(myUid) ){
            bottomLayout.setVisibility(View.GONE);
            
        }else{
            bottomIcon.setVisibility(View.VISIBLE);
            
        }
    }
    
    private void getInfoData(final String uid){
        // doParse builds a ZoneEntity from the JSON, and onSuccess casts its response back to that
        // type.
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback(){

            @Override
            public void onSuccess(Object response) {
                getInfoSuccess((ZoneEntity)response);
            }

            @Override
            public void onError(int ret) {
                // With this code the screen stays open, showing only the overlay; any other code
                // finishes the activity and shows a failure tip.
                if( 28 == ret){//black list
                    hideLoading();
                    showUserInBlack();
                    
                }else{
                    ZoneMainActivity.this.finish();
                    Tip.show(ZoneMainActivity.this, R.string.zone_tip_failed);
                }
                
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject user = data.getJSONObject("user");
                
                if(data.has("requestLeft")){
                    // The value is read as a string and then parsed, so a non-numeric value throws
                    // NumberFormatException rather than JSONException.
                    addFriendLeftTime = Integer.parseInt(data.getString("requestLeft"));
                }
                
                ZoneEntity zoneEntity = MainParser.parseZoneEntity(user);
                // Overwrites the parsed uid with the requested one, because addFriend and
                // goToGuimiShopTalk send zoneEntity.uid to later screens.
                zoneEntity.uid = uid;
                
                return zoneEntity;
            }
            
        };
        new ZoneDataMaker().getZoneInfo(this, uid, listener); 
    }
    
    private void showUserInBlack(){
        View view = findViewById(R.id.zone_main_tips_in_black_layout);
        view.setVisibility(View.VISIBLE);
        // swallow clicks so the content underneath stays unreachable
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
            }
        });
        
        // The menu also stays hidden, so the menu dialog cannot be opened over the overlay.
        findViewById(R.id.zone_main_title_btn_more).setVisibility(View.INVISIBLE);
        
    }
    
    private void getInfoSuccess(ZoneEntity zoneEntity){
        this.zoneEntity = zoneEntity;
        
        // Must come first, because tip is only looked up inside initScrollListView and is used
        // just below.
        initScrollListView(zoneEntity);
        
        hideLoading();
        
        tip.setVisibility(View.GONE);
        // The tip is hidden and its text reset; the post-list error path later swaps in the
        // load-failed text.
        tip.setText(R.string.zone_tip_loading);
        
        refresh();
    }
    
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        ImageView loadingImg = (ImageView) loadingLayout.findViewById(R.id.loading_img_loading);
        // Assumes the loading image's background is an AnimationDrawable; any other drawable makes
        // this cast throw.
        AnimationDrawable an = (AnimationDrawable) loadingImg.getBackground();
        an.start();
    }
    
    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        ImageView loadingImg = (ImageView) loadingLayout.findViewById(R.id.loading_img_loading);
        AnimationDrawable an = (AnimationDrawable) loadingImg.getBackground();
        
        // Stops the animation only if it is running, so calling this when no animation was started
        // is harmless.
        if (an.isRunning()) {
            an.stop();
        }
    }
    
    private void initScrollListView(ZoneEntity zoneEntity) {
        zoneEntityItemView = new ZoneEntityItemView(this);
        // The header is added before setAdapter, which older ListView versions require.
        listView.getRefreshableView().addHeaderView(zoneEntityItemView.getView());
        
        tip = (TextView)zoneEntityItemView.getView().findViewById(R.id.zone_head_tip);
        
        ((RelativeLayout)zoneEntityItemView.getView().findViewById(R.id.zone_head_shop_btn)).setOnClickListener(this);
        
        ((TextView)zoneEntityItemView.getView().findViewById(R.id.zone_head_shop_talk)).setOnClickListener(this);
        
        adapter = new MainEntityAdapter(this, dataList);
        adapter.setActivityType(4);
        listView.getRefreshableView().setAdapter(adapter);
        listView.disableHead(false);
        listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

            @Override
            public void onTopAction() {
                
            }

            @Override
            public void onBottomAction() {
                // Paging key: the first request sends an empty tid, and later ones send the id of
                // the last loaded post. If posts a, b, c are loaded, the next request asks for
                // posts before c.
                String tid = "";
                if(dataList.size()>0){
                    tid = dataList.get(dataList.size()-1).getId();
                }
                getPostListData(uid, tid);
            }
        });
        listView.getRefreshableView().setOnItemClickListener(
                new MainEntityItemClickListener(this, dataList,1, 7));
    }
    
    /**
     * Prefers the remark name, treating null and empty the same, and falls back to the account
     * name.
     */
    private void setTitle(){
        TextView title = (TextView)findViewById(R.id.zone_main_title_txt);
        
        if( zoneEntity.reMarkName == null || zoneEntity.reMarkName.equals("")){
            title.setText(zoneEntity.name);
        }else{
            title.setText(zoneEntity.reMarkName);
        }
    }
    
    private void refreshScrollListView(){
        // Footer loading stays enabled only for friends or the viewer's own profile; the waiting
        // case and all other cases both disable it, so strangers get no further pages.
        if( zoneEntity.isMyFriend || myUid.equals(uid)){
            listView.enableFoot();
            
        }else if(zoneEntity.isWaiting){
            listView.disableFoot(false);
            
        } else{
            listView.disableFoot(false);
            
        }
    }
    
    @Override
    protected void onResume() {
        // Runs on every resume, so returning from a chat or a shop counts another page view.
        reportMta();
        super.onResume();
    }
    
    private void reportMta() {
    	// Always counts the general profile event, adds the own-profile event when uid matches,
    	// then adds one source event keyed by from; a from of 0 or an unknown value adds none.
    	MtaNewCfg.count(this, "v180_allProfile_pv");
        if (myUid.equals(uid)) {
        	MtaNewCfg.count(this, "v180_myprofile_pv");
        }
        switch (from) {
        case FROM_ACTIVITY_SECRET:
        	MtaNewCfg.count(this, "v180_allProfile_pv", "v190_chat_pv");
            break;
        case FROM_ACTIVITY_POSTDETAIL:
        	MtaNewCfg.count(this, "v180_allProfile_pv", "v190_postDetail_pv");
            break;
        case FROM_ACTIVITY_POSTLIST:
        	MtaNewCfg.count(this, "v180_allProfile_pv", "v190_postList_pv");
            break;
        case FROM_ACTIVITY_TOPICDETAIL:
        	MtaNewCfg.count(this, "v180_allProfile_pv", "v190_topicDetail_pv");
            break;
        case FROM_ACTIVITY_TOPIC_CARELIST:
        	MtaNewCfg.count(this, "v180_allProfile_pv", "v190_topic_careList_pv");
            break;
        case FROM_ACTIVITY_FAVLIST:
        	MtaNewCfg.count(this, "v180_allProfile_pv", "v190_favList_pv");
            break;
        case FROM_ACTIVITY_GIRLSLIST:
        	MtaNewCfg.count(this, "v180_allProfile_pv", "v190_girlsList_pv");
            break;
        case FROM_ACTIVITY_NEARGIRLS:
        	MtaNewCfg.count(this, "v180_allProfile_pv", "v190_nearGirls_pv");
            break;
        case FROM_ACTIVITY_SEARCHGIRLS:
        	MtaNewCfg.count(this, "v180_allProfile_pv", "v190_searchGirls_pv");
            break;
        case FROM_ACTIVITY_MYNEWS:
        	MtaNewCfg.count(this, "v180_allProfile_pv", "v190_v190_myNews_pv");
            break;
        case FROM_ACTIVITY_MYDUIWAI:
        	MtaNewCfg.count(this, "v180_allProfile_pv", "v190_myDuiwai_pv");
            break;
        }
    }

    /**
     * Safe to call before the profile loads: in that case only the menu button is updated. The
     * menu appears only on another user's profile when someone is logged in.
     */
    public void refresh(){
        if( myUid.equals(uid) ){
            menuButton.setVisibility(View.INVISIBLE);
            
        }else{
            if(new LoginBusiness(this).isLogon()){
                menuButton.setVisibility(View.VISIBLE);
                
            }else{
                menuButton.setVisibility(View.INVISIBLE);
                
            }
            
        }
        
        if(zoneEntity != null){
            setTitle();
            
            // The shop block shows only for sellers whose shop status is 0; every other status
            // hides it, as does a non-seller.
            if(this.zoneEntity.isSeller){
            	if (this.zoneEntity.guimiShop.status == 0) {
            		((RelativeLayout)findViewById(R.id.zone_head_shop_layout)).setVisibility(View.VISIBLE);
                    showShopIcon();
				} else {
					((RelativeLayout)findViewById(R.id.zone_head_shop_layout)).setVisibility(View.GONE);
				}
            }else{
                ((RelativeLayout)findViewById(R.id.zone_head_shop_layout)).setVisibility(View.GONE);
            }
            
            if(new LoginBusiness(this).isLogon()){
                // Sets the bottom button: friends get the talk action, waiting or refused requests
                // get a label with no action, and anyone else gets add-friend. Logged-out viewers
                // get a login prompt instead.
                if(zoneEntity.isMyFriend){
                    setButtonLeftDrawable(bottomText, R.drawable.btn_bottom_msg_dl_selector);
                    bottomText.setText("发悄悄话");
                    
                    bottomIcon.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Reached from a chat, finishing returns to that chat instead of
                            // stacking another TalkActivity on top.
                            if(from == ZoneMainActivity.FROM_ACTIVITY_SECRET){
                                ZoneMainActivity.this.finish();
                            }else{
                                goToTalk();
                            }
                        }
                    });
                    
                }else if(zoneEntity.isWaiting){
                    setButtonLeftDrawable(bottomText, R.drawable.btn_bottom_friend_dl_selector);
                    bottomText.setText("等待验证");
                    // Clearing the listener drops any action set by an earlier refresh, so a tap
                    // does nothing.
                    bottomIcon.setOnClickListener(null);
                    
                }else if( zoneEntity.isRefuseFriend){
                    setButtonLeftDrawable(bottomText, R.drawable.btn_bottom_friend_dl_selector);
                    bottomText.setText("已关闭蜜友请求");
                    bottomIcon.setOnClickListener(null);
                    
                }else{
                    setButtonLeftDrawable(bottomText, R.drawable.btn_bottom_friend_dl_selector);
                    bottomText.setText("加为蜜友");
                    bottomIcon.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                addFriend();
                            }
                        });
                }
            }else{
                setButtonLeftDrawable(bottomText, R.drawable.btn_bottom_friend_dl_selector);
                bottomText.setText("加为蜜友");
                bottomIcon.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        new LoginBusiness(ZoneMainActivity.this).showLoginDialog(new LoginBusiness.Callback() {
							
							@Override
							public void onError(int ret) {
								
							}
							
							@Override
							public void onComplete() {
								// After login the screen closes rather than refreshing, so the
								// viewer reopens it to see their friend status.
								ZoneMainActivity.this.finish();
							}
							
							@Override
							public void onCancel() {
								
							}
						});
                    }
                });
            }
            
            // Recreated on every refresh, so the menu dialog always sees the current zoneEntity
            // and remaining request count.
            zoneEntityItemView.setView(zoneEntity);
            
            zoneDialog = new ZoneMenuDialog(this, zoneEntity, isChatEnter, myUid, addFriendLeftTime);
        }
        
    }
    
    private void showShopIcon(){
    	ImageView shopIcon = (ImageView)findViewById(R.id.zone_head_shop_icon);
    	TextView shopNameText = (TextView)findViewById(R.id.zone_head_shop_name);
    	String shopName = zoneEntity.guimiShop.shopName;
    	// A null shop name is shown as empty text.
    	if( null == shopName ){
    		shopName = "";
    	}
    	shopNameText.setText(shopName);
    	
        WebCache headWebCache = WebCacheCfg.getInstance().getWebCache(
                this, "type_cache_user_head_img");
        
        // shopIcon is passed as the callback parameter and handed back to onDone as the target
        // view; failures and progress are ignored, so the icon keeps its layout default.
        headWebCache.get(zoneEntity.guimiShop.shopIcon, new WebCache.GetCallback() {

            @Override
            public void onProgress(String key, int percent,
                    Object callbackParam) {}
            
            @Override
            public void onFail(String key, int errNo, Object callbackParam) {}
            
            @Override
            public void onDone(String key, File objFile,
                    Object callbackParam) {
                ImageView imageView = (ImageView)callbackParam;
                Bitmap bitmap = BitmapUtil.getSuitableBitmap(objFile);
                imageView.setImageBitmap(bitmap);
            }
        }, shopIcon, false);
    }
    
    
    private void setButtonLeftDrawable(TextView txt,int resId){
        Resources res = getResources();
        Drawable img = res.getDrawable(resId);
        // setCompoundDrawables does not set bounds itself, so they are set to the drawable's
        // minimum size first; without this the icon would not show.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        txt.setCompoundDrawables(img, null, null, null);
    }
    
    private void addFriend(){
        // Checks run in order: adding yourself, then no requests left, and only then is the dialog
        // shown.
        if( myUid.equals(uid) ){
            Tip.show(this, R.string.zone_tip_add_friend_addself);
            
        }else if(addFriendLeftTime <= 0 ){
            Tip.show(this, R.string.zone_tip_add_friend_no_chance);
            
        }else{
            MtaNewCfg.count(this, "v180_addgirls_click", "from_zone");
            
            ZoneAddFriendDialog addFriendDialog = new ZoneAddFriendDialog(this, 
                    this.zoneEntity.uid, 1,
                    new ZoneAddFriendDialog.Callback() {
                        
                        @Override
                        public void onSucc() {
                            // Marks the request as waiting locally without refetching; refresh
                            // then shows the waiting label, drops the button action and rebuilds
                            // the menu dialog. addFriendLeftTime is not decremented here.
                            ZoneMainActivity.this.zoneEntity.isWaiting = true;
                            ZoneMainActivity.this.refresh();
                        }
                        
                        @Override
                        public void onFail(int ret) {
                            
                        }
                    });
            addFriendDialog.show();
        }
    }
    
    private void goToTalk(){
        LoginBusiness loginBusiness = new LoginBusiness(this);
        // Checks run in order: self, entry from a chat (which just closes), not a friend, blocked
        // by the other user; only then is TalkActivity started.
        if( myUid.equals(uid) ){
            Tip.show(this, R.string.zone_tip_speek_toself);
            
        }else if(isChatEnter){
            finish();
        }else if( ! zoneEntity.isMyFriend){
            Tip.show(this, R.string.zone_tip_speek_not_friend);
            
        }else if(zoneEntity.isInHisBlackList){
            Tip.show(this, R.string.zone_tip_speek_in_other_black_list);
        }else{
            Intent intent = new Intent();
            intent.setClass(this, TalkActivity.class);
            intent.putExtra("friend_id", uid);
            if(zoneEntity != null){
                String name = "";
                if(zoneEntity.reMarkName == null || zoneEntity.reMarkName.equals("")){
                    name = zoneEntity.name;
                }else{
                    name = zoneEntity.reMarkName;
                }
                intent.putExtra("friend_name", name);
            }
            intent.putExtra("friend_icon", zoneEntity.icon);
            intent.putExtra("logon_uid", loginBusiness.getAccount().getUid());
            intent.putExtra("logon_icon", MineInfoModel.instance().getIcon());
            
            startActivity(intent);
        }
    }
    
    private void getPostListData(final String uid, final String beforeid){
        // Puts the footer into its loading state before the request; the callbacks end it through
        // onBottomActionSuccess or onBottomActionFailed.
        listView.onBottomAction();
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback(){

            @Override
            public void onSuccess(Object response) {
                // New posts are appended first; refresh and refreshScrollListView then use the
                // updated list and zoneEntity to reset the header and footer state.
                getPostListSuccess((List<MainEntity>)response);
                
                refresh();
                refreshScrollListView();
            }

            @Override
            public void onError(int ret) {
                listView.onBottomActionFailed();
                tip.setText(R.string.zone_tip_load_failed);
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                List<MainEntity> list = new ArrayList<MainEntity>();
                
                return MainParser.parseMainEntity(jsonObject);
            }
            
        };
        new ZoneDataMaker().getZonePostList(this, uid, listener, beforeid); 
    }
    
    private void getPostListSuccess(List<MainEntity> list) {
        // Friends and the viewer's own profile page normally: an empty page sets the end-of-list
        // text and reports 0, otherwise the new count is reported. For anyone else the footer
        // always reports 0, with the no-posts text when the list is empty and the max-ten text
        // otherwise.
        dataList.addAll(list);
        if( zoneEntity.isMyFriend || myUid.equals(uid) ){
            if(list.size() == 0){
                setFootText((String)getResources().getString(R.string.scrollbottom_main));
                adapter.notifyDataSetChanged();
                listView.onBottomActionSuccess(0);
            }else{
                adapter.notifyDataSetChanged();
                listView.onBottomActionSuccess(list.size());
            }
            
        }else{
            if(dataList.size()==0 ){
                setFootText(getResources().getString(R.string.zone_tip_nopost));
                
            }else{
                setFootText(getResources().getString(R.string.zone_tip_max_ten));
                
            }
            adapter.notifyDataSetChanged();
            listView.onBottomActionSuccess(0);
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.zone_main_title_btn_back:
                finish();
                break;
            case R.id.zone_main_title_btn_more:
                // The dialog exists only after refresh has run with a loaded profile, so tapping
                // more earlier does nothing.
                if(zoneDialog != null){
                    zoneDialog.show();
                }
                break;
            case R.id.zone_head_shop_btn:
                goToGuimiShop();
                break;
            case R.id.zone_head_shop_talk:
            	goToGuimiShopTalk();
            	break;
        }
        
    }
    
    private void goToGuimiShopTalk(){
    	LoginBusiness loginBusiness = new LoginBusiness(this);
        // Requires login first, and refreshes this screen after login succeeds. After that, the
        // shop's talkable flag is checked before the self check.
        if( !loginBusiness.isLogon() ){
        	loginBusiness.showLoginDialog(new LoginBusiness.Callback() {
				
				@Override
				public void onError(int ret) {
					
				}
				
				@Override
				public void onComplete() {
					ZoneMainActivity.this.refresh();
				}
				
				@Override
				public void onCancel() {
					
				}
			});
			
		} else if (!zoneEntity.guimiShop.talkable) {
			Tip.show(this, "店主还未开通临时对话哦~");
			
		} else if( myUid.equals(uid) ){
            Tip.show(this, R.string.zone_tip_speek_toself);
            
        }else{
        	MtaNewCfg.count(this, "v180_trade", "trade_duiwai");
        	
            Intent intent = new Intent();
            intent.setClass(this, TalkActivity.class);
            
            intent.putExtra("friend_icon", zoneEntity.icon);
            intent.putExtra("friend_id", zoneEntity.uid);
            intent.putExtra("friend_name", zoneEntity.name);
            intent.putExtra("logon_uid", myUid);
            intent.putExtra("logon_icon", MineInfoModel.instance().getIcon());
            // friend_type 2 marks this chat as a shop conversation, as distinct from the friend
            // chat that goToTalk opens without this extra.
            intent.putExtra("friend_type", 2);
            
            startActivity(intent);
        }
    }
        
    private void goToGuimiShop(){
    	Intent intent = new Intent();
    	intent.setClass(this, ShopDetailActivity.class);
    	// Opens the shop detail screen for this seller's shopId and counts the click after
    	// starting it.
    	intent.putExtra("shop_detail_id_key", zoneEntity.guimiShop.shopId);
    	startActivity(intent);
    	
    	MtaNewCfg.count(this, "v180_shop_duiwaiClick");
    }
    
    private void setFootText(String footText){
        listView.setNoDataString(footText);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the activity's default menu-key handling never
        // runs.
        if(keyCode == KeyEvent.KEYCODE_MENU) { 
            return false; 
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // dataList is set in init, so in practice this returns whenever data is null, and it only
        // continues for an OK result from request 7.
        if(resultCode != RESULT_OK || requestCode != 7 || (data == null && dataList != null)){
            return;
        }
        // Replaces the first post with the same id at its current position so its row keeps its
        // place in the list; if no id matches, the list is left unchanged.
        MainEntity mainEntity = (MainEntity) data.getExtras().get("mainEntity");
        for(int i=0;i<dataList.size();i++){
            MainEntity jo = dataList.get(i);
            if(jo.getId().equals(mainEntity.getId())){
                dataList.remove(i);
                dataList.add(i, mainEntity);
                if(listView != null){
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
                break;
            }
        }
    }
    
}
