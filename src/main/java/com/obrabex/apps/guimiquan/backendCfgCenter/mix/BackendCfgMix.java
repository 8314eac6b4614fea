/*
 * Builds one in-memory configuration from the backend's config JSON: parse runs six static
 * sub-parsers over the same root object, each reading its own top-level key (categories, feed,
 * report_types, chat, report_user_types, sys), then hands their results to the constructor. A
 * JSONException from any sub-parser makes parse log it and return null. The chat alert section is
 * the one exception, where a failure only drops keyword tips. Nested static classes hold each
 * section as public fields, and the defaults in Maintence stand in for settings absent from the
 * JSON. Static helpers also supply the request description for fetching the config and a shared
 * update handler.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.mix;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfgUpdatedHandler;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.libs.common.task.CfgMgr;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendCfgMix implements IBackendCfg {
    private static final String LOG_TAG = "BackendCfgMix";
	
    /**
     * Filled from the categories array in JSON order, unlike the two report lists, which are
     * sorted by type.
     */
    private List<Category> _categoryList;
    private Feed _feed;
    private List<ReportType> _reportTypeList;
    private Chat _chat;
    private List<ReportUserType> _reportUserTypeList;
    private Maintence _maintence;
    
    
    /**
     * Takes each section by reference with no copy or null check; parse calls it only after all
     * six sections parsed without a JSONException.
     */
    public BackendCfgMix(List<Category> categoryList, Feed feed, List<ReportType> reportTypeList, Chat chat, List<ReportUserType> reportUserTypeList, Maintence maintence) {
        _categoryList = categoryList;
        _feed = feed;
        _reportTypeList = reportTypeList;
        _chat = chat;
        _reportUserTypeList = reportUserTypeList;
        _maintence = maintence;
    }
    
    public List<ReportUserType> getReportUserTypeList() {
        return _reportUserTypeList;
    }
    
    public Chat getChat() {
        return _chat;
    }

    public Feed getFeed() {
        return _feed;
    }
    
    public List<ReportType> getReportTypeList() {
        return _reportTypeList;
    }
    
    public Maintence getMaintence() {
        return _maintence;
    }
    
    public static class Category {
        public String id;
        public String name;
        public int level;
        public String desc;
        public Category(String id, String name, int level, String desc) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.desc = desc;
        }
    }
    
    public static class ReportType{
        public String type;
        public String desc;
        public ReportType(String type,String desc){
            this.type = type;
            this.desc = desc;
        }
    }
    public static class ReportUserType{
        public String type;
        public String desc;
        public ReportUserType(String type,String desc){
            this.type = type;
            this.desc = desc;
        }
    }
    
    /**
     * Values set in field initializers remain when the matching sys key is missing, because
     * parseMaintence overwrites a field only when its key is present, except tip, which it always
     * reads.
     */
    public static class Maintence{
        /**
         * Replaced on every parseMaintence call, which requires sys.upgrade.tips and throws
         * without it.
         */
        public String tip = "蜜~闺蜜圈升级维护中…\n等会儿再来吧~";
        public int wakeupUser = 0;
        public String defaultTabGuest;//未登录用户默认选项卡        
        public String defaultTabMember;//已登录用户默认选项卡
        public String defaultTopicDetailFragment;//默认楼中楼页面fragment
        public boolean isGoTopicCreate =false;//是否跳触屏发帖
        public int videoLevelLowest=2;
        public int videoLocalLevelLowest = 7;//可以上传本地视频的等级
        public int lowestCreateGroupLevel = 4;//可以创建圈子的最低等级
        public boolean isCreateGroupEnable = true;//是否显示创建圈子
        public int createGroupCntLimit = 1;//用户创建圈子个数限制
        
        //首页弹窗
        public String userRange;//用户范围
        public String dialogId;
        public String dialogImg;
        public String dialogDesc;
        public String dialogBtnLink;
        public String dialogBtnDesc;
        
        /**
         * 三方广告平台类型
         */
        public String paidAdPlatform;
    }
    
    public static class Chat{
        public int pullInterval;
        public int sendMsgInterval;
        public int latadFriendMaxNum;
        /**
         * Parallel to tip: keyWord.get(i) holds the word group whose alert text is tip.get(i).
         */
        public List<ArrayList<String>> keyWord = new LinkedList<ArrayList<String>>();
        public ArrayList<String> tip = new ArrayList<String>();
    }
    
    public static class Feed{
        public String downloadUrl;
        public String[] imgs;
        public String[] title;
        public String[] summary;
        public String[] desc;
        
        //give weixin a special feed
        public String wx_downloadUrl;
        public String[] wx_title;
        public String[] wx_summary;
        public String[] wx_desc;
    }
    
    /**
     * sys, sys.upgrade and upgrade.tips are required, and a missing one throws JSONException,
     * which makes parse return null. Optional keys are checked with has() so absent ones keep the
     * Maintence defaults, but a present key of the wrong type still throws.
     */
    public static Maintence parseMaintence(JSONObject json) throws JSONException{
        Maintence maintence = new Maintence();
        
        JSONObject sysJson = json.getJSONObject("sys");
        SwitchLogger.d("BackendCfgMix.Parse()", "json = " + sysJson);
        JSONObject upgradeJson = sysJson.getJSONObject("upgrade");
        maintence.tip = upgradeJson.getString("tips");
        if (sysJson.has("wakeupUser")) {
            JSONObject wakeupUserJson = sysJson.getJSONObject("wakeupUser");
            // optInt yields 0 when active is missing or not a number, the same value used when
            // wakeupUser is absent.
            maintence.wakeupUser = wakeupUserJson.optInt("active");
        } else { maintence.wakeupUser = 0;}
        
        if(sysJson.has("default_index")) {
            // Once default_index exists, both member and guest must be present; either missing
            // fails the whole parse.
            JSONObject defaultTabJson = sysJson.getJSONObject("default_index");
            maintence.defaultTabMember = defaultTabJson.getString("member");
            maintence.defaultTabGuest = defaultTabJson.getString("guest");
        }
        
        if(sysJson.has("default_follow_index")) {
            maintence.defaultTopicDetailFragment = sysJson.getString("default_follow_index");
        }
        
        // Default 2 makes a missing key false; only the exact value 1 turns it on, so 0 or 2 both
        // give false.
        maintence.isGoTopicCreate = (sysJson.optInt("add_thread_process", 2) == 1);
        if (sysJson.has("video_level_lowest")) {
        	maintence.videoLevelLowest = sysJson.getInt("video_level_lowest");
        }
        if (sysJson.has("video_import_level_lowest")) {
        	maintence.videoLocalLevelLowest = sysJson.getInt("video_import_level_lowest");
        }
        if (sysJson.has("timelimit_group_level_lowest")) {
        	maintence.lowestCreateGroupLevel = sysJson.getInt("timelimit_group_level_lowest");
        }
        if (sysJson.has("timelimit_group_switch")) {
        	// Only 1 enables; any other number disables, while an absent key keeps the default
        	// true.
        	maintence.isCreateGroupEnable = (sysJson.getInt("timelimit_group_switch") == 1 ? true : false);
        }
        if (sysJson.has("timelimit_group_count_limit")) {
        	maintence.createGroupCntLimit = sysJson.getInt("timelimit_group_count_limit");
        }
        
        //首页弹窗
        if(sysJson.has("home_dialog")){
            // All six dialog keys are required once home_dialog exists, so a dialog missing any of
            // them fails the whole parse.
            JSONObject dialogJson = sysJson.getJSONObject("home_dialog");
            maintence.userRange=dialogJson.getString("user_range");
            maintence.dialogId=dialogJson.getString("id");
            maintence.dialogImg=dialogJson.getString("img");
            maintence.dialogDesc=dialogJson.getString("desc");
            maintence.dialogBtnDesc=dialogJson.getString("buttonDesc");
            maintence.dialogBtnLink=dialogJson.getString("buttonLink");
        }
        if(sysJson.has("client_ad_sdk")){
            maintence.paidAdPlatform = sysJson.getString("client_ad_sdk");
        }

        return maintence;
    }
    
    /**
     * Each key of report_types becomes a type and its string value the desc. JSON objects carry no
     * key order, so the list is sorted numerically afterwards: keys "10", "2", "1" end up as 1, 2,
     * 10, where string order would give 1, 10, 2.
     */
    public static List<ReportType> parseReportTypeList(JSONObject json) throws JSONException{
        List<ReportType> reportTypeList = new ArrayList<ReportType>();
        
        JSONObject reportTypeListJson = json.getJSONObject("report_types");
        Iterator<String> it = reportTypeListJson.keys();
        while (it.hasNext()) {
            String type = it.next();
            String desc = reportTypeListJson.getString(type);
            
            reportTypeList.add(new ReportType(type, desc));
            SwitchLogger.d(LOG_TAG, "report type, type=" + type + ", desc=" + desc);
        }
        
        Collections.sort(reportTypeList, new Comparator<ReportType>() {
            public int compare(ReportType lhs, ReportType rhs) {
                // Integer.parseInt throws NumberFormatException for a non-numeric key; that is not
                // a JSONException, so parse does not catch it.
                return Integer.parseInt(lhs.type) - Integer.parseInt(rhs.type);
            }
        });
        
        return reportTypeList;
    }
    
    /**
     * Same steps as parseReportTypeList applied to report_user_types, with the same numeric
     * ordering and the same NumberFormatException case.
     */
    public static List<ReportUserType> parseReportUserTypeList(JSONObject json) throws JSONException{
        List<ReportUserType> reportUserTypeList = new ArrayList<ReportUserType>();
        
        JSONObject reportTypeListJson = json.getJSONObject("report_user_types");
        Iterator<String> it = reportTypeListJson.keys();
        while (it.hasNext()) {
            String type = it.next();
            String desc = reportTypeListJson.getString(type);
            
            reportUserTypeList.add(new ReportUserType(type, desc));
            SwitchLogger.d(LOG_TAG, "report user type, type=" + type + ", desc=" + desc);
        }
        
        Collections.sort(reportUserTypeList, new Comparator<ReportUserType>() {
            public int compare(ReportUserType lhs, ReportUserType rhs) {
                return Integer.parseInt(lhs.type) - Integer.parseInt(rhs.type);
            }
        });
        
        return reportUserTypeList;
    }
    
    /**
     * Every key read here is required: feed with its title, summary, desc and imgs arrays,
     * urls.download, and weixin with its own title, summary and desc; any missing one throws and
     * parse returns null. Each array is copied into a String array of the same length, so an empty
     * JSON array gives an empty, non-null array.
     */
    public static Feed parseFeed(JSONObject json) throws JSONException{
        JSONObject feedJson = json.getJSONObject("feed");
        
        Feed feed = new Feed();
        JSONArray titleArr = feedJson.getJSONArray("title");
        feed.title = new String[titleArr.length()];
        for (int i = 0; i < titleArr.length(); i ++) feed.title[i] = titleArr.getString(i);
        JSONArray summaryArr = feedJson.getJSONArray("summary");
        feed.summary = new String[summaryArr.length()];
        for (int i = 0; i < summaryArr.length(); i ++) feed.summary[i] = summaryArr.getString(i);
        JSONArray desArr = feedJson.getJSONArray("desc");
        feed.desc = new String[desArr.length()];
        for (int i = 0; i < desArr.length(); i ++) feed.desc[i] = desArr.getString(i);
        JSONArray imgArr = feedJson.getJSONArray("imgs");
        feed.imgs = new String[imgArr.length()];
        for (int i = 0; i < imgArr.length(); i ++) feed.imgs[i] = imgArr.getString(i);
        JSONObject downloadUrlObj = feedJson.getJSONObject("urls");
        feed.downloadUrl = downloadUrlObj.getString("download");

        JSONObject wxFeedJson = feedJson.getJSONObject("weixin");
        // The local array variables are reused for the weixin copies; the earlier fields already
        // hold their own arrays, so reassigning the locals leaves them unchanged.
        titleArr = wxFeedJson.getJSONArray("title");
        feed.wx_title = new String[titleArr.length()];
        for (int i = 0; i < titleArr.length(); i ++) feed.wx_title[i] = titleArr.getString(i);
        summaryArr = wxFeedJson.getJSONArray("summary");
        feed.wx_summary = new String[summaryArr.length()];
        for (int i = 0; i < summaryArr.length(); i ++) feed.wx_summary[i] = summaryArr.getString(i);
        desArr = wxFeedJson.getJSONArray("desc");
        feed.wx_desc = new String[desArr.length()];
        for (int i = 0; i < desArr.length(); i ++) feed.wx_desc[i] = desArr.getString(i);
        feed.wx_downloadUrl = downloadUrlObj.getString("download");
        
        return feed;
    }
    
    /**
     * pullInterval, sendMsgInterval and chatWindowMaxNum are required and their absence fails
     * parse, while the alert section is optional: any JSONException inside it is logged and the
     * chat is returned with whatever pairs were added before the failure.
     */
    public static Chat parseChat(JSONObject json) throws JSONException{
        Chat chat = new Chat();
        JSONObject chatJson = json.getJSONObject("chat");
        chat.pullInterval = chatJson.getInt("pullInterval");
        chat.sendMsgInterval = chatJson.getInt("sendMsgInterval");
        chat.latadFriendMaxNum = chatJson.getInt("chatWindowMaxNum");
        
        try{
            JSONObject alertJson = chatJson.getJSONObject("alert");
            JSONArray keyWords = alertJson.getJSONArray("words");
            JSONArray tipsJson = alertJson.getJSONArray("tips");
            // Pairs words[i] with tips[i] and stops at the shorter array; with 3 word groups and 2
            // tips, only the first 2 groups are kept.
            for(int i=0; i<keyWords.length(); i++){
                if(i >= tipsJson.length()) break;
                
                JSONArray strArr = keyWords.getJSONArray(i);
                ArrayList<String> strList = new ArrayList<String>();
                for(int j=0; j<strArr.length(); j++){
                    strList.add(strArr.getString(j));
                }
                
                // Both lists are appended only after the whole group at index i is read, so a
                // failure midway leaves them the same size.
                chat.keyWord.add(strList);
                chat.tip.add(tipsJson.getString(i));
            }
        }catch(JSONException e){
            SwitchLogger.e(e);
        }
        
        return chat;
    }
    
    /**
     * Each entry needs id, name, level and desc; one bad entry fails the whole list.
     */
    public static List<Category> parseCategoryList(JSONObject json) throws JSONException {
        List<Category> categoryList = new ArrayList<Category>();

        JSONArray categoryListJson = json.getJSONArray("categories");
        for (int i = 0; i < categoryListJson.length(); i++) {
            JSONObject categoryJson = categoryListJson.getJSONObject(i);
            String id = categoryJson.getString("id");
            String name = categoryJson.getString("name");
            int level = categoryJson.getInt("level");
            String desc = categoryJson.getString("desc");
            SwitchLogger.d(LOG_TAG, "normal category,id=" + id + ",name=" + name + ",level=" + level + ",desc=" + desc);
            categoryList.add(new Category(id, name, level, desc));
        }

        return categoryList;
    }
    
    /**
     * Returns null for a null input or when any section raises JSONException; otherwise all six
     * sections are parsed first, in this order, and only then combined, so a partly filled object
     * is never returned.
     */
    public static BackendCfgMix parse(JSONObject json){
        if (null == json) {
            return null;
        }
        
        BackendCfgMix cfg = null;
        try {
            List<Category> categoryList = parseCategoryList(json);
            Feed feed = parseFeed(json);
            List<ReportType> reportTypeList = parseReportTypeList(json);
            Chat chat = parseChat(json);
            List<ReportUserType> reportUserTypeList = parseReportUserTypeList(json);
            Maintence maintence = parseMaintence(json);
            
            cfg = new BackendCfgMix(categoryList, feed, reportTypeList, chat, reportUserTypeList, maintence);
          
        } catch (JSONException e) {
            SwitchLogger.e(e);
        }
        
        return cfg;
    }
    
    /**
     * Created lazily by createCfgUpdatedHandler and then reused, so every call returns the same
     * instance.
     */
    private static IBackendCfgUpdatedHandler _cfgUpdatedhandler;
    public static IBackendCfgUpdatedHandler createCfgUpdatedHandler() {
        if (null == _cfgUpdatedhandler) {
            _cfgUpdatedhandler = new BackendCfgMixUpdatedHandler();
        }
        
        return _cfgUpdatedhandler;
    }
    
    /**
     * Describes the config request: the plain URL, the same URL with the type=199 query as urlKey,
     * and type=199 again as a parameter map.
     */
    public static CfgMgr.UrlEntity createUrlEntity() {
        CfgMgr.UrlEntity urlEntity = new CfgMgr.UrlEntity();
        urlEntity.url = ServerCfg.HOST + "/mobi/v4/config/latest.json";
        urlEntity.urlKey = ServerCfg.HOST + "/mobi/v4/config/latest.json?type=199";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "199");
        urlEntity.urlParams = params;
        return urlEntity;
    }
}
