/*
 * Static helpers for the sticker house screens. A click goes through checkStickerStatus, which
 * either reports that the sticker can be used (the entity is then returned to the calling activity
 * or the publish editor opens) or that a permission was gained (the open fragments are then marked
 * and redrawn). The remaining methods send the category list request for first and later pages and
 * parse the JSON response into entities.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.house;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerCheckStatusDialog;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerCheckStatusPermission;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerEntity;
import com.obrabex.apps.guimiquan.publish.PublishEditActivity;
import com.obrabex.apps.guimiquan.publish.PublishExtrasEntity;
import com.obrabex.apps.guimiquan.publish.PublishTopicSearchTopicEntity;
import com.obrabex.libs.accountSystem.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoStickerHouseLogic {

    /**
     * from picks where a used sticker goes; fromWhichTab is an index into the host activity's
     * fragment list.
     */
    public static void labelItemClick(final Activity activity, final int from, final int fromWhichTab, final PhotoStickerEntity labelEntity){
        
        PhotoStickerCheckStatusPermission.checkStickerStatus(activity, labelEntity, new PhotoStickerCheckStatusDialog.ActionCallback() {
            
            @Override
            public void onUseSticker(PhotoStickerEntity ent) {
                useLabelToPhotoOperateView(activity, from, ent);
            }
            
            @Override
            public void onGetPermissionSucc() {
                // Refreshes using the id of the clicked labelEntity, not the entity passed to
                // onUseSticker.
                refreshFragmentsDataView(activity, fromWhichTab, labelEntity.getId());
            }
        });
    }
    
    private static void refreshFragmentsDataView(Activity activity, int fromItem, String getLabelId){
        // Only a PhotoStickerHouseActivity host is refreshed; any other activity gets no refresh.
        if(activity instanceof PhotoStickerHouseActivity){
            PhotoStickerHouseActivity activity_ = (PhotoStickerHouseActivity)activity;
            // Requires the fragment manager's list to hold the tabs in tab order, with at least
            // four entries when fromItem is 0.
            List<Fragment> fragMentList = activity_.getSupportFragmentManager().getFragments();
            refreshPhotoLabelFragment(fragMentList.get(fromItem), true, getLabelId);
            
            // From tab 0, tabs 1 to 3 get the owned flag; from any other tab only tab 0 does. For
            // example, fromItem 2 redraws fragment 2 as the current tab and marks fragment 0,
            // while tabs 1 and 3 are left as they are.
            if(fromItem==0){
                Fragment fragment1 = fragMentList.get(1);
                Fragment fragment2 = fragMentList.get(2);
                Fragment fragment3 = fragMentList.get(3);
                refreshPhotoLabelFragment(fragment1, false, getLabelId);
                refreshPhotoLabelFragment(fragment2, false, getLabelId);
                refreshPhotoLabelFragment(fragment3, false, getLabelId);
            }else{
                Fragment fragment = fragMentList.get(0);
                refreshPhotoLabelFragment(fragment, false, getLabelId);
            }
        }
    }
    
    private static void refreshPhotoLabelFragment(Fragment fragment, boolean isFromCurrentTab, String getLabelId){
        // Null fragments and fragments of other types are skipped.
        if(fragment==null || !(fragment instanceof PhotoStickerHouseFragment)){
            return;
        }
        PhotoStickerHouseFragment phFragment = (PhotoStickerHouseFragment)fragment;
        // other tabs: mark the matching sticker as owned before refreshing
        if(isFromCurrentTab==false){
            List<PhotoStickerEntity> list = phFragment.getPhotoLabelList();
            if(list!=null){
                for(PhotoStickerEntity ent : list){
                    // Only the first entity with a matching id is marked; the loop stops there.
                    if(ent.getId().equals(getLabelId)){
                        ent.setIsOwn(1);
                        break;
                    }
                }
            }
        }
        // Redrawn in both cases; the current tab is only redrawn, without changing its data.
        phFragment.simpleRefreshView();
    }
    
    private static void useLabelToPhotoOperateView(Activity activity, int from, PhotoStickerEntity ent) {
        // Only from == 1 returns the entity to the caller; any other value opens the publish
        // editor with a default topic and does not pass the sticker on.
        if (from == 1) {
            returnToPhotoOperateActivity(activity, ent);
        }else {
            PublishExtrasEntity extras = new PublishExtrasEntity(PublishTopicSearchTopicEntity.createDefaultPublishTopicSearchTopicEntity(), null, 1, null);
            PublishEditActivity.start(activity, extras);
        } 
        
    }
    
    private static void returnToPhotoOperateActivity(Activity activity, PhotoStickerEntity ent){
        Intent intent = new Intent();
        // The caller has to read the same extra key and result code to receive the entity.
        intent.putExtra("label_entity", ent);
        activity.setResult(12289, intent);
        // setResult comes before finish so the result reaches the caller.
        activity.finish();
    }

    public static void dataRefresh(Activity activity,
            ScrollGridView scrollGridView, String cate,
            PhotoStickerHouseFragment.LabelListRefreshHttpCallback callback) {
        // A refresh calls onTopAction and sends an empty track; dataGetMore calls onBottomAction
        // and passes the caller's track instead.
        scrollGridView.onTopAction();
        String track = "";
        requestNetWork(activity, cate, track, callback);
    }
    
    public static void dataGetMore(Activity activity,
            ScrollGridView scrollGridView, String cate, String track,
            PhotoStickerHouseFragment.LabelListAddMoreHttpCallback callback) {
        scrollGridView.onBottomAction();
        requestNetWork(activity, cate, track, callback);
    }
    
    public static void requestNetWork(Activity activity, String cate, String track, NHttpRequestHelper.Callback<List<PhotoStickerEntity>> callback){
        
        HashMap<String, String> params = new HashMap<String, String>();
        // The current account is read on every request for its auth and pauth values.
        Account account = LoginBusiness.getInstance().getAccount();
        String auth = account.getAuth();
        params.put("auth", auth);
        params.put("pauth", account.getPauth());

        params.put("cate", cate);
        params.put("track", track);
        NHttpRequestHelper<List<PhotoStickerEntity>> httpHelp2 = new NHttpRequestHelper<List<PhotoStickerEntity>>(activity, callback);
        // Sent as a GET with auth, pauth, cate and track; the response is handed to the given
        // callback.
        httpHelp2.startGetting("/mobi/v6/sticker/category_list.json", params);
    }
    
    public static List<PhotoStickerEntity> parseLabelList(JSONObject root) throws JSONException{
        // A missing data array throws JSONException, which propagates to the caller.
        JSONArray data = root.getJSONArray("data");
        
        List<PhotoStickerEntity> list = new ArrayList<PhotoStickerEntity>();
        int length = data.length();
        for(int i=0;i<length;++i){
            JSONObject item = data.getJSONObject(i);
            PhotoStickerEntity uploadEnt = parseLabelEntity(item);
            if(uploadEnt != null){
                list.add(uploadEnt);
            }
        }
        return list;
    }
    
    private static PhotoStickerEntity parseLabelEntity(JSONObject object) throws JSONException{
        // getString and getInt throw when a key is missing, so one incomplete item fails the whole
        // list; only shortId is optional, read with optString.
        String id       = object.getString("id");
        String name     = object.getString("name");
        String detail   = object.getString("detail");
        String about    = object.getString("about");
        String img      = object.getString("img");
        String bgImg    = object.getString("bgImg");
        String label    = object.getString("label");
        long   leftTime = object.getLong("leftTime");
        int    getWay   = object.getInt("getWay");
        int    level    = object.getInt("level");
        int    isGather = object.getInt("isGather");
        int    isOwn    = object.getInt("isOwn");
        String link     = object.getString("link");
        int    status   = object.getInt("status");
        // bgImg is passed after isOwn here, not in the order the keys are read.
        PhotoStickerEntity ent = new PhotoStickerEntity(id, name, detail, about, img, label, leftTime, getWay, level, isGather, isOwn, bgImg,link,status);
        // Stamps each entity with the local time of parsing, in milliseconds.
        ent.setInitTime(System.currentTimeMillis());
        ent.setShortId(object.optString("shortId"));
        return ent;
    }
}
