/*
 * Edit strategy for a group's name, passed to GroupInfoEditActivity as a serializable extra. The
 * activity uses it to fill the input with the current name, to cut live input to the maximum
 * length and, on commit, to call result. result checks the length bounds and the network, then
 * sends the new name through GroupInfoEditor. On success it returns the name in the result intent
 * under "intent_key_name" and finishes the activity.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupEditStrategy implements GroupInfoEditActivity.GroupInfoEditStrategy {

    /**
     * The strategy travels inside an Intent as a Serializable, so its fields must stay
     * serializable.
     */
    private static final long   serialVersionUID = 1L;
    
    private String _title;
    private String _groupId;
    private String _currentName;
    private int _minLength;
    private int _maxLength;
    
    /**
     * The maximum length comes before the minimum in the argument order.
     */
    public GroupEditStrategy( String groupId, String title, String currentName, int maxLength, int minLength ) {
        _groupId = groupId;
        _title = title;
        _currentName = currentName;
        _maxLength = maxLength;
        _minLength = minLength;
    }
    
    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public void renderEditText( EditText editText ) {
        editText.setText( _currentName );
        // Places the cursor after the prefilled name.
        editText.setSelection( editText.getText().toString().length() ); 
    }

    @Override
    public int getMaxLength() {
        return _maxLength;
    }

    @Override
    public String checkText( String currentStr ) {
        // Live input is cut to _maxLength characters.
        if( currentStr.length() > _maxLength ) {
            return currentStr.substring( 0, _maxLength );
        }
        
        return currentStr;
    }

    @Override
    public void result( final Activity activity, final String name ) {
        // Lengths count Java chars. With _minLength 2, a one-character name is rejected with a tip
        // and no request is sent.
        if( name.length() < _minLength ) {
            Tip.show( activity, "不能少于" + _minLength + "个字" );
            return;
        }
        
        // A second guard at commit time, independent of the live trimming in checkText.
        if( name.length() > _maxLength ) {
            Tip.show( activity, "不能超过" + _maxLength + "个字" );
            return;
        }
        
        if ( !NetUtil.isConnected( activity ) ) {
            Tip.show( activity, R.string.common_network_connected_failed_tip );
            return;
        }
        
        // The dialog is cancelled in both onSuccess and onError, so every outcome of the request
        // closes it.
        GmqLoadingDialog.create( activity );

        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        GroupInfoEditor editor = new GroupInfoEditor( 
                loginBusiness.getAccount().getAuth(), 
                loginBusiness.getAccount().getPauth(), 
                _groupId );
        editor.setGroupName( name ).commit( activity, new NHttpRequestHelper.Callback<Object>() {

            @Override
            public Object doParse( JSONObject jsonData ) throws JSONException {
                return null;
            }

            @Override
            public void onSuccess( Object data ) {
                GmqLoadingDialog.cancel();
                Intent resultData = new Intent();
                resultData.putExtra( "intent_key_name", name );
                activity.setResult( Activity.RESULT_OK, resultData );
                activity.finish();
            }

            @Override
            public void onError( int errorCode, JSONObject jsonData ) {
                GmqLoadingDialog.cancel();
                // The generic failure text is used when there is no body, no "msg" key, or an
                // empty "msg".
                if( jsonData == null || !jsonData.has( "msg" ) ) {
                    Tip.show( activity, "修改失败" );
                    return;
                }
                
                String msg = jsonData.optString( "msg", "" );
                if( msg == null || msg.equals( "" ) ) {
                    msg = "修改失败";
                }
                Tip.show( activity, msg );
            }
        } );
    }
}
