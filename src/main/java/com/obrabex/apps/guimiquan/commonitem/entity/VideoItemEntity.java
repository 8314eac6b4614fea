/*
 * Adds a VideoEntity to a text post item. copy runs the text and base copy first, then takes the
 * video reference only when the source is also a VideoItemEntity.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

public class VideoItemEntity extends TextItemEntity  {

	private static final long serialVersionUID = 1L;
	
	private VideoEntity video;

	public VideoItemEntity(String id) {
		super(id);
	}
	
	public VideoEntity getVideo() {
		return video;
	}

	public void setVideo(VideoEntity video) {
		this.video = video;
	}

	@Override
	public void copy(PostItemBaseEntity entity) {
		super.copy(entity);
		if(entity instanceof VideoItemEntity){
			VideoItemEntity videoItemEntity =  (VideoItemEntity)entity;
			this.video = videoItemEntity.video;
		}
	}
}
