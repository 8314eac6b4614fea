/*
 * Parses the discovery feed as a single page of topic items and provides a static request for the
 * discovery banner. The feed parser joins the "manual" and "guess" arrays, and the banner request
 * turns the HTTP helper's callbacks into the smaller Callback used by FindHeadView.
 */
package com.obrabex.apps.guimiquan.find;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.ChannelConstant;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.commonitem.CommonItemModel;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindModel extends CommonItemModel {

 public FindModel(String type, Map<String, String> addonHead) {
  super(type, addonHead);
 }


 /**
  * Always returns false, so the shared model treats this feed as having no further pages.
  */
 @Override
 protected boolean parseHasMore(JSONObject json) throws JSONException {
  return false;

 }

 @Override
 protected String parseTrack(JSONObject json) throws JSONException {
  return "";
 }

 /**
  * Items from "manual" come first, followed by items from "guess". If either array is missing, a
  * JSONException is thrown.
  */
 @Override
 protected List<BaseItemEntity> doParseFunction(JSONObject json) throws JSONException {
  List<BaseItemEntity> results = new ArrayList<>();

  json = json.getJSONObject("data");
  List<TopicItemEntity> jingHuas = parseArray(json
    .getJSONArray("manual"));
  results.addAll(jingHuas);
  List<TopicItemEntity> xiangQus = parseArray(json
    .getJSONArray("guess"));
  results.addAll(xiangQus);
  return results;

 }

 /**
  * Entries that CommonItemParser.parseTopic turns into null are skipped, so the result can be
  * shorter than the array.
  */
 private List<TopicItemEntity> parseArray(JSONArray array) throws JSONException {
  List<TopicItemEntity> results = new ArrayList<>();
  for (int i = 0; i < array.length(); i++) {
   JSONObject json = array.getJSONObject(i);
   TopicItemEntity entity = CommonItemParser.parseTopic(json);
   if (null != entity) {
    results.add(entity);
   }
  }
  return results;
 }

 interface Callback {
  void onSuccess(AdvertItemEntity entity);

  void onError();
 }

 /**
  * The banner list is requested with the find channel id as "fid". The parsed entity is passed on
  * unchanged, and error details are dropped so the caller only learns that the request failed.
  */
 static void requestBanner(final Activity activity, final Callback callback) {
  NHttpRequestHelper<AdvertItemEntity> helper = new NHttpRequestHelper<AdvertItemEntity>(activity
    , new NHttpRequestHelper.Callback<AdvertItemEntity>() {
  @Override
  public void onSuccess(AdvertItemEntity result) {
   callback.onSuccess(result);
  }

  @Override
  public void onError(int errorCode, JSONObject result) {
   callback.onError();
  }

  @Override
  public AdvertItemEntity doParse(JSONObject json) throws JSONException {
   return AdvertItemParser.parseBanner(json);
  }
 });
  Map<String, String> params = new HashMap<String, String>();
  params.put("fid", ChannelConstant.getFind());
  helper.startGetting("/mobi/v6/banner/list.json", params);
 }
}
