/*
 * Shared contract: edit starts editing, and finishEdit receives the resulting activity result.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.editor;

import android.content.Intent;

public interface InfoEditor<T> {
	public void edit(T curData);
	public void finishEdit(int requestCode, int resultCode, Intent data);
}
