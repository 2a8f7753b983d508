/*
 * Holds one row of the info screens as two fixed strings: the value in text1 and its label in
 * text2.
 */
package com.elbero.version5.gcecvsix;

/**
 * One row of the info screens: a value (text1) and its label (text2).
 */
public class LogInfoObject {
    private String mText1;
    private String mText2;

    public LogInfoObject(String text1, String text2) {
        mText1 = text1;
        mText2 = text2;
    }

    public String getmText1() {
        return mText1;
    }

    public String getmText2() {
        return mText2;
    }
}
