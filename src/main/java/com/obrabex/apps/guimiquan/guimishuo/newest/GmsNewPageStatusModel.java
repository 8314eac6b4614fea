/*
 * Keeps one post in a static field that finished publishing while the newest list was refreshing;
 * the fragment inserts it afterwards and clears it.
 */
package com.obrabex.apps.guimiquan.guimishuo.newest;

import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;

public class GmsNewPageStatusModel {
	public static PostItemBaseEntity myPostItemEntity = null;
	
	public static boolean hasMyPostItemEntity() {
		return myPostItemEntity != null;
	}

	public static PostItemBaseEntity getMyPostItemEntity() {
		return myPostItemEntity;
	}

	public static void setMyPostItemEntity(PostItemBaseEntity postItemBaseEntity) {
		myPostItemEntity = postItemBaseEntity;
	}
	
	
}
