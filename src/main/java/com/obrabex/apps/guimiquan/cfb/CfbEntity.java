/*
 * Read-only holder for the three strings that the config request returns (system id, signed data
 * and encrypted data). getUserInfo forwards them to the page as sysId, rsaValue and encValue.
 */
package com.obrabex.apps.guimiquan.cfb;

public class CfbEntity {
    
    private String _systemId;
    private String _signedData;
    private String _encryptData;
    
    public CfbEntity(String systemId, String signedData, String encryptData) {
        _systemId = systemId;
        _signedData = signedData;
        _encryptData = encryptData;
    }
    
    public String getSystemId() {
        return _systemId;
    }
    
    public String getSignedData() {
        return _signedData;
    }
    
    public String getEncryptData() {
        return _encryptData;
    }

}
