/*
 * Binds a chat conversation, held as a LinkedList of TalkListItem owned by the caller, to a
 * ListView, choosing one of 17 row layouts per item and filling it. getItemViewType maps an item's
 * side (type 0 for the other party, 1 for the local user, 2 time line, 3 tip) and its message type
 * to a layout index. getView dispatches on that index to a process method that reuses the row's
 * tagged holder or creates one, then fills name, icon, send state and content. Audio rows share
 * one AudioPlayCommand field, so only one clip plays at a time, and finishing an unread incoming
 * clip can chain into the next unread one. Row events are reported through the Callback interface.
 */
package com.obrabex.apps.guimiquan.talk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.UserModel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.face.SmileGifParse;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.entity.UserBaseEntity;
import com.obrabex.apps.guimiquan.common.gifloader.GifImageLoader;
import com.obrabex.apps.guimiquan.common.gifloader.GifLoadingListener;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.talk.logic.MediaPlayerLogic;
import com.obrabex.apps.guimiquan.talk.logic.TalkPictureBrowseLogic;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkBCardData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGifData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGroupBroadcastData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkSystemData;
import com.obrabex.apps.guimiquan.talk.view.item.TviFriendAudioItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviFriendBCardItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviFriendGifItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviFriendPicItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviFriendShareItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviFriendTextItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviFriendUserInfoItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviMyselfAudioItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviMyselfBCardItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviMyselfGifItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviMyselfPicItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviMyselfShareItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviMyselfTextItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviMyselfUserInfoItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviTimeItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviTipItemView;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.QiniuUtil;
import com.obrabex.apps.guimiquan.zone.ZoneLogic;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.smile.SmileTextView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Holds per-adapter state only; the list itself belongs to the caller, which must call
 * notifyDataSetChanged after changing it because getCount reads its size live.
 */
public class TalkAdapter extends BaseAdapter {
	private static final String LOG_TAG = "TalkAdapter";
	
	/**
	 * Context for inflating item holders, reading resources, showing tips and executing links;
	 * held for the adapter's whole life.
	 */
	private Activity 				_activity;
	/**
	 * The caller's list, not a copy: rows, the next-audio search and the picture browser all read
	 * it directly.
	 */
	private LinkedList<TalkListItem> _tliList;
	/**
	 * Receiver for icon, resend and audio-played events; only handleAudioState checks it for null
	 * before calling.
	 */
	private Callback 				_callback;
	/**
	 * The clip currently playing, or null. isPlaying matches it by message id and
	 * playAudioIfNoPlaying by file path; it is cleared on completion or cancel so a redraw stops
	 * showing the play animation.
	 */
	private AudioPlayCommand		_currentAudioPlayCommand;
	private AudioModel				_audioModel;
	/**
	 * Decoded thumbnails of pictures not yet uploaded, keyed by local file path.
	 */
	private LruCache<String, Bitmap> _lruBitmapCache;
	public TalkAdapter(Activity activity, LinkedList<TalkListItem> tliList, Callback callback) {
		super();
		_activity 	= activity;
		_tliList 	= tliList;
		_callback 	= callback;
		_audioModel = AudioModel.getInstance(_activity);
		// LruCache counts each entry as 1 unless sizeOf is overridden, so this keeps at most six
		// bitmaps and evicts the least recently used.
		_lruBitmapCache = new LruCache<String, Bitmap>(6);
	}
	
	@Override
	public int getCount() {
		return _tliList.size();
	}

	@Override
	public Object getItem(int position) {
		return _tliList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted before a row.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must be one more than the largest index getItemViewType returns (16), because ListView
		// keeps a recycle bin per view type and only accepts indexes below this count.
		return 17;
	}

	@Override
	public int getItemViewType(int position) {
		// A null list or a position past the end falls back to the base adapter's default type.
		if (null == _tliList || position >= _tliList.size()) {
			return super.getItemViewType(position);
		}
		
		TalkListItem item = _tliList.get(position);
		switch (item.type) {
		case 0:	// message from the other side
			// The assistant check runs first: msgType 5 from GMQ_ASSISTANT_USER_ID gets the system
			// row (10), while msgType 5 from anyone else falls to the else branch as text row 5,
			// where processFriendTextView shows the unsupported-message hint instead of the raw
			// text.
			if (5 == item.tmi.msgType && item.tmi.fromUid.equals(GmqConst.GMQ_ASSISTANT_USER_ID)) {
				return 10;
			}else if (item.tmi.msgType == 0) {
				return 5;
			}else if (1 == item.tmi.msgType) {
				return 4;
			}else if (9 == item.tmi.msgType) {
				return 12;
			}else if (2 == item.tmi.msgType) {
				return 9;
			}else if (6 == item.tmi.msgType) {
				return 14;
			}else if (4 == item.tmi.msgType) {
				return 7;
			}else if (10 == item.tmi.msgType) {
				return 16;
			}else {
				return 5;
			}
			
		// Own messages use a parallel set of indexes with no assistant case; msgType 5 and
		// unlisted types land on text row 3, which prints the raw msg.
		case 1:	// message sent by myself
			if (item.tmi.msgType == 0) {
				return 3;
			}else if (1 == item.tmi.msgType) {
				return 2;
			}else if (9 == item.tmi.msgType) {
				return 11;
			}else if (2 == item.tmi.msgType) {
				return 8;
			}else if (6 == item.tmi.msgType) {
				return 13;
			}else if (4 == item.tmi.msgType) {
				return 6;
			}else if (10 == item.tmi.msgType) {
				return 15;
			}else {
				return 3;
			}
			
		case 2:	// time line
			return 1;
			
		case 3:	// tip
			return 0;
			
		default:
			return super.getItemViewType(position);
		}
	}
	
	@Override 
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is recomputed so the dispatch matches what ListView used to pick convertView; a
		// non-null convertView therefore came from a row of the same type, which the unchecked
		// getTag casts in the process methods rely on.
		int viewType = getItemViewType(position);
		TalkListItem item = (TalkListItem)getItem(position);
		
