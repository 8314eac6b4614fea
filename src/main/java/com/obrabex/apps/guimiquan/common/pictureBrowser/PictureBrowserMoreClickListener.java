/*
 * Callback receiving a picture's data entity plus its compressed and original files.
 */
package com.obrabex.apps.guimiquan.common.pictureBrowser;

import java.io.File;

public interface PictureBrowserMoreClickListener {
	public void onClick(PictureBrowserDataEntity entity, File compressFile, File originalFile);
}
