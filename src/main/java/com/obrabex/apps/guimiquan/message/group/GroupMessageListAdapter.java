/*
 * Backs a list of group notices with three row layouts and plays the voice clip that comes with
 * join-request rows. getView picks an item view class from each message's type, keeps it in the
 * row's tag, and calls setData again whenever a row is reused. Join-request rows send their
 * actions back through an inner callback. That callback stops any playing clip before it passes
 * the action on to the outer callback. A single AudioPlayCommand field records which request's
 * clip is playing, so toggling, replacing and clearing playback all go through that one field.
 */
package com.obrabex.apps.guimiquan.message.group;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.MediaPlayerHelper;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.libs.common.ui.Tip;

import java.io.File;
import java.util.ArrayList;

public class GroupMessageListAdapter extends BaseAdapter {
    
    private ArrayList<GroupMessage> groupMessages;
    private LayoutInflater           inflater;
    private Activity                 activity;
    /**
     * May be null, so every forward from the request-row callback checks it before calling.
     */
    private GroupMessageItemBaseView.GroupMessageCallBack callback;
    private MediaPlayerHelper        mediaPlayerHelper;
    /**
     * The only playback in progress, or null. It is cleared by the onComplete and onCancel
     * callbacks built in playVoice.
     */
    private AudioPlayCommand         _currentAudioPlayCommand;
    private AudioModel audioModel;
    
    /**
     * -1 means no row is selected. It is only stored here for callers to read and write.
     */
    private int                      selectedPosition = -1;

