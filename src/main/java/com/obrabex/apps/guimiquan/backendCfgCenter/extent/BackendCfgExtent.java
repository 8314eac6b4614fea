/*
 * Describes the extent config, request type 264: how to request it and how to turn its JSON into
 * business categories, sorted report types and a dialog flag. BackendCfgCenter uses
 * createUrlEntity and parse for type 2 and registers the shared handler from
 * createCfgUpdatedHandler. parse needs "business" with "categories" and "report_types", plus
 * "dialog.topic_detailpage_dialog.is_active"; a missing piece makes the whole parse return null.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.extent;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfgUpdatedHandler;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.libs.common.task.CfgMgr.UrlEntity;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendCfgExtent implements IBackendCfg{

    private static final String LOG_TAG = "BackendCfgExtent";

    /**
     * Created on first use and then returned to every caller of createCfgUpdatedHandler.
     */
    private static IBackendCfgUpdatedHandler _cfgUpdatedhandler = null;
    
    private Business _business;
    private DialogCfg _dialogCfg;
    
    public BackendCfgExtent(Business business, DialogCfg dialogCfg){
        _business = business;
        _dialogCfg = dialogCfg;
    }
    
    public Business getBusiness(){
        return _business;
    }
    
    public static IBackendCfgUpdatedHandler createCfgUpdatedHandler(){
        if(null == _cfgUpdatedhandler){
            _cfgUpdatedhandler = new BackendCfgExtentUpdateHandler();
        }
        return _cfgUpdatedhandler;
    }
    
    public static UrlEntity createUrlEntity(){
        UrlEntity urlEntity = new UrlEntity();
        // url is the address that is fetched, while urlKey appends the type so it names this
        // config alone; BackendCfgCenter keys its timestamps and handlers by urlKey.
        urlEntity.url = ServerCfg.HOST + "/mobi/v4/config/latest.json";
        urlEntity.urlKey = ServerCfg.HOST + "/mobi/v4/config/latest.json?type=264";
        HashMap<String, String> urlParams = new HashMap<String, String>();
        // Sent as the request's type param; BackendCfgCenter adds channel and version to this same
        // map.
        urlParams.put("type", "264");
        urlEntity.urlParams = urlParams;
        return urlEntity;
    }

    public static BackendCfgExtent parse(JSONObject json){
        // A null input, such as no local copy, returns null, which BackendCfgCenter treats as no
        // usable config.
        if(null == json){
            return null;
        }
        
        try{
            Business business = parseBusiness(json);
            DialogCfg dialogCfg = parseDialogCfg(json);
            return new BackendCfgExtent(business, dialogCfg);
        }catch (JSONException e) {
            SwitchLogger.e(e);
        }
        
        return null;
    }
    
    public static Business parseBusiness(JSONObject json) throws JSONException{
        Category category = null;
        ReportType reportType = null;
        // categories
        List<Category> categoryList = new ArrayList<Category>();
        JSONObject businessObj = json.getJSONObject("business");
        JSONArray categoryArray = businessObj.getJSONArray("categories");
        // Categories keep the order of the JSON array.
        for(int i = 0; i < categoryArray.length(); i++){
            JSONObject categoryObj = categoryArray.getJSONObject(i);
            String id = categoryObj.getString("id");
            String name = categoryObj.getString("name");
            SwitchLogger.d(LOG_TAG, "business.categroy,id=" + id + ",name=" + name);
            category = new Category(id, name);
            categoryList.add(category);
        }
        
        // report_types
        List<ReportType> reportTypeList = new ArrayList<ReportType>();
        JSONObject reportTypesObj = businessObj.getJSONObject("report_types");
        // report_types is an object whose keys are numeric type codes held as strings and whose
        // values are descriptions; the order of the keys does not matter because the list is
        // sorted below.
        Iterator<String> keys = reportTypesObj.keys();
        while(keys.hasNext()){
            String type = keys.next();
            String desc = reportTypesObj.getString(type);
            SwitchLogger.d(LOG_TAG, "business.reportType,type=" + type + ",desc=" + desc);
            reportType = new ReportType(type, desc);
            reportTypeList.add(reportType);
        }
        
        // Sorts by the numeric value of each key, so "10", "2" and "1" come out as 1, 2, 10 rather
        // than the string order 1, 10, 2.
        Collections.sort(reportTypeList, new Comparator<ReportType>() {
            @Override
            public int compare(ReportType lhs, ReportType rhs) {
                int lhsType = Integer.parseInt(lhs.type);
                int rhsType = Integer.parseInt(rhs.type);
                return (lhsType - rhsType);
            }
        });
        
        return new Business(categoryList, reportTypeList);
    }  
    
    public static DialogCfg parseDialogCfg(JSONObject json) throws JSONException{
        DialogCfg dialogCfg = new DialogCfg();
        JSONObject dialogObj = json.getJSONObject("dialog");
        JSONObject topic_detailpage_dialogObj = dialogObj.getJSONObject("topic_detailpage_dialog");
        // The flag is kept as the raw int from is_active.
        dialogCfg.topic_detailpage_dialog = topic_detailpage_dialogObj.getInt("is_active");
        return dialogCfg;
    }

    public static class Business{
        public List<Category> categoryList;
        public List<ReportType> reportTypeList;
        public Business(List<Category> categoryList, List<ReportType> reportTypeList){
            this.categoryList = categoryList;
            this.reportTypeList = reportTypeList;
        }
    }
    public static class Category{
        public String id; 
        public String name;
        public Category(String id, String name){
            this.id = id;
            this.name = name;
        }
    }
    public static class ReportType{
        public String type;
        public String desc;
        public ReportType(String type, String desc){
            this.type = type;
            this.desc = desc;
        }
    }
    
    public static class DialogCfg{
        public int topic_detailpage_dialog;
    }
}
