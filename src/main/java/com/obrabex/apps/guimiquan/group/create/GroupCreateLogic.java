/*
 * Builds a new group from a name, an uploaded icon path and a join-check flag by posting to the
 * server on a worker thread, then returns the result through a Handler to a CreateGroupCallback.
 * initLocation fills four location fields that both the request and the analytics event in
 * reportMta read, so a group carries a location only if a fix arrived before createGroup runs. On
 * success the group is written into the local group and latest-message models before the callback
 * fires.
 */
package com.obrabex.apps.guimiquan.group.create;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCreateLogic {
    /**
     * Null until locationSuccess accepts a fix; address and city are each sent only when non-null,
     * latitude and longitude only together.
     */
    private String address  = null;
    private String city     = null;
    private String lat      = null;
    private String lng      = null;
    private Activity activity = null;
    
    /**
     * fail receives -1 with an empty message for an empty response or any exception while parsing,
     * otherwise the server's nonzero ret and its msg.
     */
    public interface CreateGroupCallback{
        public void success(GroupInfo groupInfo);
        public void fail(int ret, String msg);
    }
    
    public GroupCreateLogic(Activity activity){
        this.activity = activity;
    }
    
    /**
     * Height follows width at 396/720 and is truncated to int, capped at 850 px: a 720 px screen
     * gives 396, a 1080 px screen gives 594, and from 1546 px upward the cap applies.
     */
    public void initHeadIconLayout(){
        ImageView headIcon = (ImageView)this.activity.findViewById(R.id.group_build_head_icon);
        int width = DeviceInfo.getScreenWidth(this.activity);
        int height = (int)(width * 396 / 720f);
        height = Math.min(height, 850);
        ULog.d("screenWidth=" + width + "  height=" + height);
        ViewGroup.LayoutParams params = headIcon.getLayoutParams();
        params.height = height;
        headIcon.setLayoutParams(params);
    }
  
    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called on a
     * thread with a Looper, usually the UI thread; the callback then runs there while the network
     * call runs on a new thread.
     */
    public void createGroup(final String fileName, final String name, final boolean isGroupWatching,
            final CreateGroupCallback callback) {

        // what: 1 = success, 2 = failure
        final Handler requestHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                case 1:
                    // Analytics are counted before the caller is told, using whatever the location
                    // fields hold at that moment.
                    reportMta();
                    callback.success((GroupInfo) msg.obj);
                    break;
                case 2:
                    Integer ret = msg.arg1;
                    String tip = (String) msg.obj;
                    callback.fail(ret, tip);
                    break;
                }
            }
        };

        (new Thread(new Runnable() {

            @Override
            public void run() {
                String url = "/mobi/v6/group/group_build.json";
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
                paramMap.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
                paramMap.put("icon", fileName);
                paramMap.put("name", name);
                paramMap.put("joinCheck", "" + (isGroupWatching ? 1 : 0));
                if(address != null){
                    paramMap.put("addr", address);
                }
                if(city != null){
                    paramMap.put("city", city);
                }
                if(lng != null && lat != null){
                    paramMap.put("lat",lat);
                    paramMap.put("lng",lng);
                }
                // An empty or null response is reported to the caller through fail.
                String res = GmqHttpUtil.post(activity, url, paramMap);
                if (res == null || "".equals(res)) {
                    requestHandler.obtainMessage(2, -1, 0, "").sendToTarget();
                    return;
                }

                try {
                    JSONObject object = new JSONObject(res);

                    int ret = object.getInt("ret");
                    if (ret == 0) {
                        // Saving happens on the worker thread before the success message, so local
                        // models already hold the group when callback.success runs; a missing
                        // field in data throws before save and becomes a -1 failure.
                        GroupInfo info = parseGroupInfoAfterCreate(object);
                        save(info,isGroupWatching);
                        requestHandler.obtainMessage(1, info).sendToTarget();
                    } else {
                        // If msg is absent getString throws, and the caller gets -1 with an empty
                        // message instead of this ret.
                        String msg = object.getString("msg");
                        Message failMessage = requestHandler.obtainMessage(2);
                        failMessage.arg1 = ret;
                        failMessage.obj = msg;
                        failMessage.sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    requestHandler.obtainMessage(2, -1, 0, "").sendToTarget();
                }

            }
        })).start();
    }
    
    /**
     * Registers the new group in the user's group list and seeds a latest-message entry for its id
     * with empty text and the current time.
     */
    private void save(GroupInfo info,boolean isGroupWatching){
        MineGroupModel.getInstance(this.activity).addGroupEntity(
                new MineGroupEntity(info.getGroupId(),info.getGroupName(),1,info.getIconUrl(),info.getOwnId(),true,isGroupWatching));
        
        LatestMsgEntity lastMsg = new LatestMsgEntity(info.getGroupId(), "", System.currentTimeMillis(), 0,
                1);
        TalkModel.instance().setLatestMsg(lastMsg);
    }
    
    private void reportMta(){
        Properties properties = new Properties();
        if(address != null){
            properties.put("addr", address);
        }
        if(city != null){
            properties.put("city", city);
        }
        if(lng != null && lat != null){
            properties.put("lat",lat);
            properties.put("lng",lng);
        }
        MtaNewCfg.count(activity, "v210_group_num",properties);
    }

    /**
     * Every field under data except location is required: a missing one throws JSONException,
     * which createGroup turns into a -1 failure; location is optional, but when present both addr
     * and cityCode must exist.
     */
    private GroupInfo parseGroupInfoAfterCreate(JSONObject jsonObject) throws JSONException {
        GroupInfo info = new GroupInfo();
        JSONObject dataObject = jsonObject.getJSONObject("data");
        info.setGroupId(dataObject.getString("id"));
        info.setGroupNum(dataObject.getString("groupNum"));
        info.setOwnerId(dataObject.getString("masterId"));
        info.setGroupName(dataObject.getString("name"));
        info.setIconUrl(dataObject.getString("icon"));
        info.setGroupAudioUrl(dataObject.getString("voice"));
        info.setGroupAudioLength(dataObject.getLong("voiceLength"));
        info.setGroupAnnouncement(dataObject.getString("announcement"));
        JSONObject locationObject =  dataObject.optJSONObject("location");
        if(locationObject != null){
            info.setGroupLocation(locationObject.getString("addr"));
            info.setGroupLocationCityCode(locationObject.getString("cityCode"));
        }
        return info;
    }
    
    /**
     * A cached last location is used at once; only when none exists does an asynchronous locate
     * start, whose result is dropped if the activity is gone or finishing.
     */
    public void initLocation(){
        final LocationManager manager = LocationManager.getInstance();
        manager.init(this.activity.getApplicationContext());
        VLocation locationResult = manager.getLastLocation();
        
        if (locationResult != null) {
            locationSuccess(locationResult);
            return;
        }
        
        LocationManager.CallBack callBack = new LocationManager.CallBack() {
            
            @Override
            public void onSucc(VLocation location) {
                if(GroupCreateLogic.this.activity == null || GroupCreateLogic.this.activity.isFinishing()){
                    return;
                }
                locationSuccess(location);
            }
            
            // A failed locate leaves the location fields as they were, so createGroup sends no
            // location unless an earlier fix set them.
            @Override
            public void onFail() {
                
            }
        };
        
        LocationManager.getInstance().locate(callBack);
    }
    
    private void locationSuccess(VLocation location){
        // Rejected fixes leave the fields untouched. The address is city followed by district with
        // nulls as empty text: city X with a null district gives X, and both null gives an empty
        // but non-null address that is still sent.
        if(!location.isSucc()) {
            ULog.d("have not got all location data");
            return;
        }
               
        String cacheAddress = (location.getCity() == null ? "" : location.getCity())
                + (location.getDistrit() == null ? "" : location.getDistrit());
        double currentLongitude = location.getLon();
        double currentLatitude = location.getLat();

        ULog.d(" address :" + cacheAddress+",location："
                + currentLongitude + "_" + currentLatitude);
        this.address = cacheAddress;
        this.city = location.getCity();
        this.lng = "" + currentLongitude;
        this.lat = "" + currentLatitude;
    }

}
