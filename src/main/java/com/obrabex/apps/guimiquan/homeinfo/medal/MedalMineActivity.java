/*
 * Shows the user's medal screen: a header row with the owned and total counts, then a grid of
 * medals fetched from the server with rejected types filtered out. After a successful load, each
 * unearned game medal is checked against the installed apps. If its app is installed, the medal is
 * lit at once; otherwise a package-install receiver is registered so a later install can light it.
 * Results from the medal detail and my-medals screens update the matching entries in place, and
 * the receiver is unregistered in onDestroy.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.homeinfo.medal.detail.MedalLogic;
import com.obrabex.apps.guimiquan.homeinfo.medal.detail.MedalModel;
import com.obrabex.apps.guimiquan.homeinfo.medal.my.MyMedalActivity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.libs.accountSystem.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MedalMineActivity extends MedalBaseActivity implements View.OnClickListener{
    
    private final String MEDAL_MINE_URL = "/mobi/v6/medal/list.json";
    
    private TextView myMedalsTextView;
    private TextView allMedalsTextView;
    
    private MedalLogic logic;
    
    private AppInstalledReceiver receiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // logic is created before requestData because the success callback uses it in
        // checkGameMedalIfNeed.
        logic = new MedalLogic();
        
        // 拉取我的勋章数据
        requestData();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        unregisterReceiverIfNeed();
    }

    protected void initView(){
        // super.initView creates scrollGridView and medalAdapter, which the header and adapter
        // wiring below depend on.
        super.initView();
        
        View view = LayoutInflater.from(this).inflate(R.layout.medal_item_half, null);
        findViewById(R.id.medal_back_layout).setOnClickListener(this);
        
        scrollGridView.getRefreshableView().addHeaderView(view);        
        myMedalsTextView = (TextView) view.findViewById(R.id.medal_my_medals_tv);
        // The owned count comes from the MineInfoModel singleton, not from the fetched list.
        // doWhenGotGameMedal increments it there and rewrites this text.
        myMedalsTextView.setText("我的勋章（" + MineInfoModel.instance().getUserMedalCnt() + "）");
        allMedalsTextView = (TextView) view.findViewById(R.id.medal_all_medals_tv);
        
        view.findViewById(R.id.medal_item_half_ll).setOnClickListener(this);
        
        scrollGridView.getRefreshableView().setOnItemClickListener(new OnMedalItemClickListener());
        scrollGridView.getRefreshableView().setAdapter(medalAdapter);
    }
    
    @Override
    protected void initDataTips() {
        super.initDataTips();
        
        pageDataTipsViewBusiness.setNullTips("勋章即将推出，敬请期待哟");
    }
    
    @Override
    protected void requestData() {
        // A logged-out user gets the error panel and no request is sent. The panel's retry action
        // calls this method again and hits the same check until the user logs in.
        if(this != null && !LoginBusiness.getInstance().isLogon()){
            showErrorView();
            return;
        }
        
        NHttpRequestHelper<List<MedalEntity>> httpHelper = new NHttpRequestHelper<List<MedalEntity>>(this, new MedalMineHttpCallback());
        Map<String, String> params = new HashMap<String, String>();
        
        if(this != null){
            Account account = LoginBusiness.getInstance().getAccount();
            // auth and pauth are added only when an account exists; otherwise the request is sent
            // with an empty parameter map.
            if(account != null) {
                params.put("auth", account.getAuth());
                params.put("pauth", account.getPauth());
            }
            
            httpHelper.startGetting(MEDAL_MINE_URL, params);
        }
    }
    
    /**
     * 检查游戏的勋章，区分是否已安装，安装了的立即点亮，未安装的注册广播，等程序安装再来通知
     */
    private void checkGameMedalIfNeed(List<MedalEntity> myMedalList) {
        // Each game medal still at STATUS_NO_GET is handled in one of two ways. If its app is
        // installed, the medal is requested and marked earned locally. If not, the receiver is
        // registered, and the guard in registerReceiverIfNeed keeps that to one registration.
        // Other medals are skipped.
        for (MedalEntity medalEntity: myMedalList) {
            if (logic.isGameMedal(medalEntity)) {
                if (medalEntity.getStatus() == MedalEntity.STATUS_NO_GET) {
                    // 游戏勋章还未点亮，查询是否安装了对应的app
                    if (logic.checkAppInstalled(this, medalEntity)) {
                        // 已安装则立即请求点亮
                        MedalModel.getGameMedal(this, medalEntity.getId());
                        doWhenGotGameMedal(medalEntity);
                    } else {
                        registerReceiverIfNeed();
                    }
                }
            }
        }
        // Points the adapter at the parsed list. It holds the same entity objects that the base
        // callback copied into medalList, so status changes made through either list appear in the
        // grid.
        medalAdapter.refresh(myMedalList);
    }
    
    /**
     * 勋章点击统计
     */
    private void reportItemMta(int status) {
        if(status == MedalEntity.STATUS_GET){
            MtaNewCfg.count(this, "v180_pro_tab", "medal-own");
        }else{
            MtaNewCfg.count(this, "v180_pro_tab", "medal-no");
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // 6168：勋章详情页返回
        if ((requestCode == 6168) && (resultCode == RESULT_OK) && (data != null)) {
            // 刷新我的勋章的列表项
            MedalEntity item = (MedalEntity)data.getSerializableExtra("data");
            
            // Matches by id and copies the returned medal's fields onto the existing entry, so the
            // grid keeps its objects. Only the first match is updated.
            for (MedalEntity m : medalList) {
                 if (m.getId().equals(item.getId())) {
                     m.refresh(item);
                     
                     medalAdapter.notifyDataSetChanged();
                     break;
                 }
            }
        }
        
        // 1554：我的勋章页返回
        if (requestCode == 1554 
                && RESULT_OK == resultCode 
                && data != null) {
            ArrayList<String> rewordMedalIdList = data.getStringArrayListExtra("my_medal_get_reward_data_intent_key");
            
            // Marks every medal whose id appears in the returned list as REWARD_GET. The inner
            // loop keeps checking after a match, so duplicate ids do no harm.
            for (MedalEntity my : medalList) {
                for(String id : rewordMedalIdList){
                    if(my.getId().equals(id)){
                        my.setIsReward(MedalEntity.REWARD_GET);
                    }
                }
            }
            medalAdapter.notifyDataSetChanged();
        }
    }
    
    private class OnMedalItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            int footPos;
            if(MedalMineActivity.this != null){
                // footPos comes from a resource. A click at position footPos - 1, or at any
                // position beyond the adapter count plus footPos, is ignored before the row's tag
                // is read.
                footPos = MedalMineActivity.this.getResources().getInteger(R.integer.medal_foot_position);
               if( position == (footPos - 1) ||  position >medalAdapter.getCount() + footPos)
                   return;          
            }
            
            MedalView itemView = (MedalView)view.getTag();
            if(itemView != null){  
                //============== mta ===============
                reportItemMta(itemView.getMedalEntity().getStatus());
                MedalLogic.clickMineMedal(MedalMineActivity.this, itemView);
            }
        }
    }

    private class MedalMineHttpCallback extends MedalListHttpCallback{
        
        @Override
        public void onSuccess(List<MedalEntity> obj) {
            super.onSuccess(obj);
            // The total is read after super.onSuccess has refilled medalList, so it counts only
            // medals that passed the type filter. On an empty result it shows the earlier size.
            allMedalsTextView.setText("所有勋章（" + MedalMineActivity.this.medalList.size() + "）");
            checkGameMedalIfNeed(obj);
        }
        
        @Override
        public List<MedalEntity> doParse(JSONObject jo) throws JSONException {
            return MedalEntity.parseMedalListJSONWithFilter(jo);
        }
        
    }

    @Override
    public void onClick(View v) {
       int id = v.getId();
       switch(id) {
           // The back layout closes the screen. The header row opens MyMedalActivity with request
           // code 1554, and onActivityResult handles the result it returns.
           case R.id.medal_back_layout:
               finish(); 
               break;
           case R.id.medal_item_half_ll:
               Intent intent = new Intent(MedalMineActivity.this,MyMedalActivity.class);
               startActivityForResult(intent, 1554);
               break;               
       }      
    }
 
    /**
     * 注册广播接收者，监听游戏是否已安装
     */
    private void registerReceiverIfNeed() {
        // The guard keeps a single receiver registered, however many uninstalled game medals the
        // loop finds.
        if (receiver != null) {
            return;
        }
        
        receiver = new AppInstalledReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");   
        filter.addDataScheme("package");
        registerReceiver(receiver, filter);
    }
    
    /**
     * 如果广播接收者已注册，则取消注册
     */
    private void unregisterReceiverIfNeed() {
        // Called from onDestroy. Unregistering only a receiver that was registered avoids the
        // IllegalArgumentException Android throws for an unknown receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
    
    /**
     * 广播接收者，用于侦测游戏是否已安装
     */
    private class AppInstalledReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // 只处理新安装的app
                return;
            }
            
            // The installed package name is the scheme-specific part of the package: URI, and it
            // is compared with each unearned medal's extra. Only the first matching medal is lit
            // per broadcast.
            for(MedalEntity medal : medalList){
                if(medal.getStatus() == MedalEntity.STATUS_NO_GET 
                        && intent.getData().getSchemeSpecificPart().equals(medal.getExtra())){ // extra 与新安装应用的包名对应
                    MedalModel.getGameMedal(MedalMineActivity.this, medal.getId());
                    doWhenGotGameMedal(medal);
                    return;
                }
            }
        }
        
    }
    
    /**
     * 成功获得游戏类勋章时做相应处理
     * 
     * @param medal 游戏勋章
     */
    private void doWhenGotGameMedal(MedalEntity medal) {
        // medal must be an element of medalList. indexOf relies on equals, which MedalEntity does
        // not override, so it finds that same object; a medal not in the list gives -1 and get
        // throws.
        MineInfoModel.instance().setUserMedalCnt(MineInfoModel.instance().getUserMedalCnt() + 1);
        myMedalsTextView.setText("我的勋章（" + MineInfoModel.instance().getUserMedalCnt() + "）");
        medalList.get(medalList.indexOf(medal)).setStatus(MedalEntity.STATUS_GET);
        medalAdapter.refresh(medalList);
    }
    
}
