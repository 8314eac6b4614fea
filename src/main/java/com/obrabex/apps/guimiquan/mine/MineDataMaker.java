/*
 * Sends delete requests for the user's own posts, replies and collected items. Each method first
 * checks isReady from BaseDataMaker. It then posts the inherited auth and pauth values plus the
 * item id through a new HttpPostHelper, whose listener gets the reply. When not ready it calls the
 * listener's onError instead, or does nothing if the listener is null.
 */
package com.obrabex.apps.guimiquan.mine;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.BaseDataMaker;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpPostHelper;
import com.obrabex.apps.guimiquan.mine.myCollection.MyCollectionBeautyEntity;
import com.obrabex.apps.guimiquan.mine.myCollection.MyCollectionHairStyleEntity;
import com.obrabex.apps.guimiquan.mine.myCollection.MyCollectionHeartEntity;
import com.obrabex.apps.guimiquan.mine.myCollection.MyCollectionPregnancyWikiEntity;

import java.util.HashMap;
import java.util.Map;

public class MineDataMaker extends BaseDataMaker {
	public MineDataMaker() {
		super();
	}

	/**
	 * tid is sent as the id of the thread to delete.
	 */
	public void deleteMyPost(Context context, HttpListener listener, String tid){
		if (isReady(context)) { 
		    HttpPostHelper helper;
			String url = "/mobi/v1/my/thread_del.json"; 
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth); 
			params.put("pauth", pauth);
			params.put("tid", tid); 
			helper = new HttpPostHelper(context, listener);
			helper.startGetting(url, params); 
		} else {
			if (listener != null) {
				listener.onError();
			}
		}
	}
	
	/**
	 * The argument is sent under the name "pid", as the id of the reply to delete.
	 */
	public void deleteMyReply(Context context, HttpListener listener, String thread_id){
		if (isReady(context)) { 
		    HttpPostHelper helper;
			String url = "/mobi/v1/my/post_del.json"; 
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth); 
			params.put("pauth", pauth);
			params.put("pid", thread_id); 
			helper = new HttpPostHelper(context, listener);
			helper.startGetting(url, params); 
		} else {
			if (listener != null) {
				listener.onError();
			}
		}
	}
	
	/**
	 * Picks the endpoint and the id parameter name from the entity's runtime type. The checks run
	 * in order, so the first matching type wins. If no type matches, url stays empty and the
	 * request still goes out with only auth and pauth.
	 */
	public void cancleSave(Context context, BaseItemEntity entity, HttpListener listener) {
        if (isReady(context)) {
            String id = entity.getId();
            String url = "";
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            if (entity instanceof PostItemBaseEntity) {
                url = "/mobi/v1/collect/thread_del.json";
                params.put("tid", id);
            } 
            else if (entity instanceof MyCollectionHeartEntity) {
        	url = "/mobi/v6/hearthole/article_collect_del.json";
        	params.put("id", id);
            }
            else if (entity instanceof MyCollectionBeautyEntity) {
        	url = "/mobi/v2/collect/tips_del.json";
        	// Beauty collections also send a fixed cateid along with the id.
        	params.put("cateid", "4");
        	params.put("id", id);
            }
            else if (entity instanceof MyCollectionHairStyleEntity) {
        	url = "/mobi/v6/hairstyle/article_collect_del.json";
        	params.put("id", id);
            }
            else if (entity instanceof MyCollectionPregnancyWikiEntity) {
        	url = "/mobi/v6/gestation/article_collect_del.json";
        	params.put("id", id);
            }
            HttpPostHelper helper = new HttpPostHelper(context, listener);
            helper.startGetting(url, params);
        } else {
            if (listener != null) {
                listener.onError();
            }
        }
    }
}
