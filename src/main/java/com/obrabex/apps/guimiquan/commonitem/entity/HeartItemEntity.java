/*
 * Post-style list entry holding image, title, description, category, pin flag, label and read text
 * as strings, plus an int category background. Most setters are package-private, so code in this
 * package fills it, while setRead is public. The static setTypeBg maps an index to one of sixteen
 * rounded-corner background drawables for a TextView.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

public class HeartItemEntity extends BaseItemEntity {
    private static final long serialVersionUID = 2L;
    /**
     * All string fields start non-null, so a getter returns null only after its setter was given
     * null.
     */
    private String img = "";
    private String title = "";
    private String desc = "";
    private String category = "";
    private String ispin = "";
    private String label = "";
    private String read = "";

    /**
     * Defaults to 0 until setCateGoryBg is called from this package.
     */
    private int cateGoryBg = 0;

    HeartItemEntity(String advertiseId) {
        super(advertiseId);
    }

    public String getImg() {
        return img;
    }

    void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCategory() {
        return category;
    }

    void setCategory(String category) {
        this.category = category;
    }

    public String getLabel() {
        return label;
    }

    void setLabel(String label) {
        this.label = label;
    }

    public int getCateGoryBg() {
        return cateGoryBg;
    }

    void setCateGoryBg(int cateGoryBg) {
        this.cateGoryBg = cateGoryBg;
    }


    public String getIspin() {
        return ispin;
    }

    void setIspin(String ispin) {
        this.ispin = ispin;
    }


    public String getRead() {
        return read;
    }

    /**
     * Public, unlike the other setters, so code outside this package can change the read text
     * after parsing.
     */
    public void setRead(String read) {
        this.read = read;
    }

    /**
     * Each index from 0 to 15 picks one drawable, for example 9 gives corner_red_dark. Any other
     * index, negative or above 15, matches no case and leaves the current background in place, so
     * a reused TextView keeps whatever background it had. For an index in range, a null textView
     * throws NullPointerException.
     */
    public static void setTypeBg(TextView textView, int index) {
        switch (index) {
            case 0:
                textView.setBackgroundResource(R.drawable.corner_red);
                break;
            case 1:
                textView.setBackgroundResource(R.drawable.corner_cheng);
                break;
            case 2:
                textView.setBackgroundResource(R.drawable.corner_blue);
                break;
            case 3:
                textView.setBackgroundResource(R.drawable.corner_green);
                break;

            case 4:
                textView.setBackgroundResource(R.drawable.corner_login_blue);
                break;
            case 5:
                textView.setBackgroundResource(R.drawable.corner_yellow);
                break;
            case 6:
                textView.setBackgroundResource(R.drawable.corner_purple);
                break;
            case 7:
                textView.setBackgroundResource(R.drawable.corner_gray);
                break;

            case 8:
                textView.setBackgroundResource(R.drawable.corner_orange);
                break;
            case 9:
                textView.setBackgroundResource(R.drawable.corner_red_dark);
                break;
            case 10:
                textView.setBackgroundResource(R.drawable.corner_green_large);
                break;
            case 11:
                textView.setBackgroundResource(R.drawable.corner_cheng_large);
                break;
            case 12:
                textView.setBackgroundResource(R.drawable.corner_blue_large);
                break;

            case 13:
                textView.setBackgroundResource(R.drawable.corner_purple_large);
                break;

            case 14:
                textView.setBackgroundResource(R.drawable.corner_gray_deep);
                break;

            case 15:
                textView.setBackgroundResource(R.drawable.corner_red_large);
                break;
        }
    }


}
