/*
 * Shows the user's incoming friend requests in a pull-to-refresh list and lets them accept,
 * ignore, blacklist, report or clear them. On create it shows any cached requests at once, then
 * always refreshes from the network; later pages are fetched by passing the id of the last item
 * held. Every action checks the row position and connectivity, asks for confirmation where needed,
 * hands the request to MFRLogic, and on success edits _itemList. The adapter reads that same list,
 * so each edit is followed by notifyDataSetChanged. A tips view switches between loading, empty
 * and error states whenever the list is empty.
 */
package com.obrabex.apps.guimiquan.message.friendRequest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.MediaPlayerHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.mine.blackList.MBILModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.LinkedList;
import java.util.List;

/**
 * Screen for incoming friend requests; its whole state lives in the fields below and is built once
 * in onCreate.
 */
public class MFRActivity extends BaseActivity {
    
    private static final String LOG_TAG = "MFRActivity";
    
    /**
     * Launches the screen from any Context with no extras, so all data comes from MFRModel's cache
     * and the network.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MFRActivity.class);
        context.startActivity(intent);
    }
    
    private LoginBusiness _loginBusiness = null;
    
    private MFRModel _model = null;
    private MFRAdapter _adpater = null;
    private MediaPlayerHelper _mediaPlayerHelper = null;
    private MFRLogic _logic = null;
    /**
     * Backing list for the adapter: the same instance is handed to MFRAdapter, so it is only
     * mutated in place (clear, addAll, remove) and never reassigned.
     */
    private List<MFRItem> _itemList = null;
    
    
    private ScrollListView _listView = null;
    
