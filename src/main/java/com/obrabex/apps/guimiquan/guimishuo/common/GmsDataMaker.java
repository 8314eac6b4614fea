/*
 * Sends the module's network requests: post list and detail fetches, likes, saving and unsaving,
 * reports on posts, replies and users, and a city code lookup. Every method first calls the
 * inherited isReady. If that fails, the method reports an error to its callback or listener, when
 * one is given, and returns without sending a request. Otherwise it builds a new map with the
 * inherited auth and pauth plus its own fields. Methods that take a Callback use
 * HttpRequestHelper, and those that take an HttpListener use HttpPostHelper.
 */
package com.obrabex.apps.guimiquan.guimishuo.common;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.BaseDataMaker;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpPostHelper;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.IdUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 闺蜜说模块数据请求类
 */
public class GmsDataMaker extends BaseDataMaker {
    public void getDetail(Context context, String tid, HttpRequestHelper.Callback callback, String track, int sort, int itemCount) {
        // When not ready, Callback users get error code -1. A null callback means the failure goes
        // unreported.
        if (!isReady(context)) {
            if (null != callback) {
                callback.onError(-1);
            }
            return;
        }

        final String deviceUniqueId = IdUtil.getDeviceUniqueId(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("tid", tid);
        params.put("track", track);
        // Numbers become strings by concatenation, so sort 2 and itemCount 40 give "2" and "40".
        // itemCount uses the same key the list fragments set when paging.
        params.put("sort", sort + "");
        params.put("deviceId", deviceUniqueId);
        params.put("version", ActivityUtil.getCurrentVersionName(context));
        params.put("itemCount", itemCount + "");
        HttpRequestHelper helper = new HttpRequestHelper(context, callback);
        helper.startGetting("/mobi/v8/stream/post_list.json", params);
    }
    
    public void zan(Context context, String tid, HttpListener listener) {
        if (!isReady(context)) {
            if (null != listener) {
                // Listener-based methods pass no error code, since onError() takes no argument,
                // unlike the -1 given to Callback users.
                listener.onError();
            }
            return;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("tid", tid);
        
        // Only tid names the thread to like. The save and unsave methods below send the same
        // three-field map to their own endpoints.
        HttpPostHelper helper = new HttpPostHelper(context, listener);
        helper.startGetting("/mobi/v1/stream/threads_vote_good.json", params);
    }
    
    public void save(Context context, String tid, HttpListener listener) {
        if (!isReady(context)) {
            if (null != listener) {
                listener.onError();
            }
            return ;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("tid", tid);
        
        HttpPostHelper helper = new HttpPostHelper(context, listener);
        helper.startGetting("/mobi/v1/collect/thread_add.json", params);
    }
    
    /**
     * Uses the same parameters as save, and only the endpoint differs.
     */
    public void cancleSave(Context context, String tid, HttpListener listener) {
        if (!isReady(context)) {
            if (null != listener) {
                listener.onError();
            }
            return ;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("tid", tid);
        
        HttpPostHelper helper = new HttpPostHelper(context, listener);
        helper.startGetting("/mobi/v1/collect/thread_del.json", params);
    }
    
    public void reportPost(Context context, String tid, String type, HttpListener listener) {
        if (!isReady(context)) {
            if (null != listener) {
                listener.onError();
            }
            return ;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("tid", tid);
        // type is passed through unchanged. reportReply also adds pid to name the reply inside
        // thread tid.
        params.put("type", type);
        
        HttpPostHelper helper = new HttpPostHelper(context, listener);
        helper.startGetting("/mobi/v1/stream/report_thread.json", params);
    }
    
    public void reportReply(Context context, String tid, String pid, String type, HttpListener listener) {
        if (!isReady(context)) {
            if (null != listener) {
                listener.onError();
            }
            return ;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("tid", tid);
        params.put("pid", pid);
        params.put("type", type);
        
        HttpPostHelper helper = new HttpPostHelper(context, listener);
        helper.startGetting("/mobi/v1/stream/report_post.json", params);
    }
    
    /**
     * Reports a user by uid rather than a thread, on an endpoint of a different version.
     */
    public void reportUser(Context context, String uid, String type, HttpListener listener) {
        if (!isReady(context)) {
            if (null != listener) {
                listener.onError();
            }
            return ;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("uid", uid);
        params.put("type", type);
        
        HttpPostHelper helper = new HttpPostHelper(context, listener);
        helper.startGetting("/mobi/v3/home/report_user.json", params);
    }
    
    public void getCityCode(Context context, String city, HttpRequestHelper.Callback callback) {
        if (!isReady(context)) {
            if (null != callback) {
                callback.onError(-1);
            }
            return ;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        // city is sent unchanged, and the result arrives through the Callback.
        params.put("city", city);
        HttpRequestHelper helper = new HttpRequestHelper(context, callback);
        helper.startGetting("/mobi/v4/serv/convert_baidu_citycode.json", params);
    }
    
    
    public void getPostData(Context context, String tid, HttpRequestHelper.Callback callback) {
        if (!isReady(context)) {
            if (null != callback) {
                callback.onError(-1);
            }
            return ;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        // A null tid is sent as an empty string, so this key never holds null. getDetail and the
        // listener methods put tid in as given.
        params.put("tid", (null == tid) ? "" : tid);
        
        HttpRequestHelper helper = new HttpRequestHelper(context, callback);
        helper.startGetting("/mobi/v6/stream/threads_detail.json", params);
    }
    
    public void getPostDetailExtraData(Context context, String tid, HttpRequestHelper.Callback callback) {
        if (!isReady(context)) {
            if (null != callback) {
                callback.onError(-1);
            }
            return ;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        // Uses the same null-to-empty rule and parameters as getPostData, but requests the
        // extra-data endpoint for the post.
        params.put("tid", (null == tid) ? "" : tid);
        
        HttpRequestHelper helper = new HttpRequestHelper(context, callback);
        helper.startGetting("/mobi/v6/stream/threads_extra.json", params);
    }
}
