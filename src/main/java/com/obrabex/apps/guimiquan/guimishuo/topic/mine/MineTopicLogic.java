/*
 * Drives the "my circles" list: it keeps two MineTopicEntity lists, the main one (followed topics
 * when logged in, recommended ones otherwise) and a guess-you-like one, and flattens them into
 * _dataList for MineTopicAdapter. Network results from MineTopicModel replace or extend these
 * lists, each change rebuilds _dataList through setDataList and then notifies the adapter, and
 * paging tracks are saved in SharedPerferencesUtils. Visibility switches between the
 * CommonLoadingBackLogin tips layout and the ScrollListView. Call getMineTopicData and
 * initGuessYouLikeData, getTipsView, setScrollListView and initAdapter before refresh, getMore or
 * anything that calls isDataNull, because those methods use all of these fields.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.storage.SolifyCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackLogin;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.topic.TopicSearchActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.classification.TopicClassificationActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.libs.common.container.SolifyArrayList;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的圈子逻辑类
 */
public class MineTopicLogic {
    
    private CommonLoadingBackLogin _backLayout;
    /**
     * Holds mixed row types: MineTopicTagEntity section headers, MineTopicItemEntity topic rows
     * and a plain Object entry row; itemClick picks its action from the row's type.
     */
    private List<Object> _dataList;   
    private MineTopicEntity _mineEntity;
    private MineTopicEntity _guessYouLikeEntity;
    private BaseAdapter _listAdapter;
    
    private ScrollListView _scrollListView;
    private LoginBusiness _loginBusiness;
    private Activity _activity;
    
    /**
     * Only the row list is created here; both entities stay null until getMineTopicData and
     * initGuessYouLikeData run.
     */
    MineTopicLogic(Activity activity, LoginBusiness loginBusiness){
        _activity = activity;
        _loginBusiness = loginBusiness;
        _dataList = new ArrayList<Object>();
    }
    
    protected void setScrollListView(ScrollListView scrollListView){
        _scrollListView = scrollListView;
    }
    
    /**
     * When both lists are empty, the tips layout keeps whatever state it already shows; otherwise
     * the list is shown over it.
     */
    protected void showCacheIfNeed(){
        if(isDataNull()){
            return;
        }
        _backLayout.hideSelf();
        _scrollListView.setVisibility(View.VISIBLE);
    }
    
    protected BaseAdapter initAdapter() {
        // The adapter gets the same _dataList that setDataList rebuilds, and the last argument is
        // true when the user is logged out.
        _listAdapter = new MineTopicAdapter(_activity, _dataList, new FocusClickListener(), !_loginBusiness.isLogon());
        return _listAdapter;
    }
    
    /**
     * Finds the returned topic in the main list by id; unknown ids are ignored. A matching topic
     * that is still owned and not abandoned is replaced with the new entity; otherwise it is
     * removed, for example after the user leaves it.
     */
    protected void resultMine(TopicItemEntity topicItemEntity){
        List<MineTopicItemEntity> mineList = _mineEntity.getTopicList();
        int index;
        
        index = getIndex(topicItemEntity, mineList);
        if(index < 0){
            return;
        }
        
        if(topicItemEntity.getMyEntity().isOwned() && !topicItemEntity.isAbandon()){
            mineList.get(index).setTopicEntity(topicItemEntity);
        }else {
            mineList.remove(index);
        }
        
        setDataList();
        _listAdapter.notifyDataSetChanged();
    }
    
