/*
 * Lists posts from the thread list endpoint in the shared list fragment, with setData fixing the
 * request code and endpoint before the base setup runs. initData shows cached entries and then
 * starts a refresh. Taps open a text post's detail screen under request code 14. The returned post
 * then either removes its entry or copies its reply count into the list. Long presses open a
 * dialog that can reload the list.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.mine.myCollection.RefreshListener;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeChecker;

import java.util.HashMap;
import java.util.Map;

public class MySpeechMainTab1Fragment extends CommonItemFragment {

    private MySpeechPostAdapter postAdapter;
    private int requestCode;
    private SharePopupWindow popupWindow;

    @Override
    protected void setData(Bundle savedInstanceState) {

        // This must match the check in returnMainEntity: detail results arrive with this code, and
        // results with other codes are ignored.
        requestCode = 14;

        String php = "/mobi/v6/my/thread_list.json";
        Map<String, String> params = new HashMap<String, String>();
        // Taken from the current account's uid, and set before super.setData runs.
        deadListNameAdd = new LoginBusiness(this.getActivity()).getAccount().getUid();

        super.setData(requestCode, php, params);

        popupWindow = new SharePopupWindow(getActivity(), null, "2", "v190_postShare");
    }
    
    @Override
    protected void initData() {
    	
    	// The pull-down lock is set before the base init, and cached entries are shown before
    	// dataRefresh asks for fresh data.
    	lockFistPullDown();
    	
    	super.initData();
    	
    	showCache();
    	
    	dataRefresh();
    	
    	showRefreshView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen sends the post back under the "postEntity" key. Every result is also
        // passed to the share popup.
        returnMainEntity(requestCode, resultCode, data, "postEntity");
        if (popupWindow != null) {
            popupWindow.qzoneCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void returnMainEntity(int requestCode, int resultCode, Intent data, final String key) {
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode && data != null) {
            BaseItemEntity returnEntity = (BaseItemEntity)data.getSerializableExtra(key);
            // A result without a text post carries nothing this list can update.
            if (null == returnEntity || !(returnEntity instanceof TextItemEntity)) {
                return;
            }
            TextItemEntity postItemEntity = (TextItemEntity)returnEntity;
            boolean isDelete = data.getBooleanExtra("deleteEntity", false);
            // Entries are matched by post id. The loop breaks at the first match, so removing at i
            // cannot skip a later entry.
            for (int i = 0; i < dataList.size(); ++i) {
                BaseItemEntity baseItemEntity = dataList.get(i);
                // The first entry that is not a text post ends the whole update, so no later entry
                // is checked.
                if (!(baseItemEntity instanceof TextItemEntity)) {
                    return;
                }
                TextItemEntity pojo = (TextItemEntity)baseItemEntity;
                if (pojo.getId().equals(postItemEntity.getId())) {
                    if (isDelete) {
                        dataList.remove(i);
                    } else {
                        // Only the reply count is copied from the returned post.
                        pojo.getStatusEntity().setReplyTimes(postItemEntity.getStatusEntity().getReplyTimes());
                    }
                    if (null != listView) {
                        refresh();
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void setAdapter(BaseAdapter unuse) {

        // The passed adapter is ignored; this one is built over the fragment's own data list.
        postAdapter = new MySpeechPostAdapter(this.getActivity(), getDataList());
        super.setAdapter(postAdapter);
    }

    @Override
    protected void setOnItemClickListener(AdapterView.OnItemClickListener unuse) {

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as a list index, with no header offset.
                // Out-of-range taps do nothing.
                if (position < 0 || position >= dataList.size()) {
                    return;
                }

                PostItemBaseEntity itemEntity = (PostItemBaseEntity) getDataList().get(position);

                // Any nonzero deleted flag stops the tap with a tip.
                if (itemEntity.isDeleted()!=0) {
                    GmqTip.showAndCoverIfNeed(getActivity(), "帖子已經被刪除哦");
                    return;
                }

                if (!(itemEntity instanceof TextItemEntity)) {
                    GmqUpgradeChecker.getInstance().check(getActivity());
                    return;
                }
                
                Intent intent = new Intent(getActivity(), GmsDetailActivity.class);
                Bundle bundle = new Bundle();
                // The post id goes in as a String under "postId", and the result comes back with
                // request code 14.
                bundle.putString("postId", itemEntity.getId());
                intent.putExtras(bundle);
                getActivity().startActivityForResult(intent, requestCode);
            }
        };

        super.setOnItemClickListener(onItemClickListener);
    }


    @Override
    protected void setOnItemLongListener(AdapterView.OnItemLongClickListener unuse) {

        // Given to the long-press dialog so that it can reload the list.
        final RefreshListener refreshListener = new RefreshListener() {
            @Override
            public void onRefresh() {
                dataRefresh();
            }
        };

        AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the end returns false, so the long press is not consumed.
                if (position >= getDataList().size()) {
                    return false;
                }
                MySpeechPostDialog dialog = new MySpeechPostDialog(getActivity(), getDataList().get(position), refreshListener, popupWindow);
                dialog.show();
                return true;
            }

        };
        super.setOnItemLongListener(onItemLongClickListener);
    }


    @Override
    protected void setBackLayout(CommonLoadingBackBase unuse, boolean hideListView) {
        CommonLoadingBackDefault backLayoutDef = new CommonLoadingBackDefault(getActivity(),
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // A tap on the fallback layout retries loading.
                        dataRefresh();
                    }
                });

        String tip = getString(R.string.tips_mine_post_null) + "\n";
        backLayoutDef.setNullTipsShow(tip, null, null);

        // true is passed as hideListView while this fallback layout is set.
        super.setBackLayout(backLayoutDef, true);
    }
}
