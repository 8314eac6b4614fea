/*
 * Models one medal as sent by the server and turns JSON responses into medal lists.
 * parseMedalEntity reads every field from one JSON object. parseMedalListJSON collects each entry
 * of the "data" array, and parseMedalListJSONWithFilter also drops entries whose type fails
 * isTypeValid. Instances are Serializable so they can travel in Intent extras, and refresh lets an
 * existing instance take on another's server fields in place.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal;

import com.obrabex.apps.guimiquan.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedalEntity implements Serializable{
    
    private static final long serialVersionUID = 1L;
    
    private  String id;             //勋章id
    private  String title;          //标题
    private  int type;              //勋章类型    
    private  String iconLight;      //勋章图标 (亮)
    private  String iconDark;       //勋章图标 (灰)
    private  String content;        //简要说明
    private  String buttonGot;      //获取到之后的按钮文字
    private  String buttonUnGot;    //未获取之前的按钮文字
    private  int coin;              //奖励金币
    private  int needNum;           //需要的数量
    private  int curNum;  
    private  String urlGot;         //获得后，点击按钮，消息跳转
    private  String urlUngot;       //未获得，点击按钮，消息跳转
    private  int status;  //是否获得   STATUS_GET：已获得  STATUS_NO_GET：未获得
    private  int isReward;          //是否领取过奖励  REWARD_GET：已领取  REWARD_NO_GET：未领取
    private  int label;       // LABEL_TYPE_NOTHING 无标签 / LABEL_TYPE_NEW 最新 /LABEL_TYPE_ACTIVITY 活动
    private  String extra;
    
    /**
     * Status values are compared against getStatus(). A medal whose status equals STATUS_NO_GET is
     * treated as not yet earned, for example by the game-medal check on the medal screen.
     */
    public static int STATUS_GET = 1;   //获得
    public static int STATUS_NO_GET = 0;  //未获得
    
    public static int LABEL_TYPE_NOTHING = 0;    //无标签
    public static int LABEL_TYPE_NEW = 1;    //最新标签
    public static int LABEL_TYPE_ACTIVITY = 2;   //活动标签
    
    public static int REWARD_GET = 1;   //领取
    public static int REWARD_NO_GET = 0;  //未领取
    
    /**
     * Set only through setOwned. It is not read from JSON and refresh does not copy it, so it
     * keeps its value across a refresh.
     */
    private boolean isOwn = false;
    
    public MedalEntity(){
        
    }
    
    /**
     * parseMedalEntity passes its values to this constructor by position. Swapping two parameters
     * of the same type, such as needNum and curNum, would swap their values with no error.
     */
    public MedalEntity(String id, String title, int type,
            String iconLight, String iconDark, String content, String buttonGot,
            String buttonUnGot, int coin, int needNum, int curNum,
            String urlGot, String urlUngot, int status, int isReward,int label,String extra) {
        super();
        this.id = id;
        this.title = title;
        this.type = type;
        this.iconLight = iconLight;
        this.iconDark = iconDark;
        this.content = content;
        this.buttonGot = buttonGot;
        this.buttonUnGot = buttonUnGot;
        this.coin = coin;
        this.needNum = needNum;
        this.curNum = curNum;
        this.urlGot = urlGot;
        this.urlUngot = urlUngot;
        this.status = status;
        this.isReward = isReward;
        this.label = label;
        this.extra = extra;
    }

    //刷新勋章
    public void refresh(MedalEntity medalEntity) {
        // Copies every server field from the given medal onto this object, leaving isOwn as it is.
        // Lists and adapters that hold this instance therefore show the new values without the
        // object being replaced.
        this.id = medalEntity.id;
        this.title = medalEntity.title;
        this.type = medalEntity.type;
        this.iconLight = medalEntity.iconLight;
        this.iconDark = medalEntity.iconDark;
        this.content = medalEntity.content;
        this.buttonGot = medalEntity.buttonGot;
        this.buttonUnGot = medalEntity.buttonUnGot;
        this.coin = medalEntity.coin;
        this.needNum = medalEntity.needNum;
        this.curNum = medalEntity.curNum;
        this.urlGot = medalEntity.urlGot;
        this.urlUngot = medalEntity.urlUngot;
        this.status = medalEntity.status;
        this.isReward = medalEntity.isReward;
        this.label = medalEntity.label;
        this.extra = medalEntity.extra;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getIconLight() {
        return iconLight;
    }

    public String getIconDark() {
        return iconDark;
    }

    public String getContent() {
        return content;
    }

    public String getButtonGot() {
        return buttonGot;
    }

    public String getButtonUnGot() {
        return buttonUnGot;
    }

    public int getCoin() {
        return coin;
    }

    public int getNeedNum() {
        return needNum;
    }

    public int getCurNum() {
        return curNum;
    }

    public String getUrlGot() {
        return urlGot;
    }

    public String getUrlUngot() {
        return urlUngot;
    }

    public int getStatus() {
        return status;
    }
    
    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsReward() {
        return isReward;
    }
    
    public void setIsReward(int reward) {
        isReward = reward;
    }
    
    public int getLabel() { return label;}
    
    public void setLabel(int label) { this.label = label;}
    
    public boolean isOwned() {
        return isOwn;
    }

    public void setOwned(boolean isOwn) {
        this.isOwn = isOwn;
    }

    public String getExtra() {
        return extra;
    }
    
    /**
     * 判断勋章类型是否有效，若无效则不予显示
     */
    public static boolean isTypeValid(MedalEntity mc) {
        // Works as a whitelist: types 1–9, 11, 12 and 17 return true. Any other type, for example
        // 0 or 10, falls to default and returns false, and parseMedalListJSONWithFilter then drops
        // that medal.
        boolean result = false;
        switch (mc.getType()) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 11:
        case 12:
        case 17:
            result = true;
            break;
        default:
            break;
        }
        
        return result;
    }
    
    /**
     * 解析勋章列表，只保留类型有效的勋章
     */
    public static List<MedalEntity> parseMedalListJSONWithFilter(JSONObject jo) throws JSONException{
        // getJSONArray throws JSONException when "data" is missing or is not an array. The whole
        // parse then fails instead of returning an empty list.
        JSONArray dataJa = jo.getJSONArray("data");
        
        List<MedalEntity> medalList = new ArrayList<MedalEntity>();
        int len = dataJa.length();
        for(int i = 0; i < len; ++i) {
            MedalEntity me = parseMedalEntity(dataJa.getJSONObject(i));
            if(me != null){
                // Entries are kept in server order. If the entry at index 1 of three has a
                // rejected type, the result holds the entries from indices 0 and 2.
                if (isTypeValid(me)) {
                    medalList.add(me);
                }
            }
        }
        
        return medalList;
    }
    
    public static List<MedalEntity> parseMedalListJSON(JSONObject jo) throws JSONException{
        // Walks the array the same way as the filtered parser but keeps every parsed medal, so
        // types that isTypeValid rejects also reach the caller.
        JSONArray dataJa = jo.getJSONArray("data");
        
        List<MedalEntity> medalList = new ArrayList<MedalEntity>();
        int len = dataJa.length();
        for(int i = 0; i < len; ++i){
            MedalEntity me = parseMedalEntity(dataJa.getJSONObject(i));
            if(me != null){
                medalList.add(me);
            }
        }
        
        return medalList;
    }

    
    /**
     * Reads each field by its JSON key through JsonUtil and passes the values by position to the
     * full constructor. isOwn is not part of the JSON and stays false.
     */
    public static MedalEntity parseMedalEntity(JSONObject jo) throws JSONException {
        
        String id_ = JsonUtil.getString(jo, "id");
        String title_ = JsonUtil.getString(jo, "title");        
        int type_ = JsonUtil.getInt(jo, "type");
        String iconLight_ = JsonUtil.getString(jo, "iconLight");        
        String iconDark_ = JsonUtil.getString(jo, "iconDark");
        String content_ = JsonUtil.getString(jo, "content");        
        String buttonGot_ = JsonUtil.getString(jo, "buttonGot");
        String buttonUnGot_ = JsonUtil.getString(jo, "buttonUnGot");        
        int coin_ = JsonUtil.getInt(jo, "coin");
        int needNum_ = JsonUtil.getInt(jo, "needNum");        
        int curNum_ = JsonUtil.getInt(jo, "curNum");
        String urlGot_ = JsonUtil.getString(jo, "urlGot");        
        String urlUngot_ = JsonUtil.getString(jo, "urlUngot");
        int status_ = JsonUtil.getInt(jo, "status");        
        int isReward_ = JsonUtil.getInt(jo, "isReward");
        int label_ = JsonUtil.getInt(jo, "label");
        String extra = JsonUtil.getString(jo, "extra");
        return new MedalEntity(id_, title_, type_, iconLight_, iconDark_, content_, buttonGot_,
                buttonUnGot_, coin_, needNum_, curNum_, urlGot_, urlUngot_, status_, isReward_ ,label_, extra);
    }

}
