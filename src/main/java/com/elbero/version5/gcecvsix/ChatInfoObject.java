/*
 * Holds one row of the chat users list as five strings, all set once in the constructor and only
 * read back through getters. Nothing is parsed or checked, so the count and both times stay in
 * whatever text form the caller passed.
 */
package com.elbero.version5.gcecvsix;

/**
 * One row of the chat users list: user, unread count, last message, last message time and the
 * raw timestamp.
 */
public class ChatInfoObject {
    private String mUser;
    private String mCount;
    private String mLastMessage;
    private String mLastTime;
    private String mStamp;

    public ChatInfoObject(String user, String count, String lastMessage, String lastTime, String stamp) {
        mUser = user;
        mCount = count;
        mLastMessage = lastMessage;
        mLastTime = lastTime;
        mStamp = stamp;
    }

    public String getUser() {
        return mUser;
    }

    public String getCount() {
        return mCount;
    }

    public String getLastMessage() {
        return mLastMessage;
    }

    public String getLastTime() {
        return mLastTime;
    }

    public String getStamp() {
        return mStamp;
    }
}
