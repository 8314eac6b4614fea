/*
 * Article detail screen. The article id and an optional category colour index come from the
 * launching intent. The article is fetched and parsed into a shared HeartHoleDetailEntity, and its
 * content blocks fill a nested list that sits as the header of a paged reply list. Replies load
 * page by page from that list's bottom action, keyed by the id of the last reply loaded. Collect,
 * share, reply and long-press delete all work on the same entity and replyEntities list and then
 * refresh the header views. Reply text and the anonymous choice reach the activity from
 * DialogReply through ReplyCallback.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.HeartItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimiquan.share.ShareParam;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GmsHeartHoleDetailActivity extends BaseActivity implements View.OnClickListener{

    private String articleId = "";
    /**
     * -1 means no index came with the intent; setView then picks a random background instead.
     */
    private int categoryBgIndex = -1;
    
    private TextView articleTitleTxt, articleReadCountTxt, articleFromTipTxt;
    private TextView articleFromTxt, articleTypeTxt, replyNullTxt;
    private TextView replyCountTxt, collectTxt;

    private HeartHoleDetailLogic logic;
    private ScrollListView scrollListView;
    private HeartHoleReplyAdapter replyAdapter;
    private SharePopupWindow shareWindow;
    
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    /**
     * Filled in place by the detail parse and the collect callbacks; later reply pages only
     * overwrite its reply count.
     */
    private HeartHoleDetailEntity entity = new HeartHoleDetailEntity();
    /**
     * Backing list for contentAdapter; setView replaces its contents rather than appending, so a
     * retry does not duplicate blocks.
     */
    private List<HeartHoleDetailContentEntity> contentEntities = new ArrayList<HeartHoleDetailContentEntity>();
    /**
     * Backing list for replyAdapter; it grows by appending each page, and its last element
     * supplies the paging key for the next request.
     */
    private List<HeartHoleReplyEntity> replyEntities = new ArrayList<HeartHoleReplyEntity>();
    private HeartHoleContentAdapter contentAdapter;
    
    private LoginBusiness loginBusiness;
    
    private DialogReply dialogReply;
    /**
     * Set from the dialog's anonymous toggle through ReplyCallback and sent with each reply.
     */
    private boolean isAnonymCheck = false;
    
    private long beforeClickTime = 0;//上次点击返回头部时间
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_gms_hearthole_detail);
        // Intent data is read first so articleId is set before init builds logic and getData sends
        // the request; getData would fail if logic were still null.
        getIntentData();
        init();
        getData();
    }
    
    private void init() {
        logic = new HeartHoleDetailLogic(this);
        loginBusiness = new LoginBusiness(this);
        dialogReply = new DialogReply(this, new ReplyCallback());
        initView();
    }
    
    private void getIntentData() {
        Intent intent = getIntent();
        if (null != intent) {
            categoryBgIndex = intent.getIntExtra("intent_key_category", -1);
            // getStringExtra returns null when the extra is absent, which replaces the empty
            // default.
            articleId = intent.getStringExtra("intent_key_id");
            entity.setId(articleId);
        }
    }
    
    private void initView() {
        initDataTips();
        initTitleView();
        
        findViewById(R.id.hearthole_detail_share_btn).setOnClickListener(this);
        findViewById(R.id.hearthole_detail_collect_btn).setOnClickListener(this);
        findViewById(R.id.hearthole_detail_reply_btn).setOnClickListener(this);
        findViewById(R.id.gms_totop_btn).setOnClickListener(this);
        collectTxt = (TextView)findViewById(R.id.hearthole_detail_collect_txt);
        
        scrollListView = (ScrollListView)findViewById(R.id.scroll_listview);
        scrollListView.disableHead(false);
        // The header is added before the reply adapter is attached below, which older ListView
        // versions require.
        addHeadView();
        scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
                
            }
            
            @Override
            public void onBottomAction() {
                getReplyData();
            }
        });
        scrollListView.setNoDataString(getResources().getString(R.string.hearthole_detail_reply_null));
        replyAdapter = new HeartHoleReplyAdapter(this, replyEntities);
        scrollListView.getRefreshableView().setAdapter(replyAdapter);
        // Long-press positions include the header view, so ItemLongClick shifts them by one.
        scrollListView.getRefreshableView().setOnItemLongClickListener(new ItemLongClick());
    }
    
    /**
     * Builds two levels of header: the title block heads the inner content list, and that whole
     * inner list becomes the header of the outer reply list.
     */
    private void addHeadView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_gms_hearthole_detail_head, null);
        ListView headListView = (ListView)headView.findViewById(R.id.hearthole_detail_list);
        replyNullTxt = (TextView)headView.findViewById(R.id.hearthole_detail_reply_null_btn);
        replyNullTxt.setOnClickListener(this);
        replyCountTxt = (TextView)headView.findViewById(R.id.hearthole_detail_reply_count_txt);
        
        View headListViewHeadView = LayoutInflater.from(this).inflate(R.layout.activity_gms_hearthole_detail_head_head, null);
        articleTitleTxt = (TextView)headListViewHeadView.findViewById(R.id.hearthole_detail_item_title);
        // Fake bold draws the title heavier without needing a bold font face.
        articleTitleTxt.getPaint().setFakeBoldText(true);
        articleReadCountTxt = (TextView)headListViewHeadView.findViewById(R.id.hearthole_detail_item_read_count);
        articleFromTipTxt = (TextView)headListViewHeadView.findViewById(R.id.hearthole_detail_item_from_tip);
        articleFromTxt = (TextView)headListViewHeadView.findViewById(R.id.hearthole_detail_item_from);
        articleFromTxt.setOnClickListener(this);
        articleTypeTxt = (TextView)headListViewHeadView.findViewById(R.id.hearthole_detail_type);
        
        headListView.addHeaderView(headListViewHeadView);
        
        contentAdapter = new HeartHoleContentAdapter(
                this, 
                contentEntities, 
                new HeartHoleContentAdapter.ContentCallback() {

                    @Override
                    public void onPicLink(String url,String type) {
                        logic.link(type,url);
                    }
                    
                });
        
        headListView.setAdapter(contentAdapter);
        scrollListView.getRefreshableView().addHeaderView(headView);
    }
    
    private void initTitleView() {
        findViewById(R.id.hearthole_detail_back_btn).setOnClickListener(this);
        ((TextView)findViewById(R.id.public_has_back_title_txt)).setText("蜜悦读");        
    }
    
    private void initDataTips() {
        View view = findViewById(R.id.page_tips_layout);
        
        // If the tips helper fails to build, the exception is only printed and the field stays
        // null, which is why each show method checks it first.
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(view);
            pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
            pageDataTipsViewBusiness.setErrorTips(getString(R.string.socket_error_tip));
            pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {

                @Override
                public void onAction() {
                    // The error view's action repeats the full detail request.
                    getData();
                }
                
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void getData() {
        showLoadingView();
        // doParse fills the shared entity, so onSuccess ignores its response argument and just
        // renders from entity.
        logic.getHeartHoleDeteil(articleId, new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object response) {
                showDataView();
                setView();
            }
            
            @Override
            public void onError(int ret) {
                // Code 124 gets the deleted-content tip and closes the screen. Any other code
                // shows the retry error view.
                if (ret == 124) {
                    Tip.show(GmsHeartHoleDetailActivity.this, "该内容已被删除~");
                    GmsHeartHoleDetailActivity.this.finish();
                } else {
                    showErrorView();
                }
            }
            
            @Override
            public Object doParse(JSONObject jo) throws JSONException {
                return logic.parseHeartHoleDetailContent(entity,jo);
            }
        });
    }
    
    private void setView() {
        if (null == entity) {
            return;
        }
        articleTitleTxt.setText(entity.getTitle());
        articleReadCountTxt.setText(String.valueOf(entity.getReadCount()));
        String from = entity.getFrom();
        // A null or empty source hides both the label and the source text.
        if (null == from || "".equals(from)) {
            articleFromTipTxt.setVisibility(View.GONE);
            articleFromTxt.setVisibility(View.GONE);
        } else {
            articleFromTipTxt.setVisibility(View.VISIBLE);
            articleFromTxt.setText(from);
        }
        if (!"".equals(entity.getCategory())) {
            articleTypeTxt.setVisibility(View.VISIBLE);
            if (categoryBgIndex != -1) {
                HeartItemEntity.setTypeBg(articleTypeTxt, categoryBgIndex);
            } else {
                // With no index from the intent, a random background is picked from 0 to 15; for
                // example, -1 from the intent leads here.
                HeartItemEntity.setTypeBg(articleTypeTxt, new Random().nextInt(16));
            }
            articleTypeTxt.setText(entity.getCategory());
        } else {
            articleTypeTxt.setVisibility(View.GONE);
        }
        setCollectView();
        
        // Cleared and refilled from the entity, then the adapter is notified so the inner list
        // redraws.
        contentEntities.clear();
        contentEntities.addAll(entity.getContentEntities());
        ULog.d("content...size="+contentEntities.size());
        contentAdapter.notifyDataSetChanged();
    }
    
    private void setCollectView() {
        // Only the exact string "1" counts as collected; any other value shows the uncollected
        // icon.
        if (entity.getIsCollect().equals("1")) {
            collectTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gms_collect, 0, 0, 0);
        } else {
            collectTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gms_uncollect, 0, 0, 0);
        }
    }
    
    private void getReplyData() {
        ULog.d("getReplyData..............");
        // Puts the list into its loading state before the request goes out; success or failure
        // below ends it.
        scrollListView.onBottomAction();
        String beforeId = "";
        // The first page sends an empty key. After replies with ids a, b and c are loaded, the
        // next request sends c.
        if (replyEntities.size() > 0) {
            beforeId = replyEntities.get(replyEntities.size()-1).id;
        }
        
        logic.getHeartHoleDeteilReplyList(articleId, beforeId, new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object response) {
                HeartHoleDetailEntity tempEntity = (HeartHoleDetailEntity)response;
                // The total reply count comes from the server on each page, overwriting the local
                // value.
                entity.setReplyCount(tempEntity.getReplyCount());
                replyEntities.addAll(tempEntity.getReplyEntities());
                // The number of replies in this page is passed to the list, which uses it to close
                // its loading state.
                scrollListView.onBottomActionSuccess(tempEntity.getReplyEntities().size());
                refreshReplyListView();
            }
            
            @Override
            public void onError(int ret) {
                scrollListView.onBottomActionFailed();
                Tip.show(GmsHeartHoleDetailActivity.this, R.string.socket_error_tip);
            }
            
            @Override
            public Object doParse(JSONObject jo) throws JSONException {
                
                return logic.parseHeartHoleReplyEntities(jo);
            }
        });
    }
    
    /**
     * Updates the header's reply count and toggles the empty-state text. With no replies, the list
     * footer is also hidden so only the empty prompt shows.
     */
    private void refreshReplyListView() {
        replyCountTxt.setText("评论(" + entity.getReplyCount() + ")");
        if (replyEntities.size() == 0) {
            replyNullTxt.setVisibility(View.VISIBLE);
            scrollListView.setiInVisibleFootView();
            replyAdapter.notifyDataSetChanged();
        } else {
            replyNullTxt.setVisibility(View.GONE);
            replyAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.hearthole_detail_back_btn:
            this.finish();
            break;
        case R.id.hearthole_detail_reply_null_btn:
        // The empty-state text and the bottom reply button both open the reply dialog.
        case R.id.hearthole_detail_reply_btn:
            reply();
            break;
        case R.id.hearthole_detail_item_from:
            MtaNewCfg.count(this, "v200_heart_from");
            // Opens the article's source link with the entity's link type.
            logic.link(entity.getLinkType(),entity.getFromLink());
            break;
        case R.id.hearthole_detail_collect_btn:
            collect();
            break;
            
        case R.id.hearthole_detail_share_btn:
            share();
            break;
        case R.id.gms_totop_btn:
            moveToTop();
            break;
        }
    }
    
    /**
     * The share window is built once, from the entity's state at the first tap, and reused on
     * later taps.
     */
    private void share() {
        if (null == shareWindow) {
            //初始化分享对象
            ShareParam param = new ShareParam();
            param.setTitle(entity.getTitle());
            param.setContent(logic.getShareDesc(entity.getContentEntities()));
            if (null != entity.getShareImg() && !"".equals(entity.getShareImg())) {
                // The CDN prefix is added only when a share image name is present; otherwise no
                // image URL is set.
                param.setImgUrl(ServerCfg.CDN + "/" + entity.getShareImg());
            }
            param.setTargetUrl(ServerCfg.HOST + H5URLConfig.HEART_HOLE_DETAIL_URL + entity.getId());
            shareWindow = new SharePopupWindow(this, param, "2", "v190_heart");
            shareWindow.setPostType(4, entity.getId() );
            shareWindow.setHasShareToFriendsItem(true);
        }
        shareWindow.showPopWindow();
    }
    
    private void collect() {
        // Collecting needs a logged-in user; otherwise the login dialog opens and nothing is sent.
        if (!loginBusiness.isLogon()) {
            GmqLoginDialog.show(this, null);
            return;
        }
        boolean needCollect = true;
        if (entity.getIsCollect().equals("1")) {
            needCollect = false;
        } 
        // The chosen direction is copied to a final local so the callback can tell collect from
        // uncollect.
        final boolean fNeedCollect = needCollect;
        logic.collectOrCancelCollect(articleId,needCollect, new HttpRequestHelper.Callback(){

            @Override
            public void onSuccess(Object response) {
                // The local collected flag changes only after the server confirms, and the icon is
                // then redrawn.
                if (fNeedCollect) {
                    MtaNewCfg.count(GmsHeartHoleDetailActivity.this, "v200_heart_fav");
                    Tip.show(GmsHeartHoleDetailActivity.this , R.string.public_collect_success);
                    entity.setIsCollect("1");
                } else {
                    Tip.show(GmsHeartHoleDetailActivity.this , R.string.public_collect_cancel_success);
                    entity.setIsCollect("0");
                }
                setCollectView();
            }

            @Override
            public void onError(int ret) {
                if (ret == 124) {
                    Tip.show(GmsHeartHoleDetailActivity.this, "该内容已被删除~");                    
                } else if (ret == 19) {
                    Tip.show(GmsHeartHoleDetailActivity.this, "已经收藏过了");
                    entity.setIsCollect("1");
                    setCollectView();
                } else {
                    if (fNeedCollect) {
                        GmqTip.show(GmsHeartHoleDetailActivity.this, R.string.public_collect_failed);
                    } else {
                        GmqTip.show(GmsHeartHoleDetailActivity.this, R.string.public_collect_del_failed);
                    }
                }
            }

            @Override
            public Object doParse(JSONObject jo) throws JSONException {
                // The collect response body is not used, so nothing is parsed.
                return null;
            }
        });
    }
    
    private void reply() {
        if (!loginBusiness.isLogon()) {
            GmqLoginDialog.show(this, null);
            return;
        }
        // The isShowing check stops a second tap from showing the dialog again while it is already
        // open.
        if (!dialogReply.isShowing()) {
            dialogReply.show();
        }        
    }
    
    /**
     * Long-pressing a reply opens a menu dialog for that reply; a delete reported back removes the
     * reply from the local list.
     */
    private class ItemLongClick implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                int position, long arg3) {
            
            LoginBusiness loginBusiness = new LoginBusiness(GmsHeartHoleDetailActivity.this);
            if (!loginBusiness.isLogon()) {
                // Returning false when logged out leaves the long press unhandled, so no menu
                // appears.
                return false;
            }
            // Position 0 is the header, so reply i sits at position i + 1. With 3 replies,
            // positions 1 to 3 map to indexes 0 to 2; positions outside that range are ignored.
            if (position > 0 && position < (replyEntities.size()+1)) {
                HeartHoleReplyEntity replyEntity = replyEntities.get(position - 1);
                HeartHoleDetailLongMenuDialog.Callback callback = new HeartHoleDetailLongMenuDialog.Callback() {
                    @Override
                    public void OnDeleteReplySuccess(String pId) {
                        // At most one entry is removed, because the loop breaks right after the
                        // removal, so the cached size is never stale.
                        final int size = replyEntities.size();
                        for (int i = 0; i < size; ++i) {
                            if (replyEntities.get(i).id.equals(pId)) {
                                replyEntities.remove(i);
                                // The count is clamped so it never goes below zero, even if it was
                                // already 0.
                                int newReplyCount = entity.getReplyCount() > 0 ? entity.getReplyCount() - 1 : 0;
                                entity.setReplyCount(newReplyCount);
                                refreshReplyListView();
                                break;
                            }
                        }
                    }
                };
                HeartHoleDetailLongMenuDialog dialog = new HeartHoleDetailLongMenuDialog(
                        GmsHeartHoleDetailActivity.this, articleId, replyEntity,callback);
                dialog.show();
            }
            return true;
        }
        
    }
    
    /**
     * The loading, data and error views toggle the reply list and the tips layout so that only one
     * of them is visible at a time.
     */
    private void showLoadingView() {
        scrollListView.setVisibility(View.GONE);

        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.showLoading();
        }
    }
    
    private void showDataView() {
        scrollListView.setVisibility(View.VISIBLE);

        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.hide();
        }
    }
    
    private void showErrorView() {
        Tip.show(this, R.string.socket_error_tip);
        scrollListView.setVisibility(View.GONE);
        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.showError();
        }
    }
    
    private void sendReply(final String content) {
        // The content and the anonymous flag are captured so doParse can build the local reply
        // entity from them.
        logic.sendReply(articleId, content,isAnonymCheck, new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object response) {
                MtaNewCfg.count(GmsHeartHoleDetailActivity.this, "v310_write_all", "reply");
                MtaNewCfg.count(GmsHeartHoleDetailActivity.this, "v200_heart_reply");                
                GmqLoadingDialog.cancel();
                Tip.show(GmsHeartHoleDetailActivity.this, "评论成功");
                // The activity's anonymous flag and the dialog's checkbox are reset together, so
                // the next reply starts out not anonymous.
                isAnonymCheck = false;
                dialogReply.resetDialog();
                dialogReply.dismiss();
                logic.setSendReply();
                // When not every reply is loaded yet, nothing is appended locally and the count is
                // left as is; later paging will bring the new reply. For example, with 5 of 12
                // replies loaded, the method returns here.
                if (replyEntities.size() < entity.getReplyCount()) {
                    // 评论列表尚未全部加载时不在本地追加
                    return;
                }
                // Only when the list is complete is the count raised by one and the new reply
                // appended at the end.
                int count = entity.getReplyCount() + 1;
                entity.setReplyCount(count);
                replyCountTxt.setText("评论(" + count + ")");
                final HeartHoleReplyEntity replyEntity = (HeartHoleReplyEntity)response;
                replyEntities.add(replyEntity);
                refreshReplyListView();
            }

            @Override
            public void onError(int ret) {
                GmqLoadingDialog.cancel();
                logic.setSendReply();
                if (ret == 124) {
                    Tip.show(GmsHeartHoleDetailActivity.this, "该内容已被删除~");
                } else {
                    // The return code is turned into a message. A null or blank message falls back
                    // to the generic reply error text.
                    String msg = ResponseRetTips.resRet(GmsHeartHoleDetailActivity.this, "" + ret);
                    if (msg == null || msg.trim().equals("")) {
                        Tip.show(GmsHeartHoleDetailActivity.this, getString(R.string.heart_reply_error_tips));
                    } else {
                        Tip.show(GmsHeartHoleDetailActivity.this, msg);
                    }
                }                
            }

            @Override
            public Object doParse(JSONObject jo) throws JSONException {
                return logic.parseReply(content,isAnonymCheck, jo);
            }
            
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MtaNewCfg.count(this, "v200_heart_pv");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen goes to the background, so it does not stay up
        // over another screen.
        if (null != dialogReply) {
            dialogReply.hideInputSoft();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = false;

        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            // Back first closes an open share popup. Only when no popup is visible does the
            // default handling run and close the activity.
            if (null != shareWindow) {
                if (shareWindow._isVisible) {
                    shareWindow.dismissPopWindow();
                    isConsumed = true;
                }
            }
        }

        if( false == isConsumed ) {
            isConsumed = super.onKeyDown(keyCode, event);
        }

        return isConsumed;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to the share window, which handles the share callback
        // from the launched sharing activity.
        if (null != shareWindow) {
            shareWindow.qzoneCallBack(requestCode, resultCode, data);
        }
    }
    
    private void moveToTop(){
        long currentTime = System.currentTimeMillis();
        // Only a second tap within 350 ms scrolls. For example, taps at 1000 and 1200 ms differ by
        // 200, so the second tap scrolls. The time is not updated on a scrolling tap, so a third
        // tap at 1300 ms also scrolls.
        if( currentTime - beforeClickTime > 350 ){//判断是否是双击事件
            beforeClickTime = currentTime;
        }else if( null != scrollListView ){
            final ListView listView = scrollListView.getRefreshableView();
            if( null != listView ){
                final int  currentPostion = listView.getFirstVisiblePosition();
                final int  lastPostion = listView.getLastVisiblePosition();
    
                Handler mHandler = new Handler();
                // The scroll is posted 10 ms later rather than run inside the click handler.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        // smoothScrollToPositionFromTop needs API 11 (Honeycomb), so older
                        // versions jump straight to the top. The smooth scroll is used only when
                        // both the first and last visible positions are 0; every other case jumps.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            listView.setSelection(0);
                        } else if (currentPostion == 0 && lastPostion == 0) {
                            listView.smoothScrollToPositionFromTop(currentPostion, 0);
                        } else {
                            listView.setSelection(0);
                        }
                    }
                }, 10);
            }
        }
    }
    
    /**
     * Bridges the dialog's buttons to the activity. Cancel clears and closes the dialog, send
     * starts the request, and the anonymous toggle only records its state for the next send.
     */
    private class ReplyCallback implements ReplyMsgView.ReplyViewCallback {

        @Override
        public void onCancel(String str) {
            dialogReply.resetDialog();
            dialogReply.dismiss();
        }

        @Override
        public void onSend(String content) {
            sendReply(content);
        }

        @Override
        public void onAnonym(boolean isCheck) {
            isAnonymCheck = isCheck;
        }
        
    }

}