    /**
     * Linear scan that returns the first position whose topic id equals the given one, or -1 when
     * nothing matches.
     */
    private int getIndex(TopicItemEntity topicItemEntity, List<MineTopicItemEntity> mineList) {
        int i;
        
        for(i = 0; i < mineList.size(); i++) {
            if(mineList.get(i).getTopicEntity().getId().equals(topicItemEntity.getId())){
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * Logged in, the list is built from the focus key with 40, and the saved track and hasMore are
     * restored. Logged out, it uses the recommend key with 10 and forces hasMore to true, so the
     * entry row and the guess-you-like section stay out of _dataList until a server response sets
     * hasMore false.
     */
    protected MineTopicEntity getMineTopicData(){
        SolifyArrayList<MineTopicItemEntity> topicList;
        String track;
        boolean hasMore;
        
        if(_loginBusiness.isLogon()){
            topicList = new SolifyArrayList<MineTopicItemEntity>(_activity, SolifyCfg.MINE_TOPIC_FOCUS, 40);
            track = SharedPerferencesUtils.initPerferencesUtils(_activity).getMineTopicTrack();
            hasMore = SharedPerferencesUtils.initPerferencesUtils(_activity).getMineTopicHasMore();
        }else {
            topicList = new SolifyArrayList<MineTopicItemEntity>(_activity, SolifyCfg.MINE_TOPIC_RECOMMEND, 10);
            track = SharedPerferencesUtils.initPerferencesUtils(_activity).getMineTopicRecommendTrack();
            hasMore = true;
        }
        _mineEntity = new MineTopicEntity(topicList);
        _mineEntity.setTrack(track, hasMore);
        
        return _mineEntity;
    }
    
    protected void initGuessYouLikeData(boolean isAppend, int count){
        ArrayList<MineTopicItemEntity> topicList;
        String track;
        
        topicList = new ArrayList<MineTopicItemEntity>();
        track = "";
        //如果加载更多数据超过一次，则不读文件
        if(_loginBusiness.isLogon() && !(isAppend && count != 0)){
            topicList = new SolifyArrayList<MineTopicItemEntity>(_activity, "mine_topic_guess_you_like", 10);
            track = SharedPerferencesUtils.initPerferencesUtils(_activity).getGuessYouLikeTopicTrack();
        }
        _guessYouLikeEntity = new MineTopicEntity(topicList);
        _guessYouLikeEntity.setTrack(track, true);
    }
    
    /**
     * Example: logged in, three followed topics, hasMore false and two guesses give eight rows:
     * the header, three topics, the entry row, the second header and two guesses.
     */
    protected void setDataList(){
        _dataList.clear();
        
        if(_mineEntity.getTopicList().size() > 0 && _loginBusiness.isLogon()){
            _dataList.add(new MineTopicTagEntity("我的圈子"));
        }
        for(MineTopicItemEntity itemEntity : _mineEntity.getTopicList()){
            _dataList.add(itemEntity);
        }
        
        addEntryItemIfNeed();
        addGuessYouLikeDataIfNeed();
    }

    private void addEntryItemIfNeed() {
        // The entry row appears only after the last page, and only for a logged-in user.
        if(!_mineEntity.getHasMore()){
            if(!_loginBusiness.isLogon()){
                return;
            }
            _dataList.add(new Object());
        }   
    }
    
    private void addGuessYouLikeDataIfNeed(){
        //服务端不返回hasMore的时候才加入 
        if(_mineEntity.getHasMore()){
            return;
        }
        // The guess-you-like section is also dropped once the main list holds ten or more topics,
        // for example 12 topics with hasMore false show the entry row but no guesses.
        if(_mineEntity.getTopicList().size() >= 10){
            return;
        }
        
        //第一个标题
        if(_guessYouLikeEntity.getTopicList().size() > 0){
            _dataList.add(new MineTopicTagEntity("推荐圈子"));
        }
        for(MineTopicItemEntity topicItemEntity : _guessYouLikeEntity.getTopicList()){
            _dataList.add(topicItemEntity);
        }
        
    }
    
    /**
     * Creates the tips layout, sends its retry and empty-state actions to the callback and adds it
     * full-size to the container; the other view methods use the _backLayout it sets.
     */
    protected CommonLoadingBackLogin getTipsView(RelativeLayout container, final TipsViewCallback callback){
        _backLayout = new CommonLoadingBackLogin(_activity, null, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                callback.onRetryClick();               
            }
        });
        _backLayout.setNullTipsShow(_activity.getString(R.string.mine_topic_null_tips), 
                _activity.getString(R.string.mine_topic_null_action), 
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        callback.onNullClick();               
                    }
                });
        container.addView(_backLayout.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        return _backLayout;
    }
    
