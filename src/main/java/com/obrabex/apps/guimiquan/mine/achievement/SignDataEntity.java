/*
 * Holds the sign page state parsed from the server for SignActivity: whether today is signed,
 * which god was chosen, the RP progress, and a prayer count and display word for each of the three
 * gods. It is a plain bean with getters and setters and no validation; SignActivity clamps RP and
 * guards a zero prayer total itself.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import java.io.Serializable;

public class SignDataEntity implements Serializable{

    /**
     * A fixed serial id keeps serialized instances compatible as long as the field layout stays
     * the same.
     */
    private static final long serialVersionUID = -2451428089601804744L;
    
    /**
     * 1 means signed today; SignActivity treats any other value as not signed.
     */
    private int isSign;
    /**
     * 1, 2 or 3 for left, center or right, matching the ids SignActivity sends when signing.
     */
    private int godId;
    /**
     * May exceed maxRP; the screen clamps it to maxRP before display.
     */
    private int currentRP;
    private int maxRP;
    
    /**
     * The counts feed the per-god percentage bars, and the words are shown as the text on those
     * bars.
     */
    private int leftPrayCount;
    private String leftPrayWord;
    private int centerPrayCount;
    private String centerPrayWord;
    private int rightPrayCount;
    private String rightPrayWord;
    
    public int getIsSign() {
        return isSign;
    }
    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }
    public int getGodId() {
        return godId;
    }
    public void setGodId(int godId) {
        this.godId = godId;
    }

    public int getCurrentRP() {
        return currentRP;
    }

    public void setCurrentRP(int currentRP) {
        this.currentRP = currentRP;
    }

    public int getMaxRP() {
        return maxRP;
    }

    public void setMaxRP(int maxRP) {
        this.maxRP = maxRP;
    }

    public int getLeftPrayCount() {
        return leftPrayCount;
    }
    public void setLeftPrayCount(int leftPrayCount) {
        this.leftPrayCount = leftPrayCount;
    }
    public String getLeftPrayWord() {
        return leftPrayWord;
    }
    public void setLeftPrayWord(String leftPrayWord) {
        this.leftPrayWord = leftPrayWord;
    }
    public int getCenterPrayCount() {
        return centerPrayCount;
    }
    public void setCenterPrayCount(int centerPrayCount) {
        this.centerPrayCount = centerPrayCount;
    }
    public String getCenterPrayWord() {
        return centerPrayWord;
    }
    public void setCenterPrayWord(String centerPrayWord) {
        this.centerPrayWord = centerPrayWord;
    }
    public int getRightPrayCount() {
        return rightPrayCount;
    }
    public void setRightPrayCount(int rightPrayCount) {
        this.rightPrayCount = rightPrayCount;
    }
    public String getRightPrayWord() {
        return rightPrayWord;
    }
    public void setRightPrayWord(String rightPrayWord) {
        this.rightPrayWord = rightPrayWord;
    }
}
