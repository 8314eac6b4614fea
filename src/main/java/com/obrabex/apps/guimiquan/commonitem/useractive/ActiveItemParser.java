/*
 * Turns JSON activity records into UserActiveItemEntity objects. The caller supplies an
 * IObjectParser for the object the activity targets. parseList walks an array and calls parse for
 * each element. parse validates the type, reads the optional id and user, delegates the "object"
 * field to the caller's parser, and wraps the result.
 */
package com.obrabex.apps.guimiquan.commonitem.useractive;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveItemParser {
    private static final String TAG = "ActiveItemParser";
    
    /**
     * Caller-supplied parser for the "object" field. Returning null makes parse drop the whole
     * item.
     */
    public interface IObjectParser<E> {
        E parse(JSONObject json) throws JSONException;
    }

    /**
     * A null array returns null, not an empty list. Elements that throw are logged with the whole
     * array and skipped, and elements parsed to null are skipped. One bad entry does not stop the
     * rest.
     */
    public static <E> List<UserActiveItemEntity<E> > parseList(JSONArray jsonArray, IObjectParser<E> parser) {
        if(null == jsonArray) {
            return null;
        }
        
        List<UserActiveItemEntity<E>> items = new ArrayList<UserActiveItemEntity<E>>();
        
        int length = jsonArray.length();
        for(int idx = 0; idx < length; ++idx) {
            try {
                UserActiveItemEntity<E> item = parse(jsonArray.getJSONObject(idx), parser);
                if(null != item){
                    items.add(item);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                SwitchLogger.e(TAG, "parse json exception :" + jsonArray.toString());
            }
        }
        
        return items;
    }
    
    /**
     * Unknown types return null after logging. "id" and "user" are optional and stay null when
     * absent. "object" and "dateline" are required, and their absence throws JSONException.
     */
    public static <E> UserActiveItemEntity<E> parse(JSONObject json, IObjectParser<E> parser) throws JSONException {
        int type = json.getInt("type");
        // Maps the raw type to an internal index, so the entity stores the index rather than the
        // raw value.
        int activeType = UserActiveItemEntity.checkActiveType(type);
        if(activeType < 0) {
            SwitchLogger.e(TAG, "unkown active type:" + type);
            return null;
        }
 
        String id = null;
        if(json.has("id")){
            id = json.getString("id");
        } 
        ActiveUserEntity activeUser = null;
        if(json.has("user")){
            activeUser = parseUser(json.getJSONObject("user"));
        }
        JSONObject passiveObjectJson = json.getJSONObject("object");
        long activeTime = json.getLong("dateline");
        
        E passiveObject = parser.parse(passiveObjectJson);
        if(null == passiveObject) {
            return null;
        }
        
        return new UserActiveItemEntity<E>(id, activeUser, activeType, passiveObject, activeTime);
    }
    
    /**
     * userid, username, usericon, level, isBusiness and isSeller are required and throw when
     * missing. remark defaults to "" and homeStatus, isOnline and relation default to 0.
     */
    private static ActiveUserEntity parseUser(JSONObject json) throws JSONException {
        String id = json.getString("userid");
        String name = json.getString("username");
        String icon = json.getString("usericon");
        int level = json.getInt("level");
        String remarkName = json.optString("remark", "");
        int isBusiness = json.getInt("isBusiness");
        int isSeller = json.getInt("isSeller");
        int status = json.optInt("homeStatus", 0);
        int isOnline = json.optInt("isOnline");
        int relation = json.optInt("relation");
        return new ActiveUserEntity(id, name, icon, remarkName, level, isBusiness, status, isSeller, isOnline, relation);
    }
}
