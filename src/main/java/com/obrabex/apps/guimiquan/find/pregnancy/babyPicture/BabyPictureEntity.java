/*
 * Holds the data for one pregnancy day's picture page: the day number, an image reference with its
 * width and height, a related video entity and a list of popup message entities. All values are
 * set once in the constructor and only read afterwards. The class is Serializable, so instances
 * can be passed in serialized form.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.babyPicture;

import com.obrabex.apps.guimiquan.find.pregnancy.babyVideo.BabyVideoEntity;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.Serializable;
import java.util.List;

public class BabyPictureEntity implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 938598127L;
    
    private int pregnantDaysCnt;
    private String babyImg;
    private int babyImgW;
    private int babyImgH;
    private BabyVideoEntity babyVideoEntity;
    private List<BabyPicturePopMsgEntity> babyPicturePopMsgLs;
    
    public BabyPictureEntity(int pregnantDaysCnt, String babyImg, int babyImgW, int babyImgH, BabyVideoEntity babyVideoEntity,
            List<BabyPicturePopMsgEntity> babyPicturePopMsgLs) {
        this.pregnantDaysCnt = pregnantDaysCnt;
        this.babyImg = babyImg;
        this.babyImgW = babyImgW;
        this.babyImgH = babyImgH;
        this.babyVideoEntity = babyVideoEntity;
        // The list is stored as given, so later changes to it by the caller show through the
        // getter.
        this.babyPicturePopMsgLs = babyPicturePopMsgLs;
    }
    
    public int getPregnantDaysCnt() {
        return pregnantDaysCnt;
    }

    public BabyVideoEntity getBabyVideoEntity() {
        return babyVideoEntity;
    }
    
    public String getBabyImg() {
        SwitchLogger.d("Mtw", "babyImgH :" + babyImgH);
        return babyImg;
    }

    public int getBabyImgW() {
        SwitchLogger.d("Mtw", "babyImgW :" + babyImgW);
        return babyImgW;
    }
    
    public int getBabyImgH() {
        return babyImgH;
    }
    
    public List<BabyPicturePopMsgEntity> getBabyPicturePopMsgLs() {
        return babyPicturePopMsgLs;
    }

}
