package com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief 标签选择业务策略
 */
public interface ILabelStragegy extends Serializable {
    /**
     * Results come back through this callback. onSucc receives the full label list, which may be
     * null.
     */
    interface Callback {
        /**
         * @param labelList 全部标签列表
         */
        void onSucc(List<LabelEntity> labelList);

        void onFail(int ret);
    }

    /**
     * @brief 获取标题
     * @return string
     */
    public String getTitle();

    /**
     * @brief 获取标签
     * @param activity
     * @param callback
     */
    public void getAllLabels(Activity activity, Callback callback);

    /**
     * @brief 获取已经选好的默认标签列表
     * @return
     */
    public List<LabelEntity> getDefaultLabel();

    /**
     * @brief 标签选择页是否可忽略
     * @return true 可以按后退键，跳过
     * false 按后退键不起作用
     */
    public boolean getIgnorable();

    /**
     * @brief 获取标签已选中的资源id
     * @return
     */
    public int getSelectedResourceId();

    /**
     * @brief 选择好标签后的处理
     * @param activity
     * @param labelList 选择后的标签列表
     */
    public void selecte(Activity activity, ArrayList<LabelEntity> labelList);

}
