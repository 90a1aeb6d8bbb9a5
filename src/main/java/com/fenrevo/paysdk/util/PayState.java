/*
 * Holds one shared int code, starting at -1, in a lazily created single instance; the public
 * instance and code fields can also be set directly.
 */
package com.fenrevo.paysdk.util;

public class PayState {

    public static PayState instance;
    public int code = -1;

    public static PayState getInstance() {
        if (instance == null)
            instance = new PayState();
        return instance;
    }

    private PayState() {

    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

}
