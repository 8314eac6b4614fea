/*
 * Contract for a Qzone share payload: serializable, and it supplies the request bundle.
 */
package com.obrabex.libs.qq.shareQzone;

import android.os.Bundle;

import java.io.Serializable;

public interface IQzoneShareEntity extends Serializable {
    Bundle getData();
}
