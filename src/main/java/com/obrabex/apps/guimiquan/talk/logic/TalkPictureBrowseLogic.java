/*
 * Opens a full-screen viewer over every picture message in a conversation, starting at the one
 * tapped. Picture items are filtered out by msgType 1 and each is converted to a
 * PictureBrowserDataEntity. An entity is built from a local file when possible and from server
 * URLs otherwise. The list and start position then go to ImageViewerDialog after the soft keyboard
 * is hidden. All methods are static and keep no state.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserDataEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageViewerDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.talk.TalkListItem;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TalkPictureBrowseLogic {

	public static void showPictureDialog(Activity activity, List<TalkListItem> talkItemList, TalkListItem talkItem) {
		// Defaults to 0, so the viewer opens at the first picture when the tapped item is not
		// found; if several items share the msgId, the last match wins.
		int browsePosition = 0;
		// getPictureList returns null, not an empty list, for a null or empty input.
		List<TalkListItem> pictureItemList = getPictureList(talkItemList);
		List<PictureBrowserDataEntity> pictureDataList = new ArrayList<PictureBrowserDataEntity>();
		for (int i = 0, size = pictureItemList.size(); i < size; i++) {
			TalkListItem curTalkItem = pictureItemList.get(i);
			if (talkItem.tmi.msgId.equals(curTalkItem.tmi.msgId)) {
				browsePosition = i;
			}
			pictureDataList.add(convertToPictureBrowserDataEntity(activity, curTalkItem));
		}
		// With no picture messages, no dialog is shown.
		if (pictureDataList.size() == 0) {
			return;
		}
		showImageViewDialog(activity, pictureDataList, browsePosition);
	}

	private static PictureBrowserDataEntity convertToPictureBrowserDataEntity(Activity activity, TalkListItem talkItem) {
		PictureBrowserDataEntity entity = null;
		// Only type 1 items with a non-zero msgState try the local file first. Every other item,
		// and any failed local load, falls back to the URL form, so each picture message still
		// gets an entry.
		if (talkItem.type == 1) {
			if (talkItem.tmi.msgState != 0) {
				entity = convertToPbdeWithDrawable(talkItem);
			}
		}
		if (entity != null) {
			return entity;
		}		
		return convertToPbdeWithUrl(activity, talkItem);
	}

	private static PictureBrowserDataEntity convertToPbdeWithDrawable(TalkListItem talkItem) {
		// Here msg is read as a local file path. A missing or unreadable file, or a null or
		// recycled bitmap, returns null so the caller uses the URL form.
		String url = talkItem.tmi.msg;
		ULog.d("url=" + url);
		File imageFile = new File(url);
		if (!imageFile.exists() || !imageFile.canRead()) {
			return null;
		}
		Bitmap bm = BitmapUtil.getSuitableBitmap(imageFile);
		if(bm == null || bm.isRecycled()) {
			return null;
		}
		BitmapDrawable drawable = new BitmapDrawable(bm);
		PictureBrowserDataEntity entity = new PictureBrowserDataEntity(null, drawable);
		return entity;
	}

	private static PictureBrowserDataEntity convertToPbdeWithUrl(Activity activity, TalkListItem talkItem) {
		String url = talkItem.tmi.msg;
		// Three variants come from the same msg: a size-2 thumbnail and a device-dependent large
		// image, both with the CDN prefix, and the original from convertUrl without that prefix.
		String smallUrl = ServerCfg.CDN + GmqUrlUtil.getSizeUrl(url, 2);
		int bigPictureSize = GmqUrlUtil.getBigPictureSizeType(activity);
		String bigUrl = ServerCfg.CDN + GmqUrlUtil.getSizeUrl(url, bigPictureSize);
		String originUrl = GmqUrlUtil.convertUrl(url);
		WebCache webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_talk_pic");
		String name = talkItem.name;
		// Messages sent by the current user show the user's own name instead of the item's name.
		if (talkItem.tmi.fromUid.equals(MineInfoModel.instance().getUid())) {
			name = MineInfoModel.instance().getName();
		}
		int pictureType = 0;
		// A .gif suffix marks picture type 1; any other suffix stays 0.
		if (url.endsWith(".gif")) {
			pictureType = 1;
		}
		PictureBrowserDataEntity entity = new PictureBrowserDataEntity(
				smallUrl, bigUrl, originUrl, pictureType, 
				0, webCache, name);
		return entity;
	}

	private static List<TalkListItem> getPictureList(List<TalkListItem> talkItemList) {
		if (talkItemList == null || talkItemList.size() <= 0) {
			return null;
		}
		List<TalkListItem> pictureList = new ArrayList<TalkListItem>();
		for (TalkListItem talkItem : talkItemList) {
			TalkMsgItem tmi = talkItem.tmi;
			if (tmi != null && tmi.msgType == 1) {
				pictureList.add(talkItem);
			}
		}
		return pictureList;
	}

	private static void showImageViewDialog(Activity activity, List<PictureBrowserDataEntity> pictureDataEntityList, int position) {
		// The keyboard is hidden first so it is not left up behind the viewer.
		SoftInputBusiness softInputBusiness = new SoftInputBusiness(activity);
		softInputBusiness.hideSoftInput(activity);
		
		ImageViewerDialog dialog = new ImageViewerDialog.Builder(
				activity, pictureDataEntityList, position)
				.buildLongPresss().create();
		dialog.show();
	}
}
