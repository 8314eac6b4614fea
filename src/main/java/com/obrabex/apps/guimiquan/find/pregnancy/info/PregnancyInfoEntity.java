/*
 * Holds one pregnancy day's information read from a server JSON object. parseBaseInfo reads every
 * field with the opt getters, so a missing key becomes 0, an empty string or an empty list instead
 * of an error. It builds the popup message list and an optional video entity, then passes
 * everything to the full constructor. After creation, todayDate and updateTimeStamp are the only
 * fields that setters can change.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info;

import com.obrabex.apps.guimiquan.find.pregnancy.babyPicture.BabyPicturePopMsgEntity;
import com.obrabex.apps.guimiquan.find.pregnancy.babyVideo.BabyVideoEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 孕期资讯实体
 */
public class PregnancyInfoEntity implements Serializable {
    /**
     * Fixed serial version, so serialized instances stay readable as long as this value is kept
     * unchanged.
     */
    private static final long serialVersionUID = -7708522022241094228L;
    //孕期天数
    private int pregnantDaysCnt;
    // 当前用户日期
    private long todayDate;
    //宝宝体长  (cm)
    private int babyHeight;
    //宝宝体重  (g)
    private int babyWeight;
    //宝宝图片的url
    private String babyImg;
    //宝宝图片的宽度
    private int babyImgW;
    //宝宝图片的高度
    private int babyImgH;
    //宝宝图片上的气泡列表
    private List<BabyPicturePopMsgEntity> babyPicturePopMsgLs;
    //宝宝成长变化
    private String babyGrowthTips;
    //妈妈的变化
    private String momGrowthTips;
    //今日备产贴士
    private List<String> todayTips;
    //分享图片url
    private String shareImg;
    // 当前用户更新数据时的时间戳
    private long updateTimeStamp = 1000000001;
    // 宝宝视频
    private BabyVideoEntity babyVideoEntity;

    /**
     * Sets only the day count. The other fields keep Java defaults (0 or null), so the list
     * getters return null here, and updateTimeStamp keeps its initializer.
     */
    public PregnancyInfoEntity(int pregnantDaysCnt) {
        this.pregnantDaysCnt = pregnantDaysCnt;
    }

    /**
     * Stores the given list references as they are, without copying them.
     */
    public PregnancyInfoEntity(int pregnantDaysCnt, long todayDate, int babyHeight, int babyWeight, String babyImg,
                               int babyImgW, int babyImgH, List<BabyPicturePopMsgEntity> babyPicturePopMsgLs,
                               String babyGrowthTips, String momGrowthTips, List<String> todayTips, String shareImg,
                               BabyVideoEntity babyVideoEntity) {
        // todayDate is stored here, so it holds the parsed value that parseBaseInfo passes in.
        this.pregnantDaysCnt = pregnantDaysCnt;
        this.todayDate = todayDate;
        this.babyHeight = babyHeight;
        this.babyWeight = babyWeight;
        this.babyImg = babyImg;
        this.babyImgW = babyImgW;
        this.babyImgH = babyImgH;
        this.babyPicturePopMsgLs = babyPicturePopMsgLs;
        this.babyGrowthTips = babyGrowthTips;
        this.momGrowthTips = momGrowthTips;
        this.todayTips = todayTips;
        this.shareImg = shareImg;
        this.babyVideoEntity = babyVideoEntity;
    }

    public int getPregnantDaysCnt() {
        return pregnantDaysCnt;
    }

    public int getBabyHeight() {
        return babyHeight;
    }

    public int getBabyWeight() {
        return babyWeight;
    }

    public String getBabyImg() {
        return babyImg;
    }

    public int getBabyImgW() {
        return babyImgW;
    }

