/*
 * Adds paging at the bottom to the pull-to-refresh base class for a grid that supports header and
 * footer views. Once a refresh listener is set, a loading footer is appended to the grid and a
 * last-item-visible listener asks that listener for the next page. The bottomIsLoading and
 * disableFoot flags gate that listener, so one bottom request is raised until a result handler or
 * onRefreshComplete clears the flag. Callers report results through the onTopAction and
 * onBottomAction families, which switch the footer between loading, complete, failed and empty
 * states and install or remove the last-item listener. An addSize below 1 marks the end of the
 * data.
 */
package com.obrabex.apps.guimiquan.lib.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import com.obrabex.apps.guimiquan.common.Alog;
import com.obrabex.apps.guimiquan.lib.scroll.internal.ScrollEmptyAccessor;
import com.obrabex.apps.guimiquan.lib.scroll.internal.ScrollLoadingLayoutVisibleFoot;
import com.obrabex.apps.guimiquan.view.GridViewWithHeaderAndFooter;
import com.obrabex.libs.common.util.SwitchLogger;

public class ScrollGridView extends ScrollAdapterViewBase<GridViewWithHeaderAndFooter> {

    /**
     * Created only in setOnRefreshListener, so it is null until then. disableFoot, setNoFoot and
     * setNoDataString check for null; the top and bottom handlers use it directly, so they need a
     * listener set first.
     */
    private ScrollLoadingLayoutVisibleFoot footerLayout;
    /**
     * Set by the paging listener when it raises a bottom request. Cleared by onRefreshComplete and
     * the bottom result handlers, so the next scroll to the end can raise another request.
     */
    private boolean bottomIsLoading = false;
    private OnRefreshListener onRefreshListener;
    private boolean disableFoot = false;
    private boolean disableHead = false;

    public ScrollGridView(Context context) {
        super(context);

        setDisableScrollingWhileRefreshing(false);
    }

    public ScrollGridView(Context context, int mode) {
        super(context, mode);
        setDisableScrollingWhileRefreshing(false);
    }

    public ScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
    }

    /**
     * While the flag is true, the paging listener returns without raising a request. A footer that
     * already exists switches to its complete state. The flag stays set until enableFoot or
     * onTopActionSuccess runs.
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
     * Detaches the footer only when the grid reports at least one footer and ours was created. Any
     * exception from removal is logged and swallowed, so the caller carries on.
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
     * The cast holds because createRefreshableView always builds an InternalListView, whose
     * override makes the normally protected getContextMenuInfo public.
     */
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return ((InternalListView) getRefreshableView()).getContextMenuInfo();
    }

    @Override
    protected final GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
        final GridViewWithHeaderAndFooter gridView;
        gridView = new InternalListView(context, attrs);

        gridView.setId(android.R.id.list);
        return gridView;
    }

    /**
     * Builds a fresh footer on each call and appends it to the grid; the field tracks only the
     * latest one. The paging listener is installed after the listener field is stored, so its
     * first callback can reach it.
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
     * Installs the paging listener only when none is present, so repeated calls keep the existing
     * one. Example: two last-item callbacks in a row yield one onBottomAction, because the first
     * sets bottomIsLoading and the second returns early.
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
     * With the listener cleared, scrolling to the end raises nothing until
     * setLastItemVisibleListener runs again.
     */
    public void removeLastItemVisibleListener(){
        setOnLastItemVisibleListener(null);
        reset();
    }



    /**
     * Paging is switched off and the footer emptied while a top refresh runs, so no bottom request
     * can overlap it.
     */
    public void onTopAction() {
        Alog.logScroll("onTopAction()");
        removeLastItemVisibleListener();

        footerLayout.setNullFoot();
    }

    /**
     * addSize is the number of items the refresh returned. With 0, the footer shows complete and
     * paging stays off. With 20, the footer shows loading and the paging listener is put back for
     * the next page.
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
     * Puts back the paging listener removed by onTopAction but leaves the footer empty;
     * disableFoot is left as it was.
     */
    public void onTopActionFailed(){
        Alog.logScroll("onTopActionFailed()");
        setLastItemVisibleListener();
        enableHead();
        footerLayout.setNullFoot();
        onRefreshComplete();
    }

    /**
     * Only changes the footer to loading. In this class bottomIsLoading is set by the paging
     * listener, not here.
     */
    public void onBottomAction() {
        Alog.logScroll("onBottomAction()");
        footerLayout.onLoading();
    }

    /**
     * With addSize 0, the footer shows complete and the paging listener is removed, so no more
     * pages are requested. With a positive count, the listener stays and the footer keeps loading
     * for the next scroll to the end.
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
     * The paging listener is kept, so once the flag is cleared here, scrolling to the end again
     * retries the request.
     */
    public void onBottomActionFailed(){
        Alog.logScroll("onBottomActionFailed()");
        bottomIsLoading = false;
        footerLayout.onFailed();
        onRefreshComplete();
    }

    /**
     * The head stays locked until onTopActionSuccess or onTopActionFailed calls enableHead.
     */
    public void lockPullDownUntilRequestBack(){
        disableHead(true);
    }

    public void setInVisibleFootView(){
        footerLayout.setNullFoot();
    }

    protected int setMode() {
        return 1;
    }

    /**
     * setEmptyView is redirected to the outer view. setEmptyViewInternal reaches the grid's own
     * implementation, so the two paths stay separate and do not call back into each other.
     */
    class InternalListView extends GridViewWithHeaderAndFooter implements ScrollEmptyAccessor {

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            ScrollGridView.this.setEmptyView(emptyView);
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
