/*
 * Puts a list with pinned section headers inside the pull-to-refresh base class and adds
 * footer-driven paging to it. setOnRefreshListener appends a loading footer and installs a
 * last-item listener that asks the refresh listener for more data. It does so only when no bottom
 * load is in flight and the foot is enabled. Callers feed top and bottom results back through the
 * success and failure methods. Those methods set the footer's state and keep or drop the paging
 * listener depending on whether addSize was positive.
 */
package com.obrabex.apps.guimiquan.lib.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import com.obrabex.apps.guimiquan.common.Alog;
import com.obrabex.apps.guimiquan.find.postranking.pinnedheaderlistview.PinnedHeaderListView;
import com.obrabex.apps.guimiquan.lib.scroll.internal.ScrollEmptyAccessor;
import com.obrabex.apps.guimiquan.lib.scroll.internal.ScrollLoadingLayoutVisibleFoot;

public class ScrollPinnedHeaderListView extends ScrollAdapterViewBase<PinnedHeaderListView> {

    /**
     * Exists only after setOnRefreshListener. Only disableFoot and setNoDataString tolerate it
     * being null.
     */
    private ScrollLoadingLayoutVisibleFoot footerLayout;
    /**
     * True from the moment a bottom request is raised until a result handler or onRefreshComplete
     * runs. While true, the paging listener ignores end-of-list callbacks.
     */
    private boolean bottomIsLoading = false;
    private OnRefreshListener onRefreshListener;
    private boolean disableFoot = false;
    private boolean disableHead = false;

    public ScrollPinnedHeaderListView(Context context) {
        super(context);
        setDisableScrollingWhileRefreshing(false);
    }

    public ScrollPinnedHeaderListView(Context context, int mode) {
        super(context, mode);
        setDisableScrollingWhileRefreshing(false);
    }

    public ScrollPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
    }

    /**
     * Prevents further bottom requests and, if a footer exists, shows it as complete.
     * onTopActionSuccess re-enables the foot.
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

    public void setNoDataString(String text){
        if(footerLayout != null){
            footerLayout.setCompleteLabel(text);
        }
    }

    /**
     * The cast is valid since createRefreshableView always creates InternalListView, which exposes
     * the context menu info publicly.
     */
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return ((InternalListView) getRefreshableView()).getContextMenuInfo();
    }

    protected final PinnedHeaderListView createRefreshableView(Context context, AttributeSet attrs) {
        final PinnedHeaderListView lv;
        lv = new InternalListView(context, attrs);

        lv.setId(android.R.id.list);
        return lv;
    }

    /**
     * A new footer is appended on every call, and only the most recent is kept in the field. The
     * refresh listener is stored before the paging listener is installed.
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
     * Keeps any existing last-item listener. For example, two callbacks during one load trigger a
     * single onBottomAction, because the first sets the flag.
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
     * Paging stays off until a later call to setLastItemVisibleListener.
     */
    public void removeLastItemVisibleListener(){
        setOnLastItemVisibleListener(null);
        reset();
    }

    /**
     * Turns off paging and hides the footer content while the top refresh runs.
     */
    public void onTopAction() {
        Alog.logScroll("onTopAction()");
        removeLastItemVisibleListener();

        footerLayout.setNullFoot();
    }

    /**
     * A zero count leaves the footer complete and paging off. A count of 10 shows loading and
     * reinstalls the paging listener.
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
     * Reinstates paging but leaves the footer empty.
     */
    public void onTopActionFailed(){
        Alog.logScroll("onTopActionFailed()");
        setLastItemVisibleListener();
        enableHead();
        footerLayout.setNullFoot();
        onRefreshComplete();
    }

    /**
     * Also sets the loading flag, so the paging listener stays quiet while this load runs.
     */
    public void onBottomAction() {
        Alog.logScroll("onBottomAction()");
        footerLayout.onLoading();
        bottomIsLoading = true;
    }

    /**
     * Below 1 ends paging with a complete footer. A positive count keeps the listener and the
     * loading footer.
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
     * The listener stays in place, so reaching the end again retries the load.
     */
    public void onBottomActionFailed(){
        Alog.logScroll("onBottomActionFailed()");
        bottomIsLoading = false;
        footerLayout.onFailed();
        onRefreshComplete();
    }

    protected int setMode() {
        return 1;
    }

    /**
     * setEmptyView forwards to the outer view, and setEmptyViewInternal reaches the pinned list's
     * own implementation, so neither calls back into the other.
     */
    class InternalListView extends PinnedHeaderListView implements ScrollEmptyAccessor {

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            ScrollPinnedHeaderListView.this.setEmptyView(emptyView);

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
