/*
 * Integer codes shared by the collection lists: the TYPE_ group tags the kind of a collected item,
 * the POST_DEL_ group tells who deleted a post.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

/**
 * 我的收藏中的成员列表类型描述类
 *
 */
public class MyCollectionType {
	public static final int TYPE_POST 			    =  0;  // 主题 	
	public static final int TYPE_HERAT_HOLE 		=  1;  // 树洞	
	public static final int TYPE_BEAUTY             =  2;  // 靓肤堂
	public static final int TYPE_HAIR_STYLE         =  3;  // 靓发屋
			
	public static final int POST_DEL_BY_ADMIN		=  1;  // 该主题已被管理员删除 
	public static final int POST_DEL_BY_OWNER		=  2;  // 该主题已被原作者删除 
	public static final int POST_DEL_BY_TOPIC_OWNER	=  3;  // 该主题已被话题所有者删除 
}
