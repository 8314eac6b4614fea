/*
 * Offers ways to find or invite friends. Search, nearby and contacts open other screens; QQ shares
 * a fixed invitation through ShareHelper; weixin opens a two-item menu that shares a text with
 * toTimeline false or true. Every option except back and search logs a click event through
 * MtaNewCfg before acting. A completed QQ share also logs a success event and adds one coin
 * through AddCoinUtil.
 */
package com.obrabex.apps.guimiquan.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ShareHelper;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.homeinfo.social.CitySocialActivity;
import com.obrabex.apps.guimiquan.search.UserSearchActivity;
import com.obrabex.apps.guimiquan.share.util.AddCoinUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.platform.IPlatformListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 找人入口
 */
public class FindFriendsIndexActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends_index);
        initView();
    }
    
    /**
     * All six views send their clicks to onClick, which switches on the view id.
     */
    private void initView(){
        ImageButton backBtn = (ImageButton)findViewById(R.id.find_friends_index_back);
        TextView searchView = (TextView)findViewById(R.id.find_friends_index_search);
        backBtn.setOnClickListener(this);
        searchView.setOnClickListener(this);
        findViewById(R.id.find_friends_index_by_contacts).setOnClickListener(this);
        findViewById(R.id.find_friends_index_by_qq).setOnClickListener(this);
        findViewById(R.id.find_friends_index_by_weixin).setOnClickListener(this);
        findViewById(R.id.find_friends_index_by_nearby).setOnClickListener(this);
    }

    /**
     * Each event is counted before its action runs, so it is logged even if the later step fails.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.find_friends_index_back:
            finish();
            break;
        case R.id.find_friends_index_search:
            search();
            break;
        case R.id.find_friends_index_by_contacts:
            MtaNewCfg.count(this, "v181_addAddress_click");
            contacts();
            break;
        case R.id.find_friends_index_by_qq:
            MtaNewCfg.count(this, "v181_addQQ_click");
            shareToQQ();
            break;
        case R.id.find_friends_index_by_weixin:
            MtaNewCfg.count(this, "v181_addWeixin_click");
            showWxInviteDialog();
            break;
        case R.id.find_friends_index_by_nearby:
            MtaNewCfg.count(this, "v180_city_friend");
            nearby();
            break;
        default:
            break;
        }
    }
    
    /**
     * nearby, search and contacts each start their screen with a plain explicit intent and no
     * extras.
     */
    private void nearby(){
        startActivity(new Intent(this, CitySocialActivity.class));
    }

    private void search(){
        startActivity(new Intent(this, UserSearchActivity.class));
    }
    
    private void contacts(){
        startActivity(new Intent(this, ContactListActivity.class));
    }
    
    /**
     * Title, content, link and icon path come from string arrays through getFeedFromArray; only
     * the icon path gets the ServerCfg.CDN prefix.
     */
    private void shareToQQ() {
        ShareHelper.shareToQQ(this,
                              ShareHelper.getFeedFromArray(this, R.array.share_amusing_talk_qq_weixin_title),
                              ShareHelper.getFeedFromArray(this, R.array.share_amusing_talk_qq_weixin_content),
                              ShareHelper.getFeedFromArray(this, R.array.share_amusing_talk_qq_weixin_url),
                              ServerCfg.CDN + ShareHelper.getFeedFromArray(this, R.array.share_amusing_talk_qq_weixin_icon_url),
                              new IPlatformListener() {

                                  @Override
                                  public void onError() {
                                      SwitchLogger.e("FindFriendsIndexActivity", "IPlatformListener  shareToQQ error!!!");
                                  }

                                  // Only a completed share grants the coin; error and cancel just
                                  // log.
                                  @Override
                                  public void onComplete(JSONObject result) {
                                      // v181_addQQ_suc QQ邀请好友里程碑（成功）
                                      MtaNewCfg.count(FindFriendsIndexActivity.this, "v181_addQQ_suc");
                                      // 加1币钱
                                      AddCoinUtil.addCoin(FindFriendsIndexActivity.this, 1);
                                      SwitchLogger.d("FindFriendsIndexActivity", "IPlatformListener  shareToQQ succ");
                                  }

                                  @Override
                                  public void onCancel() {
                                      SwitchLogger.d("FindFriendsIndexActivity", "IPlatformListener  shareToQQ cancel");
                                  }
                              });
    }
    
    /**
     * Called with false for the first menu item and true for the second; the text comes from a
     * string array.
     */
    private void shareTextToWX(boolean toTimeline) {
        ShareHelper.shareTextToWX(this,
                                  ShareHelper.getFeedFromArray(this, R.array.share_find_friends_weixin_text),
                                  toTimeline);
    }
    
    private void showWxInviteDialog() {
        GmqMenuDialog.Callback shareCallback = new GmqMenuDialog.Callback() {

            @Override
            public void onItemClick(int position) {
                // Positions follow the order of shareItems below, with 0 for the first entry and 1
                // for the second, so reordering that list changes which share runs.
                switch (position) {
                case 0:
                    // v181_weixinFriends_click 微信好友邀请里程碑（点击）
                    MtaNewCfg.count(FindFriendsIndexActivity.this, "v181_weixinFriends_click");
                    shareTextToWX(false);
                    break;
                case 1:
                    // v181_weixinCircle_click  微信朋友圈邀请里程碑（点击）
                    MtaNewCfg.count(FindFriendsIndexActivity.this, "v181_weixinCircle_click");
                    shareTextToWX(true);
                    break;
                default:
                    break;
                }
            }

            // Dismissing the menu does nothing.
            @Override
            public void onCancel() {
            }
            
        };
        List<String> shareItems = new ArrayList<String>();
        shareItems.add("微信好友");
        shareItems.add("微信朋友圈");
        // A new menu is built on each tap.
        new GmqMenuDialog(this, shareItems, shareCallback).show();
    }
    
}