    private PageDataTipsViewBusiness    _dataTipsBusiness;
    private View titleLayout = null;
    /**
     * Time in milliseconds of the last title click that counted as a first click; 0 means the next
     * click can only record itself.
     */
    private long beforeClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfr_activity);
        // init must run before start, because start reads _model, _adpater and _listView, which
        // init creates.
        init();
        start();
        MtaNewCfg.count(MFRActivity.this, "v180_girlsReq_pv");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playback started from a list row so audio does not continue after the screen
        // is left.
        if (null != _mediaPlayerHelper) {
            _mediaPlayerHelper.cancelPlaying();
        }
    }

    private void init() {
        _loginBusiness = LoginBusiness.getInstance();
        // The list is created before initAdapter because the adapter receives this reference in
        // its constructor.
        _itemList = new LinkedList<MFRItem>();
        _model = new MFRModel(this, _loginBusiness);
        _logic = new MFRLogic(this, _model, _loginBusiness);
        initAdapter();
        initView();
    }
    
    private void initAdapter() {
        _mediaPlayerHelper = new MediaPlayerHelper(this);
        MFRAdapter.Callback mfrAdapterCallback = new MFRAdapter.Callback() {
            @Override
            public void onIcon(int position, MFRItem item) {
                // isInBlackList shows its own dialog for a blacklisted row and returns true, so
                // opening the profile is skipped for that row.
                if(isInBlackList(position)) return;
                ZoneActivity.startActivityToZoneMain(MFRActivity.this, item.userId, 12, item.userStatus);
            }

            @Override
            public void onAccept(final int position, final MFRItem item, MFRItemView mfrItemView) {
                // A blacklisted request cannot be accepted; only the delete dialog from
                // isInBlackList appears.
                if(isInBlackList(position)) return;
                String title = getString(R.string.mfr_accept_confirm);
                showAlerDialog(title, new GmqAlertDialog.Callback() {
                    
                    @Override
                    public boolean onOk() {
                        // Position and item are captured when the row is tapped, not when the
                        // dialog is confirmed.
                        accept(position, item);
                        MtaNewCfg.count(MFRActivity.this, "v180_makefriend_sucess");
                        return false;
                    }
                    
                    @Override
                    public void onCancel() {
                        
                    }
                });
            }

            @Override
            public void onReport(int position) {
                // Reporting has no blacklist check, unlike the icon and accept actions.
                showReportDialog(position);
            }
            
            @Override
            public void onIgnore(final int position) {
                String title = getString(R.string.mfr_ignore_confirm);
                showAlerDialog(title, new GmqAlertDialog.Callback() {
                    @Override
                    public boolean onOk() {
                        // Passing false removes the request without adding the sender to the
                        // blacklist.
                        ignore(position, false);
                        return false;
                    }
                    
                    @Override
                    public void onCancel() {}
                });
            }
            
            @Override
            public void onInBlack(final int position) {
                
                String title = getString(R.string.mfr_in_black_confirm);
                showAlerDialog(title, new GmqAlertDialog.Callback() {
                    
                    @Override
                    public boolean onOk() {
                        // Same server path as ignore, but true also blacklists the sender and then
                        // resyncs the blacklist ids on success.
                        ignore(position, true);
                        return false;
                    }
                    
                    @Override
                    public void onCancel() {
                        
                    }
                });
            }

            @Override
            public boolean onIsShowMore(int position) {
                // Asking this also runs isInBlackList, so the blacklist dialog (or the failure tip
                // for a bad position) appears as part of the check.
                if(isInBlackList(position)){
                    return false;
                }
                return true;
            }
        };
        
        _adpater = new MFRAdapter(this, _itemList, _mediaPlayerHelper, mfrAdapterCallback);
    }
    
    private void showReportDialog(final int position) {
        ReportMFRDialog.CallBack callBack = new ReportMFRDialog.CallBack() {
            @Override
            public void onReport(String selectedReason) {
                // The reason string chosen in the dialog is passed straight to report together
                // with the row position.
                report(position, selectedReason);
            }
        };
        new ReportMFRDialog(this, callBack).show();
    }
    
    /**
     * Builds every confirmation dialog on this screen with the same OK and Cancel labels; only the
     * title and callback differ.
     */
    private void showAlerDialog(String title, GmqAlertDialog.Callback callback) {
        String okBtnTxt = getString(R.string.mfr_dialog_ok);
        String cancelBtnTxt = getString(R.string.mfr_dialog_cancel);
        new GmqAlertDialog(this, title, okBtnTxt, cancelBtnTxt, callback).show();
    }

    private void initView() {
        // The list view is set up first so the later steps, and the tips callbacks they register,
        // can rely on _listView existing.
        initListView();
        initBack();
        initTitleClick();
        initClear();
        initGetDataTipsShow();
    }
    
    private void initBack() {
        ImageButton backBtn = (ImageButton)findViewById(R.id.mfr_activity_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    private void initClear() {
        ImageButton clearBtn = (ImageButton)findViewById(R.id.mfr_activity_clear_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goClear();
            }
        });
    }
    
    private void initListView() {
        _listView = (ScrollListView) findViewById(R.id.mfr_activity_list);
        // Pulling at the top refreshes from the first page; reaching the bottom loads the next
        // page after the last item held.
        _listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            
            @Override
            public void onTopAction() {
                getNetworkDataAndShow(true);
            }
            
            @Override
            public void onBottomAction() {
                getNetworkDataAndShow(false);
            }
        });
        // The adapter goes on the inner refreshable view, not on the ScrollListView wrapper.
        _listView.getRefreshableView().setAdapter(_adpater);
    }
    
    /**
     * Returns true only for an in-range blacklisted row, after offering to delete it, which calls
     * ignore without blacklisting. An out-of-range position shows a failure tip and returns false.
     */
    private boolean isInBlackList(final int position) {
        if ( position >= 0 && position < _itemList.size()) {
            final MFRItem item = _itemList.get(position);
            if(item.isBlack){
                GmqAlertDialog.Callback callback = new GmqAlertDialog.Callback() {
                    @Override
                    public boolean onOk() {
                        ignore(position, false);
                        return true;
                    }
                    
                    @Override
                    public void onCancel() {
                        
                    }
                };
                new GmqAlertDialog(this, "啊哦，该用户已经被拉黑了哦~", "删除", getString(R.string.mfr_dialog_cancel), callback).show();
                return true;
            }
            
            return false;
        } else {
            Tip.show(this, R.string.mfr_common_failed);
        }
        return false;
    }
    
    private void initGetDataTipsShow() {
        View tipsView = findViewById(R.id.mfr_activity_get_data_tips);
        // An empty listener still makes the tips view clickable, so it consumes taps itself.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // If construction throws, _dataTipsBusiness stays null and no tips or retry action are set
        // up.
        try {
            _dataTipsBusiness = new PageDataTipsViewBusiness(tipsView);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        _dataTipsBusiness.setNullTips(getString(R.string.mfr_null_tips));

        // Retry from the error state shows the loading tip and then does a full refresh.
        _dataTipsBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
                showLoading();
                getNetworkDataAndShow(true);
            }
        });
    }
    
    private void showError() {
        // An error only replaces the screen when nothing is listed; with items present they stay
        // visible and the caller's tip reports the failure.
        if(null != _itemList && _itemList.size() > 0) {
            return;
        }
        if(null != _dataTipsBusiness) {
            _dataTipsBusiness.showError();
        }
        // The list is hidden only when the error view offers a retry action; otherwise the list
        // stays visible beside the error tip.
        if(_dataTipsBusiness.hasErrorActionCallBack()) {
            _listView.setVisibility(View.GONE);
        }else {
            _listView.setVisibility(View.VISIBLE);
        }
    }
    
    private void showNullView() {
        if(null != _dataTipsBusiness) {
            _dataTipsBusiness.showNull();
        }
        // Same rule as showError, but it checks whether the empty view has its own action
        // callback.
        if(_dataTipsBusiness.hasNullActionCallBack()) {
            _listView.setVisibility(View.GONE);
        }else {
            _listView.setVisibility(View.VISIBLE);
        }
    }
    
    private void showListView() {
        if(null != _dataTipsBusiness) {
            _dataTipsBusiness.hide();
        }
        _listView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Chooses the empty view or the list purely from the current size of _itemList.
     */
    private void showData() {
        if (_itemList.size() <= 0) {
            showNullView();
        } else {
            showListView();
        }
    }
    
    private void showLoading() {
        // The loading tip is suppressed when items are already shown, so a background refresh does
        // not cover them.
        if(null != _itemList && _itemList.size() > 0) {
            return;
        }
        if(null != _dataTipsBusiness) {
            _dataTipsBusiness.showLoading();
        }
    }
    
    private void hideLoading() {
        if(null != _dataTipsBusiness) {
            _dataTipsBusiness.hide();
        }
    }
    
    /**
     * Only re-evaluates the empty or list state; the added count does not affect the result.
     */
    private void showListDataAdd(int addSize) {
        showData();
    }
    
    private void getNetworkDataAndShow(final boolean byRefresh) {
        // The list enters its top or bottom loading state first, so every early return below must
        // end it with a matching Failed call.
        if (byRefresh) {
            _listView.onTopAction();
        } else {
            _listView.onBottomAction();
        }
        
        if (!NetUtil.isConnected(this)) {
            hideLoading();
            Tip.show(this, R.string.network_unavailable_tip);
            showError();
            if (byRefresh) {
                _listView.onTopActionFailed();
            } else {
                _listView.onBottomActionFailed();
            }
            return;
        }
        
        // Paging cursor: a refresh sends an empty id, while load-more sends the id of the last
        // held item and asks for 10 more. With 10 items held, load-more passes the id at index 9.
        String mustHasId = "";
        if (!byRefresh && _itemList.size() > 0) {
            mustHasId = _itemList.get(_itemList.size() - 1).id;
        }
        _model.getFromNetwork(byRefresh, mustHasId, 10, new MFRModel.GetCallback() {
            @Override
            public void onSucc(List<MFRItem> itemList) {
                // Callbacks can arrive after the screen is closing, so they return early and leave
                // the views alone.
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                // A null list is treated as a failure, while an empty list is a valid result that
                // leads to the empty view.
                if (itemList == null) {
                    SwitchLogger.e(LOG_TAG, "getFromNetwork fail, no data return");
                    
                    showError();
                    if (byRefresh) {
                        _listView.onTopActionFailed();
                    } else {
                        _listView.onBottomActionFailed();
                    }
                    return;
                }
                
                // A refresh replaces the list and a load-more appends to it. With 10 items held
                // and 7 returned, a refresh leaves 7 and a load-more leaves 17.
                if (byRefresh) {
                    _itemList.clear();
                }
                
                _itemList.addAll(itemList);
                
                if (byRefresh) {
                    _adpater.notifyDataSetChanged();
                    // The list view gets the size of this page, not the total held.
                    _listView.onTopActionSuccess(itemList.size());
                } else {
                    _adpater.notifyDataSetChanged();
                    _listView.onBottomActionSuccess(itemList.size());
                }
                showListDataAdd(itemList.size());
            }
            
            @Override
            public void onIgnore() {
                if (isFinishing()) {
                    return;
                }
                
                hideLoading();
                _adpater.notifyDataSetChanged();
                _listView.onRefreshComplete();
            }
            
            @Override
            public void onFail() {
                if (isFinishing()) {
                    return;
                }

                hideLoading();
                showError();
                if (byRefresh) {
                    _listView.onTopActionFailed();
                } else {
                    _listView.onBottomActionFailed();
                }
                Tip.show(MFRActivity.this, R.string.request_fail);
            }
        });
    }
    
    private void start() {
        // Cached items show immediately; the network refresh below runs in both branches and
        // replaces them.
        if (_model.hasCache()) {
            List<MFRItem> itemList = _model.getFromCache();
            _itemList.addAll(itemList);
            showListDataAdd(itemList.size());
        } else {
            // With no cache, the empty list is drawn and the loading tip shown until the refresh
            // answers.
            _adpater.notifyDataSetChanged();
            _listView.onRefreshComplete();
            showLoading();
        }

        getNetworkDataAndShow(true);
    }
    
    private void accept(final int position, final MFRItem item) {
        // Accepting is refused offline before any dialog or request is made.
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.mfr_accept_failed);
            return;
        }
        
        // The loading dialog is cancelled in both callbacks; neither callback checks isFinishing.
        GmqLoadingDialog.create(this);
        _logic.accept(item, new com.obrabex.apps.guimiquan.message.friendRequest.MFRLogic.Callback() {
            @Override
            public void onSucc() {
                
                SwitchLogger.d(LOG_TAG, "accept friend request succ");
                
                // An accepted request stays in the list and is only flagged accepted, in both the
                // cache and the list, so the row can render its accepted state.
                _model.setAcceptedInCache(position);
                _itemList.get(position).accepted = true;
                _adpater.notifyDataSetChanged();

                GmqLoadingDialog.cancel();
                GmqTip.show(MFRActivity.this, R.string.mfr_accept_success);
                // After the server confirms, the friend list is resynced and a local chat tip is
                // added so the new conversation appears at once.
                MineFriendModel.instance().syncFromNet(true);
                addAcceptTipsInTalkModel(item.userId, item.name);
                ReportClient.report(MFRActivity.this, "friend_request_accept");
            }
            
            @Override
            public void onFail(int ret) {
                SwitchLogger.e(LOG_TAG, "accept friend request fail, ret=" + ret);
                // A negative ret gets the generic accept-failed tip; any other code is passed to
                // showWithRet.
                if (ret < 0) {
                    GmqTip.show(MFRActivity.this, R.string.mfr_accept_failed);
                } else {
                    GmqTip.showWithRet(MFRActivity.this, ret);
                }
                GmqLoadingDialog.cancel();
            }
        });
    }
    
    /**
     * Inserts a local tip message into the chat with the new friend, makes it that chat's latest
     * message, and clears its unread count so the tip is not counted as unread.
     */
    private void addAcceptTipsInTalkModel(String userId, String userName) {
        String tips = "你已添加了【" + userName + "】现在可以开始聊天了";
        TalkMsgItem tmi = GmqTalkClient.createTipTmi(userId, tips);
        TalkModel.instance().addMsg(tmi);
        
        // The latest-message entry is keyed by the tip's recipient uid and send time.
        LatestMsgEntity latestMsgItem = new LatestMsgEntity(tmi.toUid, "", tmi.sendTime, 0, 0, "", 0);
        TalkModel.instance().setLatestMsg(latestMsgItem);
        
        TalkModel.instance().clearUnreadCount(userId);
    }
    
    private void ignore(final int position, final boolean addToBlackList) {
        // The position is checked again here because the list can change between the tap and the
        // confirmation.
        if (position < 0 || position >= _itemList.size()) {
            Tip.show(this, R.string.mfr_common_failed);
            return;
        }
        
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_unavailable_tip);
            return;
        }
        
        SwitchLogger.d(LOG_TAG, "ignore, position=" + position + ",addToBlackList=" + addToBlackList);
        // The row's position and item are both given to MFRLogic, which decides how the removal is
        // carried out.
        _logic.ignore(position, _itemList.get(position), addToBlackList, new com.obrabex.apps.guimiquan.message.friendRequest.MFRLogic.Callback() {
            
            @Override
            public void onSucc() {
                if (isFinishing()) {
                    return;
                }
                
                // The row is removed locally only after the server confirms.
                _itemList.remove(position);
                _adpater.notifyDataSetChanged();
                _listView.onRefreshComplete();
                
                if (addToBlackList) {
                    // Blacklisting also refreshes the blacklist id list from the network so other
                    // screens see the new entry.
                    MBILModel.instance().syncIdListFromNetwork(true);
                    Tip.show(MFRActivity.this, R.string.mfr_in_black_success);
                } else {
                    Tip.show(MFRActivity.this, R.string.mfr_ignore_success);
                }
            }
            
            @Override
            public void onFail(int ret) {
                if (isFinishing()) {
                    return;
                }
                
                SwitchLogger.e(LOG_TAG, "ignore friend request fail, ret=" + ret);
                // Any failure code gives the same tip and leaves the row in place.
                Tip.show(MFRActivity.this, R.string.mfr_ignore_failed);
            }
        });
    }
    
    /**
     * Same position and connectivity guards as ignore; on success the reported row is removed from
     * the list.
     */
    private void report(final int position, String reason) {
        if (position < 0 || position >= _itemList.size()) {
            Tip.show(this, R.string.mfr_common_failed);
            return;
        }
        
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_unavailable_tip);
            return;
        }

        GmqLoadingDialog.create(this);
        _logic.report(position, reason, _itemList.get(position),
              new com.obrabex.apps.guimiquan.message.friendRequest.MFRLogic.Callback() {
            
            @Override
            public void onSucc() {
                if (isFinishing()) {
                    return;
                }
                
                GmqLoadingDialog.cancel();
                _itemList.remove(position);
                _adpater.notifyDataSetChanged();
                _listView.onRefreshComplete();
                Tip.show(MFRActivity.this, R.string.mfr_report_success);
            }
            
            @Override
            public void onFail(int ret) {
                if (isFinishing()) {
                    return;
                }
                
                GmqLoadingDialog.cancel();
                // Failure code 38 is handled like a stale request: the item is dropped from the
                // cache and the list and an invalid-report tip is shown. Any other code only shows
                // the failure tip.
                if (ret == 38) {
                    _model.removeFromCach(_itemList.get(position));
                    _itemList.remove(position);
                    _adpater.notifyDataSetChanged();
                    Tip.show(MFRActivity.this, R.string.mfr_report_invalid);
                } else {
                    Tip.show(MFRActivity.this, R.string.mfr_report_failed);
                }
            }
        });
    }
    
    /**
     * Checks connectivity and emptiness before showing the confirmation, so no dialog appears when
     * nothing can be cleared.
     */
    private void goClear() {
        if (!NetUtil.isConnected(this)) {
            GmqTip.show(this, R.string.load_failed_tip);
            return;
        }
        
        if (null == _itemList || _itemList.size() == 0) {
            Tip.show(this, R.string.mfr_clear_empty);
            return;
        }
        
        String title = getString(R.string.mfr_clear_confirm);
        showAlerDialog(title, new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                clear();
                return false;
            }
            
            @Override
            public void onCancel() {
                
            }
        });
    }
    
    private void clear() {
        // Connectivity is checked again because it may have changed while the confirmation dialog
        // was open.
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_unavailable_tip);
            return;
        }
        
        GmqLoadingDialog.create(this);
        // The clear is a single request for all messages; the list is only emptied once it
        // succeeds.
        _logic.clearAllMsg(new com.obrabex.apps.guimiquan.message.friendRequest.MFRLogic.Callback() {
            
            @Override
            public void onSucc() {   
                
                _itemList.clear();
                _adpater.notifyDataSetChanged();
                _listView.onRefreshComplete();
                
                GmqLoadingDialog.cancel();
                Tip.show(MFRActivity.this, R.string.mfr_clear_success);
                // The empty view is shown directly, as the list is now known to be empty.
                showNullView();
            }
            
            @Override
            public void onFail(int ret) {
                GmqLoadingDialog.cancel();
                // Same error split as accept: a negative ret gives the generic clear-failed tip;
                // any other code is passed to showWithRet.
                if (ret < 0) {
                    GmqTip.show(MFRActivity.this, R.string.mfr_clear_failed);
                } else {
                    GmqTip.showWithRet(MFRActivity.this, ret);
                }
            }
        });
    }
    
    private void initTitleClick(){
        // Clicking the title bar is the only trigger for scrolling back to the top.
        titleLayout = findViewById(R.id.c_middle_head_bar);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToTop();
            }

        });
    }
    
    // a second click on the title within the threshold scrolls the list to the top
    private void moveToTop() {
        long currentClickTime=System.currentTimeMillis();
        long doubleClickThreshold = GmqConst.DOUBLE_CLICK_TIME;
        // The first click, or any click after the threshold, only records its time. A later click
        // within the threshold scrolls without resetting beforeClickTime, so further quick clicks
        // keep scrolling.
        if(currentClickTime -  beforeClickTime > doubleClickThreshold){
            beforeClickTime = currentClickTime;
            return;
        }

        if(null != _listView){
            // Scrolls the inner list view that holds the adapter, not the refresh wrapper.
            GmqUtil.listviewScrollToTop(_listView.getRefreshableView());
        }
    }
}
