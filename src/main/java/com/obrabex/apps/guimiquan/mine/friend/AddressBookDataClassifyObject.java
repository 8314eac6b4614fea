/*
 * Adapts one address-book entry to the string classifier's object interface. It gives the
 * classifier the text to sort and filter by, and hands back the wrapped entry afterwards.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.util.StringClassifier;
import com.obrabex.libs.addressBook.AddressBookData;

class AddressBookDataClassifyObject implements StringClassifier.ClassifyObject {
    // 分类用
    private AddressBookData _addressData = null;

    public AddressBookDataClassifyObject(AddressBookData addressData){
        this._addressData = addressData;
    }

    public AddressBookData getAddressBookData(){
        return this._addressData;
    }

    @Override
    public String getFilterString() {
        // 如果有暱称就用暱称，没暱称就用通讯录里的名字
        return TextUtils.isEmpty(_addressData.getRemarkName()) ? _addressData.getName() : _addressData.getRemarkName();
    }

}
