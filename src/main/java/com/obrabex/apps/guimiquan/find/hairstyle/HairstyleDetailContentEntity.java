/*
 * Plain bean for one detail entry; type decides which of the other fields matter.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

/**
 * One entry of a hairstyle detail: type 0 a text step (detail is the text, step its number), type 1 an image (detail is its url, ratio its width to height).
 */
public class HairstyleDetailContentEntity {
    private int type;
    private String detail;
    /**
     * Only meaningful for type 1 entries.
     */
    private double ratio;
    /**
     * Only meaningful for type 0 entries; otherwise it stays 0 unless set.
     */
    private int step;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
