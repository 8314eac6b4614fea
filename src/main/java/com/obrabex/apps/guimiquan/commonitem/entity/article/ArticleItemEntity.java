/*
 * Article post item that keeps a title and an ordered list of text and image pieces. Setting the
 * content list also rebuilds the inherited image list, so code that reads only images sees the
 * article's pictures. Setting the title pushes it into the inherited content through setContent.
 * The static helpers pick the first text or first image piece from any content list.
 */
package com.obrabex.apps.guimiquan.commonitem.entity.article;

import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.customText.render.ITextRender;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;

import java.util.List;

public class ArticleItemEntity extends TextItemEntity{

    private static final long serialVersionUID = 2L;

    private String title;
    private List<ArticleContentEntity> contentEntityList;
    /**
     * Transient, so it is not serialized; getTitleEntity rebuilds it on demand after
     * deserialization.
     */
    private transient  TextEntity textEntity;
    private List<ITextRender> renderList;
    
    public ArticleItemEntity(String id){
        super(id);
    }
    
    public List<ArticleContentEntity> getContentEntityList(){
        return contentEntityList;
    }
    
    /**
     * Stores the list as given and then clears and refills the inherited image list with every
     * ArticleImgEntity in list order. Text pieces are left out, so a list holding only text leaves
     * the image list empty.
     */
    public void setContentEntityList(List<ArticleContentEntity> list){
        contentEntityList = list;
        //replace imgEntity
        imgEntitys.clear();
        for(ArticleContentEntity entity : list){
            if(entity instanceof ArticleImgEntity){
                imgEntitys.add((PostImgEntity)entity);
            }
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * Also forwards the title and the current render list to the parent's content, so the title
     * doubles as the item's text content.
     */
    public void setTitle(String title) {
        this.title = title;
        setContent(title, renderList);
    }
    
    /**
     * Scans in order and returns the first text piece, or null when there is none, including for
     * an empty list.
     */
    public static ArticleStringEntity getFirstStringContent(List<ArticleContentEntity> entityList){
        for(ArticleContentEntity entity : entityList){
            if(entity instanceof ArticleStringEntity){
                return (ArticleStringEntity)entity;
            }
        }
        return null;
    }
    
    /**
     * Same scan as the text helper, but for images; returns null when no image piece exists.
     */
    public static ArticleImgEntity getFirstImgContent(List<ArticleContentEntity> entityList){
        for(ArticleContentEntity entity : entityList){
            if(entity instanceof ArticleImgEntity){
                return (ArticleImgEntity)entity;
            }
        }
        return null;
    }
    
    /**
     * Builds the title entity once on first call and returns that cached object afterwards.
     */
    public TextEntity getTitleEntity(){
        if(textEntity == null){
            textEntity = new TextEntity(title, renderList);
        }
        return textEntity;
    }

    
}
