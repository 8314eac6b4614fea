/*
 * Shop channel screen that lists business categories and launches posting. onCreate wires the
 * back, add and notice buttons, then asks BackendCfgCenter for config key 2 and shows a one-time
 * tip dialog controlled by a SharedPreferences flag. The config callback turns the business
 * category list into PostTypeChooseEntity rows, then attaches the adapter and the click listener.
 * Tapping a row hands the whole list and the row position to GmsMoreLogic. The add button calls
 * ShopAddPostLogic with no class id, which sends a non-topic post to the type picker.
 * chooseEntities is the single list shared by the callback, the adapter and the row click handler.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.extent.BackendCfgExtent;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostTypeChooseEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.guimishuo.channel.GmsMoreLogic;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;

import java.util.ArrayList;
import java.util.List;

public class ShopChannelActivityV2 extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    /**
     * Only the config callback fills this list, by appending, and the adapter reads it directly,
     * so a row position is always an index into this list.
     */
    private List<PostTypeChooseEntity> chooseEntities = new ArrayList<PostTypeChooseEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopchannel_v2);
        initView();
        load();
        showFirstTipsShopActivity();
       
    }

    private void initView() {
        findViewById(R.id.shopchannel_back).setOnClickListener(this);
        findViewById(R.id.shopchannel_btn_add).setOnClickListener(this);
        findViewById(R.id.shopchannel_dinggao).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.guimi_shop_list);
    }
    @Override
    protected void onResume() {
        super.onResume();        
        // Counted in onResume, so the page view is recorded on every return to the screen and not
        // only on first creation.
        MtaNewCfg.count(this, "v180_taohuo_pv");
    }
    
    private void showFirstTipsShopActivity() {
        final SharedPerferencesUtils utils = SharedPerferencesUtils.initPerferencesUtils(ShopChannelActivityV2.this);
        // A true flag means the tip has not been acknowledged yet. The flag is cleared only in
        // onOk, so the dialog shows again on every onCreate until OK is tapped.
        boolean isfirst = utils.getTaohuoShowDialog();
        if (isfirst) {
            String title = getString(R.string.shop_channel_tips_title);
            String message = getString(R.string.phone_register_quit_message);
            GmqAlertDialog dialog = new GmqAlertDialog(ShopChannelActivityV2.this, title, message, null, new GmqAlertDialog.Callback() {
                @Override
                public boolean onOk() {
                    utils.setTaohuoShowDialog(false);
                    return false;
                }
                
                @Override
                public void onCancel() {
                    
                }
            });
            dialog.setCancelble(false);
            dialog.show();
        }
        
    }

    private void load() {
        BackendCfgCenter.Callback callback = new BackendCfgCenter.Callback() {

            @Override
            public void onSucc(int status, IBackendCfg backendCfg) {

                // The cast assumes the config served for key 2 is a BackendCfgExtent; any other
                // type would throw ClassCastException here.
                BackendCfgExtent extent = (BackendCfgExtent) backendCfg;
                for (BackendCfgExtent.Category cate : extent.getBusiness().categoryList) {
                    PostTypeChooseEntity entity = new PostTypeChooseEntity(cate.id, cate.name);
                    chooseEntities.add(entity);
                }
                // The adapter and row clicks are attached only after data arrives. On failure the
                // user sees only the connection error tip, and the list keeps its layout state.
                setListView();
            }

            @Override
            public void onFail(int status) {
                GmsDataMaker.showConnectedErrorTip(ShopChannelActivityV2.this);
            }
        };
        BackendCfgCenter.getInstance(this).get(2, callback);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.shopchannel_back:
            finish();
            break;
        case R.id.shopchannel_dinggao:
            
            MtaNewCfg.count(this, "v180_taohuo_notice");
            String title = getString(R.string.shop_channel_notice_title);
            Intent intentOrder = new Intent(this, H5Activity.class);
            intentOrder.putExtra(H5Activity.INTENT_URL, H5URLConfig.BUSINESS_NOTICE_URL);
            intentOrder.putExtra(H5Activity.INTENT_TITLE, title);
            startActivity(intentOrder);
            break;
        case R.id.shopchannel_btn_add:
            // Login is checked here even though publishPostBusiness checks it again, so the
            // post-button event is counted only for logged-in taps.
            if (LoginBusiness.getInstance().isLogon()) {
                MtaNewCfg.count(this, "v180_post_button", "button_taohuo");
                // A null classId with isTopicPost false makes toPostIndexFromShop route to
                // PostSortTypeActivity, so the user picks a category first.
                ShopAddPostLogic.initShopAddPostLogic().publishPostBusiness(ShopChannelActivityV2.this, null, false, null);
            } else {
                GmqLoginDialog.show(ShopChannelActivityV2.this, null);
            }
        default:
            break;
        }

    }
    /**
     * Each call makes the list visible and installs a fresh adapter and click listener over the
     * current contents of chooseEntities.
     */
    private void setListView(){
        if(chooseEntities.size() >=0) {
            mListView.setVisibility(View.VISIBLE);
        }else{
            return;
        }
        mListView.setAdapter(new ShopChannelListViewAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The full list and the position are passed together; the index matches because
                // the adapter's getItem reads the same list.
                new GmsMoreLogic(ShopChannelActivityV2.this).gotoShopTypeActivity(chooseEntities, position);
                
            }
        });
    }
    
    private class ShopChannelListViewAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            
            return chooseEntities.size();
        }

        @Override
        public PostTypeChooseEntity getItem(int position) {
            
            return chooseEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            
            // The row position doubles as the item id; there is no separate stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Standard view recycling: inflate and attach a holder only when there is no
            // convertView, otherwise reuse the holder stored in the view's tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(ShopChannelActivityV2.this).inflate(R.layout.guimi_shop_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Text and drawables are set on every call, so a recycled row never keeps the previous
            // item's content.
            holder.tvTxt.setText(getItem(position).name);
            // Puts the entity's icon on the left and the arrow on the right; 0 leaves the top and
            // bottom slots without a drawable.
            holder.tvTxt.setCompoundDrawablesWithIntrinsicBounds(getItem(position).sourseId_icon_pic, 0, R.drawable.shop_list_item_arrow, 0);
            return convertView;
        }
    }
    /**
     * Caches the row's TextView lookup so getView does not call findViewById again for recycled
     * rows.
     */
    private class ViewHolder {
        TextView tvTxt;
        public ViewHolder(View view) {
            tvTxt = (TextView)view.findViewById(R.id.guimi_shop_list_item_txt);

        }
    }

}
