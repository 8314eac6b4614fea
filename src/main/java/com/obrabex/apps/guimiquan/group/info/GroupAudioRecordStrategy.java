/*
 * Finishes a group voice recording by getting the audio onto the server and saving it as the
 * group's voice. result checks the network, then either reuses an already uploaded remote path or
 * uploads the local file through FileUploader. After a successful upload it registers the local
 * file under its CDN URL in AudioModel's cache and calls submitMsg. submitMsg sends the path and
 * duration through GroupInfoEditor and, on success, counts a statistics event, returns path and
 * length as the activity result and finishes the activity. _remoteAudioPath is shared between the
 * upload and later calls, so a retry after a failed submit can skip the upload.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.group.record.AudioRecordBaseStrategy;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAudioRecordStrategy extends AudioRecordBaseStrategy {

    private static final long   serialVersionUID = 1L;
    
    private String _groupId;
    /**
     * Server-relative path with a leading "/". It stays null until an upload succeeds and is reset
     * at the start of each upload.
     */
    private String _remoteAudioPath;
    
    public GroupAudioRecordStrategy( String title, String tip, String startNum, String lineColor, long maxDuration, String groupId ) {
        super( title, tip, startNum, lineColor, maxDuration );
        _groupId = groupId;
    }
    
    @Override
    public void result( final Activity activity, final String audioPath, final long duration, boolean forceUpload ) {
        if( !NetUtil.isConnected( activity ) ) {
            Tip.show( activity, R.string.common_network_connected_failed_tip );
            return;
        }

        // Example: the upload succeeded but the edit request failed. Calling again with
        // forceUpload false resubmits the stored path without uploading again; forceUpload true
        // uploads again.
        if( _remoteAudioPath != null && !forceUpload ) {
            submitMsg( activity, _remoteAudioPath, duration );
        } else {
            uploadAndSubmit( activity, audioPath, duration );
        }
    }
    
    private void uploadAndSubmit( final Activity activity, final String audioPath, final long recordDuration ) {
        // Cleared first so a failed upload cannot leave an earlier path behind for a later retry.
        _remoteAudioPath = null;
        GmqLoadingDialog.create( activity, R.string.common_loading );

        final File file = new File( audioPath );
        FileUploader fUploader = new FileUploader( activity, "chat", file, new FileUploader.UploadCallback() {

            @Override
            public void onSuccess( int taskId, String path, String tag ) {
                // The "/" prefix lets ServerCfg.CDN + _remoteAudioPath form the full URL, and the
                // same value is what gets submitted.
                _remoteAudioPath = "/" + path;
                AudioModel.getInstance( activity ).putLocalFile2Cache(
                        file.getAbsolutePath(),
                        ServerCfg.CDN + _remoteAudioPath );
                submitMsg( activity, _remoteAudioPath, recordDuration );
            }

            @Override
            public void onFailed( int taskId, int errCode ) {
                GmqLoadingDialog.cancel();
                Tip.show( activity, "发送失败;code=" + errCode );
            }

            @Override
            public void onCancel( int taskId ) {
                //do nothing
            }

            @Override
            public void onProgress( int taskId, double uploadedSize ) {
                //do nothing
            }
        } );

        fUploader.execute();
    }
    
    private void submitMsg( final Activity activity, final String audioPath, final long duration ) {
        GmqLoadingDialog.create( activity, R.string.common_loading );
        
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        GroupInfoEditor editor = new GroupInfoEditor( 
                loginBusiness.getAccount().getAuth(), 
                loginBusiness.getAccount().getPauth(), 
                _groupId );
        // audioPath here is the remote path, not the local file. duration is the recording length
        // in milliseconds.
        editor.setGroupVoice( audioPath, duration ).commit( activity, new NHttpRequestHelper.Callback<Object>() {

            @Override
            public Object doParse( JSONObject jsonData ) throws JSONException {
                return null;
            }

            @Override
            public void onSuccess( Object data ) {
                // duration in seconds, rounded up
                MtaNewCfg.count( activity, "v210_group_voice_recording", "v210_group_voice_" + ((int)((duration/1000) + ((duration % 1000 != 0) ? 1 : 0))) );
                
                GmqLoadingDialog.cancel();
                Intent intent = new Intent();
                intent.putExtra( "intent_key_remote_audio_path", audioPath );
                // The caller receives the length in milliseconds as a long, not the rounded
                // seconds used for the statistics label.
                intent.putExtra( "intent_key_audio_length", duration );
                activity.setResult( Activity.RESULT_OK, intent );
                activity.finish();
            }

            @Override
            public void onError( int errorCode, JSONObject jsonData ) {
                GmqLoadingDialog.cancel();
                String msg = "修改失败";
                if( jsonData != null ) {
                    // A "msg" field from the server replaces the default failure text.
                    msg = jsonData.optString( "msg", msg );
                }
                
                Tip.show( activity, msg );
            }
        } );
    }

}
