/*
 * Collects the changes to make to one group and sends them as a single edit request. Each setter
 * puts one key into a parameter map and returns this for chaining. commit then adds groupId, auth
 * and pauth and issues a GET to the group edit endpoint, so only the fields that were set are
 * sent.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class GroupInfoEditor {

    private Map<String, String> _params;
    private String _auth;
    private String _pauth;
    private String _groupId;
    
    public GroupInfoEditor( String auth, String pauth, String groupId ) {
        _auth = auth;
        _pauth = pauth;
        _groupId = groupId;
        _params = new HashMap<String, String>();
    }
    
    /**
     * 设置 小组icon
     */
    public GroupInfoEditor setGroupIcon( String path ) {
        _params.put( "icon", path );
        return this;
    }
    
    public GroupInfoEditor setGroupName( String name ) {
        _params.put( "name", name );
        return this;
    }
    
    /**
     * 设置小组录音
     */
    public GroupInfoEditor setGroupVoice( String audioPath, long audioLength ) {
        _params.put( "voice", audioPath );
        // The length is sent as its decimal string. The caller shown passes milliseconds.
        _params.put( "voiceLength", audioLength + "" );
        return this;
    }
    
    public GroupInfoEditor setGroupJoinCheck( boolean check ) {
        // Booleans are sent as "1" or "0".
        _params.put( "joinCheck", check ? 1 + "" : 0 + "" );
        return this;
    }
    
    public GroupInfoEditor setGroupVisible( boolean visiable ) {
        // The visibility flag uses the request key "visual".
        _params.put( "visual", visiable ? 1 + "" : 0 + "" );
        return this;
    }
    
    public GroupInfoEditor setGroupAddr( String addr ) {
        _params.put( "addr", addr );
        return this;
    }
    
    public GroupInfoEditor setCiti( String city ) {
        _params.put( "city", city );
        return this;
    }
    
    public GroupInfoEditor setCityCode( String cityCode ) {
        _params.put( "cityCode", cityCode );
        return this;
    }
    
    public void commit( Context context, NHttpRequestHelper.Callback<Object> callback ) {
        // These keys are added at commit time, so they overwrite any earlier value under the same
        // name. Calling commit again resends every field collected so far.
        _params.put( "groupId", _groupId );
        _params.put( "auth", _auth );
        _params.put( "pauth", _pauth );
        
        new NHttpRequestHelper<Object>( context, callback ).startGetting( "/mobi/v6/group/group_edit.json", _params );
    }
}
