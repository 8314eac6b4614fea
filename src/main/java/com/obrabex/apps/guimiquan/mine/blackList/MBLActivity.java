/*
 * Shows a pageable list of entries for the signed-in account and lets the user delete them. init
 * wires MBLModel for cache and page requests, MBLLogic for delete requests, and MBLAdapter over
 * the shared _itemList. start then shows any cached entries and fires a top refresh. A top pull
 * replaces _itemList with the first page, and a bottom pull appends the page after the last shown
 * uid. A successful delete removes the entry from _itemList and forces an MBILModel id sync. A
 * PageDataTipsViewBusiness switches among loading, empty, error and list states depending on
 * whether _itemList is empty.
 */
package com.obrabex.apps.guimiquan.mine.blackList;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.LinkedList;
import java.util.List;

public class MBLActivity extends BaseActivity {
    
    private static final String LOG_TAG = "MBLActivity";
    
    private LoginBusiness _loginBusiness = null;   
    private MBLModel _model = null;
    private MBLAdapter _adpater = null;
    private MBLLogic _logic = null;
    /**
     * The same list object MBLAdapter reads. Every change must be followed by notifyDataSetChanged
     * for the list view to show it.
     */
    private List<MBLEntity> _itemList = null;
    private ScrollListView _listView = null;
    /**
     * Stays null if its constructor threw in initGetDataTipsShow.
     */
    private PageDataTipsViewBusiness _dataTipsBusiness;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbl_activity);
        
        init();        
        start();
    }
    
    /**
     * Order matters: the model must exist before MBLLogic receives it, and the adapter before
     * initView, because initListView attaches _adpater to the list view.
     */
    private void init() {
                
        _loginBusiness = LoginBusiness.getInstance();             
        _itemList = new LinkedList<MBLEntity>();
        _model = new MBLModel(this, _loginBusiness);
        _logic = new MBLLogic(this, _model, _loginBusiness);
        
         _adpater = new MBLAdapter(
                this, 
                _itemList, 
                new MBLAdapter.Callback() {
                        
                    @Override
                    public void onDeleteClick(final int position, final MBLEntity entity) {
                        _logic.delete(position, entity,
                                new MBLLogic.Callback() {
                                
                                    // Called from MBLLogic's Handler after it has already removed
                                    // the entry from MBLModel's cache.
                                    @Override
                                    public void onSucc() {
                                        
                                        //update the id list instantly
                                        MBILModel.instance().syncIdListFromNetwork(true);
                                        
                                        // The position was captured when the button was clicked; a
                                        // refresh or another removal meanwhile may have moved or
                                        // dropped the row, so it is found by its user.
                                        if(!_itemList.contains(entity)){
                                            SwitchLogger.e(LOG_TAG, "mbl delete succ with position :" + position + ",list size:" +_itemList.size() );
                                            return ;
                                        }
                                        // A result can arrive after the user has left the page; in
                                        // that case the on-screen list is not touched.
                                        if (MBLActivity.this == null || MBLActivity.this.isFinishing()) {
                                            SwitchLogger.d(LOG_TAG, "mbl delete succ when or after the activity is finishing");
                                            return ;
                                        }
                                        // Removal is by user, as MBLLogic removed it from the
                                        // persisted cache.
                                        _itemList.remove(entity);
                                        // The adapter is told that its backing list shrank, and
                                        // any running refresh animation on the list view is ended.
                                        _adpater.notifyDataSetChanged();
                                        _listView.onRefreshComplete();
                                        Tip.show(MBLActivity.this, "删除成功");
                                    }
                                
                                    // Every failure, whether no response, a parse error or a
                                    // nonzero ret, gets the same tip; errorCode is not shown.
                                    @Override
                                    public void onFail(int errorCode) {
                                        Tip.show(MBLActivity.this, "删除失败");
                                    }
                                }
                        );
                        
                    }
                        
                }
        );
                
        initView();
                
    }
    
    private void initView() {
        initListView();
        initBack();
        initGetDataTipsShow();
    }
    
    private void initBack() {
        ImageButton btn = (ImageButton)findViewById(R.id.mbl_back_btn);
        
        btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MBLActivity.this.finish();            
            }
        });
    }
    
    /**
     * A top pull fetches the first page again and a bottom pull loads the next one; both go
     * through getNetworkDataAndShow.
     */
    private void initListView() {
        _listView = (ScrollListView)findViewById(R.id.mbl_scroll_lv);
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
        
        _listView.getRefreshableView().setAdapter(_adpater);
    }
    
    /**
     * The error state offers a retry action that shows loading and refetches the first page. If
     * the helper cannot be built, no empty or error view is set up and the method returns.
     */
    private void initGetDataTipsShow() {
        View dataTipsContainer = findViewById(R.id.mbl_no_data_container);
        try {
            _dataTipsBusiness = new PageDataTipsViewBusiness(dataTipsContainer);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        _dataTipsBusiness.setNullTips(this.getString(R.string.mbl_no_black_list));
        _dataTipsBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
                showLoadiDialog();
                getNetworkDataAndShow(true);
            }
        });
    }

    /**
     * Returns early when rows exist, so a failed refresh does not hide data already on screen.
     * With an empty list it shows the error view, and it hides the list view only if a retry
     * action is registered.
     */
    private void showError(){
        if(_itemList != null && _itemList.size() > 0){
            return;
        }
        if (_dataTipsBusiness != null) {
            _dataTipsBusiness.showError();
        }
        if (_dataTipsBusiness.hasErrorActionCallBack()) {
            _listView.setVisibility(View.GONE);
        } else {
            _listView.setVisibility(View.VISIBLE);
        }
    }

    private void showNullView() {
        if(_dataTipsBusiness != null){
            _dataTipsBusiness.showNull();
        }
        _listView.setVisibility(View.GONE);
    }

    private void showListView(){
        if(_dataTipsBusiness != null){
            _dataTipsBusiness.hide();
        }
        _listView.setVisibility(View.VISIBLE);
    }

    /**
     * An empty list shows the empty tip and hides the list view; otherwise the tips are hidden and
     * the list is shown.
     */
    private void showData(){
        if (_itemList.size() <= 0) {
            showNullView();
        } else {
            showListView();
        }
    }

    /**
     * Loading is shown only when there is nothing to display, so a refresh over existing rows
     * stays silent.
     */
    private void showLoadiDialog(){
        if(_itemList != null && _itemList.size() > 0){
            return;
        }
        if(_dataTipsBusiness != null){
            _dataTipsBusiness.showLoading();
        }
    }

    /**
     * Hides the tips only when the list is empty, the same case in which showLoadiDialog showed
     * them.
     */
    private void hideLoadingDialog(){
        if(_itemList != null && _itemList.size() > 0){
            return;
        }
        if(_dataTipsBusiness != null){
            _dataTipsBusiness.hide();
        }
    }
    
    /**
     * Runs one page request. It starts the list view's top or bottom animation, fails at once when
     * offline, then asks the model for the page and ends the animation in each callback.
     */
    private void getNetworkDataAndShow(final boolean isTop) {        
        if (isTop) {
            _listView.onTopAction();
        } else {
            _listView.onBottomAction();
        }
        
        // Without a connection no request is made: the pull ends as failed, and the error view
        // appears only if the list is empty.
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.net_error_text);
            hideLoadingDialog();
            showError();
            if (isTop) {
                _listView.onTopActionFailed();
            } else {
                _listView.onBottomActionFailed();
            }
            return;
        }
                
        // A top refresh sends an empty beforeId. A bottom pull sends the uid of the last shown
        // row, so rows with uids a, b, c give c. A bottom pull over an empty list also sends the
        // empty id.
        String beforeId = "";
        if (!isTop) {
            if (_itemList.size() > 0) {
                int lastIndex = _itemList.size() - 1;
                beforeId = _itemList.get(lastIndex).uid;
            }                   
        }           
              
        _model.getFromNetwork(
                isTop, 
                beforeId,
                10,
                new MBLModel.GetCallback() {
                        
                    @Override
                    public void onSucc(List<MBLEntity> list) {
                        // The request can outlive the activity, so results for a finishing
                        // activity are dropped.
                        if (isFinishing()) {
                            return;
                        }

                        hideLoadingDialog();
                        // A null list ends the pull as failed but keeps the current rows.
                        if (list == null) {
                            SwitchLogger.e(LOG_TAG, "getFromNetwork fail, no data return");
                            if (isTop) {
                                _listView.onTopActionFailed();
                            } else {
                                _listView.onBottomActionFailed();
                            }
                            showData();
                            return;
                        }
                            
                        // A top refresh replaces all rows with the new page and a bottom pull
                        // appends it. The page size goes to the list view's success hook.
                        if (isTop) {
                            _itemList.clear();
                        }
                        _itemList.addAll(list);
                        
                        if (isTop) {
                            _adpater.notifyDataSetChanged();
                            _listView.onTopActionSuccess(list.size());
                        } else {
                            _adpater.notifyDataSetChanged();
                            _listView.onBottomActionSuccess(list.size());
                        }
                        showData();
                    }

                    @Override
                    public void onIgnore() {
                        if (isFinishing()) {
                            return;
                        }
                        hideLoadingDialog();
                        _adpater.notifyDataSetChanged();
                        _listView.onRefreshComplete();
                        showData();
                    }
                        
                    @Override
                    public void onFail() {
                        if (isFinishing()) {
                            return;
                        }
                            
                        hideLoadingDialog();
                        showError();
                        if (isTop) {
                            _listView.onTopActionFailed();
                        } else {
                            _listView.onBottomActionFailed();
                        }
                        Tip.show(MBLActivity.this, R.string.refresh_fail);
                    }
                        
                }
        );        
    }
        
    /**
     * Cached entries are shown at once, so the page is not blank while the first refresh runs;
     * without a cache the loading state is shown instead. A top refresh follows in both cases.
     */
    private void start() {
        if (_model.hasCache()) {
            List<MBLEntity> list = _model.getFromCache();
            _itemList.addAll(list);
            _adpater.notifyDataSetChanged();
        } else {
            _adpater.notifyDataSetChanged();
            _listView.onRefreshComplete();
            showLoadiDialog();
        }
        
        getNetworkDataAndShow(true);
    }

}
