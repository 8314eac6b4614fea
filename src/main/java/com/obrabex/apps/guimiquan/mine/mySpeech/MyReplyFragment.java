/*
 * Shows the signed-in user's reply list in a pull-to-refresh list and loads it lazily, only once
 * the view exists and the fragment is visible to the user. Both setUserVisibleHint and
 * onCreateView can start the first load, whichever comes last, and MyReplyLogic's initial-data
 * flag keeps it from starting again. List data, adapter, scroll view and tips view are created
 * together and shared with MyReplyLogic, which performs loading, vote updates, item clicks and
 * activity results.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.container.SolifyArrayList;

import java.util.List;

public class MyReplyFragment extends BaseFragment{
    
	private List<MySpeechReplyEntity> listData;    //列表数据
	private MyReplyAdapter listAdapter;
	private ScrollListView scrollListView;
	private PageDataTipsViewBusiness dataTipsBusiness;
	private MyReplyLogic myReplyLogic;
	/**
	 * Set at the end of onCreateView; it keeps setUserVisibleHint from starting a load before the
	 * views exist.
	 */
	private boolean isPreparedView = false;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // This covers the fragment becoming visible after its view was created; onCreateView
	    // covers the reverse order.
	    if (isVisibleToUser && isPreparedView) {
	        if (null != myReplyLogic && !myReplyLogic.getHasInitData()) {
	            start();
	        }
	    }
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
	        ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_reply_fragment, container, false);
        initGetInstance(view);
        initListView();
        initTipsView();
        isPreparedView = true;
        if (getUserVisibleHint() && null != myReplyLogic && !myReplyLogic.getHasInitData()) {
            start();
        }
        return view;
	}
	
	private void start() {
        // When the list already holds items, the list is put into its top-refresh state before the
        // first request.
        if (listData.size() > 0) {
            scrollListView.onTopAction();
        }
        // Passing true asks MyReplyLogic for a first-page load, the same flag used by the top pull
        // and the error retry, while the bottom pull passes false.
        myReplyLogic.getData(true);		
	}
	
	private void initGetInstance(View view) {
        //统计
        MtaNewCfg.count(getActivity(), "v320_news_replynewspv");
	    // The key includes the account uid, so each account gets its own list key.
	    String listKey = "my_reply_list"+LoginBusiness.getInstance().getAccount().getUid();
        listData = new SolifyArrayList<MySpeechReplyEntity>(getActivity(), listKey, 100);
        View dataTipsView = view.findViewById(R.id.my_reply_list_data_tips_view);
        // If the tips helper cannot be built, the method returns before the list view, adapter and
        // logic are created, leaving myReplyLogic null, which the null checks elsewhere in this
        // class test.
        try {
            dataTipsBusiness = new PageDataTipsViewBusiness(dataTipsView);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        scrollListView = (ScrollListView)view.findViewById(R.id.my_reply_list_view);
        listAdapter = new MyReplyAdapter(getActivity(), listData);
        myReplyLogic = new MyReplyLogic(getActivity(), scrollListView, listAdapter, listData, dataTipsBusiness);
	}
	
	private void initListView() {
	    scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

            @Override
            public void onTopAction() {
                scrollListView.onTopAction();
                myReplyLogic.getData(true);
            }

            @Override
            public void onBottomAction() {
                // An empty list has no next page to request, so a bottom pull is ignored until
                // data exists.
                if (null == listData || listData.size() <= 0) {
                    return;
                }
                scrollListView.onBottomAction();
                myReplyLogic.getData(false);             
            }
        });
        // Approve and oppose both forward the changed vote entity and row position to the same
        // update.
        listAdapter.setOnVoteItemLinstener(new MyReplyAdapter.OnVoteItemLinstener() {

            @Override
            public void onApprove(VoteItemEntity voteItemEntity, int position) {
                myReplyLogic.updateListData(voteItemEntity, position);
            }

            @Override
            public void onOppose(VoteItemEntity voteItemEntity, int position) {
                myReplyLogic.updateListData(voteItemEntity, position);
            }
	        
	    });
        scrollListView.getRefreshableView().setAdapter(listAdapter);
        scrollListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                myReplyLogic.onItemClick(pos);
            }
        });
	}
	
    /**
     * 初始化提示控件
     */
    private void initTipsView() {
        //列表为空提示
        dataTipsBusiness.setNullTips("蜜还没有回复过帖子哦~");
        //点击自动刷新
        dataTipsBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
                myReplyLogic.getData(true);
            }
        });
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != myReplyLogic) {
            myReplyLogic.onActivityResultLogic(requestCode, resultCode, data);
        }
    }
    
    /**
     * 移动到顶部
     */
    public void moveToTop() {
        if (null != scrollListView) {
            GmqUtil.listviewScrollToTop(scrollListView.getRefreshableView());
        }
    }

}
