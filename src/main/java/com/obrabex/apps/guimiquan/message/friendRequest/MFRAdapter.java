/*
 * Feeds a list of friend requests into an Android list view, building each row through MFRItemView
 * and filling it from an MFRItem. getView reuses row holders and rebinds every click listener to
 * the current position. Most user actions go to the Callback owner, but the more button toggles a
 * single expanded drop-down row, tracked in _selectedPosition. Voice requests appear as a bubble
 * whose width grows with clip length. Tapping the bubble fetches the clip through AudioModel and
 * plays it through the shared MediaPlayerHelper, with one current AudioPlayCommand at a time.
 */
package com.obrabex.apps.guimiquan.message.friendRequest;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.MediaPlayerHelper;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.mine.MineFacade;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.libs.common.task.CachedImageLoader;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.List;

public class MFRAdapter extends BaseAdapter {
	
	private static final String LOG_TAG = MFRAdapter.class.getSimpleName();
	
	private Context _context;
	/**
	 * Holds the caller's list by reference, so changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	private List<MFRItem> _itemList;
	private Callback _callback;
	private CachedImageLoader _imgLoader;
	/**
	 * Position whose drop-down row is expanded, or -1 for none; only one row can be expanded at
	 * once.
	 */
	private int _selectedPosition = -1;
	
	private MediaPlayerHelper _mediaPlayerHelper;
	/**
	 * The clip now playing, or null; the player callbacks clear it on complete or cancel, and
	 * isPlayingVoice reads it so recycled rows can show the playing state.
	 */
	private AudioPlayCommand _currentAudioPlayCommand;
	
	/**
	 * Implemented by the screen that owns the list; onIsShowMore decides whether the more button
	 * may expand a row, and the other methods receive row actions by position.
	 */
	public interface Callback {
		public void onIcon(int position, MFRItem item);
		public void onAccept(int position, MFRItem item, MFRItemView itemView);
		public boolean onIsShowMore(int position);
		public void onIgnore(int position);
		public void onInBlack(int position);
		public void onReport(int position);
	}
	
	public MFRAdapter(Context context, List<MFRItem> itemList, MediaPlayerHelper mediaPlayerHelper, Callback callback) {
		_context = context;
		_itemList = itemList;
		_callback = callback;
		_imgLoader = new CachedImageLoader();
		_mediaPlayerHelper = mediaPlayerHelper;
	}
	
	@Override
	public int getCount() {
		return _itemList.size();
	}