		switch (viewType) {
		case 5:
			convertView = processFriendTextView(convertView,parent,item);
			break;
		case 4:
			convertView = processFriendPicView(convertView, parent, item);
			break;
		case 9:
			convertView = processFriendAudioView(convertView, parent, item);
			break;
		case 7:
			convertView = processFriendShareView(convertView, parent, item);
			break;
		case 3:
			convertView = processMyselfTextView(convertView, parent, item);
			break;
		case 2:
			convertView = processMyselfPicView(convertView, parent, item);
			break;
		case 8:
			convertView = processMyselfAudioView(convertView, parent, item);
			break;
		case 6:
			convertView = processMySelfShareView(convertView, parent, item);
			break;
		case 10:
			convertView = processSystemTextView(convertView, parent, item);
			break;
		case 1:
			convertView = processTimeView(convertView, parent, item);
			break;
		case 0:
			convertView = processTipView(convertView, parent, item);
			break;
		case 11:
			convertView = processMyselfFaceGifView(convertView, parent, item);
			break;
		case 12:
			convertView = processFriendFaceGifView(convertView, parent, item);
			break;
		case 16:
			convertView = processFriendUserInfoView(convertView, parent, item);
			break;
		case 15:
			convertView = processMyselfUserInfoView(convertView, parent, item);
			break;
		case 13:
			convertView = processMyBCardView(convertView, parent, item);
			break;
		case 14:
			convertView = processFriendBCardView(convertView, parent, item);
			break;
		// Only reached for the base default type; convertView is then returned as given, possibly
		// null.
		default:
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Tip rows: for msgType 8 the msg is parsed as broadcast data and its content replaces the raw
	 * text; if parsing returns null the raw msg is shown.
	 */
	private View processTipView(View convertView, ViewGroup parent, TalkListItem item) {
		TviTipItemView view = null;
		if (null == convertView) {
			view = new TviTipItemView(_activity, parent);
			convertView = view.view;
			convertView.setTag(view);
		}else {
			view = (TviTipItemView)convertView.getTag();
			// reset clears the recycled holder before reuse; every process method does this except
			// the two user-info rows and the own-audio row.
			view.reset();
		}
		
		String tip = item.tmi.msg;
		if (item.tmi.msgType == 8) {
			TalkGroupBroadcastData tgbd = TalkGroupBroadcastData.create(item.tmi.msg);	
			if (tgbd != null) {
				tip = tgbd.getContent();
			}
		}
		view.tipText.setText(tip);
		return convertView;
	}
	
	private View processTimeView(View convertView, ViewGroup parent, TalkListItem item) {
		TviTimeItemView view = null;
		// Besides a null convertView, a recycled view whose tag is not a time holder also causes a
		// fresh holder to be created.
		if (convertView == null || !(convertView.getTag() instanceof TviTimeItemView)) {
			view = new TviTimeItemView(_activity, parent);
			convertView = view.view;
			convertView.setTag(view);
		}else {
			view = (TviTimeItemView)convertView.getTag();
			view.reset();
		}
		
		// The row shows only item.time, formatted by GmqTimeUtil rule 2.
		view.timeText.setText(GmqTimeUtil.getGmqTimeStringRule2(item.time));
		return convertView;
	}
	
	/**
	 * User-info rows leave all binding, including clearing any old content, to the holder's render
	 * method, which also receives the Callback.
	 */
	private View processFriendUserInfoView(View convertView,
			ViewGroup parent, TalkListItem item) {
		TviFriendUserInfoItemView view;
		if (convertView == null) {
			view = new TviFriendUserInfoItemView(_activity, parent);
			convertView = view.getView();
			convertView.setTag(view);
		} else {
			view = (TviFriendUserInfoItemView)convertView.getTag();
		}
		view.render(item,_callback);
		return convertView;
	}

	private View processMyselfUserInfoView(View convertView,
			ViewGroup parent, TalkListItem item) {
		TviMyselfUserInfoItemView view;
		if (convertView == null) {
			view = new TviMyselfUserInfoItemView(_activity, parent);
			convertView = view.getView();
			convertView.setTag(view);
		} else {
			view = (TviMyselfUserInfoItemView)convertView.getTag();
		}
		view.render(item,_callback);
		return convertView;
	}
	/**
	 * Own business-card rows: the header (name, icon, send state) is bound before parsing, so a
	 * card whose msg fails to parse still shows its sender, with the card body left as reset
	 * produced it.
	 */
	private View processMyBCardView(View convertView,
			ViewGroup parent, TalkListItem item) {
		TviMyselfBCardItemView view = null;
		if (null == convertView) {
			view = new TviMyselfBCardItemView(_activity, parent);
			convertView = view.view;
			convertView.setTag(view);
		}else {
			view = (TviMyselfBCardItemView)convertView.getTag();
			view.reset();
		}
		
		setUserNameAndIconWithUserModel(item,view.iconView,view.nameTxt);
		bindIconListener(view.iconView,item);
		handleTextState(view.resendView,view.sendingBar,item);
		
		
		final TalkBCardData bCardData = TalkBCardData.create(item.tmi.msg);
		if(bCardData==null){
			return convertView;
		}
		
		view.view.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The card's target from the captured bCardData is handed to LinkFactory, so each
				// row's click opens the card it was bound with.
				LinkFactory.execute(_activity, bCardData.getShartTarget());
			}
		});
		view.view.setOnLongClickListener(new View.OnLongClickListener() {		
			@Override
			public boolean onLongClick(View v) {
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		
		view.userLevelImg.setImageResource(UserLevel.getHomeInfoLevImageSourse(bCardData.getUserLevel()));
		view.userNameTxt.setText(bCardData.getTitle());
		
		// A non-positive age is treated as unknown and shown with the placeholder literal;
		// otherwise the number is followed by the unit character.
		if( bCardData.getUserAge()<=0)
			view.userAgeTxt.setText("保密");
		else
			view.userAgeTxt.setText(bCardData.getUserAge()+"岁");
		
		showIcon(view.userIconImg, bCardData.getUserIcon());
		// The constellation is derived by ZoneLogic from the birth date string, then the view's
		// left compound drawable is resized.
		ZoneLogic.setConstellationByDate(view.userConTxt,bCardData.getUserBirth());
		setTextViewWithDrawbleLeft(view.userConTxt);
		
		if(TextUtils.isEmpty(bCardData.getUserBirth()))
			view.userBirthTxt.setText("保密");
		else
			view.userBirthTxt.setText(bCardData.getUserBirth());
		if(TextUtils.isEmpty(bCardData.getUserHometown()))
			view.userHometownTxt.setText("保密");
		else
			view.userHometownTxt.setText(bCardData.getUserHometown());
		
		if(TextUtils.isEmpty(bCardData.getUserJob()))
			view.userJobTxt.setText("保密");
		else
			view.userJobTxt.setText(bCardData.getUserJob());
		
		// An empty location shows a different literal from the placeholder used for the other
		// empty fields.
		if(TextUtils.isEmpty(bCardData.getKeyUserLocation()))
			view.userLocationTxt.setText("定位中...");
		else
			view.userLocationTxt.setText(bCardData.getKeyUserLocation());
		
		// Both tag lines start hidden, so a null or empty label list shows neither line.
		view.userTagLine1Layout.setVisibility(View.GONE);
		view.userTagLine2Layout.setVisibility(View.GONE);
		List<String> labels = bCardData.getLabels();
		if(labels !=null &&labels.size()>0){
			// All six slots become INVISIBLE rather than GONE, so unused slots on a visible line
			// keep their layout space.
			view._tag6Txt.setVisibility(View.INVISIBLE);
			view._tag5Txt.setVisibility(View.INVISIBLE);
			view._tag4Txt.setVisibility(View.INVISIBLE);
			view._tag3Txt.setVisibility(View.INVISIBLE);
			view._tag2Txt.setVisibility(View.INVISIBLE);
			view._tag1Txt.setVisibility(View.INVISIBLE);
			switch (labels.size()) {
			case 6:
				view._tag6Txt.setVisibility(View.VISIBLE);
				view._tag6Txt.setText(labels.get(5));
			case 5:
				view._tag5Txt.setVisibility(View.VISIBLE);
				view._tag5Txt.setText(labels.get(4));
			case 4:
				view._tag4Txt.setVisibility(View.VISIBLE);
				view.userTagLine2Layout.setVisibility(View.VISIBLE);
				view._tag4Txt.setText(labels.get(3));
			case 3:
				view._tag3Txt.setVisibility(View.VISIBLE);
				view._tag3Txt.setText(labels.get(2));
			case 2:
				view._tag2Txt.setVisibility(View.VISIBLE);
				view._tag2Txt.setText(labels.get(1));
			case 1:
				view._tag1Txt.setVisibility(View.VISIBLE);
				view._tag1Txt.setText(labels.get(0));
				view.userTagLine1Layout.setVisibility(View.VISIBLE);
				break;
			// More than six labels: both lines and all six slots are shown with the first six
			// labels, and the rest are dropped.
			default:
				view.userTagLine1Layout.setVisibility(View.VISIBLE);
				view.userTagLine2Layout.setVisibility(View.VISIBLE);

				view._tag1Txt.setVisibility(View.VISIBLE);
				view._tag2Txt.setVisibility(View.VISIBLE);
				view._tag3Txt.setVisibility(View.VISIBLE);
				view._tag4Txt.setVisibility(View.VISIBLE);
				
				view._tag5Txt.setVisibility(View.VISIBLE);
				view._tag6Txt.setVisibility(View.VISIBLE);
				
				view._tag1Txt.setText(labels.get(0));
				view._tag2Txt.setText(labels.get(1));
				view._tag3Txt.setText(labels.get(2));
				view._tag4Txt.setText(labels.get(3));
				
				view._tag5Txt.setText(labels.get(4));
				view._tag6Txt.setText(labels.get(5));
				break;
			}
		}
		
		return convertView;
	}
	
	/**
	 * Changes the bounds of the left compound drawable (index 0 of getCompoundDrawables) in place.
	 * With an intrinsic 40 by 40 drawable and dp2px giving 7 and 6, bounds become left 13, top 7,
	 * right 40-14+6 = 32, bottom 40-14 = 26.
	 */
	private void setTextViewWithDrawbleLeft(TextView textView) {
		 Drawable drawable = textView.getCompoundDrawables()[0];
	        int iconHilWth = GmqUtil.dp2px(_activity, 3.5f);
	        int iconMagRigt = GmqUtil.dp2px(_activity, 3);
	        drawable.setBounds(iconHilWth+iconMagRigt, iconHilWth, drawable.getIntrinsicWidth()-iconHilWth*2+iconMagRigt, drawable.getIntrinsicHeight()-iconHilWth*2);
	}
	
	/**
	 * Friend business-card rows; the body is the same as processMyBCardView apart from the holder
	 * class, so changes to the card layout belong in both.
	 */
	private View processFriendBCardView(View convertView,
			ViewGroup parent, TalkListItem item) {
		TviFriendBCardItemView view = null;
		if (null == convertView) {
			view = new TviFriendBCardItemView(_activity, parent);
			convertView = view.view;
			convertView.setTag(view);
		}else {
			view = (TviFriendBCardItemView)convertView.getTag();
			view.reset();
		}
		
		
		setUserNameAndIconWithUserModel(item,view.iconView,view.nameTxt);
		bindIconListener(view.iconView,item);
		handleTextState(view.resendView,view.sendingBar,item);
		
		
		final TalkBCardData bCardData = TalkBCardData.create(item.tmi.msg);
		if(bCardData==null){
			return convertView;
		}
		
		view.view.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				LinkFactory.execute(_activity, bCardData.getShartTarget());
			}
		});
		view.view.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		
		view.userLevelImg.setImageResource(UserLevel.getHomeInfoLevImageSourse(bCardData.getUserLevel()));
		view.userNameTxt.setText(bCardData.getTitle());
		
		if( bCardData.getUserAge()<=0)
			view.userAgeTxt.setText("保密");
		else
			view.userAgeTxt.setText(bCardData.getUserAge()+"岁");
		
		showIcon(view.userIconImg, bCardData.getUserIcon());
		ZoneLogic.setConstellationByDate(view.userConTxt,bCardData.getUserBirth());
		setTextViewWithDrawbleLeft(view.userConTxt);
		
		if(TextUtils.isEmpty(bCardData.getUserBirth()))
			view.userBirthTxt.setText("保密");
		else
			view.userBirthTxt.setText(bCardData.getUserBirth());
		if(TextUtils.isEmpty(bCardData.getUserHometown()))
			view.userHometownTxt.setText("保密");
		else
			view.userHometownTxt.setText(bCardData.getUserHometown());
		
		if(TextUtils.isEmpty(bCardData.getUserJob()))
			view.userJobTxt.setText("保密");
		else
			view.userJobTxt.setText(bCardData.getUserJob());
		
		if(TextUtils.isEmpty(bCardData.getKeyUserLocation()))
			view.userLocationTxt.setText("定位中...");
		else
			view.userLocationTxt.setText(bCardData.getKeyUserLocation());
		
		view.userTagLine1Layout.setVisibility(View.GONE);
		view.userTagLine2Layout.setVisibility(View.GONE);
		List<String> labels = bCardData.getLabels();
		if(labels !=null &&labels.size()>0){
			view._tag6Txt.setVisibility(View.INVISIBLE);
			view._tag5Txt.setVisibility(View.INVISIBLE);
			view._tag4Txt.setVisibility(View.INVISIBLE);
			view._tag3Txt.setVisibility(View.INVISIBLE);
			view._tag2Txt.setVisibility(View.INVISIBLE);
			view._tag1Txt.setVisibility(View.INVISIBLE);
			switch (labels.size()) {
			case 6:
				view._tag6Txt.setVisibility(View.VISIBLE);
				view._tag6Txt.setText(labels.get(5));
			case 5:
				view._tag5Txt.setVisibility(View.VISIBLE);
				view._tag5Txt.setText(labels.get(4));
			case 4:
				view._tag4Txt.setVisibility(View.VISIBLE);
				view.userTagLine2Layout.setVisibility(View.VISIBLE);
				view._tag4Txt.setText(labels.get(3));
			case 3:
				view._tag3Txt.setVisibility(View.VISIBLE);
				view._tag3Txt.setText(labels.get(2));
			case 2:
				view._tag2Txt.setVisibility(View.VISIBLE);
				view._tag2Txt.setText(labels.get(1));
			case 1:
				view._tag1Txt.setVisibility(View.VISIBLE);
				view._tag1Txt.setText(labels.get(0));
				view.userTagLine1Layout.setVisibility(View.VISIBLE);
				break;
			default:
				view.userTagLine1Layout.setVisibility(View.VISIBLE);
				view.userTagLine2Layout.setVisibility(View.VISIBLE);

				view._tag1Txt.setVisibility(View.VISIBLE);
				view._tag2Txt.setVisibility(View.VISIBLE);
				view._tag3Txt.setVisibility(View.VISIBLE);
				view._tag4Txt.setVisibility(View.VISIBLE);
				
				view._tag5Txt.setVisibility(View.VISIBLE);
				view._tag6Txt.setVisibility(View.VISIBLE);
				
				view._tag1Txt.setText(labels.get(0));
				view._tag2Txt.setText(labels.get(1));
				view._tag3Txt.setText(labels.get(2));
				view._tag4Txt.setText(labels.get(3));
				
				view._tag5Txt.setText(labels.get(4));
				view._tag6Txt.setText(labels.get(5));
				break;
			}
		}
		return convertView;
	}
	
	/**
	 * System rows reuse the friend text holder; the text and its link both come from
	 * TalkSystemData parsed out of msg, and tapping the text executes that link.
	 */
	private View processSystemTextView(View convertView,ViewGroup parent,TalkListItem item){
		TviFriendTextItemView view = null;
		if (convertView != null) {
			view = (TviFriendTextItemView)convertView.getTag();
			view.reset();
		}else {
			view = new TviFriendTextItemView(_activity, parent);
			convertView = view.view;
			convertView.setTag(view);
		}
		
		// The smile parser is bound before the text is set below, so emoticon codes in it are
		// rendered.
		view.msgText.bindSmileParser(SmileBusiness.getSmileParser(_activity));
		
		// Uses item.icon directly instead of the user lookup, and sets no name.
		showIcon(view.iconView,item.icon);
		bindIconListener(view.iconView,item);
		
		handleTextState(view.resendView,view.sendingBar,item);
		
		final TalkSystemData talkSystemData = TalkSystemData.create(item.tmi.msg);
		// A failed parse is logged and leaves the row with icon and send state but no text.
		if(talkSystemData ==null){
			SwitchLogger.e(LOG_TAG, "talkSystemData create null");
			return convertView;
		}
		String msg = talkSystemData.getMsg();
		view.msgText.setTextWithSmile(msg);
		view.msgText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinkFactory.execute(_activity, talkSystemData.getUrl());
			}
		});
		
		return convertView;
	}

	/**
	 * Friend text rows: msgType 0 is shown as emoticon text; any other type routed here is shown
	 * as an upgrade hint whose tap opens the internal upgrade link.
	 */
	private View processFriendTextView(View convertView, ViewGroup parent, final TalkListItem item) {
		TviFriendTextItemView view = null;
		if (convertView == null || !(convertView.getTag() instanceof TviFriendTextItemView)) {
			view = new TviFriendTextItemView(_activity, parent);
			convertView = view.view;
			convertView.setTag(view);
		}else {
			view = (TviFriendTextItemView)convertView.getTag();
			view.reset();
		}
		
		setUserNameAndIconWithUserModel(item,view.iconView,view.nameTxt);
		
		view.msgText.bindSmileParser(SmileBusiness.getSmileParser(_activity));
		
		// Only msgType 0 is rendered from msg; other types reaching here (msgType 5 not from the
		// assistant, or types getItemViewType does not list) get a hint string.
		if(item.tmi.msgType == 0){
			view.msgText.appendSmileString(item.tmi.msg);
		}
		else{
			// unsupported message type: show an upgrade hint
			String tempStr = _activity.getResources().getString(R.string.talk_unsupported_msg_tip);
			if (6 == item.tmi.msgType) {
				tempStr = _activity.getResources().getString(R.string.talk_unsupported_bcard_tip);
			} else if (7 == item.tmi.msgType) {
                tempStr = _activity.getResources().getString(R.string.talk_unsupported_type7_tip);
            } else if (3 == item.tmi.msgType) {
				tempStr = _activity.getResources().getString(R.string.talk_unsupported_location_tip);
			}
			// The hint is appended as HTML, then showSmile renders the result.
			view.msgText.appendHtmlString(tempStr);
			view.msgText.showSmile();
			// The whole row becomes the tap target; the tap counts the event through MtaNewCfg
			// before executing the upgrade link.
			view.view.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v) {
	            	MtaNewCfg.count(_activity, "v191_chatmsg_grade");
	                LinkFactory.execute(_activity, ActivityURIJumper.getInternalUpgrade());
	            }
	        });		
		}
		
		bindIconListener(view.iconView,item);
		
		handleTextState(view.resendView,view.sendingBar,item);
		
		return convertView;
	}
	
	/**
	 * Friend picture rows: a msg ending in .gif is loaded as an animated image from the converted
	 * URL, anything else as a CDN thumbnail; both paths bind the picture-browser click.
	 */
	private View processFriendPicView(View convertView,ViewGroup parent,TalkListItem item){
		TviFriendPicItemView view = null;
		if (convertView != null) {
			view = (TviFriendPicItemView)convertView.getTag();
			view.reset();
		}else {
			view = new TviFriendPicItemView(_activity, parent);
			convertView = view.view;
			convertView.setTag(view);
		}
		
		setUserNameAndIconWithUserModel(item,view.iconView,view.nameTxt);
		
		bindIconListener(view.iconView,item);
		
		handlePicState(view.resendView,view.sendingBar,item);

		SwitchLogger.d(LOG_TAG, "processFriendPicView.msgId="+item.tmi.msgId+",msgState="+item.tmi.msgState+", load pic from url,url="+item.tmi.msg+",msgType="+item.tmi.msgType+",fromUid="+item.tmi.fromUid+",toUid="+item.tmi.toUid);
		boolean isGif = isGif(item.tmi.msg);
		if(isGif){
			view.showGifView();
			bindPicListener(view.gifView, item);
			String gifUrl = GmqUrlUtil.convertUrl(item.tmi.msg);
			showGifFromUrl(gifUrl,view.gifView);
		}else{
			view.showPicView();
			showPicFromUrl(view.picView, item);
		}
		return convertView;
	}

	/**
	 * Decided only by a case-sensitive .gif suffix, so an upper-case extension or anything after
	 * the suffix counts as not GIF.
	 */
	private boolean isGif(String url) {
		if(!TextUtils.isEmpty(url) && url.endsWith(".gif")){
			return true;
		}
		return false;
	}
	
	private void showGifFromUrl(String url, final GifImageView gifView) {
		// the tag guards against a recycled view showing a stale gif
		gifView.setTag(url);
		GifImageLoader.getInstance(gifView.getContext()).execute(url, new GifLoadingListener() {
			@Override
			public void onLoadSucc(String loadedUrl, Drawable drawable) {
				if (gifView.getTag() != null && gifView.getTag().equals(loadedUrl)) {
					gifView.setImageDrawable(drawable);
				}
			}
		});
	}
	
	/**
	 * Friend share rows: when msg parses as TalkShareData the message, optional title and icon are
	 * shown, and a tap executes the share URL and counts the click with the URL's host; a failed
	 * parse binds only the header.
	 */
	private View processFriendShareView(View convertView,ViewGroup parent,TalkListItem item){
		TviFriendShareItemView view = null;
		if (convertView != null) {
			view = (TviFriendShareItemView)convertView.getTag();
			view.reset();
		}else {
			view = new TviFriendShareItemView(_activity, parent);
			convertView = view.view;
			convertView.setTag(view);
		}
		
		setUserNameAndIconWithUserModel(item,view.iconView,view.nameTxt);
		
		bindIconListener(view.iconView,item);
		
		handleTextState(view.resendView,view.sendingBar,item);
		
		final TalkShareData shareData = TalkShareData.create(item.tmi.msg);
		if(shareData !=null){
			view.msgTxt.setText(new TextEntity(shareData.getShareMsg()));
			// An empty title hides the title view instead of leaving a blank line.
			if(TextUtils.isEmpty(shareData.getShareTitle())){
				view.titleTxt.setVisibility(View.GONE);
			}
			else{
				view.titleTxt.setVisibility(View.VISIBLE);
				view.titleTxt.setText(shareData.getShareTitle());
			}
			showShareIcon(view.picImg,shareData.getShareIcon());
			view.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinkFactory.execute(_activity, shareData.getShareUrl());
					MtaNewCfg.count(_activity,"v190_chatShare_click", LinkFactory.getHost(shareData.getShareUrl()));
				}
			});
			
			//禁止长按事件
			view.view.setOnLongClickListener(new View.OnLongClickListener() {			
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Own text rows print msg through the smile parser with no type check, so any own message
	 * routed here, including unlisted types, shows its raw msg.
	 */
	private View processMyselfTextView(View convertView, ViewGroup parent, TalkListItem item) {
		TviMyselfTextItemView view = null;
		if (convertView != null) {
			view = (TviMyselfTextItemView)convertView.getTag();
			view.reset();
		}else {
			view = new TviMyselfTextItemView(_activity, parent);
			convertView = view.view;
			convertView.setTag(view);
		}
		
		setUserNameAndIconWithUserModel(item,view.iconView,view.nameTxt);
		
		view.msgText.bindSmileParser(SmileBusiness.getSmileParser(_activity));
		view.msgText.appendSmileString(item.tmi.msg);
		
		bindIconListener(view.iconView,item);
		
		handleTextState(view.resendView,view.sendingBar,item);
		
		
		
		return convertView;
	}
	
	/**
	 * Own picture rows: isUploaded (states 0 to 2) means msg is a server path; otherwise it is a
	 * local file path.
	 */
	private View processMyselfPicView(View convertView,ViewGroup parent,TalkListItem item){
		TviMyselfPicItemView view = null;
		if (convertView != null) {
			view = (TviMyselfPicItemView)convertView.getTag();
			view.reset();
		}else {
			view = new TviMyselfPicItemView(_activity, parent);
			convertView = view.view;
			convertView.setTag(view);
		}
		
		setUserNameAndIconWithUserModel(item,view.iconView,view.nameTxt);
		
		
		bindIconListener(view.iconView,item);
		
		handlePicState(view.resendView,view.sendingBar,item);

		SwitchLogger.d(LOG_TAG, "processMyselfPicView.msgId="+item.tmi.msgId+",msgState="+item.tmi.msgState+", load pic from url,url="+item.tmi.msg+",msgType="+item.tmi.msgType+",fromUid="+item.tmi.fromUid+",toUid="+item.tmi.toUid);
		boolean isGif = isGif(item.tmi.msg);
		if(isGif){
			view.showGifView();
			bindPicListener(view.gifView, item);
			String gifUrl = item.tmi.msg;
			// Before upload msg is a local path and is passed to the GIF loader unconverted; after
			// upload it goes through convertUrl like friend GIFs.
			if(isUploaded(item.tmi.msgState)){
				gifUrl = GmqUrlUtil.convertUrl(item.tmi.msg);
			}
			showGifFromUrl(gifUrl,view.gifView);
		}else{
			view.showPicView();
			if(isUploaded(item.tmi.msgState)){
				showPicFromUrl(view.picView, item);
			}else{
				// The local-file branch does not bind the click listener, so the picture browser
				// opens only for GIFs and uploaded stills.
				showPicFormLocalFile(item.tmi.msg,view.picView);
			}
		}
		
		return convertView;
	}
	
	/**
	 * load pic from local file
	 * */
	private void showPicFormLocalFile(String fileName,ImageView imageView) {
		
		// A cache hit skips the disk decode, which would otherwise run on every bind of this row.
		Bitmap bitmap = _lruBitmapCache.get(fileName);
		if(bitmap != null){
			imageView.setImageBitmap(bitmap);
			return;
		}
		
		// A missing file or failed decode leaves the image view as it is and caches nothing, so
		// the decode is tried again on the next bind.
		File file = new File(fileName);
		if(file.exists()) {
			Bitmap tempbm = BitmapUtil.getSuitableBitmap(file);
			if(tempbm != null) {
				// The decoded bitmap goes through compressBitmapByResolution with 200 by 200
				// before display; the cache holds that result, not the full decode.
				tempbm = BitmapUtil.compressBitmapByResolution(tempbm, 200, 200);
				if(tempbm != null) {
					imageView.setImageBitmap(tempbm);
					_lruBitmapCache.put(fileName, tempbm);
				}
			}
		}
	}
	
	/**
	 * Builds CDN base plus the size-variant path (size type 2) of msg, switched to WebP where
	 * QiniuUtil supports it, and loads it with the rectangular style; the click listener is bound
	 * here so callers need not.
	 */
	private void showPicFromUrl(ImageView imageView,TalkListItem item){
		int sizeType = 2;
		bindPicListener(imageView,item);
		BitmapLoader.execute(QiniuUtil.toWebpUrlIfSupport(ServerCfg.CDN+GmqUrlUtil.getSizeUrl(item.tmi.msg, sizeType)), imageView, "type_rect");
	}
	
	/**
	 * Own audio rows skip reset; the sending bar, resend and duration views are hidden and the
	 * bubble set to minimum width first, so a parse failure leaves a plain minimum-width bubble.
	 */
	private View processMyselfAudioView(final View convertView,final ViewGroup parent,final TalkListItem tli){
		TviMyselfAudioItemView view = null;
		View cView = convertView;
		if (convertView != null) {
			view = (TviMyselfAudioItemView)convertView.getTag();
		}else {
			view = new TviMyselfAudioItemView(_activity, parent);
			cView = view.view;
			cView.setTag(view);
		}
		
		setUserNameAndIconWithUserModel(tli,view.iconImg,view.nameTxt);
		view.sendingBar.setVisibility(View.GONE);
		view.resendImg.setVisibility(View.GONE);
		view.timeTxt.setVisibility(View.GONE);
		// -1 gives time_s 0, so no span is added and the width is the 60 dp base.
		showAudioWithTime(view.talkView,-1);
		
		bindIconListener(view.iconImg,tli);
		
		
		final TalkAudioData talkAudioData = TalkAudioData.create(tli.tmi.msg);
		if (talkAudioData == null) {
			return cView;
		}
		
		view.timeTxt.setVisibility(View.VISIBLE);
		showAutioTime(view.timeTxt,talkAudioData.getTime());
		showAudioWithTime(view.talkView,talkAudioData.getTime());
		// Prefetches the server copy for states 0 to 2 so a later tap can play without waiting.
		initAudioWithState(talkAudioData,tli);
		handleAudioState(view.resendImg,view.sendingBar,tli);
		bindAudioPlayState(view.soundImg,view.talkView,tli,talkAudioData);
		// On rebind, a recycled row showing another message returns to the first frame, while the
		// row of the clip in _currentAudioPlayCommand animates again.
		showSoundView(tli,view.soundImg);
		return cView;
	}

	/**
	 * Decides the animation only from _currentAudioPlayCommand's message id, so
	 * notifyDataSetChanged is enough to move the animation to the clip that is playing.
	 */
	private void showSoundView(final TalkListItem tli,View v) {
		if (isPlaying(tli)) {
			showSoundViewPlay(v);
		}else {
			showSoundViewInit(v);
		}
	}
	
	
	/**
	 * State 0 shows neither view, 1 and 4 show resend wired to the Callback, 2 and 3 show the
	 * progress bar; any other state leaves both views untouched.
	 */
	private void handleAudioState(View resendView,View sendingBar,final TalkListItem tli) {
		switch (tli.tmi.msgState) {
		case 0:
			sendingBar.setVisibility(View.GONE);
			resendView.setVisibility(View.GONE);
			break;
		case 1:
		case 4:
			sendingBar.setVisibility(View.GONE);
			resendView.setVisibility(View.VISIBLE);
			resendView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_callback != null) {
						_callback.onResendClicked(tli);
					}
				}
			});
			break;
		case 2:
		case 3:
			sendingBar.setVisibility(View.VISIBLE);
			resendView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds the CDN URL from the data's path and starts a download without callback when
	 * AudioModel has no copy; states 3 and 4 are skipped because their path is local, as
	 * bindAudioPlayState treats it.
	 */
	private void initAudioWithState(TalkAudioData talkAudioData,TalkListItem tli) {
		String url = ServerCfg.CDN+talkAudioData.getPath();
		
		switch (tli.tmi.msgState) {
		case 0:
		case 1:
		case 2:
			if (!_audioModel.hasAudio(url)){
				_audioModel.getAudio(url);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Tapping the bubble plays the clip: for states 0 to 2 through AudioModel, for 3 and 4 from
	 * the local path in the data.
	 */
	private void bindAudioPlayState(final ImageView soundImg,
			View talkView, final TalkListItem tli,
			final TalkAudioData talkAudioData) {
		final String url = ServerCfg.CDN+talkAudioData.getPath();
		
		talkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (tli.tmi.msgState) {
				case 0:
				case 1:
				case 2:
					// When the clip is not cached yet, the tap only shows a downloading tip and
					// starts the fetch; a second tap is needed to play.
					if (!_audioModel.hasAudio(url)){
						Tip.show(_activity, R.string.talk_audio_downloading);
						_audioModel.getAudio(url);
						return;
					}
					// With the clip cached, getAudio with a callback hands back its File;
					// play_next is false, so own clips never chain into the next message.
					_audioModel.getAudio(url, new AudioModel.Callback() {
						@Override
						public void onSucc(String url, final File file) {
							playAudioIfNoPlaying(soundImg,file,tli.tmi.msgId,false);
						}
						@Override
						public void onFail(String url,int error_code) {
							SwitchLogger.e(LOG_TAG, "play my audio,get audio fail");
						}
					});
					
					break;
				case 3:
				case 4:
					// not uploaded yet: play the local file
					final File file = new File(talkAudioData.getPath());
					// A missing local file shows a tip and nothing plays.
					if (file == null || !file.exists()) {
						Tip.show(_activity,R.string.talk_audio_file_missing);
						break;
					}
					playAudioIfNoPlaying(soundImg,file,tli.tmi.msgId,false);
					break;
				default:
					break;
				}
			}
		});
		
		talkView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				return false;
			}
		});
	}
	
	/**
	 * Friend audio rows also show an unread marker (playStateImg) when the data's played flag is
	 * false, and prefetch the clip on each bind while it is not cached.
	 */
	private View processFriendAudioView(final View convertView, final ViewGroup parent, final TalkListItem tli) {
		TviFriendAudioItemView view = null;
		View cView = convertView;
		if (convertView != null) {
			view = (TviFriendAudioItemView)convertView.getTag();
			view.reset();
		}else {
			view = new TviFriendAudioItemView(_activity, parent);
			cView = view.view;
			cView.setTag(view);
		}
		
		setUserNameAndIconWithUserModel(tli,view.iconImg,view.nameTxt);
		
		bindIconListener(view.iconImg,tli);
		
		// Runs before parsing, so even a row whose msg fails to parse has its animation reset or
		// resumed.
		showSoundView(tli,view.soundImg);
		view.playStateImg.setVisibility(View.GONE);
		
		final TalkAudioData talkAudioData  = TalkAudioData.create(tli.tmi.msg);
		if (talkAudioData == null) {
			return cView;
		}

		showAutioTime(view.timeTxt,talkAudioData.getTime());
		showAudioWithTime(view.talkView,talkAudioData.getTime());
		if(talkAudioData.getPlayed()){
			view.playStateImg.setVisibility(View.GONE);
		}else{
			view.playStateImg.setVisibility(View.VISIBLE);
		}
		final String audioUrl = ServerCfg.CDN+talkAudioData.getPath();
		if (!_audioModel.hasAudio(audioUrl)) {
			_audioModel.getAudio(audioUrl);
		}
		final TviFriendAudioItemView faiv = view;
		view.talkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!_audioModel.hasAudio(audioUrl)) {
					Tip.show(_activity, R.string.talk_audio_downloading);
					_audioModel.getAudio(audioUrl);
					return;
				}
				// For an unread clip, playback starts with play_next true so the next unread
				// friend clip follows on completion, the Callback is told the item was played, and
				// the marker is hidden at once.
				_audioModel.getAudio(audioUrl, new AudioModel.Callback() {
					@Override
					public void onSucc(String url, final File file) {
						playAudioIfNoPlaying(faiv.soundImg,file,tli.tmi.msgId, !talkAudioData.getPlayed());
						if (!talkAudioData.getPlayed()) {
							_callback.onAudioPlayed(tli);
							faiv.playStateImg.setVisibility(View.GONE);
						}
					}
					@Override
					public void onFail(String url,int error_code) {
						SwitchLogger.e(LOG_TAG, "play friend audio,get audio fail");
					}
				});
			}
		});
		
		view.talkView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				return false;
			}
		});
		return cView;
	}
	
	/**
	 * Rounds milliseconds up to whole seconds: 2300 gives 2 plus 1 for the remainder and shows 3
	 * followed by a double quote; exactly 2000 shows 2.
	 */
	private void showAutioTime(TextView timeTxt, long audioTime) {
		long time = audioTime/1000;
		if(audioTime % 1000 != 0) {
			time++;
		}
		timeTxt.setText(Long.toString(time)+"\"");
		timeTxt.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Bubble width grows with the clip length in seconds. With density 3 and a 1080 px screen,
	 * base is 180 and span is (648 - 180) / 14 = 33; a time_s of 25 adds 33 + 8*33 + 2*33 = 363,
	 * for 543 px.
	 */
	private void showAudioWithTime(View talkView,long time) {
		float density = DeviceInfo.getDensity(_activity);
		int base = (int)(60*density);
		// 14 is the most spans that can be added (1 + 8 + 5), so the longest bubble is about three
		// fifths of the screen width.
		int span = ((3*DeviceInfo.getScreenWidth(_activity)/5)-base)/14;
		
		ViewGroup.LayoutParams lp = talkView.getLayoutParams();
		
		long time_s = time > 0 ? time/1000 : 0;
		if (time_s%1000 != 0) time_s += 1;
		
		if (time_s > 1) {
			base += span;
		}
		
		if (time_s > 2) {
			base +=  Math.min(8, time_s-2)*span;
		}
		
		// Beyond ten seconds one span per started block of ten, at most five: 25 seconds gives
		// extra 15 and 15/10 + 1 = 2 spans.
		if (time_s > 10) {
			long extra = time_s - 10;
			base += Math.min(5, extra%10 == 0 ? extra/10 : extra/10+1)*span;
		}
		
		lp.width = base;
		talkView.setLayoutParams(lp);
	}
	
	/**
	 * Matches by message id, so two messages that point to the same file animate independently.
	 */
	private boolean isPlaying(TalkListItem tli) {
		return _currentAudioPlayCommand != null && _currentAudioPlayCommand.getPlayTmiId().equals(tli.tmi.msgId);
	}
	
	/**
	 * if this audio is not playing,play it
	 * if this audio is playing,stop it.
	 * if other audio is playing,stop it,and play this
	 * @param soundView
	 * @param file
	 * @param tmiId
	 * @param play_next
	 */
	private void playAudioIfNoPlaying(final View soundView,final File file,final String tmiId,final boolean play_next) {
		boolean is_current_audio_playing = false;
		// Toggle detection compares file paths, not message ids.
		if (this._currentAudioPlayCommand != null && this._currentAudioPlayCommand.getPlayPath().equals(file.getPath())) {
			is_current_audio_playing = true;
		}
		
		// Any playing clip is cancelled and the field cleared first, so at most one command is
		// held at a time.
		if (this._currentAudioPlayCommand != null) {
			this._currentAudioPlayCommand.cancel();
			this._currentAudioPlayCommand = null;
		}
		
		// When the tapped clip was the one playing, it has just been cancelled and nothing
		// restarts, so a second tap acts as stop.
		if (is_current_audio_playing) return;
		
		playAudio(file,tmiId,new MediaPlayerLogic.CallBack() {
			@Override
			public void onPlaying(long timeAtMs, long totalTimeMs) {
			}
			@Override
			public void onPrepared() {
				// The animation starts when the player reports prepared rather than at the tap, on
				// the soundView captured at tap time.
				showSoundViewPlay(soundView);
			}
			@Override
			public void onComplete() {
				// Completion resets the animation and clears the field; for unread friend clips
				// (play_next) it moves on to the next unread friend clip.
				showSoundViewInit(soundView);
				TalkAdapter.this._currentAudioPlayCommand = null;
				if (play_next) {
					playAudioIfLastIsAudioAndInit(tmiId);
				}
			}
			@Override
			public void onCancel() {
				showSoundViewInit(soundView);
				TalkAdapter.this._currentAudioPlayCommand = null;
			}
		});
	}

	/**
	 * get next audio file which is inited and not played.
	 * if there is no such next audio, return 
	 * @param tmiId	
	 */
	private void playAudioIfLastIsAudioAndInit(final String tmiId) {
		// Only the next unplayed incoming audio after tmiId is considered, and playback is skipped
		// if AudioModel has not already downloaded it.
		final TalkListItem tli = getNextFriendAudioMsgAfter(tmiId);
		if (tli == null) {
			SwitchLogger.d(LOG_TAG, "playAudioIfLastIsAudioAndInit has no next msg or next msg not audioMsg");
			return;
		}
		final TalkAudioData talkAudioData  = TalkAudioData.create(tli.tmi.msg);
		if (talkAudioData == null) {
			SwitchLogger.d(LOG_TAG, "playAudioIfLastIsAudioAndInit talkAudioData null");
			return;
		}
		if (talkAudioData.getPlayed()) {
			SwitchLogger.d(LOG_TAG, "playAudioIfLastIsAudioAndInit has play");
			return;
		}
		final String audioUrl = ServerCfg.CDN+talkAudioData.getPath();
		if (!_audioModel.hasAudio(audioUrl)) {
			SwitchLogger.d(LOG_TAG, "playAudioIfLastIsAudioAndInit audioFile not init");
			return;
		}
		// Unlike the tap path, rows are redrawn with notifyDataSetChanged on prepare, complete and
		// cancel instead of animating a captured view, so whichever row shows the clip takes its
		// state from isPlaying.
		this._audioModel.getAudio(audioUrl, new AudioModel.Callback() {
			@Override
			public void onSucc(String url,final File file) {
				playAudio(file,tli.tmi.msgId,new MediaPlayerLogic.CallBack() {
					@Override
					public void onPlaying(long timeAtMs, long totalTimeMs) {
					}
					@Override
					public void onPrepared() {
						notifyDataSetChanged();
					}
					@Override
					public void onComplete() {
						TalkAdapter.this._currentAudioPlayCommand = null;
						notifyDataSetChanged();
						// Completion recurses into the next unread clip, so a run of unread clips
						// plays back to back until one is missing, played or not downloaded.
						playAudioIfLastIsAudioAndInit(tli.tmi.msgId);
					}
					@Override
					public void onCancel() {
						TalkAdapter.this._currentAudioPlayCommand = null;
						notifyDataSetChanged();
					}
				});
				// The Callback hears about the item once playback has been started.
				if (!talkAudioData.getPlayed()) {
					_callback.onAudioPlayed(tli);
				}
			}
			@Override
			public void onFail(String url, int errorCode) {
				SwitchLogger.e(LOG_TAG, "playAudioIfLastIsAudioAndInit audioFile not init");
			}
		});
	}
	
	/**
	 * Two passes: first the position of the incoming item whose msgId is tmiId, then a forward
	 * scan over incoming msgType 2 items for the first whose data is not marked played. Text and
	 * played audio items are skipped; an audio item whose data fails to parse ends the search with
	 * null.
	 */
	private TalkListItem getNextFriendAudioMsgAfter(String tmiId) {
		int position = -1;
		for (int i=0;i<getCount();i++) {
			TalkListItem tli = (TalkListItem)getItem(i);
			// Only type 0 items match, so an own message with the same id is not taken as the
			// start.
			if (tli.type == 0 && tli.tmi.msgId.equals(tmiId)) {
				position = i;
				break;
			}
		}
		if (position < 0) {
			SwitchLogger.d(LOG_TAG, "getLastAudioMsgAfter get tmiId position fail");
			return null;
		}
		TalkListItem ret = null;
		for (int i=position+1;i<getCount();i++) {
			TalkListItem tli = (TalkListItem)getItem(i);
			if (tli.type == 0 && tli.tmi.msgType == 2) {
				final TalkAudioData talkAudioData  = TalkAudioData.create(tli.tmi.msg);
				if (talkAudioData == null) {
					SwitchLogger.e(LOG_TAG, "getNextFriendAudioMsgAfter with talkAudioData null");
					break;
				}else if(!talkAudioData.getPlayed()){
					ret = tli;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Reports the message's fromUid and the item's userStatus to the Callback.
	 */
	private void bindIconListener(final ImageView iconImg,final TalkListItem tli) {
		iconImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_callback.onIconClicked(tli.tmi.fromUid,tli.userStatus);
			}
		});
	}
	
	/**
	 * Opens the picture dialog with the whole conversation list and the tapped item.
	 */
	private void bindPicListener(final ImageView imageView, final TalkListItem tli) {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TalkPictureBrowseLogic.showPictureDialog(_activity,_tliList, tli);
			}
		});
		
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		
	}
	
	
	/**
	 * The sound view's background must be an AnimationDrawable; the cast throws otherwise.
	 */
	private void showSoundViewPlay(View soundImg) {
		AnimationDrawable animationDrawable = (AnimationDrawable)soundImg.getBackground();
		animationDrawable.start();
	}
	
	/**
	 * Stops the animation if running and returns to frame 0, so a recycled row does not keep
	 * animating.
	 */
	private void showSoundViewInit(View soundImg) {
		AnimationDrawable animationDrawable = (AnimationDrawable)soundImg.getBackground();
		if(animationDrawable.isRunning()){
			animationDrawable.stop();
		}
		animationDrawable.selectDrawable(0);
	}
		
	/**
	 * Own share rows bind like processFriendShareView, except the click does not call
	 * MtaNewCfg.count.
	 */
	private View processMySelfShareView(View convertView,ViewGroup parent,TalkListItem item){
		TviMyselfShareItemView view = null;
		if (convertView != null) {
			view = (TviMyselfShareItemView)convertView.getTag();
			view.reset();
		}else {
			view = new TviMyselfShareItemView(_activity, parent);
			convertView = view.view;
			convertView.setTag(view);
		}
		
		setUserNameAndIconWithUserModel(item,view.iconView,view.nameTxt);
		
		bindIconListener(view.iconView,item);
		
		handleTextState(view.resendView,view.sendingBar,item);
					
		final TalkShareData shareData = TalkShareData.create(item.tmi.msg);
		if(shareData !=null){
			view.msgTxt.setText(new TextEntity(shareData.getShareMsg()));
			if(TextUtils.isEmpty(shareData.getShareTitle())){
				view.titleTxt.setVisibility(View.GONE);
			}
			else{
				view.titleTxt.setVisibility(View.VISIBLE);
				view.titleTxt.setText(shareData.getShareTitle());
			}
			showShareIcon(view.picImg,shareData.getShareIcon());
			
			view.view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					LinkFactory.execute(_activity, shareData.getShareUrl());
				}
				
			});
		
				view.view.setOnLongClickListener(new View.OnLongClickListener() {			
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
		}
		
		return convertView;
	}
	
	/**
	 * Own face GIF rows: msg is JSON parsed by TalkGifData, and its GIF is shown through the
	 * shared GIF parser with talk_gif_default passed as default; unparseable data leaves the view
	 * as reset left it.
	 */
	private View processMyselfFaceGifView(View convertView,
			ViewGroup parent, TalkListItem item) {
		TviMyselfGifItemView view = null;
        if (convertView != null) {
        	view = (TviMyselfGifItemView)convertView.getTag();
            view.reset();
        }else {
        	view = new TviMyselfGifItemView(_activity, parent);
            convertView = view.view;
            convertView.setTag(view);
        }
        
        setUserNameAndIconWithUserModel(item,view.iconImg,view.nameTxt);
        
        TalkGifData gifData = TalkGifData.createFromJson(item.tmi.msg);
        if(gifData!=null)
        	SmileBusiness.getGifParse(_activity).showGif(gifData.getGif(), view.gifView, R.drawable.talk_gif_default);
        
        bindIconListener(view.iconImg, item);
        handleTextState(view.resendImg, view.sendingBar, item);
        return convertView;
    }

	/**
	 * Friend face GIF rows, bound the same way as the own version with the friend holder; send
	 * state is still bound through handleTextState.
	 */
	private View processFriendFaceGifView(View convertView,
			ViewGroup parent, TalkListItem item) {
		TviFriendGifItemView view = null;
        if (convertView != null) {
        	view = (TviFriendGifItemView)convertView.getTag();
            view.reset();
        }else {
        	view = new TviFriendGifItemView(_activity, parent);
            convertView = view.view;
            convertView.setTag(view);
        }
        
        setUserNameAndIconWithUserModel(item,view.iconImg,view.nameTxt);
        
        TalkGifData gifData = TalkGifData.createFromJson(item.tmi.msg);
        SmileGifParse business = SmileBusiness.getGifParse(_activity);
        if(gifData!=null)
        	business.showGif(gifData.getGif(), view.gifView, R.drawable.talk_gif_default);
        
        bindIconListener(view.iconImg, item);
        handleTextState(view.resendImg, view.sendingBar, item);
        return convertView;
    }

	/**
	 * Shows a name only when item.name is non-empty and isNameShow is set; when MineFriendModel
	 * has an entry for fromUid, its show name replaces item.name.
	 */
	private void setName(TalkListItem item,SmileTextView nameTxt) {
		if (item.name != null && item.name.length() > 0 && item.isNameShow) {
			String displayname = item.name;
			AddressBookData abd2 = MineFriendModel.instance().getFriendInfo(item.tmi.fromUid);
            if(abd2 !=null){
                displayname = abd2.getShowName();
            }
			nameTxt.setVisibility(View.VISIBLE);
			nameTxt.bindSmileParser(SmileBusiness.getSmileParser(_activity));
			nameTxt.setText(displayname);
			nameTxt.showSmile();
		}else {
			nameTxt.setVisibility(View.GONE);
		}
	}
	
	private void setNameAndIcon(TalkListItem tli,ImageView iconImg,SmileTextView nameTxt) {
		setName(tli, nameTxt);
		showIcon(iconImg,tli.icon);
	}
	
	/**
	 * States 0, 1 and 2 count as uploaded, meaning msg is a server path; any other state is
	 * treated as a local path.
	 */
	private boolean isUploaded(int state){
		return (2 == state || 1 == state || state == 0);
	}
	
	/**
	 * 2 and 3 show the progress bar, 1 and 4 show resend, others show neither; every state sets
	 * both views.
	 */
	private void handlePicState(ImageView resendView,View sendingBar,final TalkListItem tli) {
		if (3 == tli.tmi.msgState || 2 == tli.tmi.msgState) {
			sendingBar.setVisibility(View.VISIBLE);
			resendView.setVisibility(View.GONE);
		}else if (4 == tli.tmi.msgState || 1 == tli.tmi.msgState) {
			sendingBar.setVisibility(View.GONE);
			resendView.setVisibility(View.VISIBLE);
			
			resendView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_callback.onResendClicked(tli);
				}
			});
		}else {
			sendingBar.setVisibility(View.GONE);
			resendView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only state 2 shows progress and only state 1 shows resend; all other states, 3 and 4
	 * included, show neither.
	 */
	private void handleTextState(ImageView resendView,View sendingBar,final TalkListItem tli) {
		if (2 == tli.tmi.msgState) {
			resendView.setVisibility(View.GONE);
			sendingBar.setVisibility(View.VISIBLE);
		}else if (1 == tli.tmi.msgState) {
			resendView.setVisibility(View.VISIBLE);
			sendingBar.setVisibility(View.GONE);
			
			resendView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_callback.onResendClicked(tli);
				}
			});
		}else {
			resendView.setVisibility(View.GONE);
			sendingBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Share icons use the mutual-friend default head as placeholder and the rectangular load
	 * style; an empty URL changes nothing here.
	 */
	private void showShareIcon(ImageView imageView, String url) {
		if (url != null && url.length() > 0) {
			imageView.setImageResource(R.drawable.mutual_friend_default_head);
			BitmapLoader.execute(QiniuUtil.toWebpUrlIfSupport(url), imageView, "type_rect");
		}
	}
	
	/**
	 * Avatars use the talk default head as placeholder and the circular head style; an empty URL
	 * changes nothing here.
	 */
	private void showIcon(ImageView imageView, String url) {
		if (url != null && url.length() > 0) {
			imageView.setImageResource(R.drawable.talk_default_head);
			BitmapLoader.execute(QiniuUtil.toWebpUrlIfSupport(url), imageView, "type_circle_head");
		}
	}
	
	
	/**
	 * Tags nameTxt with the item so the async result can tell whether the row still shows it. When
	 * icon and name are both already on the item, the views are filled at once; otherwise
	 * UserModel is asked for fromUid.
	 */
	private void setUserNameAndIconWithUserModel(final TalkListItem tli,final ImageView iconImg,final SmileTextView nameTxt) {
		nameTxt.setTag(tli);
		if (!TextUtils.isEmpty(tli.icon) && !TextUtils.isEmpty(tli.name)) {
			setNameAndIcon(tli,iconImg,nameTxt);
			return;
		}
		
		// The result arrives through a callback and is written to the views captured at call time,
		// unless the row has been bound to another item meanwhile.
		UserModel.getInstance(_activity).getUser(tli.tmi.fromUid,new UserModel.Callback() {
			@Override
			public void onSucc(UserBaseEntity user) {
				if (user != null) {
					// The result is stored on the item, so later binds of the same item take the
					// fast path without another lookup.
					tli.icon = user.getIcon();
					tli.name = user.getName();
					
					if (nameTxt.getTag() == tli) {
						setNameAndIcon(tli,iconImg,nameTxt);
					}
				}
			}
			// A failed lookup is ignored, leaving name and icon as they are.
			@Override
			public void onFail(int error) {}
		});
	}
	
	
	/**
	 * Replaces the field before starting, so isPlaying already matches the new message while the
	 * player prepares.
	 */
	private void playAudio(File file, String tmiId, MediaPlayerLogic.CallBack callbak) {
		_currentAudioPlayCommand = new AudioPlayCommand(file, tmiId, callbak);
		_currentAudioPlayCommand.excute();
	}
	
	/**
	 * One playback on the MediaPlayerLogic singleton, remembering file and message id for the
	 * toggle and animation checks.
	 */
	public static class AudioPlayCommand {
		private String _tmiId;
		private File _file;
		private MediaPlayerLogic.CallBack _callback;

		public AudioPlayCommand(File file, String tmiId, MediaPlayerLogic.CallBack callback) {
			_tmiId = tmiId;
			_file = file;
			_callback = callback;
		}
		
		public String getPlayPath() {
			return _file.getPath();
		}
		
		public String getPlayTmiId() {
			return _tmiId;
		}

		public void excute() {
			MediaPlayerLogic.getInstance().startPlaying(_file.getPath(), _callback);
		}
		
		/**
		 * Cancels whatever the singleton is playing, not specifically this command's file.
		 */
		public void cancel() {
			MediaPlayerLogic.getInstance().cancelPlaying();
		}
	}
	
	/**
	 * Events raised by rows: onIconClicked on an avatar tap, onResendClicked from the resend views
	 * in failed states, onAudioPlayed when an unread friend clip starts playing.
	 */
	public interface Callback {
		public void onIconClicked(String uid,int status);
		public void onResendClicked(TalkListItem tali);
		public void onAudioPlayed(TalkListItem tali);
	}
}
