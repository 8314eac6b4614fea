package com.obrabex.apps.guimiquan.homeinfo;

import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;

/**
 * 业务逻辑接口
 */
public interface IPageDataTipsLogic {
    /**
     * 设置提示框控制器
     * @param pageDataTipsViewBusiness 提示框控制器
     */
    public void setPageDataTipsViewBusiness(PageDataTipsViewBusiness pageDataTipsViewBusiness);
    /**
     * 显示错误提示框
     */
    public void showError();
    /**
     * 显示无数据提示框
     */
    public void showNull();
    /**
     * 隐藏所有提示框,显示数据
     */
    public void showDataView();
    /**
     * 显示加载框
     */
    public void showLoading();
    
}
