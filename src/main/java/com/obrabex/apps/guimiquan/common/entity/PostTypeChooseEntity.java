/*
 * Pairs a circle type id and name with a drawable for its icon. The drawable is chosen once in the
 * constructor by matching the id string against a fixed table. Fields are public, so
 * sourseId_icon_pic can be reassigned later.
 */
package com.obrabex.apps.guimiquan.common.entity;

import com.obrabex.apps.guimiquan.R;

import java.io.Serializable;

public class PostTypeChooseEntity implements Serializable {
	
    public String id;
    public String name;
    /**
     * The initial value is always overwritten, because every branch of initIcon, including the
     * final else, assigns one.
     */
    public int sourseId_icon_pic = R.drawable.typecircle_icon_default;
    
    public PostTypeChooseEntity(String id, String name) {
        this.id = id;
        this.name = name;
        initIcon(id);
    }
    
    private void initIcon(String id) {
        // id.equals throws NullPointerException on a null id, so the constructor needs a non-null
        // id. Matching is exact, so "018" or " 18" falls through to the other icon.
        if (id.equals("-3")) {
            sourseId_icon_pic = R.drawable.typecircle_icon_new;
        } else if (id.equals("-2")) {
            sourseId_icon_pic = R.drawable.typecircle_icon_concern;
        } else if (id.equals("-1")) {
            sourseId_icon_pic = R.drawable.typecircle_icon_hot;
        } else if (id.equals("18")) {
            sourseId_icon_pic = R.drawable.typecircle_icon_mama;
        } else if (id.equals("19")) {
            sourseId_icon_pic = R.drawable.typecircle_icon_mother;
        } else if (id.equals("20")) {
            sourseId_icon_pic = R.drawable.typecircle_icon_diet;
        } else if (id.equals("21")) {
            sourseId_icon_pic = R.drawable.typecircle_icon_animation;
        } else if (id.equals("22")) {
            sourseId_icon_pic = R.drawable.typecircle_icon_game;
        } else if(id.equals("23")) {
            sourseId_icon_pic = R.drawable.typecircle_icon_pet;
        } else if (id.equals("24")) {
            sourseId_icon_pic = R.drawable.typecircle_icon_delicious;
        } else if (id.equals("25")) {
            sourseId_icon_pic = R.drawable.typecircle_icon_medical;
        } else if (id.equals("discount_type_id")) {
            sourseId_icon_pic = R.drawable.circle_list_icon_discount_type;
        } else if(id.equals("26")) {
        	sourseId_icon_pic = R.drawable.typecircle_icon_education;
        } else {
            // Any id not listed gets the generic icon.
            sourseId_icon_pic = R.drawable.typecircle_icon_other;
        }
    }
	  
}
