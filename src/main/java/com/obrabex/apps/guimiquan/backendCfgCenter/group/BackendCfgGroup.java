/*
 * Parses the "group" section of a backend config JSON into two lists of report reasons, one for
 * reporting a group and one for reporting a group message. parse reads both objects from the same
 * group node and wraps the two lists. Each list pairs every key of its JSON object, the type, with
 * that key's string value, the description, and is sorted by the type read as an integer.
 * createUrlEntity describes the fetch, tagged with type 2048.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.group;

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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendCfgGroup implements IBackendCfg {
    
    private static final String LOG_TAG = "BackendCfgGroup";

    private static IBackendCfgUpdatedHandler _cfgUpdatedhandler;

    /**
     * Pairs a report type code with its display text; type is held as a string but must parse as
     * an integer for the sort to work.
     */
    public static class ReportType {
        public String type;
        public String desc;
        
        public ReportType(final String type, final String desc) {
            this.type = type;
            this.desc = desc;
        }
    }

    private List<ReportType> _reportType;
    private List<ReportType> _reportMsgType;
    
    public BackendCfgGroup(final List<ReportType> reportType, final List<ReportType> reportMsgType) {
        _reportType = reportType;
        _reportMsgType = reportMsgType;
    }
    
    public List<ReportType> getGroupReportType() {
        return _reportType;
    }
    
    public List<ReportType> getGroupMsgReportType() {
        return _reportMsgType;
    }
    
    /**
     * Returns null for null input, or when "group", "report_types" or "report_msg_types" is
     * missing. Both lists must parse before a config is built, because either failure jumps to the
     * catch while backendCfgGroup is still null.
     */
    public static BackendCfgGroup parse(JSONObject jsonObj) {
        if(jsonObj == null) {
            return null;
        }

        BackendCfgGroup backendCfgGroup = null;
        try {
            JSONObject jsonGroup = jsonObj.getJSONObject("group");
            List<ReportType> reportType = parseReportGroupType(jsonGroup);
            List<ReportType> reportMsgType = parseReportGroupMsgType(jsonGroup);
            backendCfgGroup = new BackendCfgGroup(reportType, reportMsgType);
        } catch (JSONException e) {
            SwitchLogger.d(LOG_TAG, "parse group report type error");
            e.printStackTrace();
        }
        
        return backendCfgGroup;
    }
    
    /**
     * JSON object key order is not guaranteed, so the list is sorted afterwards. For keys "10",
     * "2", "1" the result is types 1, 2, 10 by numeric value, not "1", "10", "2" as string order
     * would give.
     */
    private static List<ReportType> parseReportGroupMsgType(final JSONObject jsonObj) throws JSONException {
        JSONObject reportTypeObj = jsonObj.getJSONObject("report_msg_types");

        List<ReportType> reportTypeList = new ArrayList<ReportType>();
        for(Iterator<String> it = reportTypeObj.keys();it.hasNext();) {
            String type = it.next();
            String desc = reportTypeObj.getString(type);
            reportTypeList.add(new ReportType(type, desc));
            SwitchLogger.d(LOG_TAG, "report type, type=" + type + ", desc=" + desc);
        }
        
        Collections.sort(reportTypeList, new Comparator<ReportType>() {
            @Override
            public int compare(ReportType rtLeft, ReportType rtRight) {
                // Integer.parseInt throws NumberFormatException for a non-numeric key, and the
                // JSONException handler in parse does not catch it, so such input escapes parse.
                return Integer.parseInt(rtLeft.type) - Integer.parseInt(rtRight.type);
            }
        });

        return reportTypeList;
    }
    
    /**
     * Follows the same steps as parseReportGroupMsgType but reads "report_types"; an empty object
     * yields an empty list.
     */
    private static List<ReportType> parseReportGroupType(final JSONObject jsonObj) throws JSONException {
        JSONObject reportTypeObj = jsonObj.getJSONObject("report_types");

        List<ReportType> reportTypeList = new ArrayList<ReportType>();
        for(Iterator<String> it = reportTypeObj.keys();it.hasNext();) {
            String type = it.next();
            String desc = reportTypeObj.getString(type);
            reportTypeList.add(new ReportType(type, desc));
            SwitchLogger.d(LOG_TAG, "report type, type=" + type + ", desc=" + desc);
        }
        
        Collections.sort(reportTypeList, new Comparator<ReportType>() {
            @Override
            public int compare(ReportType rtLeft, ReportType rtRight) {
                return Integer.parseInt(rtLeft.type) - Integer.parseInt(rtRight.type);
            }
        });

        return reportTypeList;
    }

    public static CfgMgr.UrlEntity createUrlEntity(){
        CfgMgr.UrlEntity urlEntity = new CfgMgr.UrlEntity();
        urlEntity.url = ServerCfg.HOST + "/mobi/v4/config/latest.json";
        // The type is repeated as a query string so the key differs from other configs fetched
        // from the same url.
        urlEntity.urlKey = ServerCfg.HOST + "/mobi/v4/config/latest.json?type=2048";

        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("type","2048");
        urlEntity.urlParams = urlParams;
        return urlEntity;
    }
}
