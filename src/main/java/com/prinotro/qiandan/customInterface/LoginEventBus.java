/*
 * Login event payload holding either a message or a position; each constructor sets only one,
 * leaving the other null or 0.
 */
package com.prinotro.qiandan.customInterface;

public class LoginEventBus {
    private String mMsg;
    private int position;

    public LoginEventBus(String msg) {
        mMsg = msg;
    }

    public LoginEventBus(int position) {
        this.position = position;
    }

    public String getMsg() {
        return mMsg;
    }

    public int getPosition() {
        return position;
    }
}
