/*
 * Builds the network requests and JSON parsing behind the article detail screen: fetching the
 * article and pages of its replies, posting a reply, collecting or uncollecting, and opening
 * links. Each request method creates a new HttpRequestHelper around the caller's callback, and the
 * parse methods here turn the responses into HeartHoleDetailEntity and HeartHoleReplyEntity
 * objects. sendReply keeps state across calls: isSendReply blocks new posts until setSendReply
 * clears it, and beforeTime enforces a 3-second gap between posts. The auth and pauth values come
 * from LoginBusiness.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartHoleDetailLogic {
    private Activity                activity;
    
    /**
     * Set when a reply request starts and cleared only by setSendReply; while it is true,
     * sendReply returns at once.
     */
    private boolean                 isSendReply         = false;
    /**
     * Time in milliseconds of the last reply actually sent; starting at 0 lets the first send pass
     * the 3-second check.
     */
    private long                    beforeTime          = 0;
    private LoginBusiness loginBusiness = null;
    
    public HeartHoleDetailLogic(Activity activity){
        this.activity    = activity;
        loginBusiness    = new LoginBusiness(activity);
    }
    
    /**
     * Adds the auth pair only when signed in, so guests can fetch the same article without it.
     */
    public void getHeartHoleDeteil(String id, HttpRequestHelper.Callback callback){
        final String ARTICLE_DETAIL = "/mobi/v6/hearthole/article_detail.json";
        HttpRequestHelper helper= new HttpRequestHelper(activity, callback);
        Map<String,String>  params = new HashMap<String, String>();
        if(loginBusiness.isLogon()){
            params.put("auth",      loginBusiness.getAccount().getAuth());
            params.put("pauth",     loginBusiness.getAccount().getPauth());
        }
        
        params.put("id",        id);
        helper.startGetting(ARTICLE_DETAIL, params);
    }
    
    /**
     * 解析心洞内容
     * @param entity
     * @param result
     * @return
     * @throws JSONException
     */
    public HeartHoleDetailEntity parseHeartHoleDetailContent(HeartHoleDetailEntity entity,  JSONObject result) throws JSONException{
        // getString and getInt throw JSONException when title, read, from, fromurl, urltype,
        // category or postCount is missing; only iscollect and shareImg may be absent, and they
        // then become empty strings.
        JSONObject jsonObject               = result.getJSONObject("data");
        entity.setTitle(jsonObject.getString("title"));
        entity.setReadCount(jsonObject.getString("read"));
        entity.setFrom(jsonObject.getString("from"));
        entity.setFromLink(jsonObject.getString("fromurl"));
        entity.setLinkType(jsonObject.getString("urltype"));
        entity.setCategory(jsonObject.getString("category"));
        entity.setIsCollect(jsonObject.optString("iscollect"));
        entity.setShareImg(jsonObject.optString("shareImg"));
        entity.setReplyCount(jsonObject.getInt("postCount"));
        
        // A new list is built and swapped in rather than appended to the entity's existing one, so
        // parsing twice does not duplicate blocks.
        JSONArray  contentJsonArray         = jsonObject.getJSONArray("content");
        List<HeartHoleDetailContentEntity> contentEntities = new ArrayList<HeartHoleDetailContentEntity>();
        
        int        size                     = contentJsonArray.length();
        for(int i = 0; i < size; i++){
            contentEntities.add(parseContentEntity(contentJsonArray.getJSONObject(i)));
        }
        
        entity.setContentEntities(contentEntities);
        
        // Returns the same entity that was passed in, filled in place.
        return entity;
    }
    
    private HeartHoleDetailContentEntity  parseContentEntity(JSONObject jsonObject)throws JSONException{
        HeartHoleDetailContentEntity contentEntity  = new HeartHoleDetailContentEntity();
        contentEntity.type                          = jsonObject.getInt("type");
        contentEntity.content                       = jsonObject.getString("detail");
        
        // Only image blocks read link, linkType and ratio, so a text block such as
        // {"type":0,"detail":"hi"} parses without those keys and keeps the empty defaults.
        if (1 == contentEntity.type) {
            contentEntity.link                          = jsonObject.getString("link");
            contentEntity.linkType                      = jsonObject.getString("linkType");
            contentEntity.ratio                         = jsonObject.getDouble("ratio");
        }
        
        return  contentEntity;
    }
    
    /**
     * 发送网络请求获取评论内容
     * @param id
     * @param beforeid
     * @param callback
     */
    public void getHeartHoleDeteilReplyList(String id , String beforeid,  HttpRequestHelper.Callback callback){
        final String ARTICLE_DETAIL = "/mobi/v6/hearthole/article_post_list.json";
        Map<String,String>  params = new HashMap<String, String>();
        params.put("id",        id);
        
        // Null and empty are both treated as absent, and the request then carries only id.
        if(beforeid != null && !"".equals(beforeid)){
            params.put("beforeid",  beforeid);
        }
        
        HttpRequestHelper helper= new HttpRequestHelper(activity, callback);
        helper.startGetting(ARTICLE_DETAIL, params);
    }
    
    /**
     * 解析json 转为回复实体
     * @param  result
     * @return
     * @throws JSONException
     */
    public HeartHoleDetailEntity parseHeartHoleReplyEntities( JSONObject result) throws JSONException{
        // Builds a fresh entity only to carry the total and this page's replies; its other fields
        // stay at their defaults.
        HeartHoleDetailEntity entity            = new HeartHoleDetailEntity();
        entity.setReplyCount(result.getInt("total"));
        
        List<HeartHoleReplyEntity> replyEntities  = entity.getReplyEntities();
        // optJSONArray yields null when data is missing or is not an array; size is then 0 and the
        // reply list stays empty.
        JSONArray jsonObject                      = result.optJSONArray("data");
        
        int size = jsonObject != null ? jsonObject.length() : 0;
        for(int i = 0; i < size; i++){
            replyEntities.add(parseOneHeartHoleReplyEntity(jsonObject.getJSONObject(i)));
        }
        
        return entity;
    }

    private HeartHoleReplyEntity parseOneHeartHoleReplyEntity(JSONObject result)throws JSONException {
        HeartHoleReplyEntity replyEntity        = new HeartHoleReplyEntity();
        replyEntity.id                          = result.getString("pid");
        replyEntity.content                     = result.getString("content");
        replyEntity.dateLine                    = result.getString("dateline");
        replyEntity.userId                      = result.getString("userid");
        replyEntity.userLevel                   = result.getInt("userlevel");
        
        // Whether userinfo is present decides anonymity: without it the reply has no name or icon,
        // and homeStatus falls back to 0 when absent.
        if(result.has("userinfo")){
            replyEntity.isAnonymous                 = false;
            JSONObject userJson                     = result.getJSONObject("userinfo");
            replyEntity.userName                    = userJson.getString("name");
            replyEntity.userIcon                    = userJson.getString("icon");
            replyEntity.status = userJson.optInt("homeStatus", 0);
        }else{
            replyEntity.isAnonymous                 = true;
        }
        
        return replyEntity;
    }
    
    /**
     * Links with the gmq or guimiquan scheme go to LinkFactory; any other link, including one with
     * no scheme, where getScheme returns null, goes to goToBrowser.
     */
    public void link(String type, String link){
        Uri     uri     = Uri.parse(link);
        String  scheme  = uri.getScheme();
        if("gmq".equals(scheme) || "guimiquan".equals(scheme)){
            LinkFactory.execute(activity, link);
        }else{
            goToBrowser(type, link);
        }
    }

    /**
     * @param linkType 0:内嵌打开
     * @param url 链接
     */
    private void goToBrowser(String linkType, String url) {
        if(null != url){
            if(!url.startsWith("http")){
                url = "http://" + url;
            }
            
            // linkType "0" opens H5Activity with an empty title; any other value goes to
            // LinkFactory.http.
            if("0".equals(linkType)){
                Intent intent  = new Intent(activity, H5Activity.class);
                intent.putExtra(H5Activity.INTENT_TITLE, "");
                intent.putExtra(H5Activity.INTENT_URL, url);
                activity.startActivity(intent);
            }else{
                LinkFactory.http(activity, url);
            }
        }
    }

    /**
     * 发新评论
     * 
     * @param content 评论内容
     * @param callback 网络请求
     * @param isAnoym 是否匿名
     */
    public void sendReply(String id,String content,boolean isAnoym , HttpRequestHelper.Callback callback) {
        
        // Drops the call silently while an earlier reply is still pending.
        if(isSendReply){
            return;
        }
        
        // The checks run in order: empty text, then connectivity, then the 3-second gap, and only
        // a send that passes all three changes state.
        if(content.equals("")){
            Tip.show(activity, activity.getResources().getString(R.string.hearthole_reply_empty_tip));
        }else if(!NetUtil.isConnected(activity)){
            Tip.show(activity, activity.getResources().getString(R.string.hearthole_reply_no_net_tip));
        }else{
            long currentTime    = System.currentTimeMillis();
            // For example, with the last send at 10000 ms, a tap at 12500 gives 2500 < 3000 and is
            // refused with a tip, while a tap at 13000 passes and becomes the new beforeTime.
            if(currentTime - beforeTime < 3000L){
                Tip.show(activity, "\u53d1\u8868\u65f6\u95f4\u592a\u77ed\uff01");
                return;
            }else{
                // Both are set before the request starts, so the request's outcome never rewinds
                // beforeTime; the next post is accepted only after the caller calls setSendReply.
                isSendReply     = true;
                beforeTime      = currentTime;
            }
            
            GmqLoadingDialog.create(activity, R.string.hearthole_reply_sending);
            
            HttpRequestHelper helper                = new HttpRequestHelper(activity, callback);
            Map<String, String>           params    = new HashMap<String, String>();
            // Unlike getHeartHoleDeteil, the account is read without checking isLogon, so this
            // path expects a signed-in user.
            params.put("auth", loginBusiness.getAccount().getAuth());
            params.put("pauth",loginBusiness.getAccount().getPauth());
            params.put("id", id);  
            params.put("content", content);
            params.put("isanonymous",isAnoym ? "1" : "0");
            final String ARTICLE_POST_ADD = "/mobi/v6/hearthole/article_post_add.json";
            helper.startGetting(ARTICLE_POST_ADD, params);
        }
    }
    
    /**
     * 解析发表评论成功后返回的数据，生成自己的回复实体
     */
    public HeartHoleReplyEntity parseReply(String content, boolean isAnony ,JSONObject data)throws JSONException{
        // Only pid and dateline come from the response. The text and anonymity are the values just
        // sent, the author fields come from MineInfoModel, and isAuthor is set to true.
        HeartHoleReplyEntity replyEntity    = new HeartHoleReplyEntity();
        replyEntity.id                      = data.getString("pid");
        replyEntity.dateLine                = data.getString("dateline");
        replyEntity.content                 = content;
        replyEntity.isAnonymous             = isAnony;
        replyEntity.isAuthor                = true;
        MineInfoModel model                 = MineInfoModel.instance();
        replyEntity.userId                  = model.getUid(); 
        replyEntity.userIcon                = model.getIcon();
        replyEntity.userName                = model.getName();
        replyEntity.userLevel               = model.getLevel();
        
        return replyEntity;
    }

    /**
     * 获取第一段文本内容，用于分享
     * @param contentEntities
     * @return
     */
    public String getShareDesc(List<HeartHoleDetailContentEntity> contentEntities){
        // Returns the first text block, skipping image blocks, and cuts it to 50 characters plus
        // "..." when longer. For example, a 60-character text gives its first 50 characters
        // followed by "...", and a body with no text block gives "".
        String desc = "";
        if (null != contentEntities && 0 != contentEntities.size()) {
            HeartHoleDetailContentEntity entity = null;

            int size = contentEntities.size();
            for (int i = 0; i < size; i++) {
                entity = contentEntities.get(i);
                
                if (0 == entity.type) {
                    desc = entity.content;
                    if(desc.length() > 50){
                        desc = desc.substring(0, 50) + "...";
                    }
                    break;
                }
            }
        }

        return desc;
    }
    
    /**
     * 收藏与取消收藏
     * @param id
     * @param isCollect   true : 表示要收藏  否则表示要取消收藏
     * @param callback
     */
    public void collectOrCancelCollect(String id, boolean isCollect,HttpRequestHelper.Callback  callback){
        String  url = "";
        final String              HEART_HOLE_COLLECT    = "/mobi/v6/hearthole/article_collect_add.json";
        final String              HEART_HOLE_CANCEL     = "/mobi/v6/hearthole/article_collect_del.json";
        // The flag only picks the endpoint; the parameters are the same for both.
        if(isCollect){
            url = HEART_HOLE_COLLECT;
        }else{
            url = HEART_HOLE_CANCEL;
        }
        HttpRequestHelper helper                = new HttpRequestHelper(activity, callback);
        Map<String, String>           params    = new HashMap<String, String>();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("id", id);
        helper.startGetting(url, params);
    }

    /**
     * Clears the pending flag so sendReply accepts the next post; beforeTime is untouched, so the
     * 3-second gap still applies.
     */
    public void setSendReply() {
        isSendReply     = false;
    }
}
