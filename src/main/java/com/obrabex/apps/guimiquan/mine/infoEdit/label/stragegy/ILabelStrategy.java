/*
 * Contract shared by the label strategies: getAllLabels fetches the labels on offer,
 * getDefaultLabel returns the list given at construction, and select saves a chosen list. Both
 * callbacks report failure as an int code, and SubmitCallback's success also carries a completion
 * rate.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 标签策略
 * 
 *
 */
public interface ILabelStrategy extends Serializable {
    
    /**
     * 获取标签列表
     */
    public void getAllLabels(Activity activity , Callback callback);
    
    public List<LabelEntity> getDefaultLabel();
    
    /**
     * 选中标签列表
     */
    public void select(Activity activity , List<LabelEntity> labelList,SubmitCallback callback);
    
    public interface Callback{
        public void onFail(int errCode);
        public void onSucc(List<LabelEntity> labelList);
    }
    
    public interface SubmitCallback{
        public void onFail(int errCode);
        public void onSucc(List<LabelEntity> labelList, int completeRate);
    }
}