    public GroupMessageListAdapter(Activity activity,
            ArrayList<GroupMessage> groupMessages, 
            MediaPlayerHelper mediaPlayerHelper,
            GroupMessageItemBaseView.GroupMessageCallBack callback) {
        this.activity = activity;
        this.groupMessages = groupMessages;
        this.mediaPlayerHelper = mediaPlayerHelper;
        this.callback = callback;
        inflater = LayoutInflater.from(activity);
        
        this.audioModel = AudioModel.getInstance(activity);
    }
    
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return groupMessages.size();
    }

    @Override
    public GroupMessage getItem(int position) {
        return groupMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return (0, 1 and 2), or
        // ListView may hand a recycled row of the wrong layout to getView.
        return 3;
    }
    @Override
    public int getItemViewType(int position) {
        
        GroupMessage message = getItem(position);
        // Type 1 uses the invite layout and type 4 uses the request layout. Types 2, 3, 5, 6, 7
        // and 8, and any unknown type, fall back to the base layout, so a new server type still
        // renders instead of failing.
        switch(message.type) {
            case 1:
                return 1;
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 5:
                return 0;
            case 4:
                return 2;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = null;
        GroupMessageItemBaseView view = null;
        
        // A recycled convertView always comes from the same view type, so the holder in its tag
        // already matches the layout. Only setData has to run again for the new position.
        if (convertView == null) {
            
            int layoutId = 0;
            
            switch(getItemViewType(position)) {
                case 0:
                    layoutId = R.layout.group_message_item_base_view;
                    convertView = inflater.inflate(layoutId, parent, false);
                    view = new GroupMessageItemBaseView(activity, convertView, callback);
                    break;
                case 1:
                    layoutId = R.layout.group_message_item_invite_view;
                    convertView = inflater.inflate(layoutId, parent, false);
                    view = new GroupMessageItemInviteView(activity, convertView, callback);
                    break;
                case 2:
                    layoutId = R.layout.group_message_item_request_view;
                    convertView = inflater.inflate(layoutId, parent, false);
                    // The request view takes its playing state and callbacks at creation. After
                    // that it is reused for other positions through setData only.
                    view = getGroupMessageItemRequestView(position, convertView);
                    break;
            }
            
            convertView.setTag(view);
        } else {
            view = (GroupMessageItemBaseView) convertView.getTag();
        }
        
        view.setData(position, getItem(position));
        
        v = convertView;
        return v;
    }

    private GroupMessageItemBaseView getGroupMessageItemRequestView(
            int position, View convertView) {
        final GroupMessage message = getItem(position);
        
        String requestId = message.msgId;
        // The stored voice value is a path, and prefixing it with ServerCfg.CDN gives the full
        // URL. That URL is also the key AudioModel uses to look up the downloaded file.
        String voiceUrl = ServerCfg.CDN + message.voice;
        
        final GroupMessageItemRequestView view = new GroupMessageItemRequestView(activity,
                convertView, isPlayingVoice(requestId, voiceUrl),
                new GroupMessageItemRequestView.GroupMessageRequestCallback() {
                    
                    @Override
                    public void onReport(int position, GroupMessage groupMessage) {
                        cancelVoice();
                        if (callback != null) {
                            callback.onReport(position, groupMessage);
                        }
                    }
                    
                    @Override
                    public void onInBlack(int position, GroupMessage groupMessage) {
                        cancelVoice();
                        if (callback != null) {
                            callback.onInBlack(position, groupMessage);
                        }
                    }
                    
                    @Override
                    public void onIgnore(int position, GroupMessage groupMessage) {
                        cancelVoice();
                        if (callback != null) {
                            callback.onIgnore(position, groupMessage);
                        }
                    }
                    
                    @Override
                    public void onAcceptRequest(int position, GroupMessage groupMessage) {
                        cancelVoice();
                        if (callback != null) {
                            callback.onAcceptRequest(position, groupMessage);
                        }
                    }
                    
                    @Override
                    public void onAcceptInvite(int position, GroupMessage groupMessage) {
                        cancelVoice();
                        if (callback != null) {
                            callback.onAcceptInvite(position, groupMessage);
                        }
                    }
                    
                    @Override
                    public void onAudioClick(final GroupMessageItemRequestView itemView, final String requestId, String voiceUrl) {
                        // Tapping the row whose clip is playing stops it, and tapping any other
                        // row starts that row's clip.
                        if (isPlayingVoice(requestId, voiceUrl)) {
                            cancelVoice();
                        } else {
                            // A clip already held by AudioModel is played as soon as its file is
                            // returned. Otherwise a loading tip is shown and a download starts
                            // with no callback, so nothing plays on this tap and the user taps
                            // again once the file is there.
                            if(audioModel.hasAudio(voiceUrl)){
                            	audioModel.getAudio(voiceUrl, new AudioModel.Callback() {
									
									@Override
									public void onSucc(String requestUrl, File file) {
										playVoice(itemView, requestId, file);										
									}
									
									@Override
									public void onFail(String requestUrl, int errCode) {
									}
								});
                            }else{
                            	Tip.showAndCoverIfNeed(activity, "正在加载...");
                            	audioModel.getAudio(voiceUrl);
                            }
                        }
                    }

                    @Override
                    public void onMoreClick() {
                        cancelVoice();
                    }
                });
        
        // Gives the item view a reference back to this adapter.
        view.setAdapter(this);
        
        return view;
    }

    /**
     * Only the request ID is compared and voiceUrl is not used. Two messages with the same msgId
     * would count as the same clip.
     */
    private boolean isPlayingVoice(String requestId, String voiceUrl) {
        return _currentAudioPlayCommand != null
                && _currentAudioPlayCommand.getPlayRequestId().equals(requestId);
    }
    
    /**
     * Does not clear the field itself; that happens when the helper reports onCancel to the
     * callback created in playVoice.
     */
    private void cancelVoice() {
        if (_currentAudioPlayCommand == null) {
            return;
        }
        _currentAudioPlayCommand.cancel();
    }

    private void playVoice(final GroupMessageItemRequestView itemView,
            final String requestId, File file) {
        
        // Stops the previous clip before the field is replaced, so at most one clip is started
        // through this adapter at a time.
        if (_currentAudioPlayCommand != null) {
            _currentAudioPlayCommand.cancel();
        }
        _currentAudioPlayCommand = new AudioPlayCommand(file, requestId, new MediaPlayerHelper.CallBack() {
            
            @Override
            public void onPrepared() {
                itemView.showSoundViewPlay();
            }
            
            @Override
            public void onComplete() {
                // Both completion and cancel put the row back in its idle state and drop the
                // command. This lets isPlayingVoice return false and a later tap start the clip
                // again.
                itemView.setPlayingVoice(false);
                itemView.showSoundViewInit();
                _currentAudioPlayCommand = null;
            }
            
            @Override
            public void onCancel() {
                itemView.setPlayingVoice(false);
                itemView.showSoundViewInit();
                _currentAudioPlayCommand = null;
            }

            @Override
            public void onPlaying(long millisecond, long total) {
                
            }

        });
        _currentAudioPlayCommand.excute();
    }
    
    /**
     * Bundles a file, the ID of the request it belongs to and the player callback, so the adapter
     * can tell which row's clip is playing.
     */
    private class AudioPlayCommand {
        
        private MediaPlayerHelper.CallBack _callback;
        private File _file;
        private String _requestId;

        public AudioPlayCommand(File file, String requestId, MediaPlayerHelper.CallBack cb) {
            this._requestId = requestId;
            this._file = file;
            this._callback = cb;
        }
        
        public String getPlayRequestId() {
            return _requestId;
        }
        
        public void excute() {
            mediaPlayerHelper.startPlaying(_file.getAbsolutePath(), _callback);
        }
        
        /**
         * The shared helper's cancelPlaying takes no argument, so this stops whatever that helper
         * is playing, not only this command's file.
         */
        public void cancel() {
            mediaPlayerHelper.cancelPlaying();
        }
    }

}
