/*
 * Adds bottom paging with a loading footer to a plain list inside the pull-to-refresh base class.
 * Setting a refresh listener appends the footer and installs a last-item-visible listener. That
 * listener calls the refresh listener's onBottomAction unless a bottom load is already marked in
 * progress or the foot is disabled. The caller reports top and bottom results through the matching
 * success and failure methods. Those methods update the footer state, clear the loading flag
 * through onRefreshComplete, and decide from addSize whether paging continues.
 */
package com.obrabex.apps.guimiquan.lib.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.common.Alog;
import com.obrabex.apps.guimiquan.lib.scroll.internal.ScrollEmptyAccessor;
import com.obrabex.apps.guimiquan.lib.scroll.internal.ScrollLoadingLayoutVisibleFoot;
import com.obrabex.libs.common.util.SwitchLogger;

public class ScrollListView extends ScrollAdapterViewBase<ListView> {

	/**
	 * Null until setOnRefreshListener runs. The result handlers and the foot visibility methods
	 * dereference it without a check, so a listener must be set before they are called.
	 */
	private ScrollLoadingLayoutVisibleFoot footerLayout;
	/**
	 * Guards against duplicate bottom requests. Both the paging listener and onBottomAction set
	 * it; result handlers and onRefreshComplete clear it.
	 */
	private boolean bottomIsLoading = false;
	private OnRefreshListener onRefreshListener;
	private boolean disableFoot = false;
        private boolean disableHead = false;

	public ScrollListView(Context context) {
		super(context);
		setDisableScrollingWhileRefreshing(false);
	}

    public ScrollListView(Context context, int mode) {
        super(context, mode);
        setDisableScrollingWhileRefreshing(false);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
    }

    /**
     * Blocks the paging listener from raising requests and, if the footer exists, shows its
     * complete state. It is cleared by enableFoot, which onTopActionSuccess also calls.
     */
    public void disableFoot(boolean cleanData){
    	disableFoot = true;
        if(footerLayout != null){
            footerLayout.onComplete();
        }
    }

    public void disableHead(boolean cleanData){
        super.disableHead(cleanData);
        disableHead = true;
    }

    public void enableFoot(){
    	disableFoot = false;
    }

    /**
     * Removes the footer only when the list has footers and ours was created. A failure during
     * removal is logged rather than thrown.
     */
    public void setNoFoot(){
        if(getRefreshableView().getFooterViewsCount() > 0 && footerLayout != null){
        	try{
        		getRefreshableView().removeFooterView(footerLayout.getView());
        	}catch(Exception e){
        		SwitchLogger.e(e);
        	}
        }
    }

    public void setNoDataString(String text){
        if(footerLayout != null){
            footerLayout.setCompleteLabel(text);
        }
    }

    /**
     * Safe to cast: createRefreshableView only ever returns InternalListView, which widens
     * getContextMenuInfo to public.
     */
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}

    protected final ListView createRefreshableView(Context context,
                                                   AttributeSet attrs) {
        final ListView lv;
        lv = new InternalListView(context, attrs);

        lv.setId(android.R.id.list);
        return lv;
    }

    /**
     * Each call creates a new footer and adds it to the list, with the field pointing at the
     * newest one. The paging listener is installed only after the refresh listener is stored.
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener){
        super.setOnRefreshListener(onRefreshListener);
        footerLayout = new ScrollLoadingLayoutVisibleFoot(getContext());
        getRefreshableView().addFooterView(footerLayout.getView());

        this.onRefreshListener = onRefreshListener;

        setLastItemVisibleListener();
    }

    public void onRefreshComplete(){
    	bottomIsLoading = false;
        super.onRefreshComplete();
    }

    public ScrollLoadingLayoutVisibleFoot getVisibleFooterLayout(){
        return footerLayout;
    }

    /**
     * Does nothing if a last-item listener is already set. The installed listener sets
     * bottomIsLoading before notifying, so repeated end-of-list callbacks during one load are
     * ignored.
     */
    public void setLastItemVisibleListener(){
        if(getOnLastItemVisibleListener() == null){
            setOnLastItemVisibleListener(new OnLastItemVisibleListener(){
                public void onLastItemVisible(){
                    Alog.logScroll("onLastItemVisible");
                    if(bottomIsLoading || disableFoot){
                        return;
                    }

                    bottomIsLoading = true;
                    if(onRefreshListener != null){
                        onRefreshListener.onBottomAction();
                    }
                }
            });
        }
    }

    /**
     * Leaves the list with no last-item listener, so paging stops until it is reinstalled.
     */
    public void removeLastItemVisibleListener(){
        setOnLastItemVisibleListener(null);
        reset();
    }

    /**
     * Stops paging and empties the footer for the duration of the pull-down refresh.
     */
    public void onTopAction() {
        Alog.logScroll("onTopAction()");
        removeLastItemVisibleListener();

        footerLayout.setNullFoot();
    }

    /**
     * Example: addSize 0 puts the footer in complete and keeps paging off. addSize 15 shows
     * loading and reinstalls the paging listener so the next page can be fetched.
     */
    public void onTopActionSuccess(int addSize){
        Alog.logScroll("onTopActionSuccess()");
        enableHead();
        enableFoot();

        if (addSize < 1) {
            footerLayout.onComplete();
            removeLastItemVisibleListener();
            Alog.logScroll("onComplete()");
        } else {
            footerLayout.onLoading();
            setLastItemVisibleListener();
        }

        onRefreshComplete();
    }

    /**
     * Restores paging after a failed refresh but keeps the footer empty rather than showing a
     * failure.
     */
    public void onTopActionFailed(){
        Alog.logScroll("onTopActionFailed()");
        setLastItemVisibleListener();
        enableHead();
        footerLayout.setNullFoot();
        onRefreshComplete();
    }

    /**
     * Marks the bottom load in progress here as well, so a caller starting it directly also blocks
     * the paging listener.
     */
    public void onBottomAction() {
        Alog.logScroll("onBottomAction()");
        footerLayout.onLoading();
        bottomIsLoading = true;
    }

    /**
     * A count below 1 means no more data: the footer shows complete and paging is removed.
     * Otherwise the footer stays in loading for the next page.
     */
    public void onBottomActionSuccess(int addSize) {
        Alog.logScroll("onBottomActionSuccess() addSize:" + addSize);
        bottomIsLoading = false;
        if (addSize < 1) {
            footerLayout.onComplete();
            removeLastItemVisibleListener();
            Alog.logScroll("onComplete()");
        } else {
            reset();
            footerLayout.onLoading();
        }
        onRefreshComplete();
    }

    /**
     * Keeps the paging listener installed, so the user can trigger another attempt by reaching the
     * end again.
     */
    public void onBottomActionFailed(){
        Alog.logScroll("onBottomActionFailed()");
        bottomIsLoading = false;
        footerLayout.onFailed();
        onRefreshComplete();
    }

    public void lockPullDownUntilRequestBack(){
        disableHead(true);
    }

    /**
     * Both methods delegate straight to the footer and require it to exist.
     */
    public void setiInVisibleFootView(){
        footerLayout.setNullFoot();
    }
 
    public void setGoneFoot(){
    	footerLayout.setGoneFoot();
    }
    
    protected int setMode() {
        return 1;
    }

    /**
     * Sends setEmptyView to the outer view, while setEmptyViewInternal uses ListView's own
     * handling, keeping the two routes from recursing.
     */
    class InternalListView extends ListView implements ScrollEmptyAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			ScrollListView.this.setEmptyView(emptyView);

		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);			
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}
	}


}