    protected void refresh() {
        // Offline, the pull is marked failed, and showErrorView still shows the list when there is
        // data to show.
        if(!NetUtil.isConnected(_activity)){
            GmqTip.show(_activity, R.string.load_failed_tip);
            _scrollListView.onTopActionFailed();
            showErrorView();
            return;
        }
        
        // The full-screen loading state is used only when nothing is on screen yet.
        if(isDataNull()){
            showLoading();
        }
        
        _scrollListView.onTopAction();
        MineTopicModel.getInstance().getData(_activity, 
                _mineEntity.getTrackId(), 
                true, 
                new MineTopicModel.MineTopicCallback() {
                    
            @Override
            public void onSuccess(MineTopicEntity mineTopicEntity) {    
                // The model parses a non-zero ret into null, and such a result is dropped here
                // before any list or view change.
                if(mineTopicEntity == null){
                    return;
                }
                refreshSuccess(mineTopicEntity);                
            }
            
            @Override
            public void onError(int errCode, JSONObject errJson) {
                refreshError();                
            }
        });
    }
    
    /**
     * The main list is replaced rather than extended, its track is saved, the list is told 1 when
     * more pages remain and 0 otherwise, and then the guess-you-like list is reloaded with "3" in
     * replace mode.
     */
    private void refreshSuccess(MineTopicEntity mineTopicEntity) {
        copyTopicEntity(_mineEntity, mineTopicEntity, false);
        saveTrack(_mineEntity);
        
        _scrollListView.onTopActionSuccess(_mineEntity.getHasMore() ? 1 : 0);
        setDataList();
        _listAdapter.notifyDataSetChanged();
        
        showDataView(isDataNull());
        hideFooterViewIfNeed();
        refreshGuessYouLike("3", false);
    }

    /**
     * Data already shown stays on screen after a failed pull; the error view appears only when
     * both lists are empty.
     */
    private void refreshError() {
        GmsDataMaker.showConnectedErrorTip(_activity);
        _scrollListView.onTopActionFailed();
        
        if(isDataNull()){
            showErrorView();
        }else {
            showDataView(false);
        }
        hideFooterViewIfNeed();
        refreshGuessYouLike("3", false);
    }
    
    /**
     * Sends the current track with isPull false, so the model passes it on unchanged to fetch the
     * next page.
     */
    protected void getMore(){
        _scrollListView.onBottomAction();
        MineTopicModel.getInstance().getData(_activity, 
                _mineEntity.getTrackId(), 
                false, 
                new MineTopicModel.MineTopicCallback() {
            
            @Override
            public void onSuccess(MineTopicEntity mineTopicEntity) {
                getMoreSuccess(mineTopicEntity);
            }
            
            @Override
            public void onError(int errCode, JSONObject errJson) {
                _scrollListView.onBottomActionFailed();
                hideFooterViewIfNeed();
            }
        });
    }

    private void getMoreSuccess(MineTopicEntity mineTopicEntity) {
        _scrollListView.onBottomActionSuccess(mineTopicEntity.getHasMore() ? 1 : 0);

        _mineEntity.addAll(mineTopicEntity.getTopicList());
        // The new track and hasMore are set before setDataList, because the entry row and guess
        // section depend on hasMore.
        _mineEntity.setTrack(mineTopicEntity.getTrackId(), mineTopicEntity.getHasMore());
        
        setDataList();
        _listAdapter.notifyDataSetChanged();
        saveTrack(_mineEntity);
        
        hideFooterViewIfNeed();
    }
    
