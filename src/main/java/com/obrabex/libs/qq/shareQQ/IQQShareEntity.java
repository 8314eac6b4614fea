/*
 * Contract for a QQ share payload: serializable, and it supplies the request bundle.
 */
package com.obrabex.libs.qq.shareQQ;

import android.os.Bundle;

import java.io.Serializable;

public interface IQQShareEntity extends Serializable {
    Bundle getData();
}
