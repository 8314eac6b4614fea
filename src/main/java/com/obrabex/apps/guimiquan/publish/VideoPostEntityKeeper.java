/*
 * Keeps a single VideoPostEntity in the app-private file videoEntity using Java serialization.
 * save overwrites the file. get reads the entity and then deletes the file, so a second call
 * returns null; a missing file or any failure is only logged and also yields null.
 */
package com.obrabex.apps.guimiquan.publish;

import android.app.Activity;
import android.content.Context;

import com.obrabex.apps.guimiquan.video.VideoPostEntity;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class VideoPostEntityKeeper {

	public static void save(Activity context, VideoPostEntity entity) {
		try {
			FileOutputStream fos = context.openFileOutput("videoEntity", Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);  
			os.writeObject(entity); 
			os.close();
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
	}

	public static VideoPostEntity get(Activity context) {
		VideoPostEntity entity = null;
		try {
			FileInputStream fis = context.openFileInput("videoEntity");  
			ObjectInputStream is = new ObjectInputStream(fis);
			entity = (VideoPostEntity) is.readObject();  
			is.close();
			
			// The file is deleted only after a successful read; if the read fails, the exception
			// skips this call and the file stays in place.
			clean(context);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}

		return entity;
	}

	public static void clean(Activity context) {
		File filesDir = context.getFilesDir();
		File videoEntityFile = new File(filesDir, "videoEntity");
		// The result of delete is ignored, so a missing file is not an error.
		videoEntityFile.delete();
	}

}
