/*
 * Implements the record page's display states. Loading, empty and error hide the list, while the
 * data state shows it, and each state is also passed to an optional tips view. Until
 * setPageDataTipsViewBusiness supplies that view, only the list's visibility changes.
 */
package com.obrabex.apps.guimiquan.homeinfo.record;

import android.view.View;

import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.homeinfo.IPageDataTipsLogic;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;

public class RecordPageDataTipsLogic implements IPageDataTipsLogic {

    private ScrollListView listView;
    
    
    /**
     * Null until set; every state method checks it, so calls made before it is set are allowed.
     */
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    
    public RecordPageDataTipsLogic(ScrollListView listView ) {
        this.listView = listView;
    }
    
    @Override
    public void showNull() {
        listView.setVisibility(View.GONE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showNull();
        }

    }

    @Override
    public void showError() {
        listView.setVisibility(View.GONE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showError();
        }

    }

    @Override
    public void showLoading() {
        listView.setVisibility(View.GONE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showLoading();
        }

    }

    /**
     * The only state that makes the list visible, and it hides the tips view.
     */
    @Override
    public void showDataView() {
        listView.setVisibility(View.VISIBLE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.hide();
        }

    }

    @Override
    public void setPageDataTipsViewBusiness(PageDataTipsViewBusiness pageDataTipsViewBusiness) {
        this.pageDataTipsViewBusiness = pageDataTipsViewBusiness;
    }

}
