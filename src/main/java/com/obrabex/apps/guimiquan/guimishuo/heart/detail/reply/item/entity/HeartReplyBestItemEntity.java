package com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity;

/**
 * 精选item对应的对象，占位用
 */
public class HeartReplyBestItemEntity implements IHeartReplyItemEntity {

}