    /**
     * Does nothing when logged out; otherwise it sends the guess-you-like track and num to the
     * model.
     */
    protected void refreshGuessYouLike(String num, final boolean isAppend){
        if(!_loginBusiness.isLogon()){
            return;
        }
        
        MineTopicModel.getInstance().refreshGuessYouLike(_activity, _guessYouLikeEntity.getTrackId(), num, new MineTopicModel.MineTopicCallback() {
            
            @Override
            public void onSuccess(MineTopicEntity mineTopicEntity) {
                refreshGuessYouLikeSuccess(mineTopicEntity, isAppend);
            }
            
            @Override
            public void onError(int errCode, JSONObject errJson) {
                GmsDataMaker.showConnectedErrorTip(_activity);
            }
        });
    }
    
    private void refreshGuessYouLikeSuccess(MineTopicEntity mineTopicEntity, boolean isAppend) {
        // In append mode at most the first returned topic is added; otherwise the guess list is
        // replaced, and its track is always saved afterwards.
        copyTopicEntity(_guessYouLikeEntity, mineTopicEntity, isAppend);
        setDataList();
        _listAdapter.notifyDataSetChanged();
        showDataView(isDataNull());
        SharedPerferencesUtils.initPerferencesUtils(_activity).setGuessYouLikeTopicTrack(_guessYouLikeEntity.getTrackId());
    }

    private void hideFooterViewIfNeed() {
        // The footer is hidden once there are no more pages to load.
        if(!_mineEntity.getHasMore()){
            _scrollListView.setiInVisibleFootView();
        }
    }
    
    private void showLoading(){
        _backLayout.onLoading();
        _scrollListView.setVisibility(View.GONE);
    }
    
    /**
     * The tips layout is hidden first, then either the empty state or the list is shown.
     */
    private void showDataView(boolean isDataNull){
        _backLayout.hideSelf();
        
        if (isDataNull){
            showNullView();
        } else {
            _scrollListView.setVisibility(View.VISIBLE);
        }
    }
    
    private void showNullView(){
        // Puts the tips layout into its loaded state and hides the list, so the empty-state text
        // set in getTipsView can take the screen.
        _backLayout.onLoadingSuccess(null);
        _scrollListView.setVisibility(View.GONE);
    }
    
    private void showErrorView(){
        // Whenever some data exists, the list is shown instead of the failure state.
        if(!isDataNull()){
            showDataView(false);
            return;
        }
        _backLayout.onLoadingFailed();
        _scrollListView.setVisibility(View.GONE);
    }
    
    protected boolean isDataNull(){
        // True only when both the main and the guess-you-like lists are empty; both entities must
        // already exist.
        if(_mineEntity.getTopicList().size() <= 0 && _guessYouLikeEntity.getTopicList().size() <= 0){
            return true;
        }else {
            return false;
        }
    }
    
    protected void itemClick(int position){
        // The click position counts the list's header views, so they are subtracted; for example
        // with one header, position 3 maps to row 2. Out-of-range positions are ignored.
        int index = position - _scrollListView.getRefreshableView().getHeaderViewsCount();
        if(index < 0 || index >= _dataList.size()){
            return;
        }
        Object object = _dataList.get(index);
        if(object instanceof MineTopicItemEntity){
            goTopicDetail((MineTopicItemEntity)object);
            return;
        }else if(object instanceof MineTopicTagEntity){
            return;
        }else {
            // Only the plain Object entry row reaches this branch, and it opens the topic
            // classification screen.
            goTopicGroup();
        }
    }
    
    private void goTopicGroup() {
        Intent intent = new Intent(_activity, TopicClassificationActivity.class);
        _activity.startActivity(intent);
    }

