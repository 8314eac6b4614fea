/*
 * Parses the vote thread list with the base CommonItemModel parser, then clears the location data
 * of each post entry before returning the same list.
 */
package com.obrabex.apps.guimiquan.find.vote;

import com.obrabex.apps.guimiquan.commonitem.CommonItemModel;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteAreaModel extends CommonItemModel {

	public VoteAreaModel(String url, Map<String, String> paraSet) {
		super(url, paraSet);
	}
	
	@Override
	protected List<BaseItemEntity> doParseFunction(JSONObject jsonObject) throws JSONException {
		List<BaseItemEntity> baseItemEntityList = super.doParseFunction(jsonObject);
		
		// Only PostItemBaseEntity entries change; other entity types pass through as they are, and
		// an empty list comes back empty.
		for (BaseItemEntity baseItemEntity : baseItemEntityList) {
			if (baseItemEntity instanceof PostItemBaseEntity) {
				PostItemBaseEntity postItemBaseEntity = (PostItemBaseEntity) baseItemEntity;
				postItemBaseEntity.setLocationEntity(null);
			}
		}
		
		return baseItemEntityList;
	}
}
