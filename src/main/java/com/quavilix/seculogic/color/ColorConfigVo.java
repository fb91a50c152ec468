/*
 * Mutable bean for one color setting. It holds a name, a char default flag, and for each of the
 * black and white themes two strings and an int alpha. All fields are read and written only
 * through the plain getters and setters.
 */
package com.quavilix.seculogic.color;

public class ColorConfigVo {
    private String colorName = null;
    /**
     * Uses a char flag starting at 'N', while ColorDbItem keeps its default flag as a boolean.
     */
    private char isDefault = 'N';
    private String blackColorCP = null;
    private String blackColorED = null;
    /**
     * Both alphas start at 255. Passed to ColorItem, 255 formats as "1.0", that is 255 / 255
     * rounded to one decimal.
     */
    private int blackColorAH = 255;
    private String whiteColorCP = null;
    private String whiteColorED = null;
    private int whiteColorAH = 255;

    public String getColorName() {
        return colorName;
    }


    public void setColorName(String colorName) {
        this.colorName = colorName;
    }
    public char getIsDefault() {
        return isDefault;
    }
    public void setIsDefault(char isDefault) {
        this.isDefault = isDefault;
    }

    public String getBlackColorCP() {
        return blackColorCP;
    }

    public void setBlackColorCP(String blackColorCP) {
        this.blackColorCP = blackColorCP;
    }

    public String getBlackColorED() {
        return blackColorED;
    }

    public void setBlackColorED(String blackColorED) {
        this.blackColorED = blackColorED;
    }

    public String getWhiteColorCP() {
        return whiteColorCP;
    }

    public void setWhiteColorCP(String whiteColorCP) {
        this.whiteColorCP = whiteColorCP;
    }

    public String getWhiteColorED() {
        return whiteColorED;
    }

    public void setWhiteColorED(String whiteColorED) {
        this.whiteColorED = whiteColorED;
    }

    public int getBlackColorAH() {
        return blackColorAH;
    }

    public void setBlackColorAH(int blackColorAH) {
        this.blackColorAH = blackColorAH;
    }

    public int getWhiteColorAH() {
        return whiteColorAH;
    }

    public void setWhiteColorAH(int whiteColorAH) {
        this.whiteColorAH = whiteColorAH;
    }

    /**
     * Prints every field, including both alphas, for logging.
     */
    @Override
    public String toString() {
        return "ColorConfigVo{" +
                ", colorName='" + colorName + '\'' +
                ", isDefault=" + isDefault +
                ", blackColorCP='" + blackColorCP + '\'' +
                ", blackColorED='" + blackColorED + '\'' +
                ", blackColorAH='" + blackColorAH + '\'' +
                ", whiteColorCP='" + whiteColorCP + '\'' +
                ", whiteColorED='" + whiteColorED + '\'' +
                ", whiteColorAH='" + whiteColorAH + '\'' +
                '}';
    }
}