    protected void goTopicDetail(MineTopicItemEntity itemEntity) {
        ReportClient.report(_activity, "circle_detail_click", "source", "bbs_tab");
        
        // The topic's count is reset to 0 and redrawn before the detail screen opens.
        itemEntity.setCount(0);
        _listAdapter.notifyDataSetChanged();
        
        Intent intent = new Intent(_activity, TopicDetailActivity.class);
        intent.putExtra("from", 1006);
        intent.putExtra("topicEntity", itemEntity.getTopicEntity());
        // Owned topics are opened with request code 33 and all others with 0.
        int requestCode = itemEntity.getTopicEntity().getMyEntity().isOwned() ? 33 : 0;
        _activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Moves the followed topic to the top of the main list and out of the guess list; _dataList
     * itself is rebuilt when the guess-you-like request below succeeds.
     */
    private void doWhenClickFocus(MineTopicItemEntity itemEntity) {
        _mineEntity.getTopicList().add(0, itemEntity);
        _guessYouLikeEntity.getTopicList().remove(itemEntity);
        _listAdapter.notifyDataSetChanged();
        refreshGuessYouLike("1", true);
    }
    
    /**
     * 点搜索框进入话题搜索页面
     */
    protected void goSearch(){
        ReportClient.report(_activity, "main_bbs_circle_search");
        Intent intent = new Intent(_activity, TopicSearchActivity.class);
        _activity.startActivity(intent);
    }


    /**
     * Called by the adapter after a follow succeeds; it reports the event, then moves the item
     * between the lists.
     */
    private class FocusClickListener implements MineTopicAdapter.FocusCallback {
        
        @Override
        public void focusSuccess(MineTopicItemEntity itemEntity) {
            ReportClient.report(_activity, "circle_main_recommend_focus");
            doWhenClickFocus(itemEntity);
        }
    
    }
    
    /**
     * Implemented by the host to handle the tips layout's retry and empty-state buttons.
     */
    interface TipsViewCallback {
        public void onRetryClick();
        public void onNullClick();
    }
    
    /**
     * Track and hasMore always come from the source, in both replace and append mode.
     */
    protected void copyTopicEntity(MineTopicEntity target, MineTopicEntity source, boolean isAppend){
        if(!isAppend){
            target.clear();
            target.addAll(source.getTopicList());
        }else {
            addTopicEntityIfNeed(target, source);
        }      
        target.setTrack(source.getTrackId(), source.getHasMore());
    }
    
    /**
     * 如果当前topic不在推荐表里，则临时添加进去
     */
    private void addTopicEntityIfNeed(MineTopicEntity target, MineTopicEntity source) {
        List<MineTopicItemEntity> sourceList;
        MineTopicItemEntity sourceItemEntity;
        String sourceId;
        
        sourceList = source.getTopicList();
        // Only the first source topic is considered, and an empty source leaves the target
        // unchanged. The topic is added unless an item with the same id is already present; a null
        // source id never matches, so that topic is always added.
        if(sourceList.size() == 0){
            return;
        }
        sourceItemEntity = sourceList.get(0);
        sourceId = sourceItemEntity.getTopicEntity().getId();
        for(MineTopicItemEntity item : target.getTopicList()){
            if(sourceId != null && sourceId.equals(item.getTopicEntity().getId())){
                return;
            }
        }
        target.getTopicList().add(sourceItemEntity);
    }
    
    protected void saveTrack(MineTopicEntity mineTopicEntity){
        // Logged in, both the track and hasMore are saved; logged out, only the recommend track is
        // saved, which matches getMineTopicData forcing hasMore to true.
        if(_loginBusiness.isLogon()){
            SharedPerferencesUtils.initPerferencesUtils(_activity).setMineTopicTrack(mineTopicEntity.getTrackId());
            SharedPerferencesUtils.initPerferencesUtils(_activity).setMineTopicHasMore(mineTopicEntity.getHasMore());
        }else {
            SharedPerferencesUtils.initPerferencesUtils(_activity).setMineTopicRecommendTrack(mineTopicEntity.getTrackId());
        }
    }
    
}
