/*
 * Holds the outcome of an account step: two flags (isFirst, isBindPhone) and the uid, auth and
 * pauth strings. All five are set only through the public constructor and read through getters;
 * there are no setters, so changing a value means building a new instance.
 */
package com.obrabex.apps.guimiquan.login.bindPhone;

public class BindPhoneAccountEntity {
    
    private boolean isFirst;
    private boolean isBindPhone;
    private String _uid;
    private String _auth;
    private String _pauth;
    
    @SuppressWarnings("unused")
    private BindPhoneAccountEntity(){}
    
    public BindPhoneAccountEntity(boolean isFirst, boolean isBindPhone, String uid, String auth, String pauth){
        this.isFirst = isFirst;
        this.isBindPhone = isBindPhone;
        _uid = uid;
        _auth = auth;
        _pauth = pauth;
    }
    
    public boolean isFirst() {
        return isFirst;
    }

    public boolean isBindPhone() {
        return isBindPhone;
    }

    public String get_uid() {
        return _uid;
    }

    public String get_auth() {
        return _auth;
    }
    
    public String get_pauth() {
        return _pauth;
    }
}
