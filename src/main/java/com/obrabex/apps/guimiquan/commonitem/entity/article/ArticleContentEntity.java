/*
 * Marker type letting one serializable list hold an article's text and image pieces.
 */
package com.obrabex.apps.guimiquan.commonitem.entity.article;

import java.io.Serializable;

public interface ArticleContentEntity extends Serializable{
}
