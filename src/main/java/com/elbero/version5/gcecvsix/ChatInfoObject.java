package com.elbero.version5.gcecvsix;

/**
 * One row of the chat users list: user, unread count, last message, last message time and the
 * raw timestamp.
 */
public class ChatInfoObject {
    private String mText1;
    private String mText2;
    private String mText3;
    private String mText4;
    private String mText5;

    public ChatInfoObject(String user, String count, String lastMessage, String lastTime, String stamp) {
        mText1 = user;
        mText2 = count;
        mText3 = lastMessage;
        mText4 = lastTime;
        mText5 = stamp;
    }

    public String getmText1() {
        return mText1;
    }

    public String getmText2() {
        return mText2;
    }

    public String getmText3() {
        return mText3;
    }

    public String getmText4() {
        return mText4;
    }

    public String getmText5() {
        return mText5;
    }
}