	@Override
	public Object getItem(int position) {
		if (null == _itemList) {
			return null;
		}
		if (position >= 0 && position < _itemList.size()) {
			return _itemList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * An outside data refresh collapses the expanded row first, since positions may have shifted;
	 * internal redraws that must keep the selection go through refreshShow, which calls the
	 * superclass directly.
	 */
	@Override
	public void notifyDataSetChanged() {
		disableSelcted();
		super.notifyDataSetChanged();
	}
	
	private void bindViewListener(final MFRItemView itemView, final MFRItem item, final int position) {
		itemView.view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the row body collapses any open drop-down, redraws, and is then handled
				// the same way as a tap on the avatar.
				disableSelcted();
				MFRAdapter.super.notifyDataSetChanged();
				
				_callback.onIcon(position, item);
			}

		});
	}

	private void bindAcceptListener(final MFRItemView itemView, final MFRItem item,
			final int position) {
		itemView.accept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchLogger.d(LOG_TAG, "itemView.onClick, position=" + position);

				if (null != _callback) {
					_callback.onAccept(position, item, itemView);
				}
			}
			
		});
	}
	
	private void bindIconListener(MFRItemView itemView, final MFRItem item,
			final int position) {
		itemView.icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SwitchLogger.d(LOG_TAG, "icon clicked, use id=" + item.userId);
				if (null != _callback) {
					_callback.onIcon(position, item);
				}
			}

		});
	}
	
	private void bindMoreListener(MFRItemView itemView, final int position) {
		itemView.more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchLogger.d(LOG_TAG, "more btn clicked, position=" + position);
				// Whether the row expands is decided in selectMore, which asks the callback first.
				selectMore(position);
			}
			
		});
	}
	
	private void bindIgnoreListener(MFRItemView itemView, final int position) {
		itemView.ignore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != _callback) {
					_callback.onIgnore(position);
				}
			}
			
		});
	}
	
	private void bindReportListener(MFRItemView itemView, final int position) {
		itemView.report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != _callback) {
					_callback.onReport(position);
				}
			}
			
		});
	}
	
	private void bindBlackListener(MFRItemView itemView, final int position) {
		itemView.black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != _callback) {
					_callback.onInBlack(position);
				}
			}
			
		});
	}
	
	/**
	 * Reuses the MFRItemView stored as the recycled view's tag, and rebinds every listener on each
	 * call because a recycled row may have shown another position before; the handlers report the
	 * captured position and item.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MFRItem item = (MFRItem) getItem(position);
		MFRItemView itemView = null;
		View view = convertView;
		if (convertView == null) {
			itemView = new MFRItemView(_context);
			view = itemView.view;
			view.setTag(itemView);
		} else {
			itemView = (MFRItemView) view.getTag();
		}
		
		bindViewListener(itemView, item, position);
		bindAcceptListener(itemView, item, position);
		bindIconListener(itemView, item, position);
		
		bindMoreListener(itemView, position);
		bindIgnoreListener(itemView, position);
		bindBlackListener(itemView, position);
		bindReportListener(itemView, position);
		
		// Listeners are bound even when getItem returns null for an out-of-range position, but row
		// content is filled only for a real item.
		if (null != itemView && null != item) {
			initView(itemView, item, position);
		}

		return view;
	}
	
	private void initView(MFRItemView itemView, MFRItem item, int position) {
		itemView.name.setText(item.name);
		setIcon(itemView, item);
		setVipTag(itemView, item);
		setIconMark(itemView, item);
		itemView.onLineImgv.setVisibility(item.isOnline?View.VISIBLE:View.GONE);
		
		// setStateShow sets the accept and more controls for the accepted state; setDropView then
		// opens the drop-down only for the selected row, and only if that request is not yet
		// accepted.
		setStateShow(itemView, item.accepted);
		setDropView(itemView, item.accepted, position);
		
		// A request counts as voice only when requestType is 1 and the length is positive; then
		// msg holds the clip path rather than text, and the text view is hidden.
		if (item.requestType == 1 && item.voiceLength > 0) {
			itemView.msg.setVisibility(View.GONE);
			itemView.voiceView.setVisibility(View.VISIBLE);
			initVoiceView(itemView, item);
		} else {
			itemView.voiceView.setVisibility(View.GONE);
			itemView.msg.setVisibility(View.VISIBLE);
			itemView.msg.setText(item.msg);
		}
	}
	
	/**
	 * The clip is addressed by ServerCfg.CDN plus item.msg, and the label shows whole seconds by
	 * integer division, so 2500 ms shows 2".
	 */
	private void initVoiceView(final MFRItemView itemView, final MFRItem item) {
		final AudioModel audioModel = AudioModel.getInstance(_context);
		final String url = ServerCfg.CDN + item.msg;
		final long seconds = item.voiceLength/1000;
		
		itemView.voiceTxt.setText(seconds + "\"");
		showAudioWithTime(itemView.voiceBtn, item.voiceLength);
		
		// If this item's clip is the one playing, the command is pointed at this row so later
		// callbacks animate the row now on screen, not an older recycled one.
		if(isPlayingVoice(item.id, url)) {
			_currentAudioPlayCommand.setShowView(itemView);
			showSoundViewPlay(itemView.voiceImg);
		} else {
			showSoundViewInit(itemView.voiceImg);
		}
		
		itemView.voiceBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the playing clip stops it. A tap on a clip not yet cached shows a
				// loading tip and starts the download, so the user must tap again. Otherwise the
				// cached file plays.
				if(isPlayingVoice(item.id, url)) {
					cancelVoice();
					return;
				}
				
				if(!audioModel.hasAudio(url)) {
					Tip.showAndCoverIfNeed(_context, "正在加载...");
					audioModel.getAudio(url);
					return;
				}
				
				audioModel.getAudio(url, new AudioModel.Callback() {
					
					@Override
					public void onSucc(String key, File audioFile) {
						playVoice(itemView, item.id, audioFile);
					}
					
					@Override
					public void onFail(String key, int error) {
						// do nothing
					}
				});
			}
		});
		
		// Starts the download when the row is bound, so a later tap finds the clip cached once the
		// download ends.
		if(!audioModel.hasAudio(url)) {
			audioModel.getAudio(url);
		}
	}
	
	/**
	 * Sizes the voice button from clip length: a 50 dp base plus up to 11 width units, where a
	 * unit is one eleventh of the gap between the base and 85/240 of the screen width, so the
	 * longest clips come close to that maximum.
	 */
	private void showAudioWithTime(View view, final long timeLength) {
		int baseButtonWidth = 50;
		baseButtonWidth = (int) (DeviceInfo.getDensity(_context) * baseButtonWidth);
		int maxWidth = DeviceInfo.getScreenWidth(_context) * 85 / 240;
		int usefulWidth = maxWidth - baseButtonWidth;
		int oneSecondWidthUnit = usefulWidth / 11;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		
		// Turns milliseconds into seconds and adds one whenever the quotient is not a multiple of
		// 1000.
		long time = timeLength;
		if (time > 0) {
			time /= 1000;
			if (time % 1000 != 0) {
				time += 1;
			}
		}
		// The bubble gets one unit above 1 s, one per second from 3 to 10 s (at most 8), then one
		// per started 10 s beyond 10 s, counted up to 30 s. For example, a time of 13 gives base
		// plus 1 + 8 + 1 units, and a time of 40 is capped at 30, giving base plus 1 + 8 + 2.
		int result = baseButtonWidth;
		if (time > 1) {
			result += oneSecondWidthUnit;
		}
		if (time > 2) {
			long timeWidth = Math.min(8, time - 2) * oneSecondWidthUnit;
			result += timeWidth;
		}
		if (time > 10) {
			long upperTime;
			if (time > 30) {
				upperTime = 30;
			} else {
				upperTime = time;
			}
			long lowerTime = upperTime - 10;
			int rate = 5;//最多5个单位
			rate = Math.min(rate, (int) ((lowerTime % 10 == 0) ? (lowerTime / 10) : (lowerTime / 10 + 1)));
			result += rate * oneSecondWidthUnit;
		}
		
		lp.width = result;
		view.setLayoutParams(lp);
	}
	
	/**
	 * Does nothing when no clip is active.
	 */
	private void cancelVoice() {
		if(null == _currentAudioPlayCommand) {
			return;
		}
		_currentAudioPlayCommand.cancel();
	}
	
	/**
	 * Stops any active clip before starting a new one, so only one command is current. The
	 * callbacks read the command's row when they fire, not the row captured here, because
	 * initVoiceView may have moved it to a recycled row.
	 */
	private void playVoice(final MFRItemView itemView, final String requestId, File audioFile) {
		if(null != _currentAudioPlayCommand) {
			_currentAudioPlayCommand.cancel();
		}
		
		_currentAudioPlayCommand = new AudioPlayCommand(audioFile, requestId, new MediaPlayerHelper.CallBack() {
			
			@Override
			public void onPrepared() {
				showSoundViewPlay(_currentAudioPlayCommand.getShowView().voiceImg);
			}
			
			@Override
			public void onPlaying(long timeLength, long totalTimeLength) {}
			
			@Override
			public void onComplete() {
				// Resets the icon to its first frame and clears the command, so isPlayingVoice
				// returns false for every row; if the command or its row is already null, only a
				// log line is written.
				if(null != _currentAudioPlayCommand && null != _currentAudioPlayCommand.getShowView()) {
					showSoundViewInit(_currentAudioPlayCommand.getShowView().voiceImg);
					_currentAudioPlayCommand = null;
				} else {
					SwitchLogger.d(LOG_TAG, "audio complete with command null or showview null");
				}
			}
			
			@Override
			public void onCancel() {
				if(null != _currentAudioPlayCommand && null != _currentAudioPlayCommand.getShowView()) {
					showSoundViewInit(_currentAudioPlayCommand.getShowView().voiceImg);
					_currentAudioPlayCommand = null;
				} else {
					SwitchLogger.d(LOG_TAG, "audio cancel with command null or showview null");
				}
			}
		});
		_currentAudioPlayCommand.setShowView(itemView);
		
		_currentAudioPlayCommand.excute();
	}
	
	/**
	 * Matches by request id against the active command.
	 */
	private boolean isPlayingVoice(String requestId, String url) {
		if(null == _currentAudioPlayCommand)	{
			return false;
		}
		if(requestId.equals(_currentAudioPlayCommand.getPlayRequestId())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Relies on the icon's background being an AnimationDrawable; the cast throws otherwise.
	 */
	private void showSoundViewPlay(View soundImg) {
		AnimationDrawable AD = (AnimationDrawable) soundImg.getBackground();  
		AD.start();
	}
	
	/**
	 * Stops the animation and shows its first frame, which is the idle look of the icon.
	 */
	private void showSoundViewInit(View soundImg) {
		AnimationDrawable AD = (AnimationDrawable) soundImg.getBackground();  
		if(AD.isRunning()) {  
            AD.stop();  
        }
        AD.selectDrawable(0);
	}
	
    /**
     * Pairs one clip file and request id with the player callbacks. setShowView can change the row
     * it animates while it plays, and excute and cancel go through the adapter's shared
     * MediaPlayerHelper.
     */
    private class AudioPlayCommand {
    	private MFRItemView _itemView;
    	private File _file;
    	private String _requestId;
    	private MediaPlayerHelper.CallBack _callback;
    	
    	public AudioPlayCommand(File file, String requestId, MediaPlayerHelper.CallBack callback) {
    		_requestId = requestId;
    		_file = file;
    		_callback = callback;
    	}
    	
    	public void setShowView(MFRItemView view) {
    		_itemView = view;
    	}
    	
    	public MFRItemView getShowView() {
    		return _itemView;
    	}
    	
    	public String getPlayRequestId() {
    		return _requestId;
    	}
    	
    	public void excute() {
			_mediaPlayerHelper.startPlaying(this._file.getAbsolutePath(), _callback);
    	}
    	
    	public void cancel() {
    		_mediaPlayerHelper.cancelPlaying();
    	}
    }
	
	private void setIconMark(MFRItemView itemView, MFRItem item) {	
		itemView.iconMark.setImageResource(UserLevel.getLevImageSourse(item.level));
	}
	
	private void setDropView(MFRItemView itemView,
			boolean accepted, int position) {
		if ((position == _selectedPosition) && (!accepted)) {
			itemView.dropView.setVisibility(View.VISIBLE);
			itemView.more.setChecked(true);
		} else {
			itemView.dropView.setVisibility(View.GONE);
			itemView.more.setChecked(false);
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the row layout the same for accepted and pending requests;
	 * clickability is switched off along with visibility.
	 */
	private void setStateShow(MFRItemView itemView, boolean accepted) {
		if (accepted) {
			itemView.accept.setClickable(false);
			itemView.more.setClickable(false);
			itemView.accept.setVisibility(View.INVISIBLE);
			itemView.more.setVisibility(View.INVISIBLE);
			itemView.stateTxt.setVisibility(View.VISIBLE);
		} else {
			itemView.accept.setClickable(true);
			itemView.more.setClickable(true);
			itemView.accept.setVisibility(View.VISIBLE);
			itemView.more.setVisibility(View.VISIBLE);
			itemView.stateTxt.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The hidden case clears the listener, or a recycled row would keep the previous item's
	 * handler.
	 */
	private void setVipTag(MFRItemView itemView, MFRItem item) {
		if (item.hasMitangMedal) {
			itemView.vipTag.setVisibility(View.VISIBLE);
			itemView.vipTag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MineFacade.startMineMiTangMedal(_context);
				}
			});
		} else {
			itemView.vipTag.setVisibility(View.GONE);
			itemView.vipTag.setOnClickListener(null);
		}
	}

	private void setIcon(MFRItemView itemView, MFRItem item) {
		BitmapLoader.execute(item.icon, itemView.icon, "type_circle_head");
	}

	/**
	 * Does nothing when the callback refuses. A second tap on the expanded row collapses it, and a
	 * tap on another row moves the expansion there. Both redraw through refreshShow, so the
	 * notifyDataSetChanged override does not clear the new selection.
	 */
	private void selectMore(int position) {
		if (!_callback.onIsShowMore(position)) {
			return;
		}
		
		if (position == _selectedPosition) {
			disableSelcted();
			refreshShow();
		} else {
			_selectedPosition = position;
			refreshShow();
		}
	}

	private void disableSelcted() {
		_selectedPosition = -1;
	}

	private void refreshShow() {
		super.notifyDataSetChanged();
	}
	
}
