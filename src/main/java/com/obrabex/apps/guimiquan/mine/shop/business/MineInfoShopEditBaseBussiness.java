/*
 * Holds the name, phone, QQ and description that callers set before submit, and declares the
 * checking and submit steps that each concrete subclass supplies, with results reported through
 * SubmitCB.
 */
package com.obrabex.apps.guimiquan.mine.shop.business;

public abstract class MineInfoShopEditBaseBussiness {
    protected String _name;
    protected String _phone;
    protected String _qq;
    protected String _words;
    
    public void setName(String name) {
        _name = name;
    }

    public void setPhone(String phone) {
        _phone = phone;
    }

    public void setQQ(String qq) {
        _qq = qq;
    }

    public void setWords(String words) {
        _words = words;
    }
    
    public abstract void submit(final SubmitCB callback);
    protected abstract boolean judgeParams();
    protected abstract boolean judgeName();
    protected abstract boolean judgePhone();
    protected abstract boolean judgeQQ();
    protected abstract boolean judgeWords();
    
    /**
     * In both subclasses here, onCancel and onNullChange mean that submit sent no request.
     */
    public interface SubmitCB {
        void onSucc();
        void onFail(int status);
        void onCancel();
        void onNullChange();
    }
}