    public int getBabyImgH() {
        return babyImgH;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes this entity.
     */
    public List<BabyPicturePopMsgEntity> getBabyPicturePopMsgLs() {
        return babyPicturePopMsgLs;
    }

    public String getBabyGrowthTips() {
        return babyGrowthTips;
    }

    public String getMomGrowthTips() {
        return momGrowthTips;
    }

    public List<String> getTodayTips() {
        return todayTips;
    }

    public String getShareImg() {
        return shareImg;
    }

    public BabyVideoEntity getBabyVideoEntity() {
        return babyVideoEntity;
    }

    /**
     * Reads one day's object into an entity: fixed keys become fields, and nested objects and
     * arrays become sub-entities or lists.
     */
    public static PregnancyInfoEntity parseBaseInfo(JSONObject pregnantDaysObj) throws JSONException {
        // The "id" key is taken as the day count and "userCfg" as todayDate; when either is
        // missing, optInt and optLong give 0.
        int pregnantDaysCnt = pregnantDaysObj.optInt("id");
        long todayDate = pregnantDaysObj.optLong("userCfg");
        int babyHeight = pregnantDaysObj.optInt("babyStature");
        int babyWeight = pregnantDaysObj.optInt("babyWeight");
        // Defaults used when "babyImg" is absent or is not an object: an empty url and a 0 x 0
        // size.
        String babyImg = "";
        int babyImgW = 0;
        int babyImgH = 0;
        JSONObject babyImgObj = pregnantDaysObj.optJSONObject("babyImg");
        if (babyImgObj != null) {
            babyImg = babyImgObj.optString("url");
            babyImgW = babyImgObj.optInt("w");
            babyImgH = babyImgObj.optInt("h");
        }
        // The list is always created, so a parsed entity never returns null here, even without
        // "pointList".
        List<BabyPicturePopMsgEntity> babyPicturePopMsgLs = new ArrayList<BabyPicturePopMsgEntity>();
        JSONArray pointList = pregnantDaysObj.optJSONArray("pointList");
        if (pointList != null) {
            for (int i = 0; i < pointList.length(); i++) {
                JSONObject pointObj = pointList.optJSONObject(i);
                // Elements that are not objects are skipped, so the list can be shorter than the
                // array: [{..}, 5, {..}] yields two entries.
                if (pointObj != null) {
                    BabyPicturePopMsgEntity babyPicturePopMsg = BabyPicturePopMsgEntity.parseBabyPicturePopMsg(pointObj);
                    babyPicturePopMsgLs.add(babyPicturePopMsg);
                }
            }
        }
        String babyGrowthTips = pregnantDaysObj.optString("babyChanges");
        String momGrowthTips = pregnantDaysObj.optString("momChanges");
        List<String> todayTips = new ArrayList<String>();
        JSONArray tipsList = pregnantDaysObj.optJSONArray("tipsList");
        if (tipsList != null) {
            for (int i = 0; i < tipsList.length(); i++) {
                // One entry per element through optString, so non-string values are added as their
                // text: ["a", 3] gives ["a", "3"].
                todayTips.add(tipsList.optString(i));
            }
        }
        String shareImg = pregnantDaysObj.optString("shareImg");
        // Stays null unless "video" holds an object, so callers of getBabyVideoEntity must handle
        // null.
        BabyVideoEntity babyVideoEntity = null;
        JSONObject videoObject = pregnantDaysObj.optJSONObject("video");
        if (videoObject != null) {
            String cover = videoObject.optString("cover");
            String url = videoObject.optString("url");
            int w = videoObject.optInt("w");
            int h = videoObject.optInt("h");
            int duration = videoObject.optInt("duration");
            // The constructor takes url before cover, the reverse of the order in which they are
            // read above.
            babyVideoEntity = new BabyVideoEntity(url, cover, w, h, duration);
        }
        return new PregnancyInfoEntity(pregnantDaysCnt, todayDate, babyHeight, babyWeight, babyImg, babyImgW, babyImgH, babyPicturePopMsgLs,
                babyGrowthTips, momGrowthTips, todayTips, shareImg, babyVideoEntity);
    }

    public long getTodayDate() {
        return todayDate;
    }

    /**
     * Replaces the value taken from "userCfg" during parsing.
     */
    public void setTodayDate(long todayDate) {
        this.todayDate = todayDate;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    /**
     * parseBaseInfo never sets this value, so a parsed entity keeps the initial value until this
     * setter is called.
     */
    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }


}
