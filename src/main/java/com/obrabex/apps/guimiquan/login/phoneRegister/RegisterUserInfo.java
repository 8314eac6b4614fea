/*
 * Carries one phone registration's values from PhonePasswdModel's caller to the request, with the
 * avatar as the only field set after construction.
 */
package com.obrabex.apps.guimiquan.login.phoneRegister;

public class RegisterUserInfo {
    private String _avatar;
    private String _nickName;
    private String _phone;
    private String _code;
    private String _passwd;
    private String _label;
    
    /**
     * Private, so every instance is built with the five registration fields.
     */
    private RegisterUserInfo() {}
    
    public RegisterUserInfo(String nickName, String phone, String code, String passwd, String label) {
        _nickName = nickName;
        _phone = phone;
        _code = code;
        _passwd = passwd;
        _label = label;
    }
    
    public String getNickName() {
        return _nickName;
    }
    
    public String getPhone() {
        return _phone;
    }
    
    public String getCode() {
        return _code;
    }
    
    public String getPasswd() {
        return _passwd;
    }
    
    public String getLabel() {
        return _label;
    }
    
    public String getAvatar () {
        return _avatar;
    }
    
    /**
     * Left null unless the caller attaches an uploaded avatar.
     */
    public void setAvatar (String avatar) {
        _avatar = avatar;
    }
}
