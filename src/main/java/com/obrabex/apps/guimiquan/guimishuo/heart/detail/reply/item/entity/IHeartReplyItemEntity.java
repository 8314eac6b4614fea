package com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity;

/**
 * 回复ENTITY接口
 */
public interface IHeartReplyItemEntity {

}
