/*
 * Turns a JSON config document into search keyword categories and says where that document is
 * fetched. parse walks root.search.keyword and turns each entry's name and wordList into a
 * SearchTagType. It then wraps the whole list in a new instance. createUrlEntity builds the
 * request URL, cache key and type parameter that the config manager uses to download the document.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.search;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfgUpdatedHandler;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.libs.common.task.CfgMgr;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendCfgSearch implements IBackendCfg {

    private static final String LOG_TAG = BackendCfgSearch.class.getSimpleName();
    
    private static IBackendCfgUpdatedHandler _cfgUpdatedhandler;
    
    private List<SearchTagType> _searchType;
    
    public BackendCfgSearch(List<SearchTagType> searchType) {
        _searchType = searchType;
    }
    
    /**
     * Returns null when rootJO is null, and also when any required key is missing or has the wrong
     * type, because one JSONException drops the whole result rather than skipping the bad entry.
     * For example, {"search":{"keyword":[{"name":"A","wordList":["x","y"]}]}} gives one
     * SearchTagType with type "A" and tags [x, y]. Entries keep their array order.
     */
    public static BackendCfgSearch parse(JSONObject rootJO) {
        if (rootJO == null) {
            return null;
        }
        
        BackendCfgSearch result = null;
        try {
            JSONObject searchJO = rootJO.getJSONObject("search");
            JSONArray keywordListJA = searchJO.getJSONArray("keyword");
            List<SearchTagType> list = new ArrayList<SearchTagType>();
            for (int i = 0; i < keywordListJA.length(); i++) {
                JSONObject tempJO = keywordListJA.getJSONObject(i);
                List<String> tagList = new ArrayList<String>();
                JSONArray tagListJA = tempJO.getJSONArray("wordList");
                for (int j = 0; j < tagListJA.length(); j++) {
                    tagList.add(tagListJA.getString(j));
                }
                SearchTagType type = new SearchTagType(tempJO.getString("name"), tagList);
                list.add(type);
            }
            
            result = new BackendCfgSearch(list);
        } catch (JSONException e) {
            SwitchLogger.d(LOG_TAG, "parse group report type error");
            e.printStackTrace();
        }
        
        return result;
    }
    
    
    /**
     * urlKey embeds the same type value that params sends. If one changes without the other, the
     * cache key and the actual request will disagree.
     */
    public static CfgMgr.UrlEntity createUrlEntity() {
        CfgMgr.UrlEntity ue = new CfgMgr.UrlEntity();
        ue.url = ServerCfg.HOST + "/mobi/v4/config/latest.json";
        ue.urlKey = ServerCfg.HOST + "/mobi/v4/config/latest.json?type=4096"; 
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "4096");
        ue.urlParams = params;
        
        return ue;
    }
    
    /**
     * One keyword category: type holds the entry's name and tagList holds its words in array
     * order.
     */
    public static class SearchTagType {
        public String type;
        public List<String> tagList;

        public SearchTagType(String type, List<String> tagList) {
            this.type = type;
            this.tagList = tagList;
        }
        
    }

}
